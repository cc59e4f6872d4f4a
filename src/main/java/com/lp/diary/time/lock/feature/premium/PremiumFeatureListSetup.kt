package com.lp.diary.time.lock.feature.premium

import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.drake.brv.BindingAdapter
import com.lp.diary.time.lock.R

/**
 * The BRV set-up of PremiumActivity's feature list (kind 5): a HeaderItem row and FeatureItem rows,
 * each bound to its layout's texts and icon.
 */
class PremiumFeatureListSetup(private val kind: Int, private val activity: PremiumActivity) :
    (BindingAdapter, RecyclerView) -> Unit {

    override fun invoke(adapter: BindingAdapter, recyclerView: RecyclerView) {
        when (kind) {
            5 -> {
                adapter.addType<HeaderItem>(R.layout.item_premium_title)
                adapter.addType<FeatureItem>(R.layout.item_premium_feature)
                adapter.onBind {
                    when (val model = getModel<Any>()) {
                        is HeaderItem -> {
                            findView<TextView>(R.id.tvTitle).text = model.title
                            findView<TextView>(R.id.tvSubtitle).text = model.desc
                            findView<ImageView>(R.id.ivClose).setOnClickListener { activity.finish() }
                        }
                        is FeatureItem -> {
                            findView<TextView>(R.id.tvTitle).text = model.title
                            findView<TextView>(R.id.tvDesc).text = model.desc
                            findView<ImageView>(R.id.ivIcon).setImageResource(model.iconRes)
                        }
                    }
                }
            }
            else -> error("PremiumFeatureListSetup kind $kind")
        }
    }
}
