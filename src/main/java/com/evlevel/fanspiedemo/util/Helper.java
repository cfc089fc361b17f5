/*
 * Static helpers used across the app: dp-to-px conversion, status bar height, network checks, a
 * stable device token, relative and Chinese date strings, bitmap encoding and circle cropping,
 * folder creation, a media scanner notice and a confirm-then-download dialog. All the date helpers
 * go through parseTime. It accepts a seconds timestamp of nine or more digits, or a string parsed
 * by DateUtil. When parsing fails, the display helpers return the raw text.
 */
package com.evlevel.fanspiedemo.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.widget.Toast;

import com.evlevel.fanspiedemo.app.R;
import com.evlevel.fanspiedemo.data.SharePreferencesDefine;
import com.evlevel.fanspiedemo.task.DownloadImageNewTask;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

/**
 * 常用工具：单位换算、网络检测、时间显示、图片流、文件夹
 */
public class Helper {

	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel. Example: 10 dp at density 1.5
		// gives 15.5, which becomes 15; 0.3 dp at 3.0 gives 1.4, which becomes 1.
		return (int) (dpValue * scale + 0.5f);
	}

	public static int getStatusBarHeight(Context context) {
		// Looks up the platform's status_bar_height dimension by name, and returns 0 when it is
		// not found.
		int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
	}

	/** 是否有可用网络 */
	public static boolean checkConnection(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		// With no active network the info is null, which counts as offline.
		return info != null && info.isConnected();
	}

	/** 检测网络，没有网络时提示 */
	public static boolean checkConnectionAndTips(Context context) {
		boolean connected = checkConnection(context);
		if (!connected) {
			Toast.makeText(context, context.getString(R.string.string_lost_connection), Toast.LENGTH_SHORT).show();
		}
		return connected;
	}

	/**
	 * 设备标识：ANDROID_ID；取不到时用一次生成的 UUID，存于 app_settings 的 device_token
	 */
	public static String getDeviceToken(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// ANDROID_ID is preferred. A UUID is made only when it is null or empty, and commit writes
		// it at once so later calls return the same value.
		if (id != null && id.length() > 0) {
			return id;
		}
		SharedPreferences sp = context.getSharedPreferences(SharePreferencesDefine.APP_SETTING, Context.MODE_PRIVATE);
		id = sp.getString("device_token", null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			sp.edit().putString("device_token", id).commit();
		}
		return id;
	}

	/** "yyyy-MM-dd HH:mm:ss"（或秒级时间戳）转毫秒，失败返回 -1 */
	private static long parseTime(String datetime) {
		if (datetime == null || datetime.trim().length() == 0) {
			return -1;
		}
		String s = datetime.trim();
		// Nine or more digits are treated as Unix seconds and converted to milliseconds; shorter
		// digit strings go to the DateUtil parsers.
		if (s.matches("\\d{9,}")) {
			return Long.parseLong(s) * 1000;
		}
		// strToDate is tried only when strToDateLong returns null.
		Date date = DateUtil.strToDateLong(s);
		if (date == null) {
			date = DateUtil.strToDate(s);
		}
		return date == null ? -1 : date.getTime();
	}

	/** 列表/详情里的发布时间：刚刚、N分钟前、N小时前、N天前，更早显示日期 */
	public static String handleDateTime(String datetime) {
		long time = parseTime(datetime);
		if (time < 0) {
			return datetime == null ? "" : datetime;
		}
		// Whole minutes elapsed, truncated. A future time gives a negative count and therefore
		// shows 刚刚.
		long minutes = (System.currentTimeMillis() - time) / 60000;
		if (minutes < 1) {
			return "刚刚";
		} else if (minutes < 60) {
			return minutes + "分钟前";
		} else if (minutes < 24 * 60) {
			// Example: 150 minutes ago gives 150/60 = 2小时前, and 3000 minutes ago gives 3000/1440 =
			// 2天前.
			return minutes / 60 + "小时前";
		} else if (minutes < 7 * 24 * 60) {
			return minutes / (24 * 60) + "天前";
		}
		// Times seven days old or more show only the date.
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(time));
	}

	/** 中文时间：今天 HH:mm、昨天 HH:mm、M月d日 HH:mm，往年为 yyyy年M月d日 */
	public static String handleDateTimeToCHN(String datetime) {
		long time = parseTime(datetime);
		if (time < 0) {
			return datetime == null ? "" : datetime;
		}
		Calendar now = Calendar.getInstance();
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(time);
		String hm = new SimpleDateFormat("HH:mm").format(new Date(time));
		// A different calendar year shows the full date with no time, even for yesterday across
		// New Year.
		if (now.get(Calendar.YEAR) != cal.get(Calendar.YEAR)) {
			return new SimpleDateFormat("yyyy年M月d日").format(new Date(time));
		}
		// Day-of-year difference within the same year: 0 means today and 1 means yesterday. Future
		// times give negative values and fall through to the month-day form.
		int days = now.get(Calendar.DAY_OF_YEAR) - cal.get(Calendar.DAY_OF_YEAR);
		if (days == 0) {
			return "今天 " + hm;
		} else if (days == 1) {
			return "昨天 " + hm;
		}
		return new SimpleDateFormat("M月d日 ").format(new Date(time)) + hm;
	}

	/** 三天内更新的连载算最近更新 */
	public static boolean handleRecentlyDate(String datetime) {
		long time = parseTime(datetime);
		// Dates that fail to parse never count as recent. The window is 72 hours, not three
		// calendar days.
		return time >= 0 && System.currentTimeMillis() - time < 3L * 24 * 60 * 60 * 1000;
	}

	/** 连载章节格子里的标题，过长截断 */
	public static String handleSerialSubTitle(String title) {
		if (title == null) {
			return "";
		}
		// Keeps the first 8 chars and adds an ellipsis, so a 10-char title shows 8 chars plus ….
		return title.length() > 8 ? title.substring(0, 8) + "…" : title;
	}

	/**
	 * 显示的阅读数：原始阅读数加上自发布起（到服务器时间 time，无则到本机时间）经过的小时数
	 */
	public static int getReadCount(String time, String datetime, int readCount) {
		long publish = parseTime(datetime);
		// A server time that fails to parse gives -1, which is before publish, so the count comes
		// back unchanged.
		long now = time == null ? System.currentTimeMillis() : parseTime(time);
		if (publish < 0 || now < publish) {
			return readCount;
		}
		// Only whole hours count. Example: readCount 100 published 5.5 hours ago gives 100 + 5 =
		// 105.
		return readCount + (int) ((now - publish) / (60 * 60 * 1000));
	}

	public static InputStream Bitmap2InputStream(Bitmap bm) {
		return Bitmap2InputStream(bm, 100);
	}

	public static InputStream Bitmap2InputStream(Bitmap bm, int quality) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// The whole compressed image is held in memory. JPEG has no alpha channel, so transparent
		// pixels do not survive.
		bm.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		return new ByteArrayInputStream(baos.toByteArray());
	}

	/** gif 原样上传 */
	public static InputStream Gif2InputStream(File file) throws FileNotFoundException {
		// The file is streamed as is, so the animation frames are kept.
		return new FileInputStream(file);
	}

	/** 裁成圆形 */
	public static Bitmap toRoundBitmap(Bitmap bitmap) {
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		android.graphics.Matrix m = new android.graphics.Matrix();
		// The circle's diameter is the shorter side, and the shader is shifted to centre the crop.
		// Example: a 400x300 bitmap gives a 300 px circle with the shader moved 50 px left.
		m.setTranslate(-(bitmap.getWidth() - size) / 2f, -(bitmap.getHeight() - size) / 2f);
		shader.setLocalMatrix(m);
		paint.setShader(shader);
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		return output;
	}

	public static void checkAndCreateDirectory(String dirPath) {
		File dir = new File(dirPath);
		// mkdirs also creates missing parent folders; its result is not checked.
		if (!dir.exists()) {
			dir.mkdirs();
		}
	}

	/** 通知系统相册收录新文件 */
	public static void updateFileForSysAlbum(Context context, String filePath) {
		MediaScannerConnection.scanFile(context.getApplicationContext(), new String[] { filePath }, null, null);
	}

	/** 长按图片：询问后保存到相册 */
	public static void downloadDialog(final Context context, final String url) {
		new AlertDialog.Builder(context).setMessage("保存图片到相册？")
				.setPositiveButton("保存", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The connection is checked when the user confirms, not when the dialog
						// opens. When offline, it shows a toast and downloads nothing.
						if (!checkConnectionAndTips(context)) {
							return;
						}
						DownloadImageNewTask task = new DownloadImageNewTask(context, url);
						task.setOnResponseListener(new DownloadImageNewTask.OnResponseListener() {
							@Override
							public void OnResponse(Boolean result, String filePath) {
								// On success the toast shows the saved path; OnError shows
								// nothing.
								Toast.makeText(context, result ? "已保存到" + filePath : "下载失败", Toast.LENGTH_SHORT).show();
							}

							@Override
							public void OnError(String result) {
							}
						});
						task.taskExecute();
					}
				}).setNegativeButton("取消", null).show();
	}
}
