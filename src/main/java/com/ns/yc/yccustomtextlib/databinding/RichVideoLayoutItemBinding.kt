package com.ns.yc.yccustomtextlib.databinding

import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding
import com.ns.yc.yccustomtextlib.edit.feature.image.RichImageView

/**
 * View binding of the rich editor's video block (layout rich_video_layout_item): the root, the
 * remove button, the cover and the video thumbnail.
 */
internal class RichVideoLayoutItemBinding(
    private val rootView: ConstraintLayout,
    @JvmField val removeButton: ImageView,
    @JvmField val container: ConstraintLayout,
    @JvmField val cover: ImageView,
    @JvmField val ivVideo: RichImageView,
) : ViewBinding {
    override fun getRoot(): View = rootView
}
