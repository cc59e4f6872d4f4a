/*
 * Holds a shared Handler bound to the main looper, a pending-task list and a volatile pending
 * flag, all created once at class load.
 */
package app.callbacks;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

public abstract class MainThread {
  public static final Handler mainHandler;
  public static final ArrayList pendingTasks;
  public static volatile boolean pending;
  
  static {
    mainHandler = new Handler(Looper.getMainLooper());
    pendingTasks = new ArrayList();
  }
}
