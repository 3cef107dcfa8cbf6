// Stand-in for the maker's network helper (not served by any registry): hands on to java.net.
package org.zenritec.sdk.toolkit.util;

import java.net.InetAddress;
import java.net.UnknownHostException;

public final class NetworkUtil {

    public static final String LOCAL_HOSTNAME = localHostname();

    private NetworkUtil() {
    }

    private static String localHostname() {
        try {
            return InetAddress.getLocalHost().getHostName();
        } catch (UnknownHostException e) {
            return "localhost";
        }
    }
}
