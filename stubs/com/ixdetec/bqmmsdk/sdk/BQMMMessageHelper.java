// Stand-in for the BQMM emoji SDK's BQMMMessageHelper (not served): splits message text into text and emoji parts.
package com.ixdetec.bqmmsdk.sdk;

import com.ixdetec.bqmmsdk.bean.Emoji;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BQMMMessageHelper {

    private static final Pattern TOKEN = Pattern.compile("\\[(\\w+)\\]");
    private static final Pattern SENT_TOKEN = Pattern.compile("\\[[12],(\\w+)\\]|\\[(\\w+)\\]");

    public static boolean isMixedMessage(List<Object> message) {
        for (Object o : message) if (o instanceof Emoji) return true;
        return false;
    }

    /** The codes of the Emoji parts, in order. */
    public static List<String> findEmojiFormMixedMsg(List<Object> message) {
        List<String> codes = new ArrayList<>();
        for (Object o : message) if (o instanceof Emoji) codes.add(((Emoji) o).getEmoCode());
        return codes;
    }

    /** "hi[smile]!" with smile among emojis gives ["hi", smile, "!"]; unknown "[x]" stays text. */
    public static List<Object> parseMixedMsg(String text, List<Emoji> emojis) {
        Map<String, Emoji> byCode = new HashMap<>();
        for (Emoji e : emojis) byCode.put(e.getEmoCode(), e);
        List<Object> parts = new ArrayList<>();
        StringBuilder plain = new StringBuilder();
        Matcher m = TOKEN.matcher(text);
        int last = 0;
        while (m.find()) {
            Emoji e = byCode.get(m.group(1));
            if (e == null) continue;
            plain.append(text, last, m.start());
            if (plain.length() > 0) parts.add(plain.toString());
            plain.setLength(0);
            parts.add(e);
            last = m.end();
        }
        plain.append(text.substring(last));
        if (plain.length() > 0) parts.add(plain.toString());
        return parts;
    }

    /** The message with each known emoji token ("[1,code]", "[2,code]" or "[code]") shown as its character at size sp. */
    public static CharSequence getSpannable(String message, int size) {
        android.text.SpannableStringBuilder out = new android.text.SpannableStringBuilder();
        Matcher m = SENT_TOKEN.matcher(message);
        int last = 0;
        while (m.find()) {
            String ch = BQMM.characterOf(m.group(1) != null ? m.group(1) : m.group(2));
            if (ch == null) continue;
            out.append(message, last, m.start());
            out.append(ch, new android.text.style.AbsoluteSizeSpan(size, true), 0);
            last = m.end();
        }
        return out.append(message.substring(last));
    }
}
