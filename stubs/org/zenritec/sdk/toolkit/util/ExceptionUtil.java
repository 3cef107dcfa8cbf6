// Stand-in for the maker's exception helper (not served by any registry).
package org.zenritec.sdk.toolkit.util;

import java.io.PrintWriter;
import java.io.StringWriter;

public final class ExceptionUtil {

    private ExceptionUtil() {
    }

    public static String stackTrace(Throwable throwable) {
        StringWriter writer = new StringWriter();
        throwable.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
