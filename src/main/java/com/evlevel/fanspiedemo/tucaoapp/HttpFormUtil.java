/*
 * Builds a multipart/form-data body in memory with three parts: the image under uploadfile0, a
 * title taken from EditActivity's text field, and a fixed category. It then posts the body through
 * HttpUtil's static header and body setters. bodyForUploadImage blocks on the network. It always
 * ends by sending one Message whose "value" holds the server reply, or null when there is no
 * connection or an IOException occurs.
 */
package com.evlevel.fanspiedemo.tucaoapp;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.evlevel.fanspiedemo.data.FansPieApiInfo;
import com.evlevel.fanspiedemo.util.Base;
import com.evlevel.fanspiedemo.util.Helper;
import com.evlevel.fanspiedemo.util.HttpUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

/**
 * 神吐槽发布：把合成好的图片和标题以表单上传，服务器的应答放在消息的 "value" 里交给 handler
 */
public class HttpFormUtil {

    private static final int CATEGORY_SHEN_TU_CAO = 79;
    private Handler mHandler;

    public HttpFormUtil(Handler handler) {
        mHandler = handler;
    }

    /**
     * 在后台线程调用
     */
    public void bodyForUploadImage(Bitmap bitmap, Context context) {
        String result = null;
        if (Helper.checkConnection(context)) {
            try {
                // A random UUID is used as the boundary so it is unlikely to appear inside the
                // image bytes.
                String BOUNDARY = UUID.randomUUID().toString();
                String PREFIX = "--";
                String LINE_END = "\r\n";
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                // Each part is written as --boundary, its headers, a blank line, then the data.
                out.write((PREFIX + BOUNDARY + LINE_END
                        + "Content-Disposition: form-data; name=\"uploadfile0\"; filename=\"tucao.png\"" + LINE_END + LINE_END).getBytes());
                // The bitmap is encoded in memory by Helper.Bitmap2InputStream and copied into the
                // body 1 KB at a time.
                InputStream is = Helper.Bitmap2InputStream(bitmap);
                byte[] bytes = new byte[1024];
                int len;
                while ((len = is.read(bytes)) != -1) {
                    out.write(bytes, 0, len);
                }
                is.close();
                out.write(LINE_END.getBytes());
                // The title is read from the static field EditActivity.et, which must be set
                // before this runs.
                String title = EditActivity.et.getText().toString().trim();
                // The title is encoded as UTF-8 so Chinese text survives; the other parts use the
                // platform default charset.
                out.write((PREFIX + BOUNDARY + LINE_END + "Content-Disposition: form-data; name=\"title\"" + LINE_END
                        + LINE_END + title + LINE_END).getBytes("UTF-8"));
                out.write((PREFIX + BOUNDARY + LINE_END + "Content-Disposition: form-data; name=\"category\"" + LINE_END
                        + LINE_END + CATEGORY_SHEN_TU_CAO + LINE_END).getBytes());
                // The closing delimiter has the extra trailing -- that ends the multipart body.
                out.write((PREFIX + BOUNDARY + PREFIX + LINE_END).getBytes());

                // The cookie saved in login_info is attached when present.
                String cookie = context.getSharedPreferences("login_info", Context.MODE_PRIVATE).getString("cookie", null);
                if (cookie != null) {
                    HttpUtil.setHttpHead("Cookie", cookie);
                }
                HttpUtil.setHttpHead("Content-Type", "multipart/form-data;boundary=" + BOUNDARY);
                // HttpUtil takes headers and the request body through static setters, so these
                // calls must come before getStringFromUrl.
                HttpUtil.setHttpInputStream(new ByteArrayInputStream(out.toByteArray()));
                result = HttpUtil.getStringFromUrl(Base.getRootUrl() + FansPieApiInfo.POST_SINGLEPIC_URL, null, "POST");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Reached when there is no connection and after an IOException too, so the handler gets a
        // reply in both cases.
        Message msg = new Message();
        Bundle data = new Bundle();
        data.putString("value", result);
        msg.setData(data);
        mHandler.sendMessage(msg);
    }
}
