package com.luck.picture.lib.interfaces;

import android.widget.ImageView;

import com.luck.picture.lib.entity.LocalMedia;

/**
 * Called with each media item and its badge ImageView to mark live photos.
 */
public interface OnLivePhotoBadgeListener {
    /**
     * 绑定动态照片标记
     *
     * @param data     数据
     * @param ivPhotoType     标记图片
     */
    void bind(LocalMedia data, ImageView ivPhotoType);
}
