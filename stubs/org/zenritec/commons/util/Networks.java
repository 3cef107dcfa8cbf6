// Stand-in for the maker's network helper (not served by any registry).
package org.zenritec.commons.util;

import org.zenritec.sdk.toolkit.util.NetworkUtil;

public final class Networks {

    public static final String LOCAL_HOSTNAME = NetworkUtil.LOCAL_HOSTNAME;

    private Networks() {
    }
}
