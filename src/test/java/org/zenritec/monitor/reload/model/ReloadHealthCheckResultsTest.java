package org.zenritec.monitor.reload.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import org.junit.jupiter.api.Test;
import org.zenritec.core.application.AppInstanceStatus;

class ReloadHealthCheckResultsTest {

    static ReloadHealthCheckResult result(AppInstanceStatus status) {
        return new ReloadHealthCheckResult("c", null, status);
    }

    @Test
    void isUpOnlyWhenEveryResultIsUp() {
        ReloadHealthCheckResults up = new ReloadHealthCheckResults(List.of(result(AppInstanceStatus.UP), result(AppInstanceStatus.UP)));
        assertEquals(200, up.getHttpStatus());
        assertTrue(up.getCheckResultText().matches("\\[\\{.*\"appInstanceStatus\":\"UP\".*}, \\{.*}]"));
        assertEquals(503, new ReloadHealthCheckResults(
            List.of(result(AppInstanceStatus.UP), result(AppInstanceStatus.OUT_OF_SERVICE))).getHttpStatus());
    }

    @Test
    void noResultsGiveAnEmptyArrayAndUp() {
        ReloadHealthCheckResults empty = new ReloadHealthCheckResults(List.of());
        assertEquals("[]", empty.getCheckResultText());
        assertEquals(200, empty.getHttpStatus());
    }
}
