package text.input;

import app.support.ServiceHolder;
import app.util.EditTextHolder;
import androidx.core.view.ViewCompat;
import app.view.ContentInfoBuilder;
import app.view.ContentInfoBuilderCompat;
import app.wrapper.DispatchAdapter;
import app.wrapper.TaggedWrapper;

import android.content.ClipData;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.inputmethod.InputConnectionWrapper;
import android.view.inputmethod.InputContentInfo;

import androidx.appcompat.widget.AppCompatEditText;

// EditInputConnection.commitContent, mode 0: androidx.core's InputConnectionCompat content
// handling, built only by the EditInputConnection(InputConnection, EditTextHolder) constructor,
// which no call site uses (LPEditText builds mode 1). It names app.view.ContentInfoBuilder,
// app.view.ContentInfoBuilderCompat and EditTextHolder.view, which exist nowhere. Moved verbatim;
// this file stays in pending.
abstract class EditInputConnectionUnreached extends InputConnectionWrapper {
    Object target;
    int mode;

    EditInputConnectionUnreached() {
        super(null, false);
    }

    public boolean commitContent(InputContentInfo inputContentInfo, int flags, Bundle bundle) {

        TaggedWrapper contentWrapper = switch (this.mode) {
            case 0 -> {
                if (inputContentInfo == null) {
                    yield null;
                } else {
                    yield new TaggedWrapper(13, new DispatchAdapter(10, inputContentInfo));
                }
            }
            default -> null;
        };

        switch (this.mode) {
            case 0:
                EditTextHolder editTextHolder = (EditTextHolder) this.target;
                Bundle extras;
                // When flag bit 1 is set, permission is requested before the content is used. If
                // the request fails, the wrapped connection's default handling takes over.
                if ((flags & 1) != 0) {
                    try {
                        ((InputContentInfo) ((DispatchAdapter) contentWrapper.target).target).requestPermission();
                    } catch (Exception e) {
                        Log.w("InputConnectionCompat", "Can't insert content from IME; requestPermission() failed", e);
                        return super.commitContent(inputContentInfo, flags, bundle);
                    }
                    InputContentInfo inputContentInfo2 = (InputContentInfo) ((DispatchAdapter) contentWrapper.target).target;
                    if (bundle == null) {
                        extras = new Bundle();
                    } else {
                        // The bundle is copied so that adding the content info does not modify the
                        // caller's bundle.
                        extras = new Bundle(bundle);
                    }
                    extras.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", inputContentInfo2);
                } else {
                    extras = bundle;
                }
                ClipData clipData = new ClipData(((InputContentInfo) ((DispatchAdapter) contentWrapper.target).target).getDescription(), new ClipData.Item(((InputContentInfo) ((DispatchAdapter) contentWrapper.target).target).getContentUri()));
                ContentInfoBuilder builder;
                // Both builders get the same clip and the same source value 2. Only the builder
                // class differs by API level.
                if (Build.VERSION.SDK_INT >= 31) {
                    builder = new ServiceHolder(clipData, 2);
                } else {
                    ContentInfoBuilderCompat compatBuilder = new ContentInfoBuilderCompat();
                    builder = compatBuilder;
                    compatBuilder.clip = clipData;
                    compatBuilder.source = 2;
                }
                builder.setContentUri(((InputContentInfo) ((DispatchAdapter) contentWrapper.target).target).getLinkUri());
                builder.applyExtras(extras);
                // A non-null result is content the view did not consume, and it falls back to the
                // wrapped connection. Null means the content was fully handled.
                if (ViewCompat.performReceiveContent((AppCompatEditText) editTextHolder.view, builder.buildContentInfo()) != null) {
                    return super.commitContent(inputContentInfo, flags, bundle);
                }
                return true;
            default:
                return super.commitContent(inputContentInfo, flags, bundle);
        }
    }
}
