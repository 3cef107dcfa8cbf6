// Stand-in for the maker's annotation (not served by any registry): marks a type whose calls the
// monitor aspects log.
package org.zenritec.core.web.remote.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface RemoteService {
}
