/*
 * Static helper that sends HTTP requests over HttpURLConnection and returns the response body as a
 * UTF-8 string. The class keeps shared static state between calls: headers queued with setHttpHead
 * and a body stream set with setHttpInputStream are used by the next request and then discarded,
 * so they must be set right before that request. getStringFromUrl covers GET and POST requests and
 * records the cookie from the reply. uploadFile builds a multipart body of resized images plus
 * three text fields. Both request methods read the reply through readData.
 */
package com.evlevel.fanspiedemo.util;

import android.util.Log;

import com.bitmapfun.util.ImageResizer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpUtil {
	/**
	 * Body source for the next POST from getStringFromUrl; it is copied, closed and reset to null
	 * there, so it serves one request only.
	 */
	private static InputStream mHttpInputStream;
	/**
	 * Set-Cookie header of the last successful getStringFromUrl response, or null if that response
	 * carried none.
	 */
	private static String mCookie = null;
	private static boolean isSetHead = false;
	/**
	 * Headers queued by setHttpHead; both request methods apply them and then clear the map and
	 * the flag, so each request needs its own headers.
	 */
	private static HashMap<String, String> mRequestHeaders = new HashMap<String, String>();

	public static String getCookie() {
		return mCookie;
	}

	/**
	 * The map is keyed by field name, so queuing the same field twice keeps only the later value.
	 */
	public static void setHttpHead(String field, String value) {
		HttpUtil.mRequestHeaders.put(field, value);
		isSetHead = true;
	}
	
	/**
	 * Opens the connection, applies the queued headers, writes the stream or the UTF-8 body for
	 * POST, then reads the whole reply and stores its cookie. It returns null on any IOException,
	 * including the one getInputStream throws for an error status.
	 */
	public static synchronized String getStringFromUrl(String url,
			String httpBody, String method) {
		String response = null;
		InputStream in = null;
		HttpURLConnection connection = null;
		OutputStream out_strm = null;
		try {
			URL u = new URL(url);
			connection = (HttpURLConnection) u.openConnection();
			// uploads from a stream get a longer timeout
			if (mHttpInputStream == null) {
				connection.setReadTimeout(10 * 1000);
				connection.setConnectTimeout(10 * 1000);
			} else {
				connection.setReadTimeout(30 * 1000);
				connection.setConnectTimeout(30 * 1000);
			}
			connection.setRequestMethod(method);
			// Only the exact, case-sensitive "POST" sends a body; "GET", "post" and all other
			// values go out without one and may use caches.
			if (method.equals("POST")) {
				connection.setDoOutput(true);
				connection.setUseCaches(false);
			} else {
				connection.setDoOutput(false);
				connection.setUseCaches(true);
			}
			connection.setDoInput(true);
			if (isSetHead) {
				Iterator<String> it = mRequestHeaders.keySet().iterator();
				while (it.hasNext()) {
					String strField = it.next();
					connection.setRequestProperty(strField,
							mRequestHeaders.get(strField));
				}
				mRequestHeaders.clear();
				isSetHead = false;
			}

			// Headers must already be set at this point, because HttpURLConnection throws
			// IllegalStateException if setRequestProperty is called after connecting.
			connection.connect();
			if (method.equals("POST")) {
				out_strm = connection.getOutputStream();
				if (mHttpInputStream != null) {
					byte[] buffer = new byte[1024];
					int read;
					// Copies in 1024-byte chunks; a failed chunk write is printed and the loop
					// goes on with the next chunk.
					while ((read = mHttpInputStream.read(buffer)) != -1) {
						try {
							out_strm.write(buffer, 0, read);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					// After this, later calls fall back to the httpBody string and the 10-second
					// timeouts.
					mHttpInputStream.close();
					mHttpInputStream = null;
				} else {
					out_strm.write(setHttpBody(httpBody));
				}
				out_strm.flush();
			}

			in = connection.getInputStream();
			response = readData(in, "UTF-8");
			// Updated only on the success path, so a failed request leaves the previous cookie in
			// place.
			mCookie = connection.getHeaderField("Set-Cookie");
			return response;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// The input stream needs no close here because readData already closed it.
			if (connection != null)
				connection.disconnect();
			try {
				if (null != out_strm)
					out_strm.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Returns null only if the UTF-8 charset lookup fails.
	 */
	public static byte[] setHttpBody(String httpBody) {
		byte[] bodyData = null;
		try {
			bodyData = httpBody.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return bodyData;
	}

	public static void setHttpInputStream(InputStream httpInputStream) {
		mHttpInputStream = httpInputStream;
	}

	/**
	 * Drains the stream into memory and decodes once at the end, so multibyte characters split
	 * across 1024-byte reads still decode correctly; it closes the input stream.
	 */
	private static String readData(InputStream in, String charsetName)
			throws IOException {
		java.io.ByteArrayOutputStream bytestream = new java.io.ByteArrayOutputStream();
		int ch;
		byte[] buffer = new byte[1024];
		while ((ch = in.read(buffer)) != -1) {
			bytestream.write(buffer, 0, ch);
		}
		byte rs_byte[] = bytestream.toByteArray(); // 网络资源的二进制数据
		bytestream.close();
		in.close();
		return new String(rs_byte, charsetName); // 网络资源的字符串数据
	}
	
	/**
	 * Sends a multipart POST with one part per image path, named uploadfile0, uploadfile1 and so
	 * on, then title, category and content fields taken from httpBody. The multipart Content-Type
	 * is not set here, so it can only come from the queued headers. Returns null on a malformed
	 * URL, an IO error or a missing JSON key.
	 */
	@Deprecated
	public static String uploadFile(ArrayList<String> listStrFile,
			String RequestURL, JSONObject httpBody, String BOUNDARY ) {
		String result = null;
		String PREFIX = "--";
		String LINE_END = "\r\n";
		DataOutputStream dos;
		try {
			URL url = new URL(RequestURL);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setReadTimeout(60 * 1000);
			conn.setConnectTimeout(60 * 1000);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			if (isSetHead) {
				Iterator<String> it = mRequestHeaders.keySet().iterator();
				while (it.hasNext()) {
					String strField = it.next();
					conn.setRequestProperty(strField,
							mRequestHeaders.get(strField));
				}
				mRequestHeaders.clear();
				isSetHead = false;
			}
			
			// With an empty list nothing is sent and null is returned, so the text fields are
			// never sent on their own.
			if (listStrFile.size() > 0) {
				dos = new DataOutputStream(conn.getOutputStream());
				StringBuffer sb = new StringBuffer();
				int dipWidth = Base.getPhotoZoomWidth();
				// one multipart section per picture, resized before sending
				for (int i = 0; i < listStrFile.size(); i++) {
					File picFile = new File(listStrFile.get(i));
					sb.append(PREFIX);
					sb.append(BOUNDARY);
					sb.append(LINE_END);
					// Example: i = 0 and "/sdcard/a.jpg" give name="uploadfile0";
					// filename="a.jpg", and the blank line that follows ends the part headers.
					sb.append("Content-Disposition: form-data; name=\""
							+ "uploadfile" + String.valueOf(i) + "\"; "
							+ "filename" + "=\"" + picFile.getName() + "\""
							+ LINE_END);
					sb.append(LINE_END);
					// These header bytes use the platform default charset, unlike the UTF-8 used
					// elsewhere.
					dos.write(sb.toString().getBytes());
					InputStream is = Helper
							.Bitmap2InputStream(ImageResizer
									.decodeSampledBitmapFromFileByRGB565(
											listStrFile.get(i),
											dipWidth, dipWidth));
					byte[] bytes = new byte[1024];
					int len = 0;
					while ((len = is.read(bytes)) != -1) {
						dos.write(bytes, 0, len);
					}
					is.close();
					dos.write(LINE_END.getBytes());
					// Clears the buffer so the next part does not repeat this part's headers.
					sb.delete(0, sb.length());
				}
				sb.append(PREFIX);
				sb.append(BOUNDARY);
				sb.append(LINE_END);
				sb.append("Content-Disposition: form-data; name=\"title\""
						+ LINE_END);
				// getString throws JSONException for a missing key; the images have already been
				// written by then, and the method returns null.
				sb.append(	
						LINE_END + httpBody.getString("title")
								+ LINE_END);
				
				sb.append(PREFIX);
				sb.append(BOUNDARY);
				sb.append(LINE_END);
				sb.append("Content-Disposition: form-data; name=\"category\""
						+ LINE_END);
				sb.append(
								LINE_END + httpBody.getString("category")
								+ LINE_END);
				
				sb.append(PREFIX);
				sb.append(BOUNDARY);
				sb.append(LINE_END);
				sb.append("Content-Disposition: form-data; name=\"content\""
						+ LINE_END);
				sb.append(	
						LINE_END + httpBody.getString("content")
								+ LINE_END);
				// Closing delimiter; with boundary "xyz" the body ends with "\r\n--xyz--\r\n".
				sb.append(LINE_END + PREFIX + BOUNDARY + PREFIX + LINE_END);
				dos.write(sb.toString().getBytes());
				dos.flush();

				// The status is used only for logging, and the body is read whatever the status
				// is.
				int res = conn.getResponseCode();
				if (res == 200) {
					Log.e("HttpUtil", "request success");
				}
				
				InputStream input = conn.getInputStream();
				result = readData(input, "UTF-8");
				Log.e("HttpUtil", "result : " + result);
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
}
