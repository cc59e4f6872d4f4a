/*
 * Runtime-retained annotation carrying an array of names, readable through reflection.
 */
package annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface SubtypeNames {
    String[] names();
}
