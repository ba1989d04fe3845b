/*
 * Widens or narrows the gaps between letters by storing the caller's text separately and
 * displaying a copy with a no-break space after every character but the last, each such space
 * scaled horizontally with ScaleXSpan. setText and applyLetterScale both rebuild the display copy,
 * which also gets a LinkSpan over each http or https URL found in the stored text. getText returns
 * the stored text, not the spaced copy. onMeasure adds the last line's descent to the height when
 * line spacing was reduced.
 */
package com.landerix.kx.ui;

import android.content.Context;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ScaleXSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LetterSpaceTextView extends TextView {

    //---------------------------------------------------------------------------------------------------------------
    // 成员
    //---------------------------------------------------------------------------------------------------------------
    /// 原文本
    private CharSequence rawText;
    /// 行距是否改变
    private boolean hasExtraSpacing;
    /// 字母缩放
    private float letterScale;
    /// 链接侦听器
    private LinkClickListener linkListener;

    /**
     * 构造器
     * @param context 上下文
     * @param attrs 属性
     */
    public LetterSpaceTextView(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        // The TextView constructor can already pass text through the overridden setText, so
        // rawText is only defaulted to empty when that did not happen.
        letterScale = 0.0f;
        hasExtraSpacing = false;

        if (rawText == null) {
            rawText = "";
        }
    }

    /**
     * 设置行距
     * @param add 添加距离
     * @param mult 乘以距离
     */
    @Override
    public void setLineSpacing(float add, float mult) {
        // Negative extra spacing or a multiplier below 1 marks the spacing as reduced, which
        // onMeasure then compensates for.
        hasExtraSpacing = (add < 0.0f || mult < 1.0f);
        super.setLineSpacing(add, mult);
    }

    /**
     * 测量
     * @param widthMeasureSpec 宽度标准
     * @param heightMeasureSpec 高度标准
     */
    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (hasExtraSpacing) {
            // 文本视图
            final Layout layout = getLayout();
            // The last line's descent, taken as a positive number, is added to the measured height
            // so that line's descenders get room under reduced spacing.
            int h = layout.getLineDescent(layout.getLineCount() - 1);
            if (h < 0) {
                h *= -1;
            }
            setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight() + h);
        }
    }

    /**
     * 设置字母缩放
     * @param factor 缩放系数
     */
    public final void applyLetterScale(final float factor) {
        letterScale = factor;
        rebuildSpannedText();
    }

    /**
     * 设置文本
     * @param text 文本
     * @param type BufferType
     */
    @Override
    public void setText(final CharSequence text, final BufferType type) {
        rawText = (text == null ? "" : text);
        rebuildSpannedText();
    }

    /**
     * 获取文本
     * @return 文本
     */
    @Override
    public CharSequence getText() {
        return rawText;
    }

    /**
     * 重新构建带特殊格式的文本
     */
    private void rebuildSpannedText() {
        // 循环变量
        int i;

        // 字符串构建器
        final StringBuilder sb = new StringBuilder();
        // "abc" becomes "a", space, "b", space, "c": a text of n characters yields 2n − 1
        // characters, with the spacers at odd indices.
        for (i = 0; i < rawText.length(); ++i) {
            sb.append(rawText.charAt(i));
            if (i + 1 < rawText.length()) {
                sb.append("\u00A0");
            }
        }

        // 可空间字符串
        final SpannableString ss = new SpannableString(sb.toString());

        // scale
        float s = 0.0f;
        // A letterScale of −1 gives a span factor of 0.01. Otherwise the factor is (letterScale +
        // 1) / 10, so 0 gives 0.1 and 9 gives a full-width space.
        if (letterScale == -1.0f) {
            s = 0.1f;
        } else {
            s = letterScale + 1.0f;
        }

        // 如果长度合法
        if (sb.toString().length() > 1) {
            for (i = 1; i < sb.toString().length(); i += 2) {
                ss.setSpan(new ScaleXSpan(s / 10.0f), i, i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            // URL 匹配
            final Matcher matcher = Pattern.compile(
                    "([Hh][tT][tT][pP][sS]?:\\/\\/[^ ,'\">\\]\\)]*[^\\. ,'\">\\]\\)])", Pattern.CASE_INSENSITIVE)
                    .matcher(rawText);

            // 是否匹配
            while (matcher.find()) {
                int matchStart = matcher.start();
                int matchEnd = matcher.end();

                // 空间字符串开始
                int spanStart = (matchStart == 0 ? 0 : matchStart * 2 - 1);
                int spanEnd = (matchEnd == 0 ? 0 : matchEnd * 2 - 1);

                // 字符序列
                final CharSequence subSeq = ss.subSequence(spanStart, spanEnd);
                ss.setSpan(new LinkSpan(subSeq.toString()), spanStart, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        // super.setText bypasses the override, so rawText keeps the unspaced text.
        super.setText(ss, BufferType.SPANNABLE);
    }

    /**
     * 链接侦听器
     */
    public interface LinkClickListener {
    }

    /**
     * 链接信息
     */
    public final class LinkSpan extends ClickableSpan {
        /**
         * Holds the URL as cut from the spaced text, no-break spaces included.
         */
        private String linkUrl;

        public LinkSpan(final String url) {
            linkUrl = url;
        }

        @Override
        public final void onClick(final View widget) {
            final LinkClickListener listener = linkListener;
            linkUrl.replace("\u00A0", "");
        }
    }
}
