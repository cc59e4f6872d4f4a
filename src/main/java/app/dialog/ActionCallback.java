/*
 * Single-method callback that takes no arguments and returns nothing.
 */
package app.dialog;

/**
 * 动作回调接口
 */
public interface ActionCallback {
    void run();
}
