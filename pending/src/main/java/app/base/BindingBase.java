/*
 * Abstract base for Binding implementations that adds only a public no-argument constructor.
 */
package app.base;

public abstract class BindingBase implements app.core.Binding {
    public BindingBase() {
    }
}
