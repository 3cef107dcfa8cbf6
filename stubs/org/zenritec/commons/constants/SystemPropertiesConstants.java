// Stand-in for the maker's property key constants (not served by any registry).
package org.zenritec.commons.constants;

public interface SystemPropertiesConstants {

    interface Spring {
        String SERVER_SSL_ENABLED = "server.ssl.enabled";
        String SERVER_PORT = "server.port";
    }

    interface Zodiac {
        String MANAGEMENT_EXPORT_LOGS_SENSITIVE_REGEX = "management.export.logs.sensitive.regex";
        String MANAGEMENT_EXPORT_LOGS_SENSITIVE_MAX_LENGTH = "management.export.logs.sensitive.max-length";
        String MANAGEMENT_EXPORT_LOGS_SENSITIVE_ENABLE_GLOBAL = "management.export.logs.sensitive.enable-global";
    }
}
