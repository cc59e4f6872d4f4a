/*
 * ViewModel state holding the preview list in a public mutable field, so the list outlives
 * configuration changes along with the ViewModel.
 */
package com.lp.diary.time.lock.feature.preview;

import androidx.lifecycle.ViewModel;

import java.util.ArrayList;

public final class PreviewViewModel extends ViewModel {
    public ArrayList<PreviewItem> items;
}
