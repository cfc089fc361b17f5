// Stand-in for the BQMM emoji SDK (not served): a fixed set of emoji for the keyboard, the edit view and the send button.
package com.ixdetec.bqmmsdk.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.widget.TextView;

import com.ixdetec.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmsdk.ui.keyboard.BQMMKeyboard;
import com.ixdetec.bqmmsdk.widget.BQMMEditView;
import com.ixdetec.bqmmsdk.widget.BQMMSendButton;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The emoji come with the stand-in instead of from the emoji service: each code is a character
 * whose picture is drawn once into the app's files. Emoji keys insert "[code]" in the edit view;
 * the send button hands the edit view's content to the send listener.
 */
public class BQMM {

    private static final List<String> CODES = Arrays.asList(
            "smile", "laugh", "wink", "love", "cool", "cry", "angry", "shock", "think", "sleep", "ok", "heart");
    private static final String[] CHARS = {
            "😊", "😂", "😉", "😍", "😎", "😭", "😠", "😱", "🤔", "😴", "👌", "❤"};
    private static final BQMM INSTANCE = new BQMM();

    private BQMMEditView mEditView;
    private BQMMKeyboard mKeyboard;
    private IBqmmSendMessageListener mListener;

    public static BQMM getInstance() {
        return INSTANCE;
    }

    /** No account is needed for the built-in emoji. */
    public void initConfig(Context context, String appId, String appSecret) {
    }

    public void setEditView(BQMMEditView editView) {
        mEditView = editView;
    }

    public void setKeyboard(BQMMKeyboard keyboard) {
        mKeyboard = keyboard;
    }

    public void setSendButton(BQMMSendButton button) {
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                send();
            }
        });
    }

    /** Only the mixed-message mode is offered, with or without this flag. */
    public void setBQMMSDKMode(boolean mode) {
    }

    public void setBqmmSendMsgListener(IBqmmSendMessageListener listener) {
        mListener = listener;
    }

    /** Fills the keyboard with a key per emoji. */
    public void load() {
        mKeyboard.removeAllViews();
        float density = mKeyboard.getResources().getDisplayMetrics().density;
        for (int i = 0; i < CODES.size(); i++) {
            final String code = CODES.get(i);
            TextView key = new TextView(mKeyboard.getContext());
            key.setText(CHARS[i]);
            key.setTextSize(28);
            key.setPadding((int) (8 * density), (int) (8 * density), (int) (8 * density), (int) (8 * density));
            key.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (mEditView != null) mEditView.insertEmoji(emoji(v.getContext(), code));
                }
            });
            mKeyboard.addView(key);
        }
    }

    public void destory() {
        mEditView = null;
        mKeyboard = null;
        mListener = null;
    }

    /** Answers on a background thread with the known emoji among codes, in order. */
    public void fetchEmojisByCodeList(final Context context, final List<String> codes, final IFetchEmojisByCodeListCallback callback) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    List<Emoji> found = new ArrayList<>();
                    for (String code : codes) if (CODES.contains(code)) found.add(emoji(context, code));
                    callback.onSuccess(found);
                } catch (RuntimeException e) {
                    callback.onError(e);
                }
            }
        }).start();
    }

    static String characterOf(String code) {
        int i = CODES.indexOf(code);
        return i < 0 ? null : CHARS[i];
    }

    private void send() {
        if (mEditView == null || mListener == null) return;
        List<Emoji> known = new ArrayList<>();
        for (String code : CODES) known.add(emoji(mEditView.getContext(), code));
        List<Object> content = BQMMMessageHelper.parseMixedMsg(mEditView.getText().toString(), known);
        mListener.onSendMixedMessage(content, BQMMMessageHelper.isMixedMessage(content));
    }

    /** The emoji with its picture file, drawing the file the first time. */
    private static synchronized Emoji emoji(Context context, String code) {
        File file = new File(context.getFilesDir(), "bqmm_" + code + ".png");
        if (!file.exists()) {
            Bitmap b = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
            Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
            p.setTextSize(80);
            p.setTextAlign(Paint.Align.CENTER);
            new Canvas(b).drawText(characterOf(code), 48, 80, p);
            try (FileOutputStream out = new FileOutputStream(file)) {
                b.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (IOException e) {
                throw new IllegalStateException("cannot write " + file, e);
            }
        }
        return new Emoji(code, file.getPath());
    }
}
