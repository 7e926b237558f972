/*
 * Turns bitmaps or image files into Drawables sized for the post layout, and also offers scaling,
 * JPEG size capping and PNG byte conversion. Both getDrawableFrom methods apply the same width
 * rule through zoomBitmap. Bitmaps under 30 px wide are doubled. Those wider than 350 px, or not
 * narrower than the screen minus twice post_padding, are fitted to that width with aspect ratio
 * kept; any others are left alone. The methods share no state.
 */
package com.zalbera.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.util.Log;

import com.zalbera.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class DrawableUtil {

	private static final String TAG = "DrawableUtil";

	public static Drawable getDrawableFromBitmap(final Context context, final Bitmap bm) {
		Drawable da = null;
		// Null input returns null, and any exception during sizing is caught and also yields null.
		if (bm == null)
			return da;
		try {
			// 获得bitmap的Width和Height
			int bmWidth = bm.getWidth();
			int bmHeight = bm.getHeight();
			// Twice post_padding, so the result fills the screen width minus padding on both
			// sides.
			int margin = context.getResources().getDimensionPixelOffset(R.dimen.post_padding)*2;
			Bitmap bitmap = null;
			if (bmWidth < 30) {// 小于30的图片以双倍放大
				bmWidth = bmWidth * 2;
				bmHeight = bmHeight * 2;
				bitmap = zoomBitmap(bm, bmWidth, bmHeight);
			} else if (bmWidth >= DisplayUtil.getScreenWidth(context) - margin
					|| bmWidth > 350&&bmWidth<DisplayUtil.getScreenWidth(context) - margin) {
				// Example: with a 1080 px screen and a margin of 48, the available width is 1032.
				// A 516x300 bitmap gets scaleNum 2.0 and becomes 1032x600. A 20x10 one doubles to
				// 40x20, and a 200x100 one is kept as is.
				float scaleNum = (float) (DisplayUtil.getScreenWidth(context) - margin) / bmWidth;
				bmWidth = DisplayUtil.getScreenWidth(context) - margin;
				bmHeight = (int) (bmHeight * scaleNum);
				bitmap = zoomBitmap(bm, bmWidth, bmHeight);
				Log.e(TAG, "Width=" + bmWidth + "====getIntrinsicHeight=" + bmHeight);
			} else {
				// A bitmap that needs no resizing is wrapped without copying, so the Drawable
				// shares the caller's bitmap.
				bitmap = bm;
			}
			if (bitmap == null) {
				return null;
			}
			// bitmap转成drawable
			da = new BitmapDrawable(context.getResources(), bitmap);
			// 设置da的边界，参数依次为左边缘位置、上边缘位置、右边缘位置、下边缘位置；
			da.setBounds(0, 0, da.getIntrinsicWidth(), da.getIntrinsicHeight());
			Log.e(TAG, "getIntrinsicWidth=" + da.getIntrinsicWidth() + "====getIntrinsicHeight=" + da.getIntrinsicWidth());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return da;
	}

	public static Drawable getDrawableFromPath(final Context context, final String path) {
		File file = new File(path);
		return getDrawableFromPath(context, file);
	}

	/**
	 * Same scaling rules as getDrawableFromBitmap. A missing, unreadable or undecodable file gives
	 * null.
	 */
	public static Drawable getDrawableFromPath(final Context context, final File file) {
		Bitmap bitmap = null;
		try {
			// A missing file throws FileNotFoundException, an IOException, which lands in the
			// catch below. The stream is closed once decoding has read it.
			FileInputStream in = new FileInputStream(file);
			bitmap = BitmapFactory.decodeStream(in);
			in.close();
			if (bitmap == null) {
				return null;
			}
			// 获得bitmap的Width和Height
			int bmWidth = bitmap.getWidth();
			int bmHeight = bitmap.getHeight();
			int margin = context.getResources().getDimensionPixelOffset(R.dimen.post_padding)*2;
			if (bmWidth < 30) {// 小于30的图片以双倍放大

				bmWidth = bmWidth * 2;
				bmHeight = bmHeight * 2;
				bitmap = zoomBitmap(bitmap, bmWidth, bmHeight);
			} else if (bmWidth >= DisplayUtil.getScreenWidth(context) - margin
					|| bmWidth > 350 && bmWidth < DisplayUtil.getScreenWidth(context) - margin) {
				float scaleNum = (float) (DisplayUtil.getScreenWidth(context) - margin) / bmWidth;
				bmWidth = DisplayUtil.getScreenWidth(context) - margin;
				bmHeight = (int) (bmHeight * scaleNum);
				bitmap = zoomBitmap(bitmap, bmWidth, bmHeight);
				Log.e(TAG, "Width=" + bmWidth + "====getIntrinsicHeight=" + bmHeight);
			} 
			if (bitmap == null) {
				return null;
			}
			// bitmap转成drawable
			Drawable da = new BitmapDrawable(context.getResources(), bitmap);
			// 设置da的边界，参数依次为左边缘位置、上边缘位置、右边缘位置、下边缘位置；
			da.setBounds(0, 0, da.getIntrinsicWidth(), da.getIntrinsicHeight());
			Log.e(TAG, "getIntrinsicWidth=" + da.getIntrinsicWidth() + "====getIntrinsicHeight=" + da.getIntrinsicWidth());
			return da;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}

	}

	/**
	 * 放大和缩小图片，宽或高的目标值为0时按另一边的比例缩放
	 */
	public static Bitmap zoomBitmap(Bitmap bitmap, int w, int h) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		Matrix matrix = new Matrix();

		// Example: 1600x1200 with w 800 and h 0 gives scaleWidht 0.5, and scaleHeight 0 is
		// replaced by 0.5, so the result is 800x600.
		float scaleWidht = ((float) w / width);
		float scaleHeight = ((float) h / height);

		if (scaleWidht == 0) {
			scaleWidht = scaleHeight;
		}
		if (scaleHeight == 0) {
			scaleHeight = scaleWidht;
		}
		matrix.postScale(scaleWidht, scaleHeight);
		// The filter flag makes the scaled pixels interpolated rather than picked nearest.
		return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
	}

	/**
	 * 图片压缩，循环降低质量直到文件不大于400kb
	 */
	public static void saveBitmapToFile(Bitmap bitmap, File file, int to) {
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// 质量压缩方法，这里100代表不压缩
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			// The loop tests whole kilobytes by integer division, so a 410,000-byte file counts as
			// 400 and ends the loop.
			int quality = 100;
			// 循环判断如果压缩后图片是否大于400kb,大于继续压缩
			while (file.length() / 1024 > 400) {
				out.close();
				file.delete();
				File f = new File(file.getPath());
				out = new FileOutputStream(f);
				// Each extra pass closes, deletes and reopens the file, then writes again 3 steps
				// lower, so qualities run 100, 97, 94 and so on.
				quality -= 3;// 每次都减少3
				bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closes whichever stream the loop opened last.
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 图片按比例大小压缩方法（根据Bitmap图片压缩）
	 */
	public static Bitmap compressImage(Bitmap bMap, int w) {
		float wt = bMap.getWidth();// 获取图片的原宽度
		float ht = bMap.getHeight();// 获取图片的原高度
		// Example: a 1000x500 bitmap with w 200 gives sw 0.2 and a 200x100 target. Because the
		// aspect ratio is kept, extractThumbnail's centre crop removes nothing beyond rounding.
		float sw = w / wt;// 计算出变换倍数
		int tw = w;
		int th = (int) (ht * sw);
		Log.e(TAG, "imgHeight" + tw + "imgHeight" + th);
		// 利用缩放工具对图片进行缩放
		bMap = ThumbnailUtils.extractThumbnail(bMap, tw, th);
		return bMap;
	}
	
	/**
	 * 按路径读取图片，宽度超过width时按比例缩小
	 */
	public static Bitmap compressImageForPath(String uri, int width) {		
		// decodeFile returns null for a path it cannot decode, and getWidth would then throw, so
		// the path must hold a readable image.
		Bitmap bm = BitmapFactory.decodeFile(uri);
		int widthOrg = bm.getWidth();
		Bitmap newb = bm;
		// The image is only ever shrunk; one already no wider than width is returned as decoded. A
		// height of 0 lets zoomBitmap keep the aspect ratio.
		if (width < widthOrg) {
			newb = zoomBitmap(bm, width, 0);
		}
		return newb;
	}
	

	/**
	 * 把图片变成byte[]
	 */
	public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value has no effect on the output.
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		// Recycling after compress still works because the bytes are already in output. The caller
		// must not use bmp afterwards when needRecycle is true.
		if (needRecycle) {
			bmp.recycle();
		}

		byte[] result = output.toByteArray();
		try {
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
