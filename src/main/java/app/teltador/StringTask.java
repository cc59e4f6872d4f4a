/*
 * Runs one task on a string, chosen by mode. Mode 0 logs the string under the TeltaDor tag, mode 1
 * deletes what is stored for the diary with that uuid, and the default returns whether that diary
 * has content.
 */
package app.teltador;

import app.bridge2.DiaryDaoImpl;
import kotlin.Unit;
import app.diary.sync.LocalFileHelper;
import app.feature.AppBridge;
import kotlin.jvm.functions.Function0;

import com.lp.diary.time.lock.feature.review.CommentImageStore;
import com.tencent.mm.opensdk.modelbiz.a_2;

import layout.PreferenceFactory;

public final class StringTask implements Function0 {
    public final int mode;
    public final String text;

    public StringTask(String text, int mode) {
        this.mode = mode;
        this.text = text;
    }

    @Override
    public final Object invoke() {
        Unit unit = Unit.INSTANCE;
        String str = this.text;
        switch (this.mode) {
            case 0:
                // The string is passed to tagFor with "content" and is also logged as the message.
                a_2.s(PreferenceFactory.tagFor(str, "content"), ":", str, "TeltaDor");
                return unit;
            case 1:
                // Removes the diary's files, its database row and its review
                LocalFileHelper.INSTANCE.deleteDiaryDirectory(str);
                ((DiaryDaoImpl) AppBridge.getDatabase().diaryDao()).deleteByUuid(str);
                CommentImageStore.INSTANCE.deleteReview(str);
                return unit;
            default:
                return LocalFileHelper.INSTANCE.hasDiaryContent(str);
        }
    }
}
