// Small working replacement for the date-picker library's dialog, under the name the code imports
// (aux_2, with its listener aux_3): an AlertDialog around android.widget.DatePicker whose OK button
// hands the picked year, month (0-11) and day of month to the listener.
package net.simonvt.datepicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.DatePicker;

public class aux_2 extends AlertDialog implements DialogInterface.OnClickListener {

    /** Receives the picked date: year, month (0-11), day of month. */
    public interface aux_3 {
        void a(int year, int monthOfYear, int dayOfMonth);
    }

    private final DatePicker datePicker;
    private final aux_3 callback;

    public aux_2(Context context, aux_3 callback, int year, int monthOfYear, int dayOfMonth) {
        super(context);
        this.callback = callback;
        // Wraps the platform's DatePicker, where the library ships its own backported picker, so
        // the look follows the device's Android version.
        datePicker = new DatePicker(context);
        datePicker.init(year, monthOfYear, dayOfMonth, null);
        setView(datePicker);
        setButton(BUTTON_POSITIVE, context.getText(android.R.string.ok), this);
        setButton(BUTTON_NEGATIVE, context.getText(android.R.string.cancel), (DialogInterface.OnClickListener) null);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == BUTTON_POSITIVE && callback != null) {
            datePicker.clearFocus();
            callback.a(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
        }
    }
}
