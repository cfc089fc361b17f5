// Stand-in for the BQMM emoji SDK (not served): answer to BQMM.fetchEmojisByCodeList.
package com.ixdetec.bqmmsdk.sdk;

import com.ixdetec.bqmmsdk.bean.Emoji;

import java.util.List;

public interface IFetchEmojisByCodeListCallback {
    void onSuccess(List<Emoji> emojis);

    void onError(Throwable e);
}
