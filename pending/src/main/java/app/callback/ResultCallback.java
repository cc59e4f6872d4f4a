/*
 * Callback interface that receives one ResultItem through onResult.
 */
package app.callback;

import app.task.ResultItem;

public interface ResultCallback {
    void onResult(ResultItem result);
}
