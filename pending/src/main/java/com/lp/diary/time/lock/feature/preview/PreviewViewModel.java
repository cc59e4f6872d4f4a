package com.lp.diary.time.lock.feature.preview;

import androidx.lifecycle.n0;

import java.util.ArrayList;

/**
 * Shares the preview items through a public, mutable, untyped list.
 */
public final class PreviewViewModel extends n0 {
    public ArrayList items;
}
