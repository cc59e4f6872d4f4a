/*
 * Single-method listener whose onCancel takes no arguments and returns nothing.
 */
package app.dialog;

/**
 * 取消操作监听接口
 */
public interface CancelListener {
    void onCancel();
}
