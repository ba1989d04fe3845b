/*
 * Shows a list of choices with an optional prompt above it. It appears either at the bottom of the
 * window with a cancel button or, in compact mode, centered without one. Picking an item cancels
 * the dialog and then passes the item's position to the listener. The cancel button cancels and
 * then calls the optional cancel callback. The public constructor always passes false for compact.
 */
package com.rd.dialog;

import android.app.Dialog;
import android.content.Context;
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

/**
 * 弹出多个选项对话框
 * 
 */
final class CompactListDialog extends Dialog {
    private OnClickListener listener;
    private DialogUtils.CancelCallback cancelCallback;
    private CharSequence[] items; // 显示的列表项
    private boolean compact; // 是否显示在对话框中间位置，否则显示在窗口底部

    private String message; // 项目提示语

    public final void setCancelCallback(DialogUtils.CancelCallback cb) {
        this.cancelCallback = cb;
    }

    public CompactListDialog(Context context, String message,
            CharSequence[] items, OnClickListener listener) {
        this(context, message, items, listener, false);
        // 默认控制是逐行显示，而不是显示在对话框中间位置
    }

    /**
     * 构造
     * 
     * @param listener
     *            点击之后的回调接口
     */
    private CompactListDialog(Context context, String message,
            CharSequence[] items, OnClickListener listener, boolean compact) {
        super(context, R.style.dialog_bottom);
        this.setCanceledOnTouchOutside(true);

        this.listener = listener;
        this.items = items;
        this.message = message;

        this.compact = compact;
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        View content = LayoutInflater.from(getContext()).inflate(
                R.layout.dialog_compact_list, null);
        // A very large minimum width makes the content stretch to the full width the window
        // allows.
        content.setMinimumWidth(10000);
        TextView textViewMessage = (TextView) content
                .findViewById(R.id.message);
        // The message view is made visible only when there is text, so an empty or null message
        // keeps the visibility the layout gives it.
        if (!TextUtils.isEmpty(this.message)) {
            textViewMessage.setVisibility(View.VISIBLE);
            textViewMessage.setText(message);
        }

        ListView list = (ListView) content
                .findViewById(R.id.compact_list);
        ArrayAdapter adapter = new ArrayAdapter(
                this.getContext(), R.layout.dialog_list_item,
                this.items);
        list.setAdapter(adapter);

        if (this.listener != null) {
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public final void onItemClick(AdapterView<?> parent,
                        View view, int position, long id) {
                    // Cancel runs before the listener, so the listener sees an already-cancelled
                    // dialog; cancelCallback is not called for item picks.
                    cancel();
                    listener.onClick(CompactListDialog.this, position);
                }
            });
        }

        Button btnCancel = (Button) content
                .findViewById(R.id.btn_list_cancel);
        // In compact mode the cancel button is hidden, leaving item taps, outside touches or back
        // to close the dialog.
        if (compact) btnCancel.setVisibility(View.GONE);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                CompactListDialog.this.cancel();
                if (cancelCallback != null) cancelCallback.cancel();
            }
        });
        
        if(compact){
        	content.findViewById(R.id.message).setPadding(10, 10, 10, 10);
        }
        
        this.setContentView(content);

        WindowManager.LayoutParams localLayoutParams = this.getWindow()
                .getAttributes();
        // Compact centers the window vertically; otherwise it is pinned to the bottom.
        localLayoutParams.gravity = compact ? Gravity.CENTER_VERTICAL
                : Gravity.BOTTOM;
        onWindowAttributesChanged(localLayoutParams);

    }
}
