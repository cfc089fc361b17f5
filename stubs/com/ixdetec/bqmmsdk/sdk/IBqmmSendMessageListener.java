// Stand-in for the BQMM emoji SDK (not served): told what the send button sends.
package com.ixdetec.bqmmsdk.sdk;

import com.ixdetec.bqmmsdk.bean.Emoji;

import java.util.List;

public interface IBqmmSendMessageListener {
    /** The edit view's content: String parts and Emoji parts in order; isMixedMessage if any Emoji. */
    void onSendMixedMessage(List<Object> messageContent, boolean isMixedMessage);

    void onSendFace(Emoji face);
}
