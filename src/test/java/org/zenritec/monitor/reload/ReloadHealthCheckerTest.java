package org.zenritec.monitor.reload;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;

import java.util.List;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.zenritec.core.application.AppInstanceStatus;
import org.zenritec.eureka.client.EurekaClientService;
import org.zenritec.monitor.reload.model.ReloadHealthCheckResult;

class ReloadHealthCheckerTest {

    static final String REFUSED = "[{ \"msg\" : \"error secret!\" , \"code\" : 1 , \"healthcheckStatus\" : 503 }]";

    static class Check implements ReloadHealthCheck {
        final ReloadHealthCheckResult result = new ReloadHealthCheckResult("check", null, AppInstanceStatus.DOWN);
        int events;

        public String name() {
            return "check";
        }

        public ReloadHealthCheckResult healthCheck() {
            return result;
        }

        public void shutdownEvent() {
            events++;
        }

        public void startEvent() {
            events++;
        }
    }

    static final Check CHECK = new Check();

    @BeforeAll
    static void register() {
        ReloadHealthCheckManager.addHealthCheck(CHECK);
        ReloadHealthCheckManager.addHealthCheck(new Check());
        ReloadHealthCheckManager.addHealthCheck(null);
    }

    @Test
    void answersTheRegisteredChecks() {
        assertEquals(List.of(CHECK.result), ReloadHealthChecker.healthChecks());
        assertSame(CHECK.result, ReloadHealthChecker.healthCheck("check"));
        assertEquals(new ReloadHealthCheckResult(), ReloadHealthChecker.healthCheck("unknown"));
        assertNull(ReloadHealthCheckManager.getHealthCheck(" "));
        assertEquals(503, ReloadHealthChecker.healthChecksResult().getHttpStatus());
    }

    @Test
    void refusesUnsignedWrongOrStaleCalls() {
        String now = String.valueOf(System.currentTimeMillis());
        String stale = String.valueOf(System.currentTimeMillis() - 120_000);
        assertEquals(REFUSED, ReloadHealthChecker.shutdown("AAAA", now, "x"));
        assertEquals(REFUSED, ReloadHealthChecker.startup("AAAA", now, "x"));
        assertEquals(REFUSED, ReloadHealthChecker.shutdown(null, now, "x"));
        assertEquals(REFUSED, ReloadHealthChecker.startup("AAAA", stale, "x"));
        assertEquals(0, CHECK.events);
    }

    @Test
    void eurekaCheckPutsTheClientBackUpOnStart() {
        EurekaClientService client = mock(EurekaClientService.class);
        new EurekaClientReloadHealthCheck(client).startEvent();
        verify(client).clientStatusUp();
        verify(client, never()).unregisterClient();
    }
}
