// Stand-in for the maker's object helper (not served by any registry).
package org.zenritec.sdk.toolkit.util.lang;

public final class ObjUtil {

    private ObjUtil() {
    }

    public static <T> T defaultIfNull(T object, T defaultValue) {
        return object != null ? object : defaultValue;
    }
}
