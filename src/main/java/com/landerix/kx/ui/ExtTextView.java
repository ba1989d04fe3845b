/*
 * Makes marquee text scroll without real focus: isFocused reports true whenever the ellipsize mode
 * is MARQUEE, since TextView animates a marquee only while it considers itself focused or
 * selected. In every other mode, the real focus state is returned.
 */
package com.landerix.kx.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/// <summary>
/// 跑马灯模式下始终视为有焦点的文本控件
/// </summary>

public class ExtTextView extends TextView
{
    //---------------------------------------------------------------------------------------------------------------
    // 构造函数
    //---------------------------------------------------------------------------------------------------------------
    /**
     * 构造器
     * @param context 上下文
     * @param attrs 属性集合
     */
    public ExtTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    //---------------------------------------------------------------------------------------------------------------
    // 公共方法
    //---------------------------------------------------------------------------------------------------------------
    /**
     * 获取是否有焦点
     * @return 是否有焦点
     */
    @Override
    public boolean isFocused() {
        // The mode is checked on every call, so switching ellipsize later changes the result at
        // once.
        if (this.getEllipsize() == TextUtils.TruncateAt.MARQUEE) {
            return true;
        } else {
            return super.isFocused();
        }
    }
}
