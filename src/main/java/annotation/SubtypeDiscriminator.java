/*
 * Runtime-retained annotation carrying one discriminator string, readable through reflection.
 */
package annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface SubtypeDiscriminator {
    String discriminator();
}
