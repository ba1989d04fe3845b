/*
 * Groups one callback interface per small dialog kind; it holds no state or logic, and each
 * interface carries only the result the user chose.
 */
package com.rd.dialog;

/**
 * What the small dialogs report back. Dialogs' own callback types extend these, so callers hand
 * their callbacks to Dialogs.
 */
public final class DialogUtils {

    /** InputDialog: the text confirmed, trimmed. */
    public interface TextInputCallback {
        void onSubmit(String text);
    }

    /** OptionsDialog: its first or second choice. */
    public interface OptionsCallback {
        void onConfirm();

        void onCancel2();
    }

    /** YesNoDialog: yes (true) or no (false). */
    public interface YesNoCallback {
        void onResult(boolean result);
    }

    /** CompactListDialog: its cancel button. */
    public interface CancelCallback {
        void cancel();
    }
}
