/*
 * Static helpers for the slide code: file paths come from a PathProvider installed by setup, and
 * text is drawn as a single ellipsized BoringLayout line. The class also provides a debuggable
 * flag, a byte hash of strings, a simple uptime timer and deletion of files by name prefix. setup
 * must run before providePath returns anything other than null, and before deleteFilesWithPrefix
 * can use the provider's directory.
 */
package com.landerix.kx.slide;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.os.SystemClock;
import android.text.BoringLayout;
import android.text.Layout;
import android.text.TextPaint;
import android.text.TextUtils;

import com.rd.dialog.Logger2;

import java.io.File;
import java.io.FilenameFilter;
import java.io.UnsupportedEncodingException;

public final class SlideUtils {
	
	/**
	 * Shared by startTimer and logElapsed, so overlapping measurements overwrite each other.
	 */
	private static long startTime = 0;

	private static PathProvider pathProvider;

	private static boolean debuggable;

	/**
	 * 用于实现颜色到黑白模式转换的矩阵
	 */
	private static ColorMatrix grayscaleMatrix = new ColorMatrix(new float[] {
			0.5f, 0.5f, 0.5f, 0, 0, 0.5f, 0.5f, 0.5f, 0, 0, 0.5f, 0.5f, 0.5f,
			0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 1, 0 });

	/**
	 * 初始化
	 */
	public static void setup(Context ctx, PathProvider provider) {
		pathProvider = provider;
		// setSaturation(0) replaces the matrix given in the initializer.
		grayscaleMatrix.setSaturation(0f);
		// True only when the app was built with the debuggable flag set.
		debuggable = (ctx.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) == ApplicationInfo.FLAG_DEBUGGABLE;
	}

	public static boolean isDebuggable() {
		return debuggable;
	}

	public static String providePath(String filename, String suffix) {
		// Returns null until setup has installed a provider.
		return (pathProvider != null ? pathProvider.resolvePath(filename,
				suffix) : null);
	}

	public static int drawText(Canvas canvas, TextPaint paint, RectF rect,
			CharSequence text, Layout.Alignment alignment,
			TextUtils.TruncateAt ellipsize) {
		return drawTextAligned(canvas, paint, rect, text, alignment, ellipsize,
				false);
	}

	/**
	 * 绘制文字
	 */
	public static int drawTextAligned(Canvas canvas, TextPaint paint,
			RectF rect, CharSequence text, Layout.Alignment alignment,
			TextUtils.TruncateAt ellipsize, boolean vcenter) {

		int width = Math.round(rect.width());

		BoringLayout.Metrics metrics = new MetricsCompat(
				paint.getFontMetrics());

		// A single line ellipsized to the rectangle width; the text is not wrapped.
		BoringLayout boringLayout = BoringLayout.make(text, paint, width,
				alignment, 1.0f, 0.0f, metrics, true, ellipsize, width);

		// The height is taken from the font's top-to-bottom extent, not from the text itself.
		int height = Math.abs(metrics.bottom - metrics.top);

		// save and restore keep the translate from affecting later drawing on the same canvas.
		canvas.save();

		float top = rect.top;

		if (vcenter) {
			// Centers the line vertically; a 49-pixel rectangle with a 40-pixel line moves it down
			// by 4.5.
			top += ((rect.height() - height) / 2f);
		}

		canvas.translate(rect.left, top);

		boringLayout.draw(canvas);

		canvas.restore();

		return height;
	}

	/**
	 * Metrics taken from the paint's font metrics.
	 */
	public static final class MetricsCompat extends BoringLayout.Metrics {

		/**
		 * Rounds the float font metrics into the integer fields that BoringLayout expects.
		 */
		public MetricsCompat(Paint.FontMetrics metrics) {
			this.top = Math.round(metrics.top);
			this.bottom = Math.round(metrics.bottom);
			this.ascent = Math.round(metrics.ascent);
			this.leading = Math.round(metrics.leading);
			this.descent = Math.round(metrics.descent);
		}
	}

	public static boolean isApi14OrLater() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	}

	/**
	 * A 31-multiplier hash over the UTF-8 bytes, with each byte masked to 7 bits; "ab" gives 31 *
	 * 97 + 98 = 3105, and an empty string gives 0.
	 */
	public static int hashString(String text) {
		int i = 0;
		if (text.length() != 0)
			try {
				byte[] bytes = text.getBytes("utf-8");
				for (int j = 0; j < bytes.length; j++)
					i = 31 * i + (0x7F & bytes[j]);
			} catch (UnsupportedEncodingException ex) {
			}
		return i;
	}

	public static void startTimer() {
		startTime = SystemClock.uptimeMillis();
	}

	public static void logElapsed(String tag, String s) {
		Logger2.log(tag, String.format("%s use time:%dms*******************************",
						s, (SystemClock.uptimeMillis() - startTime)));
	}

	public static void deleteFilesWithPrefix(final String prefix) {
		// Looks only in the provider's directory, so setup must have run first.
		File[] files = new File(pathProvider.getDirectory()).listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				return name.startsWith(prefix);
			}
		});
		// A null listing (for example, a missing directory) or an empty one means there is nothing
		// to delete.
		if ((files == null) || (files.length <= 0))
			return;
		int count = files.length;
		int k = 0;
		while (true) {
			if (k >= count)
				return;
			File file = files[k];
			if (file.exists())
				file.delete();
			k++;
		}
	}

	public static abstract interface PathProvider {
		public abstract String getDirectory();
		public abstract String resolvePath(String filename, String suffix);
	}
}
