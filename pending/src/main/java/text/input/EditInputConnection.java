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
import android.view.KeyEvent;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.CorrectionInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.view.inputmethod.InputContentInfo;

import androidx.appcompat.widget.AppCompatEditText;

import com.ns.yc.yccustomtextlib.edit.feature.text.LPEditText;

/**
 * Wraps an InputConnection in one of two modes fixed at construction. Mode 1 targets an LPEditText
 * and passes text through LPEditText.e. Mode 0 targets an EditTextHolder and turns committed IME
 * content into a receive-content call. Every other case goes straight to the wrapped connection.
 */
public class EditInputConnection extends InputConnectionWrapper {
    public final Object target;
    public final int mode;

    public EditInputConnection(LPEditText editText, InputConnection connection) {
        super(connection, false);
        this.mode = 1;
        this.target = editText;
    }

    public EditInputConnection(InputConnection inputConnection, EditTextHolder holder) {
        super(inputConnection, false);
        this.mode = 0;
        this.target = holder;
    }

    @Override
    public boolean commitCompletion(CompletionInfo completionInfo) {

        CompletionInfo completionInfo2;
        switch (this.mode) {

            case 1:
                LPEditText editText = (LPEditText) this.target;
                // A null completion is forwarded as null. Otherwise only the text is replaced, and
                // the id, position and label are kept.
                if (completionInfo != null) {
                    completionInfo2 = new CompletionInfo(completionInfo.getId(), completionInfo.getPosition(), LPEditText.e(editText, completionInfo.getText()), completionInfo.getLabel());
                } else {
                    completionInfo2 = null;
                }
                int x = LPEditText.x;
                // o is raised only for the duration of the super call, and the finally block
                // lowers it again even if the call throws. Every mode 1 method uses the same
                // pairing.
                editText.o++;
                try {
                    return super.commitCompletion(completionInfo2);
                } finally {
                    editText.o--;
                }
            default:
                return super.commitCompletion(completionInfo);
        }
    }

    @Override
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

    @Override
    public boolean commitCorrection(CorrectionInfo correctionInfo) {

        // A null correction is forwarded as null. Otherwise the offset and old text are kept, and
        // only the new text goes through e.
        CorrectionInfo correctionInfo2 = null;
        switch (this.mode) {

            case 1:
                LPEditText editText = (LPEditText) this.target;
                if (correctionInfo != null) {
                    correctionInfo2 = new CorrectionInfo(correctionInfo.getOffset(), correctionInfo.getOldText(), LPEditText.e(editText, correctionInfo.getNewText()));
                }
                int x = LPEditText.x;
                editText.o++;
                try {
                    return super.commitCorrection(correctionInfo2);
                } finally {
                    editText.o--;
                }
            default:
                return super.commitCorrection(correctionInfo);
        }
    }

    @Override
    public boolean commitText(CharSequence charSequence, int newCursorPosition) {
        switch (this.mode) {
            case 1:
                LPEditText editText = (LPEditText) this.target;
                int x = LPEditText.x;
                editText.o++;
                try {
                    return super.commitText(LPEditText.e(editText, charSequence), newCursorPosition);
                } finally {
                    editText.o--;
                }
            default:
                return super.commitText(charSequence, newCursorPosition);
        }
    }

    @Override
    public boolean sendKeyEvent(KeyEvent keyEvent) {
        switch (this.mode) {
            case 1:
                // The key event is forwarded unchanged. Only o is raised around the call.
                int x = LPEditText.x;
                LPEditText editText = (LPEditText) this.target;
                editText.o++;
                try {
                    return super.sendKeyEvent(keyEvent);
                } finally {
                    editText.o--;
                }
            default:
                return super.sendKeyEvent(keyEvent);
        }
    }

    @Override
    public boolean setComposingText(CharSequence charSequence, int newCursorPosition) {
        switch (this.mode) {

            case 1:
                LPEditText editText = (LPEditText) this.target;
                int x = LPEditText.x;
                editText.o++;
                try {
                    return super.setComposingText(LPEditText.e(editText, charSequence), newCursorPosition);
                } finally {
                    editText.o--;
                }
            default:
                return super.setComposingText(charSequence, newCursorPosition);
        }
    }
}
