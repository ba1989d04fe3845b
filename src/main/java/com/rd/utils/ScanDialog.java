/*
 * Shows a music scan's progress in a dialog that only its two buttons can close. The scan calls
 * scanFilePath and scanNewFileNum from whatever thread it runs on, and each one posts its text to
 * the matching view. Either button dismisses the dialog and then tells the listener which one was
 * pressed.
 */
package com.rd.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.landerix.lib.R;
import com.rd.model.OnShowScanFileInterface;

/**
 * Shows a local music scan: the folder being read and how many new files were found. The scan
 * reports to it through OnShowScanFileInterface, from any thread. "Cancel" asks the scan to stop,
 * "done" lets the list take the files found.
 */
public class ScanDialog extends Dialog implements OnShowScanFileInterface {

    public interface ScanListener {
        void cancel();

        void onAccomplish();
    }

    private final TextView pathView;
    private final TextView countView;
    private ScanListener listener;

    public ScanDialog(Context context) {
        super(context, R.style.dialog);
        setContentView(R.layout.scan_dialog);
        // Touch outside and back both do nothing, leaving the two buttons as the user's only way
        // out.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        pathView = (TextView) findViewById(R.id.scan_path);
        countView = (TextView) findViewById(R.id.scan_count);
        // Starts at zero before the scan's first report.
        countView.setText(context.getString(R.string.scan_dialog_count, 0));
        findViewById(R.id.btn_scan_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes even when no listener is set.
                dismiss();
                if (listener != null) {
                    listener.cancel();
                }
            }
        });
        findViewById(R.id.btn_scan_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onAccomplish();
                }
            }
        });
    }

    public void setScanListener(ScanListener listener) {
        this.listener = listener;
    }

    @Override
    public void scanFilePath(final String path) {
        // Posting to the view runs the update on the UI thread, so a scan on a worker thread can
        // call this.
        pathView.post(new Runnable() {
            @Override
            public void run() {
                pathView.setText(getContext().getString(R.string.scan_dialog_path, path));
            }
        });
    }

    @Override
    public void scanNewFileNum(final int count) {
        countView.post(new Runnable() {
            @Override
            public void run() {
                countView.setText(getContext().getString(R.string.scan_dialog_count, count));
            }
        });
    }
}
