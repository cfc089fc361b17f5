// Stand-in for the BQMM emoji SDK's send button (not served): BQMM.setSendButton makes it send the edit view's content.
package com.ixdetec.bqmmsdk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class BQMMSendButton extends Button {

    public BQMMSendButton(Context context) {
        super(context);
    }

    public BQMMSendButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getText().length() == 0) setText("发送");
    }
}
