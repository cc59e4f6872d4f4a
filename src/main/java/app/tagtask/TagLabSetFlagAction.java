/*
 * A deferred callback that marks the tag-label manager activity as having updated tags and returns
 * Unit. mode chooses a switch branch, but both branches call setHadUpdateTag(true), so every mode
 * has the same effect.
 */
package app.tagtask;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import com.lp.diary.time.lock.feature.tag.label.TagLabMangerActivity;

public final class TagLabSetFlagAction implements Function0 {
    public final int mode;
    public final TagLabMangerActivity activity;

    public TagLabSetFlagAction(TagLabMangerActivity tagLabMangerActivity, int i) {
        this.mode = i;
        this.activity = tagLabMangerActivity;
    }
    @Override
    public final Object invoke() {
        switch (this.mode) {
            case 0:
                this.activity.setHadUpdateTag(true);
                return Unit.INSTANCE;
            default:
                this.activity.setHadUpdateTag(true);
                return Unit.INSTANCE;
        }
    }
}
