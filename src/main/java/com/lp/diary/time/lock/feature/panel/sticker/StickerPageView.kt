/*
 * Shows a tool sub-page with a grid of the nine weather stickers bundled in the app's assets.
 * initBinding builds the items, sets up a two-row horizontal grid and hands the list to a
 * StickerAdapter. That adapter renders each entry with StickerCell, which shows the picture and
 * its file name. Tapping a cell shows a toast with the tapped text and the sticker's file name.
 */
package com.lp.diary.time.lock.feature.panel.sticker

import app.ui.holder.BaseViewHolder
import app.ui.holder.StickerAdapter
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import android.content.Context
import android.view.LayoutInflater
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.internal.measurement.D1_2
import com.lp.diary.time.lock.R
import com.lp.diary.time.lock.feature.panel.BaseToolSecondardPage
import app.common.util.AppContextProvider as AppUtils
import app.sticker2.StickerData
import app.sticker2.StickerItem
import app.databinding.ListScreenBinding

class StickerPageView(context: Context) : BaseToolSecondardPage<ListScreenBinding>(context ) {

    private var stickerItems : List<StickerItem>? = null

    override fun getViewBinding(): ListScreenBinding {
        val view = LayoutInflater.from(context).inflate(2131558548, this, false)
        addView(view)
        // The grid is the one required view; if it is missing, the exception names it through its
        // resource name.
        val recyclerView = D1_2.n<RecyclerView>(2131363547, view)
        if (recyclerView == null) {
            val resourceName = view.resources.getResourceName(2131363547)
            throw NullPointerException("Missing required view with ID: " + resourceName)
        }
        return ListScreenBinding(view as ConstraintLayout, recyclerView)
    }

    override fun initBinding() {
        super.initBinding()
        val list = mutableListOf<StickerData>()

        // The inclusive range 1..9 gives weather1.png through weather9.png under the assets
        // sticker/weather folder.
        for (i in 1..9) {
            list.add(
                StickerData("file:///android_asset/sticker/weather/weather$i.png")
            )

        }

        stickerItems = list.map { StickerItem(it) } as MutableList<StickerItem>

        // 初始化 RecyclerView
        // ------------------ 设置 RecyclerView -------------------
        val layoutManager = GridLayoutManager(context, 2, GridLayoutManager.HORIZONTAL, false)

        // Assumes getViewBinding has already produced the binding; a null binding throws here.
        mViewBinding!!.recyclerView.layoutManager = layoutManager
        val adapter = StickerAdapter()
        adapter.addBinder(StickerCell())
        // The clicked item is cast to StickerItem; for a path ending in weather3.png, the toast
        // reads the text followed by weather3.png.
        adapter.setClickListener { item, text ->
            Toast.makeText(context,text + "  " + (item as StickerItem).stickerData.path.substringAfterLast('/'),Toast.LENGTH_SHORT).show()
        }
        mViewBinding!!.recyclerView.adapter = adapter
        adapter.submitList(stickerItems as MutableList<StickerItem>)
    }


    override fun getTitleName(): String {
        return AppUtils.context.resources.getString(R.string.post_list_sticker)
    }
}

/** A sticker's cell: its picture, loaded from the app's assets, and its file name. */
private class StickerCell : BaseViewHolder() {
    override fun getLayoutId(): Int = R.layout.dialog_icon_with_text

    /**
     * The label shows only the part after the last slash, and Glide loads the full asset path into
     * the icon.
     */
    override fun bindData(data: Any?) {
        val path = (data as StickerItem).stickerData.path
        findView<TextView>(R.id.text_title).text = path.substringAfterLast('/')
        val icon = findView<ImageView>(R.id.image_icon)
        Glide.with(icon).load(path).into(icon)
    }

    override fun bindPayloads(data: Any?, payloads: ArrayList<Any>, holder: BaseViewHolder) {}
}
