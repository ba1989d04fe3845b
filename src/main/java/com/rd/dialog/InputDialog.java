/*
 * Asks for one line of text in a centered dialog, optionally prefilled, and hands the trimmed text
 * to the callback when the positive button is pressed. Half a second after creation it records the
 * dialog's on-screen top in keyboardTop and forces the soft keyboard open. dismiss hides the
 * keyboard again before closing, and both buttons go through it. The negative button only
 * dismisses, without calling the callback.
 */
package com.rd.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.landerix.lib.R;

final class InputDialog extends Dialog {
    private DialogUtils.TextInputCallback callback;

    private EditText editText;
    private String text;

    private String title;
    private TextView titleView;

	public InputDialog(Context context, String title, DialogUtils.TextInputCallback cb) {
        super(context, R.style.dialog);
        this.callback = cb;
    	this.title = title;
        setCanceledOnTouchOutside(true);
	}

	public InputDialog(Context context, String title, String text, DialogUtils.TextInputCallback cb) {
        super(context, R.style.dialog);
        this.callback = cb;
        this.text=text;
    	this.title = title;
        setCanceledOnTouchOutside(true);
	}
	
	/**
	 * Screen y of the dialog's content view, set by the delayed task in onCreate; stays 0 until
	 * that task runs.
	 */
	int keyboardTop = 0;
    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        final View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_input, null);
        titleView = (TextView)view.findViewById(R.id.input_title);
        if (TextUtils.isEmpty(title))
        	titleView.setVisibility(View.GONE);
        else
        	titleView.setText(title);
        editText=(EditText) view.findViewById(R.id.input_text);
        
        if (!TextUtils.isEmpty(text))
        	editText.setText(text);
        
        // The 500 ms delay lets the view be laid out on screen before its position is read and the
        // keyboard is requested.
        editText.postDelayed(new Runnable() {
			
			@Override
			public void run() {
                // 记录对话框在屏幕上的纵坐标
                int[] location = new int[2];  
                view.getLocationOnScreen(location);  
  
                keyboardTop = location[1];  
                
                editText.setFocusable(true);
            	InputMethodManager inputMgr = 
            			(InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            	inputMgr.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
			}
		}, 500);
        
        view.findViewById(R.id.btn_positive).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// dismiss hides the keyboard and closes first; the text is read afterwards from
				// the EditText, which still holds its content.
				dismiss();
				// trim strips surrounding whitespace, so input of only spaces arrives as an empty
				// string.
				callback.onSubmit(editText.getText().toString().trim());
			}
		});
        
        view.findViewById(R.id.btn_negative).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
        
        this.setContentView(view);

        WindowManager.LayoutParams localLayoutParams = this.getWindow().getAttributes();
	    localLayoutParams.gravity = Gravity.CENTER;
		onWindowAttributesChanged(localLayoutParams);
		
		// With cancel disabled, back and outside taps do not close the dialog; the two buttons are
		// the exits.
		this.setCancelable(false);
    }
    
    /** The keyboard was forced open, so it is hidden again with the dialog. */
    @Override
    public void dismiss() {
        ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(editText.getWindowToken(), 0);
        super.dismiss();
    }

    /**
     * 处理返回键的事件
     */
    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
            	if(callback!=null){
            		DialogUtils.TextInputCallback cb = callback;
            	}
            	break;
        }
        // Default back handling does not close the dialog here because onCreate made it
        // non-cancelable.
        return super.onKeyDown(keyCode, event);
    }
}
