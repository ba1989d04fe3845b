/*
 * Spreads text out by placing a horizontally scaled no-break space between each pair of
 * characters, and marks http and https links in the spaced text with LinkSpan. getText returns the
 * text as it was passed in, so indexes in the displayed text are about double those in getText.
 * The measured height is also increased by the last line's descent when line spacing is reduced.
 */
package com.rd.lib.ui;

import android.content.Context;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ClickableSpan;
import android.text.style.ScaleXSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LetterSpaceTextView extends TextView {

	private boolean lineSpacingAdjusted = false;
	/**
	 * With the default 0, k in setText is 1 and each spacer is drawn at a tenth of its width; -1
	 * gives k of 0.1 and a scale of 0.01.
	 */
	private float letterSpacing = 0.0F;
	private CharSequence text;

	private SpaceListener listener;

	public final class LinkSpan extends ClickableSpan {
		private String url;

		public LinkSpan(String url) {
			this.url = url;
		}

		public final void onClick(View v) {
			SpaceListener spaceListener = listener;
			url.replace("\u00A0", "");
		}
	}

	public LetterSpaceTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setLineSpacing(float add, float mult) {
		// Negative extra spacing or a multiplier under 1 counts as reduced spacing, which turns on
		// the height correction in onMeasure.
		if ((add < 0.0F) || (mult < 1.0F)) {
			this.lineSpacingAdjusted = true;
			super.setLineSpacing(add, mult);
			return;
		}

		this.lineSpacingAdjusted = false;
		super.setLineSpacing(add, mult);
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		final Layout layout;
		int correction;
		if (this.lineSpacingAdjusted) {
			// reduced line spacing can clip the last line's descent, so add it back
			layout = getLayout();
			// The descent is taken as a positive value and added to the measured height, so the
			// last line is not cut off.
			correction = layout.getLineDescent(layout.getLineCount() - 1);
			if (correction < 0) {
				correction *= -1;
			}
			setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight()
					+ correction);
		}
	}

	public void setText(final CharSequence text, BufferType type) {
		// Null is stored as an empty string, so getText never returns null.
		this.text = text == null ? "" : text;
		// insert a no-break space between characters and scale it to set the letter spacing
		StringBuilder spacedText = new StringBuilder();
		for (int i = 0; i < this.text.length(); i++) {
			spacedText.append(this.text.charAt(i));
			if (i + 1 < this.text.length()) {
				spacedText.append("\u00A0");
			}
		}
		SpannableString finalText = new SpannableString(spacedText.toString());
		float k = letterSpacing == -1.0F ? 0.1F
				: (float) (1.0D + (double) this.letterSpacing);
		if (spacedText.toString().length() > 1) {
			// Spacers sit at the odd indexes, for example "abc" becomes a, spacer, b, spacer, c,
			// so only they are scaled.
			for (int i = 1; i < spacedText.toString().length(); i += 2) {
				finalText.setSpan(new ScaleXSpan(k / 10), i, i + 1,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			Pattern URL_PATTERN = Pattern
					.compile(
							"([Hh][tT][tT][pP][sS]?:\\/\\/[^ ,'\">\\]\\)]*[^\\. ,'\">\\]\\)])",
							Pattern.CASE_INSENSITIVE);
			Matcher m = URL_PATTERN.matcher(this.text);
			while (m.find()) {
				int start = m.start();
				int end = m.end();
				// map positions in the original text to the spaced text
				if (start == 0) {
					start = 0;
				} else {
					start = start * 2 - 1;
				}
				if (end == 0) {
					end = 0;
				} else {
					end = end * 2 - 1;
				}
				CharSequence urlText = finalText.subSequence(start, end);
				finalText.setSpan(new LinkSpan(urlText.toString()), start, end,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		super.setText(finalText, BufferType.SPANNABLE);
	}

	public CharSequence getText() {
		return text;
	}

	public interface SpaceListener {
	}
}
