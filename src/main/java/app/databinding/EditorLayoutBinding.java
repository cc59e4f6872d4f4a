/*
 * Holds one final reference for each view of a single inflated layout, so callers reach every
 * child directly. Each field is set once in the constructor and never changes, and getRoot hands
 * back rootLayout, the outer LinearLayout. The class has no behaviour of its own. Adding a view
 * means adding a field, a constructor parameter and an assignment, all kept in step.
 */
package app.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;

import com.google.android.material.button.MaterialButton;

import androidx.viewbinding.ViewBinding;

public final class EditorLayoutBinding implements ViewBinding {
    @NonNull
    public final TextView actionText;

    @NonNull
    public final TextView badgeText;

    @NonNull
    public final FrameLayout badgeFrame;

    @NonNull
    public final MaterialButton buttonView;

    @NonNull
    public final AppCompatImageView bottomIcon;

    @NonNull
    public final TextView captionText;

    @NonNull
    public final AppCompatImageView chevronImage;

    @NonNull
    public final LinearLayout columnLayout;

    /**
     * footerDivider and separatorView are typed as plain View, so only View methods such as
     * setVisibility work on them without a cast.
     */
    @NonNull
    public final View footerDivider;

    @NonNull
    public final View separatorView;

    @NonNull
    public final TextView footerText;

    @NonNull
    public final LinearLayout footerLayout;

    @NonNull
    public final FrameLayout footerFrame;

    @NonNull
    public final LinearLayout rowLayout;

    @NonNull
    public final TextView detailText;

    @NonNull
    public final TextView hintText;

    @NonNull
    public final TextView infoText;

    /**
     * closeButton is an AppCompatImageButton and closeIcon an AppCompatImageView, so the two close
     * views have different types and are not interchangeable in code that expects one of them.
     */
    @NonNull
    public final AppCompatImageButton closeButton;

    @NonNull
    public final TextView labelText;

    /**
     * topIcon and imageView are plain android ImageView, unlike the AppCompatImageView fields.
     */
    @NonNull
    public final ImageView topIcon;

    @NonNull
    public final LinearLayout innerLayout;

    @NonNull
    public final AppCompatImageView arrowImage;

    @NonNull
    public final AppCompatImageView iconImage;

    @NonNull
    public final TextView nameText;

    @NonNull
    public final FrameLayout iconFrame;

    @NonNull
    public final LinearLayout contentLayout;

    @NonNull
    public final TextView subtitleText;

    @NonNull
    public final TextView tagText;

    @NonNull
    public final LinearLayout secondaryLayout;

    @NonNull
    public final TextView statusText;

    @NonNull
    public final AppCompatImageView closeIcon;

    @NonNull
    public final TextView summaryText;

    @NonNull
    public final ImageView imageView;

    @NonNull
    public final LinearLayout rootLayout;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final FrameLayout overlayFrame;

    @NonNull
    public final LinearLayout tertiaryLayout;

    @NonNull
    public final TextView valueText;

    @NonNull
    public final MaterialButton saveButton;

    /**
     * Arguments are bound by position, and their order differs from the field declarations:
     * rootLayout comes first, then contentLayout and titleText, and columnLayout and labelText
     * come last. Fifteen parameters are TextView and eight are LinearLayout. Passing two of them
     * in swapped order still compiles but wires the wrong views, so every caller must keep this
     * exact order.
     */
    public EditorLayoutBinding(@NonNull LinearLayout rootLayout, @NonNull LinearLayout contentLayout, @NonNull TextView titleText, @NonNull FrameLayout iconFrame, @NonNull TextView subtitleText, @NonNull AppCompatImageButton closeButton, @NonNull View footerDivider, @NonNull TextView captionText, @NonNull LinearLayout footerLayout, @NonNull TextView actionText, @NonNull MaterialButton buttonView, @NonNull AppCompatImageView iconImage, @NonNull TextView badgeText, @NonNull FrameLayout badgeFrame, @NonNull TextView valueText, @NonNull TextView detailText, @NonNull AppCompatImageView chevronImage, @NonNull LinearLayout rowLayout, @NonNull TextView nameText, @NonNull TextView infoText, @NonNull LinearLayout innerLayout, @NonNull AppCompatImageView arrowImage, @NonNull TextView summaryText, @NonNull ImageView imageView, @NonNull ImageView topIcon, @NonNull AppCompatImageView bottomIcon, @NonNull TextView tagText, @NonNull TextView hintText, @NonNull AppCompatImageView closeIcon, @NonNull FrameLayout overlayFrame, @NonNull TextView statusText, @NonNull LinearLayout secondaryLayout, @NonNull TextView footerText, @NonNull LinearLayout tertiaryLayout, @NonNull View separatorView, @NonNull FrameLayout footerFrame, @NonNull MaterialButton saveButton, @NonNull LinearLayout columnLayout, @NonNull TextView labelText) {
        // The assignments follow their own order, which matches neither the parameter list nor the
        // field list. Each of the 39 final fields is assigned exactly once.
        this.rootLayout = rootLayout;
        this.columnLayout = columnLayout;
        this.labelText = labelText;
        this.contentLayout = contentLayout;
        this.titleText = titleText;
        this.iconFrame = iconFrame;
        this.subtitleText = subtitleText;
        this.closeButton = closeButton;
        this.footerDivider = footerDivider;
        this.captionText = captionText;
        this.footerLayout = footerLayout;
        this.actionText = actionText;
        this.buttonView = buttonView;
        this.iconImage = iconImage;
        this.badgeText = badgeText;
        this.badgeFrame = badgeFrame;
        this.valueText = valueText;
        this.detailText = detailText;
        this.chevronImage = chevronImage;
        this.rowLayout = rowLayout;
        this.nameText = nameText;
        this.infoText = infoText;
        this.innerLayout = innerLayout;
        this.arrowImage = arrowImage;
        this.summaryText = summaryText;
        this.imageView = imageView;
        this.topIcon = topIcon;
        this.bottomIcon = bottomIcon;
        this.tagText = tagText;
        this.hintText = hintText;
        this.closeIcon = closeIcon;
        this.overlayFrame = overlayFrame;
        this.statusText = statusText;
        this.secondaryLayout = secondaryLayout;
        this.footerText = footerText;
        this.tertiaryLayout = tertiaryLayout;
        this.separatorView = separatorView;
        this.footerFrame = footerFrame;
        this.saveButton = saveButton;
    }

    /**
     * Returns the same object as the first constructor argument, so the root stays fixed for the
     * life of the binding.
     */
    @Override
    public final View getRoot() {
        return this.rootLayout;
    }
}
