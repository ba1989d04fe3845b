/*
 * Error panel for the player. showError picks a message for an error code, fills the message and
 * code texts, shows the flash button, hides the feedback text, and then makes the whole view
 * visible. Clicks on the button go to a FlashClickListener built with this view, and setListener
 * stores a FlashListener.
 */
package com.lecloud.skin.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lecloud.skin.R;

public class LeCloudNoticeView extends LinearLayout {
    private TextView flashButton;
    private TextView codeText;
    private TextView messageText;
    private TextView feedbackText;

    public LeCloudNoticeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public LeCloudNoticeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Inflates the layout into this view and looks up the four children; both constructors call
     * it, and showError relies on these fields being set.
     */
    public void initView(Context context) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.layout_floating_notice, this);
        codeText = (TextView) rootView.findViewById(R.id.tv_error_code);
        messageText = (TextView) rootView.findViewById(R.id.tv_error_message);
        feedbackText = (TextView) rootView.findViewById(R.id.tv_error_feedback);
        flashButton = (TextView) rootView.findViewById(R.id.btn_error_flash);
        flashButton.setOnClickListener(new FlashClickListener(this));
    }

    public void setListener(FlashListener listener){
        this.listener =listener;
    }

    FlashListener listener;
    public void reset() {
    }

    private void updateStatus(int i) {
    }

    public void showError(int i) {
        // Codes 1, 4, 5 and 12 get fixed texts, and code 2 changes no text and only makes the view
        // visible. Any other code, say 7, shows the default failure string with "错误代码: 7".
        switch (i){
            case 1:
                showErrorMessage("SDK对接参数不正确",i);
                break;
            case 2:
                 break;
            case 5:
                showErrorMessage("→_→ 来晚了，观看满员啦，稍候再试试吧",i);
                break;
            case 12:
                showErrorMessage("→_→抱歉，未授权，无法播放",i);
                break;
            case 4:
                showErrorMessage("→_→ 直播还没有开始，请稍候再试试吧", i);
                break;
            default:
                showErrorCode(R.string.player_failed_defualt,i);
                break;
        }
        setVisibility(VISIBLE);
    }

    private void showErrorCode(int errorText,int i){
        messageText.setVisibility(VISIBLE);
        messageText.setText(errorText);
        codeText.setVisibility(VISIBLE);
        codeText.setText("错误代码: " + i);
        flashButton.setVisibility(VISIBLE);
        feedbackText.setVisibility(GONE);
    }

    private void showErrorMessage(String text,int i){
        messageText.setVisibility(VISIBLE);
        messageText.setText(text);
        codeText.setVisibility(VISIBLE);
        codeText.setText("错误代码: " + i);
        flashButton.setVisibility(VISIBLE);
        feedbackText.setVisibility(GONE);
    }

    public void hide() {
        // isShown is false when an ancestor is hidden, so in that case the view keeps its own
        // visibility.
        if(this.isShown())
            setVisibility(GONE);
    }
}
