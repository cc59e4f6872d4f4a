/*
 * Gives ViewPager2 one fragment per PreviewItem and picks the fragment kind from the path and the
 * type. Live-photo paths get LivePhotoFragment with a plain "path" string. Other items are passed
 * as a parcelable "item" to the activity's video or image fragment.
 */
package com.lp.diary.time.lock.feature.preview

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import app.diary.util.DiaryHelper
import live.LivePhotoFragment
import java.io.File

class PreviewPagerAdapter(activity: MediaPreviewActivity, private val items: List<PreviewItem>) :
    FragmentStateAdapter(activity) {
    override fun getItemCount(): Int = items.size

    override fun createFragment(position: Int): Fragment {
        val item = items[position]
        // A Live_<n> file, or a file inside a Live_<n> folder, is shown as a live photo.
        val isLive = File(item.path).let { file ->
            file.name.matches(Regex("Live_(0|[1-9][0-9]*)")) ||
                (file.parentFile?.name?.let(DiaryHelper::isLiveFolderName) == true)
        }

        // The live check comes first, so a live path is shown as a live photo whatever its type.
        // Type 1 means video, and every other type is shown as an image.
        return if (isLive) {
            LivePhotoFragment().apply {
                arguments = Bundle().apply { putString("path", item.path) }
            }
        } else if (item.type == 1) {
            MediaPreviewActivity.VideoPreviewFragment().apply {
                arguments = Bundle().apply { putParcelable("item", item) }
            }
        } else {
            MediaPreviewActivity.ImagePreviewFragment().apply {
                arguments = Bundle().apply { putParcelable("item", item) }
            }
        }
    }
}
