/*
 * Tests an object and returns a boxed Boolean, which may be null.
 */
package app.data.query;

public interface ObjectPredicate {
    Boolean test(Object obj);
}
