/*
 * Image helpers for the picker and the editor: listing device images by folder, decoding
 * thumbnails in the background, converting and scaling drawables, laying a frame over a photo,
 * detecting long images, turning picker URIs into file paths, reading EXIF rotation, and choosing
 * a power-of-two sample size. Only localImgFileList and imgExcute use the stored context; the
 * other methods are static.
 */
package com.evlevel.fanspiedemo.util;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.evlevel.fanspiedemo.parcel.FileTraversal;
import com.evlevel.fanspiedemo.widget.ImgCallBack;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 图片工具：本地相册、缩略图、解码、旋转、合成
 */
public class ImgUtil {

	private final Context mContext;

	public ImgUtil(Context context) {
		mContext = context;
	}

	/** 本机图片按所在文件夹分组 */
	public List<FileTraversal> localImgFileList() {
		// LinkedHashMap keeps folders in the order their newest image appears, since rows arrive
		// newest first.
		LinkedHashMap<String, FileTraversal> folders = new LinkedHashMap<String, FileTraversal>();
		Cursor cursor = mContext.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_MODIFIED + " DESC");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String path = cursor.getString(0);
				// Rows whose file no longer exists are skipped.
				if (path == null || !new File(path).exists()) {
					continue;
				}
				File parent = new File(path).getParentFile();
				// Folders are keyed by full path, so two folders with the same name stay separate
				// even though fileName holds only the last part.
				FileTraversal ft = folders.get(parent.getPath());
				if (ft == null) {
					ft = new FileTraversal();
					ft.fileName = parent.getName();
					folders.put(parent.getPath(), ft);
				}
				ft.fileContent.add(path);
			}
			cursor.close();
		}
		return new ArrayList<FileTraversal>(folders.values());
	}

	/** 后台解码缩略图（约屏宽三分之一），完成后在主线程回调 */
	public void imgExcute(final ImageView imageView, final ImgCallBack callBack, final String path) {
		// The target edge is about a third of the screen width, and at least 1.
		final int size = Math.max(1, Base.getScreenWidthPx(mContext) / 3);
		new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... params) {
				BitmapFactory.Options opts = new BitmapFactory.Options();
				// The first pass reads only the dimensions and the second decodes at the chosen
				// sample size, so a large photo is never loaded in full.
				opts.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(path, opts);
				opts.inSampleSize = calculateInSampleSize(opts, size, size);
				opts.inJustDecodeBounds = false;
				return BitmapFactory.decodeFile(path, opts);
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				// When decoding fails, the callback is not called.
				if (bitmap != null) {
					callBack.resultImgCall(imageView, bitmap);
				}
			}
		}.execute();
	}

	public static Bitmap drawableToBitmap(Drawable drawable) {
		if (drawable == null) {
			return null;
		}
		// Returns the drawable's own bitmap instead of drawing a new one.
		if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		int w = drawable.getIntrinsicWidth();
		int h = drawable.getIntrinsicHeight();
		// Drawables with no intrinsic size report a non-positive value and give null.
		if (w <= 0 || h <= 0) {
			return null;
		}
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Rect old = drawable.copyBounds();
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		// The old bounds are restored so a drawable already in use keeps its size.
		drawable.setBounds(old);
		return bitmap;
	}

	/** 缩放到 w x h */
	public static Drawable zoomDrawable(Drawable drawable, int w, int h) {
		Bitmap src = drawableToBitmap(drawable);
		if (src == null) {
			// A drawable that cannot become a bitmap is returned unscaled.
			return drawable;
		}
		Bitmap scaled = Bitmap.createScaledBitmap(src, w, h, true);
		// DENSITY_NONE stops the new drawable from rescaling for screen density, so it stays w x h
		// pixels.
		scaled.setDensity(Bitmap.DENSITY_NONE);
		return new BitmapDrawable(null, scaled);
	}

	/** 把 overlay（边框）拉伸盖在 bitmap 上 */
	public static Bitmap unite2BitmapOverlay(Bitmap bitmap, Bitmap overlay) {
		if (bitmap == null) {
			return null;
		}
		// The result is always a new ARGB_8888 bitmap the size of the base, and the overlay is
		// stretched to that size whatever its own size is.
		Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		canvas.drawBitmap(bitmap, 0, 0, null);
		if (overlay != null) {
			canvas.drawBitmap(overlay, null, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), null);
		}
		return result;
	}

	private static boolean isLong(int w, int h) {
		// Example: 1000x3000 is long and 1000x2999 is not. Zero or unknown sizes never count as
		// long.
		return w > 0 && h > 0 && Math.max(w, h) >= 3 * Math.min(w, h);
	}

	/** 长图：长边至少是短边的 3 倍 */
	public static boolean checkIsLongImage(String path) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		// Bounds-only decode. A file that cannot be decoded leaves outWidth at -1, so the result
		// is false.
		BitmapFactory.decodeFile(path, opts);
		return isLong(opts.outWidth, opts.outHeight);
	}

	public static boolean checkIsLongImage(Bitmap bitmap) {
		return isLong(bitmap.getWidth(), bitmap.getHeight());
	}

	/** 相册返回的 uri 转成文件路径，取不到返回 null */
	public static String getChosenPhotoPath(Context context, Uri uri) {
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		Uri queryUri = uri;
		String selection = null;
		String[] args = null;
		if (DocumentsContract.isDocumentUri(context, uri)) {
			String docId = DocumentsContract.getDocumentId(uri);
			// Document ids have the form type:id, and the part after the first colon is the row
			// id. With no colon, indexOf gives -1 and the whole id is used.
			String id = docId.substring(docId.indexOf(':') + 1);
			if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
				queryUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				selection = MediaStore.Images.Media._ID + "=?";
				args = new String[] { id };
			} else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
				try {
					// A non-numeric download id ends the lookup with null.
					queryUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.parseLong(id));
				} catch (NumberFormatException e) {
					return null;
				}
			}
		}
		// URIs not handled above are queried directly for the data column.
		Cursor cursor = context.getContentResolver().query(queryUri,
				new String[] { MediaStore.Images.Media.DATA }, selection, args, null);
		if (cursor == null) {
			return null;
		}
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}

	/** 按百分比解码（100 为原尺寸） */
	public static Bitmap decodeFile(File file, int percent) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// Percent becomes an integer sample size. Example: 50 gives 2 and 30 gives 3. Values of
		// 100 or more give 1, and values of 1 or less give 100.
		opts.inSampleSize = Math.max(1, 100 / Math.max(1, percent));
		return BitmapFactory.decodeFile(file.getPath(), opts);
	}

	/** EXIF 里记录的旋转角度 */
	public static int readPictureDegree(String path) {
		try {
			int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			// Flipped and transposed orientations fall through to 0, so only plain rotations are
			// reported.
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (IOException e) {
			e.printStackTrace();
			return 0;
		}
	}

	public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
		// For a null bitmap or angle 0 the same object is returned, not a new bitmap.
		if (bitmap == null || angle == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		// createBitmap sizes the result to fit the rotation, so 90 or 270 swaps width and height.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	public static long getFileSize(String path) {
		// File.length gives 0 when the file does not exist.
		return new File(path).length();
	}

	/** 取 2 的幂，使解码后宽高都不小于 reqWidth x reqHeight */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int inSampleSize = 1;
		// Halves are compared so the decoded size stays at or above the request. Example:
		// 4000x3000 for 360x360 has halves 2000 and 1500; the loop doubles through 2, 4 and 8, and
		// stops at 8 because 1500/8 = 187, so it decodes at 500x375. A zero request gives 1.
		int halfW = options.outWidth / 2;
		int halfH = options.outHeight / 2;
		while (reqWidth > 0 && reqHeight > 0 && halfW / inSampleSize >= reqWidth && halfH / inSampleSize >= reqHeight) {
			inSampleSize *= 2;
		}
		return inSampleSize;
	}
}
