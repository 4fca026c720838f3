// Stand-in for ObjectBox 1.x's @Internal marker: the generated model classes put it on their helpers. It only marks code.
package io.objectbox.annotation.apihint;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Documented
@Retention(RetentionPolicy.CLASS)
public @interface Internal {
}
