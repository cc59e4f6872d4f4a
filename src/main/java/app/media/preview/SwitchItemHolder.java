/*
 * RecyclerView holder for a switch row made of an icon, a title and a SwitchButton. Binding code
 * reaches these views through the fields. ConstraintStateParser's switch role passes this holder
 * to PhotoWallAdapter.bindItemState.
 */
package app.media.preview;

import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.lp.common.uimodule.switcher.SwitchButton;

public final class SwitchItemHolder extends RecyclerView.ViewHolder {
    public final ImageView icon;
    public final AppCompatTextView title;
    public final SwitchButton toggle;

    public SwitchItemHolder(LinearLayout itemView,
                            ImageView icon,
                            AppCompatTextView title,
                            SwitchButton toggle) {
        super(itemView);
        this.icon = icon;
        this.title = title;
        this.toggle = toggle;
    }
}
