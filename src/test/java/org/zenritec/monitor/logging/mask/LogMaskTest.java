/*
 * Pins LogMask's text output. Beans become JSON-like text with shielded properties masked. Maps
 * and lists use braces and brackets joined by commas without spaces. Serialization errors become
 * text instead of exceptions. The test also fixes TextMask's default masking of short texts.
 */
package org.zenritec.monitor.logging.mask;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import org.junit.jupiter.api.Test;

class LogMaskTest {

    /**
     * The anonymous subclass runs TextMask's default behaviour.
     */
    static final TextMask TEXT_MASK = new TextMask() {};

    static class User {
        String name = "Ann";
        String mobile = "abcdefghij";
        Map<String, Object> extra = Map.of("mobile", "abcdefghij");
    }

    static class Broken {
        public String getValue() {
            throw new IllegalStateException("boom");
        }
    }

    LogMask logMask() {
        LogMask mask = new LogMask();
        mask.addTextShield("mobile", TEXT_MASK);
        return mask;
    }

    @Test
    void masksShieldedBeanPropertiesAndMapKeys() {
        // The ten-character "abcdefghij" keeps 3 characters at each end with one star between:
        // "abc*hij". The nested map is written as a string value, masked by its key too.
        assertEquals("{\"name\":\"Ann\",\"mobile\":\"abc*hij\",\"extra\":\"{mobile=abc*hij}\"}",
            logMask().maskObject(new User()));
        // TreeMap fixes the key order a, b; Map.of gives no order, so the expected text would not
        // be stable.
        Map<String, Object> map = new TreeMap<>(Map.of("a", 1, "b", Map.of("mobile", "abcdefghij")));
        assertEquals("{a=1,b={mobile=abc*hij}}", logMask().maskObject(map));
        assertEquals("[{mobile=abc*hij},5]", logMask().maskObject(List.of(Map.of("mobile", "abcdefghij"), 5)));
        StringBuilder text = new StringBuilder();
        logMask().maskMap(Map.of(), text);
        assertEquals("{}", text.toString());
    }

    @Test
    void turnsSerializationFailuresIntoText() {
        // The getter's exception message must show up in the result.
        assertTrue(logMask().maskObject(new Broken()).contains("boom"));
    }

    @Test
    void textMaskKeepsTheEndsOfShortTexts() {
        // One character becomes "*", two keep the last, and null becomes the text "null".
        assertEquals("*", TEXT_MASK.mask("a"));
        assertEquals("*b", TEXT_MASK.mask("ab"));
        assertEquals("null", TEXT_MASK.mask(null));
    }
}
