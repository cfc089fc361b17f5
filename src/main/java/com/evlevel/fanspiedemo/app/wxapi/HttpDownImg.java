/*
 * Downloads an image from a URL, crops it to a square and stores the result in the static bitmap
 * field, then tells the caller's Handler how it went. returnBitmap always ends by sending one
 * Message whose Bundle holds a boolean under "callback": false when the URL is malformed or
 * reading or decoding fails, true once a square bitmap is stored. readStream collects the whole
 * response body into a byte array before decoding. The download runs on the calling thread and
 * blocks it until the body is read.
 */
package com.evlevel.fanspiedemo.app.wxapi;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class HttpDownImg {
	private Handler handle = null;
	/**
	 * Shared across all instances and overwritten by each successful download, so readers should
	 * fetch it after the "callback" true message.
	 */
	public static Bitmap bitmap;

	public HttpDownImg(Handler handler) {
		handle = handler;
	}

	public void returnBitmap(String url) {
		URL fileUrl = null;
		Message msg = new Message();
		Bundle data = new Bundle();
		// 获取一个URL对象
		try {
			// 创建一个URL对象
			fileUrl = new URL(url);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			// The URL failed to parse, so fileUrl stays null and the check below sends this false
			// result at once.
			data.putBoolean("callback", false);
		}
		if (fileUrl == null) {
			msg.setData(data);
			handle.sendMessage(msg);
			return;
		}
		try {
			// 获取一个HttpURLConnection对象
			HttpURLConnection conn = (HttpURLConnection) fileUrl
					.openConnection();
			conn.setDoInput(true); // 设置这个连接可以读取数据
			conn.connect(); // 建立这个连接（请求资源）
			InputStream is = conn.getInputStream();
			// 判断输入流是否为空
			if (null != is) {
				// Failures while reading or decoding are caught here and end with "callback" false.
				try {
					byte[] input_data = readStream(is);
					if (input_data != null) {
						// 将输入流数据(这里是图片)转换成Bitmap对象
						Bitmap bmp = BitmapFactory.decodeByteArray(input_data,
								0, input_data.length);
						int width = bmp.getWidth();
						int height = bmp.getHeight();
						// Landscape images keep a centred square, e.g. 800x600 starts at
						// x=(800-600)/2=100 and keeps 600x600. Portrait or square images keep the
						// top-left width x width square, e.g. 600x800 keeps 600x600 from the top.
						if (width > height) {
							// 按原图中心比例截取下图片中间的正方形
							bitmap = Bitmap.createBitmap(bmp, (width - height)
									/ 2, 0, height, height);
						} else {
							bitmap = Bitmap.createBitmap(bmp, 0, 0, width,
									width);
						}

						// createBitmap can hand back the source itself when the crop covers the
						// whole image, as for a square input; recycling it then would destroy the
						// stored result.
						if (bmp != bitmap) {
							bmp.recycle();
						}
						Log.i("width|height", bitmap.getHeight() + "|"
								+ bitmap.getWidth());
						data.putBoolean("callback", true);
					}
				} catch (Exception e) {
					e.printStackTrace();
					data.putBoolean("callback", false);
				}

			} else {
				throw new RuntimeException("stream is null");
			}
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
			data.putBoolean("callback", false);
		}
		msg.setData(data);
		handle.sendMessage(msg);
	}

	/**
	 * Reads in 1024-byte chunks until read returns -1 and closes both streams before returning. An
	 * empty stream gives an empty array, never null.
	 */
	public static byte[] readStream(InputStream inStream) throws Exception {
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = 0;
		while ((len = inStream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		outStream.close();
		inStream.close();
		return outStream.toByteArray();
	}
}
