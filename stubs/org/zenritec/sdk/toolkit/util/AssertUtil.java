// Stand-in for the maker's assertion helper (not served by any registry).
package org.zenritec.sdk.toolkit.util;

public final class AssertUtil {

    private AssertUtil() {
    }

    public static void notNull(Object object, String message) {
        if (object == null) {
            throw new IllegalArgumentException(message);
        }
    }
}
