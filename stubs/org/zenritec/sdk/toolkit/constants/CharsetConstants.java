// Stand-in for the maker's charset constants (not served by any registry).
package org.zenritec.sdk.toolkit.constants;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public interface CharsetConstants {
    Charset UTF_8 = StandardCharsets.UTF_8;
}
