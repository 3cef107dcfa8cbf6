/*
 * Configures LogbackSensitiveDataConverter once, through static MonitorLogsInfo rules and system
 * properties. It then checks masking by the global regex, per-logger rules that replace it or turn
 * masking off, and a length limit beyond which messages pass unchanged.
 */
package org.zenritec.monitor.logging.mask;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import ch.qos.logback.classic.spi.LoggingEvent;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.zenritec.monitor.logging.config.MonitorLogsInfo;

class LogbackSensitiveDataConverterTest {

    static LogbackSensitiveDataConverter converter;

    @BeforeAll
    static void start() throws InterruptedException {
        MonitorLogsInfo info = new MonitorLogsInfo();
        info.getSensitive().getRules().put("off.logger", "OFF");
        info.getSensitive().getRules().put("rule.logger", "secret\\d+");
        LogbackSensitiveDataConverter.setMonitorLogsInfo(info);
        // Set before the converter is built: the mobile regex as global pattern and a limit of 80
        // characters.
        System.setProperty(LogbackSensitiveDataConverter.ENV_KEY_REGEX, LogbackSensitiveDataConverter.MOBILE_REGEX);
        System.setProperty(LogbackSensitiveDataConverter.ENV_KEY_MAX_LENGTH, "80");
        converter = new LogbackSensitiveDataConverter();
        // Waits up to 50 rounds of 100 ms until a number comes back masked. If masking never
        // starts, the tests still run and fail on their assertions.
        for (int i = 0; i < 50 && convert("app", "18888888888").startsWith("1888"); i++) {
            Thread.sleep(100);
        }
    }

    static String convert(String logger, String message) {
        LoggingEvent event = new LoggingEvent();
        event.setLoggerName(logger);
        event.setMessage(message);
        return converter.convert(event);
    }

    @Test
    void masksWhatTheGlobalRegexMatches() {
        // Every match is masked: 11 digits keep 3 at the front and 3 at the end, with 5 stars
        // between.
        assertEquals("tel 188*****888, 188*****888", convert("app", "tel 18888888888, 18888888888"));
        // A 12-digit run is left alone, so the regex must not match inside longer digit runs.
        assertEquals("id 188888888881", convert("app", "id 188888888881"));
    }

    @Test
    void loggerRulesReplaceTheGlobalPatternsOrTurnMaskingOff() {
        // "secret123" becomes "sec***123", while the phone number stays, since this logger's rule
        // replaces the global regex.
        assertEquals("sec***123 18888888888", convert("rule.logger", "secret123 18888888888"));
        assertEquals("18888888888", convert("off.logger", "18888888888"));
    }

    @Test
    void leavesMessagesPastMaxLengthUnmasked() {
        // 12 + 80 = 92 characters, above the limit of 80.
        String longMessage = "18888888888 " + "x".repeat(80);
        assertEquals(longMessage, convert("app", longMessage));
        // A null message gives null, not an exception.
        assertNull(convert("app", null));
    }
}
