// Stand-in for the maker's constants (not served by any registry).
package org.zenritec.commons.constants;

public interface Constants {

    interface Spring {
        int DEFAULT_SERVER_PORT_NUMBER = 8080;
    }
}
