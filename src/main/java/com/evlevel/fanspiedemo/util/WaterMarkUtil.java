/*
 * Copies a photo and draws a small mark bitmap and a fixed site label in its bottom-left corner.
 * addWaterMark takes the mark bitmap from the application object and passes it to createBitmap.
 */
package com.evlevel.fanspiedemo.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;

import com.evlevel.fanspiedemo.application.MyApplication;

public class WaterMarkUtil {
	
	public static Bitmap addWaterMark(Bitmap photo, String string,
			MyApplication mApplicationContext) {
		return createBitmap(photo, string, mApplicationContext.getMark());
	}
	
	private static Bitmap createBitmap(Bitmap photo, String watermarkText,
			Bitmap bmpFlag) {
		Bitmap bitmap = null;
		// A null photo gives null, and photos narrower than 160 or shorter than 100 come back as
		// the same object, not copied.
		if (photo == null) {
			return null;
		}
		float wdth = photo.getWidth();
		float hght = photo.getHeight();
		// small pictures are returned without a watermark
		if (wdth < 160 || hght < 100) {
			return photo;
		}
		float wdthBmpFlag = bmpFlag.getWidth();
		float hghtBmpFlag = bmpFlag.getHeight();
		// RGB_565 has no alpha channel, so the copy is opaque.
		bitmap = Bitmap.createBitmap((int) wdth, (int) hght,
				Bitmap.Config.RGB_565);
		Canvas cvs = new Canvas(bitmap);
		cvs.drawBitmap(photo, 0, 0, null);
		Paint pt = new Paint();
		pt.setAntiAlias(true);
		pt.setDither(true);
		pt.setFilterBitmap(true);
		Typeface font = Typeface.create(Typeface.create("宋体",
				Typeface.NORMAL), Typeface.NORMAL);
		pt.setColor(Color.WHITE);
		pt.setShadowLayer(1f, 0.5f, 0.5f, Color.BLACK);
		pt.setTypeface(font);
		pt.setTextSize(15f);
		float tWidth = (watermarkText.length() + 1) * 15;
		String webSide = "appsite.example";
		// The mark is scaled into a 25x25 square; for a height of 480 that is (5,445)-(30,470),
		// and the label baseline at y = 457 sits just right of it at x = 33.
		RectF rDst = new RectF(5, hght - 35, 30, hght - 10);
		cvs.drawBitmap(bmpFlag, null, rDst, pt);
		cvs.drawText(webSide, 33, hght - 23, pt);
		cvs.save(Canvas.ALL_SAVE_FLAG);
		cvs.restore();
		return bitmap;
	}

}
