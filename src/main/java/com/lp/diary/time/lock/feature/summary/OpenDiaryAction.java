/*
 * Kotlin no-argument callback that opens one diary note from a SummaryActivity and returns Unit.
 * Each call reads AppSettingsUtils.openEditorDirectly at that moment, so a change to the setting
 * after construction still applies. When it is true, the callback starts DiaryEditorActivity
 * directly with the note id as an extra. Otherwise it hands the activity and note id to
 * DiaryUtils.launchEditorWithRequest. Both kind values take the same path.
 */
package com.lp.diary.time.lock.feature.summary;

import android.content.Intent;

import com.lp.diary.time.lock.feature.editor.DiaryEditorActivity;

import kotlin.Unit;


import kotlin.jvm.functions.Function0;

import app.settings.AppSettingsUtils;

import app.diary.util2.DiaryUtils;

public final class OpenDiaryAction implements Function0 {
    public final SummaryActivity activity;
    public final int noteId;
    public final int kind;

    public OpenDiaryAction(SummaryActivity activity, int noteId, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.noteId = noteId;
    }

    @Override
    public final Object invoke() {
        // Both paths return the Unit singleton, the value Kotlin uses for a callback with no
        // meaningful result.
        Unit result = Unit.INSTANCE;
        int noteId = this.noteId;
        SummaryActivity activity = this.activity;
        switch (this.kind) {
            case 0:
                if (AppSettingsUtils.openEditorDirectly) {
                    Intent intent = new Intent();
                    new DiaryEditorActivity();
                    intent.setClass(activity, DiaryEditorActivity.class);
                    // putExtra with an int stores an int extra under "note_id", so the editor must
                    // read that key as an int to get the id back.
                    intent.putExtra("note_id", noteId);
                    activity.startActivity(intent);
                } else {
                    // Open the note from a coroutine instead
                    // Same path as DiaryUtils: PreviewActions(activity, noteId, 0) after ReloadDiariesThenRun reloads the diaries.
                    DiaryUtils.launchEditorWithRequest(activity, noteId);
                }
                return result;
            default:
                if (AppSettingsUtils.openEditorDirectly) {
                    Intent intent = new Intent();
                    new DiaryEditorActivity();
                    intent.setClass(activity, DiaryEditorActivity.class);
                    intent.putExtra("note_id", noteId);
                    activity.startActivity(intent);
                } else {
                    // Same path as DiaryUtils: PreviewActions(activity, noteId, 0) after ReloadDiariesThenRun reloads the diaries.
                    DiaryUtils.launchEditorWithRequest(activity, noteId);
                }
                return result;
        }
    }
}
