// Hand-written in the form of a generated view binding (nothing generates bindings in this build):
// the views of res/layout/group.xml, with the members its callers use.
package app.calveno.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.lp.diary.time.lock.R;
import java.lang.NullPointerException;
import java.lang.Override;
import java.lang.String;

public final class GroupBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout rootLayout;

  @NonNull
  public final LinearLayout todoList;

  @NonNull
  public final LinearLayout container;

  public GroupBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout rootLayout, @NonNull LinearLayout todoList) {
    this.rootView = rootView;
    this.rootLayout = rootLayout;
    this.todoList = todoList;
    this.container = todoList;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GroupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GroupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.group, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GroupBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    missingId: {
      id = R.id.todoList;
      LinearLayout todoList = rootView.findViewById(id);
      if (todoList == null) {
        break missingId;
      }

      return new GroupBinding((FrameLayout) rootView, (FrameLayout) rootView, todoList);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
