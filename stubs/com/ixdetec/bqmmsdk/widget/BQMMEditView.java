// Stand-in for the BQMM emoji SDK's edit view (not served): an EditText that shows inserted emoji "[code]" as pictures.
package com.ixdetec.bqmmsdk.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Editable;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.EditText;

import com.ixdetec.baseframe.bitmap.BitmapCreate;
import com.ixdetec.bqmmsdk.bean.Emoji;

public class BQMMEditView extends EditText {

    private int mFaceSize, mEmojiSize;

    public BQMMEditView(Context context) {
        super(context);
    }

    public BQMMEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Size of a sticker ("face") in the text; unit as in TypedValue (1 = dp). */
    public void setBQMMEditViewFaceSize(int unit, int size) {
        mFaceSize = px(unit, size);
    }

    /** Size of a small emoji in the text; unit as in TypedValue (1 = dp). */
    public void setBQMMEditViewEmojiSize(int unit, int size) {
        mEmojiSize = px(unit, size);
    }

    private int px(int unit, int size) {
        return (int) TypedValue.applyDimension(unit, size, getResources().getDisplayMetrics());
    }

    /** Puts "[code]" at the cursor, drawn as the emoji's picture. */
    public void insertEmoji(Emoji emoji) {
        String token = "[" + emoji.getEmoCode() + "]";
        int size = emoji.isEmoji() ? mEmojiSize : mFaceSize;
        if (size <= 0) size = (int) getTextSize();
        Editable text = getText();
        int start = Math.max(getSelectionStart(), 0);
        text.insert(start, token);
        Bitmap b = BitmapCreate.bitmapFromFile(emoji.getPathofThumb(), size, size);
        if (b != null) {
            text.setSpan(new ImageSpan(getContext(), b), start, start + token.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }
}
