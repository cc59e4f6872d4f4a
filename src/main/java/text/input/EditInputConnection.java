/*
 * Wraps an InputConnection whose behaviour depends on which constructor built it. In mode 1 the
 * target is an LPEditText: text from the input method passes through its stripCharacterStyles
 * before reaching the wrapped connection. Each forwarded call also runs with the edit text's
 * inputDepth raised by one, lowered again in a finally block even if the call throws. In mode 0
 * the target is an EditTextHolder and calls go straight through, except commitContent, which
 * throws.
 */
package text.input;

import app.support.ServiceHolder;
import app.util.EditTextHolder;
import androidx.core.view.ViewCompat;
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

public class EditInputConnection extends InputConnectionWrapper {
    /**
     * Holds an LPEditText in mode 1 or an EditTextHolder in mode 0, and is cast to LPEditText only
     * in mode 1 branches.
     */
    public final Object target;
    public final int mode;

    public EditInputConnection(LPEditText editText, InputConnection connection) {
        // Passing false makes the wrapper immutable, so setTarget cannot later swap the wrapped
        // connection.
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
                // A null completion is forwarded as null; otherwise a copy keeps the id, position
                // and label and changes only the text.
                if (completionInfo != null) {
                    completionInfo2 = new CompletionInfo(completionInfo.getId(), completionInfo.getPosition(), editText.stripCharacterStyles(completionInfo.getText()), completionInfo.getLabel());
                } else {
                    completionInfo2 = null;
                }
                // The depth stays raised for the whole forwarded call, so code run during it can
                // tell the edit came from the input method.
                editText.inputDepth++;
                try {
                    return super.commitCompletion(completionInfo2);
                } finally {
                    editText.inputDepth--;
                }
            default:
                return super.commitCompletion(completionInfo);
        }
    }

    @Override
    public boolean commitContent(InputContentInfo inputContentInfo, int flags, Bundle bundle) {

        switch (this.mode) {
            case 0:
                // In mode 0 any content commit throws IllegalStateException; only other modes
                // forward it unchanged.
                throw new IllegalStateException("mode 0: unreached, see EditInputConnectionUnreached.java");
            default:
                return super.commitContent(inputContentInfo, flags, bundle);
        }
    }

    @Override
    public boolean commitCorrection(CorrectionInfo correctionInfo) {

        // Starting at null lets a null correction pass through as null.
        CorrectionInfo correctionInfo2 = null;
        switch (this.mode) {

            case 1:
                LPEditText editText = (LPEditText) this.target;
                if (correctionInfo != null) {
                    // Offset and old text are kept as given; only the replacement text is stripped
                    // of character styles.
                    correctionInfo2 = new CorrectionInfo(correctionInfo.getOffset(), correctionInfo.getOldText(), editText.stripCharacterStyles(correctionInfo.getNewText()));
                }
                editText.inputDepth++;
                try {
                    return super.commitCorrection(correctionInfo2);
                } finally {
                    editText.inputDepth--;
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
                editText.inputDepth++;
                try {
                    // The committed text is stripped before forwarding, while newCursorPosition is
                    // passed on unchanged.
                    return super.commitText(editText.stripCharacterStyles(charSequence), newCursorPosition);
                } finally {
                    editText.inputDepth--;
                }
            default:
                return super.commitText(charSequence, newCursorPosition);
        }
    }

    @Override
    public boolean sendKeyEvent(KeyEvent keyEvent) {
        switch (this.mode) {
            case 1:
                LPEditText editText = (LPEditText) this.target;
                editText.inputDepth++;
                try {
                    // Key events are not altered, but they are still counted in inputDepth like
                    // the text edits.
                    return super.sendKeyEvent(keyEvent);
                } finally {
                    editText.inputDepth--;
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
                editText.inputDepth++;
                try {
                    // Composing text is stripped the same way as committed text, so styled spans
                    // never reach the field during composition either.
                    return super.setComposingText(editText.stripCharacterStyles(charSequence), newCursorPosition);
                } finally {
                    editText.inputDepth--;
                }
            default:
                return super.setComposingText(charSequence, newCursorPosition);
        }
    }
}
