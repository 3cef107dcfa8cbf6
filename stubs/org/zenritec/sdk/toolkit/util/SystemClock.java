// Stand-in for the maker's clock (not served by any registry).
package org.zenritec.sdk.toolkit.util;

public final class SystemClock {

    private SystemClock() {
    }

    public static long nowTimeMillis() {
        return System.currentTimeMillis();
    }
}
