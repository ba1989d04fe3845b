/*
 * Builds a centered dialog with a title, a message or a list of items, and up to two buttons. The
 * setters may be called before or after the dialog is created. Each setter stores its value in a
 * field and updates the view only if that view exists; onCreate then replays the stored values
 * onto the newly inflated views. Item taps and button presses call the matching listener, if one
 * is set, and then close the dialog.
 */
package com.rd.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.landerix.lib.R;

final class ListDialog extends Dialog {
	/**
	 * Set at the end of onCreate; the button setters use it to decide whether the buttons exist
	 * yet.
	 */
	private boolean created = false;
    private String title;
    private TextView titleView;
    private String message;
    private TextView messageView;
    
    private ListView listView;
    private OnClickListener itemListener;
    private CharSequence[] items;

    private String positiveText;
    private OnClickListener positiveListener;
    private String negativeText;
    private OnClickListener negativeListener;
    
    private View contentView;

	public ListDialog(Context context) {
        super(context, R.style.dialog);
        setCanceledOnTouchOutside(true);
	}

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        contentView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_list, null);
        setContentView(contentView);
        
        titleView=(TextView) contentView.findViewById(R.id.title);
        messageView = (TextView) contentView.findViewById(R.id.message);

        Button btn_negative = (Button) contentView
                .findViewById(R.id.btn_negative);
        // Applies any text set before creation; with no text the button is hidden.
        updateNegativeButton(negativeText);
        btn_negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View paramAnonymousView) {
                ListDialog.this.onButtonClick(DialogInterface.BUTTON_NEGATIVE);
            }
        });
        Button btn_positive = (Button) contentView
                .findViewById(R.id.btn_positive);
        updatePositiveButton(positiveText);
        btn_positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View paramAnonymousView) {
                ListDialog.this.onButtonClick(DialogInterface.BUTTON_POSITIVE);
            }
        });

        setMessage(message);
        
        // title is a String, so this calls the class's own setTitle rather than the CharSequence
        // window-title setter inherited from Dialog.
        setTitle(title);
        
        listView=(ListView) contentView.findViewById(R.id.list);
        
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public final void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if(itemListener!=null) itemListener.onClick(ListDialog.this, position);
				// Item taps dismiss while buttons cancel, so a cancel listener on the dialog fires
				// for buttons but not for item taps.
				dismiss();
			}
		});
        
        // Items are applied only when both items and a listener were given; setItems stores them
        // even before creation, so this is where they reach the list.
        if (items != null && itemListener != null) setItems(items, itemListener);
        
        WindowManager.LayoutParams localLayoutParams = getWindow()
        .getAttributes();
	    localLayoutParams.gravity = Gravity.CENTER;
		onWindowAttributesChanged(localLayoutParams);
		
		created = true;
    }
    
    public final void setMessage(String msg){
	    this.message=msg;
		if(messageView!=null){
	        if(!TextUtils.isEmpty(message)){
	        	messageView.setText(msg);
	        	messageView.setVisibility(View.VISIBLE);
	        }else{
	        	messageView.setVisibility(View.GONE);
	        }
	    }
	}
    
	/**
	 * Called before creation it only stores the items for onCreate. Once the list exists it fills
	 * it, shows it and hides content_panel, so the list takes the place of the message area.
	 */
	public final void setItems(CharSequence[] items,OnClickListener listener) {
		this.items = items;
		this.itemListener = listener;
		if (listView != null) {
			// Each item is bound into the item_text view inside the dialog_list_item row layout.
			ArrayAdapter adapter = new ArrayAdapter(this.getContext(),
					R.layout.dialog_list_item,
					R.id.item_text, items);
			listView.setAdapter(adapter);
            listView.setVisibility(View.VISIBLE);
            contentView.findViewById(R.id.content_panel).setVisibility(View.GONE);
		}
	}
	
	public final void setTitle(String title){
	    this.title = title;
		if(titleView!=null){
	        if(!TextUtils.isEmpty(this.title)){
	        	titleView.setText(title);
	        	titleView.setVisibility(View.VISIBLE);
	        }else{
	        	titleView.setVisibility(View.GONE);
	        }
	    }
	}
	 
    /**
     * Before creation this only stores the text and listener, and onCreate shows the button later.
     * After creation the button updates immediately.
     */
    public final void setPositiveButton(String paramString, OnClickListener paramOnClickListener) {
        this.positiveListener = paramOnClickListener;
        this.positiveText = paramString;
        if(created){
        	 updatePositiveButton(paramString);
        }
    }

    /**
     * Empty or null text hides the button, so a button appears only once it has text.
     */
    private void updatePositiveButton(String paramString) {
        Button	btn_positive = (Button) findViewById(R.id.btn_positive);
        if (TextUtils.isEmpty(paramString))
        	btn_positive.setVisibility(View.GONE);
        else {
        	btn_positive.setText(paramString);
        	btn_positive.setVisibility(View.VISIBLE);
        }
   }

    public final void setNegativeButton(String paramString, OnClickListener paramOnClickListener) {
        this.negativeListener = paramOnClickListener;
        this.negativeText = paramString;
        if(created){
        	updateNegativeButton(paramString);
        }
    }
    
    private void updateNegativeButton(String paramString) {
        Button	btn_negative = (Button) findViewById(R.id.btn_negative);
        if (TextUtils.isEmpty(paramString))
        	btn_negative.setVisibility(View.GONE);
        else {
        	btn_negative.setText(paramString);
        	btn_negative.setVisibility(View.VISIBLE);
        }
    }
    
	/**
	 * The listener runs before cancel, so it is called while the dialog is still showing; which
	 * values other than these two do nothing.
	 */
	protected final void onButtonClick(int which) {
		if(which == DialogInterface.BUTTON_POSITIVE){
			if(this.positiveListener!=null) positiveListener.onClick(this, which);
			this.cancel();
		}else if(which==DialogInterface.BUTTON_NEGATIVE){
			if(this.negativeListener!=null) negativeListener.onClick(this, which);
			this.cancel();
		}
	}
}
