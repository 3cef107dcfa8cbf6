// Stand-in for the maker's string helper (not served by any registry).
package org.zenritec.sdk.toolkit.util.lang;

public final class StrUtil {

    private StrUtil() {
    }

    public static boolean isNotEmpty(String string) {
        return string != null && !string.isEmpty();
    }

    public static boolean isBlank(String string) {
        return string == null || string.isBlank();
    }
}
