/*
 * Builds and shows progress, message and confirmation dialogs and toasts, passing every dialog
 * through show, which records it in one static slot. A progress dialog in that slot is dismissed
 * before the next dialog takes its place. Any other dialog is only forgotten and stays on screen.
 * closeMessage and isShowing act on that slot alone, so they reach only the most recently shown
 * dialog. The confirmation overloads all end in confirm, which wires the first label to the
 * negative button and the second to the positive one.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.support.annotation.StringRes;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Toast;

import com.mivitra.rider.driver.R;

/**
 * Shows the app's progress, message and confirmation dialogs and its toasts. One dialog at a time
 * is remembered, the last one shown, and closeMessage closes it. A progress dialog still open when
 * the next dialog appears is closed first. In every two-button dialog the first label is the left
 * (negative) button and the second the right (positive) one; a single callback belongs to the
 * second button.
 */
public final class DialogHelper {

    /**
     * The dialog last passed to show, or null after closeMessage; it is set before show is
     * attempted, so a dialog whose show call threw is still held here.
     */
    private static Dialog dialog;

    private DialogHelper() {
    }

    public static AlertDialog.Builder getBuilder(Context context) {
        return new AlertDialog.Builder(context);
    }

    public static void showProgress(Context context) {
        showProgress(context, R.string.dialog_please_wait);
    }

    public static void showProgress(Context context, @StringRes int message) {
        ProgressDialog progress = new ProgressDialog(context);
        progress.setMessage(context.getString(message));
        progress.setIndeterminate(true);
        // Back and outside touches do not close it; it stays until closeMessage runs or another
        // dialog replaces it.
        progress.setCancelable(false);
        show(context, progress);
    }

    public static void closeMessage() {
        if (dialog != null) {
            try {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            } catch (Exception e) {
                // the window may already be gone with its activity
                ErrorLogger.printStackTrace(e);
            }
            // Cleared even when dismissing threw, so a dead window is not tried again on the next
            // call.
            dialog = null;
        }
    }

    /**
     * False after closeMessage, and also when the remembered dialog was closed by its own buttons.
     */
    public static boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public static void showToast(Context context, @StringRes int message, boolean isLong) {
        showToast(context, context.getString(message), isLong);
    }

    public static void showToast(Context context, String message, boolean isLong) {
        Toast.makeText(context, message, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    public static void showMessage(Context context, @StringRes int message) {
        showMessage(context, context.getString(message), null);
    }

    public static void showMessage(Context context, String message) {
        showMessage(context, message, null);
    }

    public static void showMessage(Context context, @StringRes int message, Callback onOk) {
        showMessage(context, context.getString(message), onOk);
    }

    /**
     * With a callback the dialog can only be left through OK, so the callback always runs.
     */
    public static void showMessage(Context context, String message, Callback onOk) {
        // OK always closes the dialog; run turns a null onOk into a plain close.
        AlertDialog.Builder builder = getBuilder(context)
                .setMessage(message)
                .setCancelable(onOk == null)
                .setPositiveButton(R.string.ok, (d, which) -> run(onOk));
        show(context, builder.create());
    }

    public static void showMessageConfirm(Context context, @StringRes int message, Callback onYes) {
        showMessageConfirm(context, message, onYes, null);
    }

    public static void showMessageConfirm(Context context, @StringRes int message, Callback onYes, Callback onNo) {
        // Yes and No are passed in swapped order, so No is the left button and runs onNo, and Yes
        // is the right one and runs onYes.
        showMessageConfirm(context, message, R.string.no, R.string.yes, onNo, onYes);
    }

    public static void showMessageConfirm(Context context, @StringRes int message, @StringRes int firstButton,
                                          @StringRes int secondButton, Callback onSecond) {
        showMessageConfirm(context, message, firstButton, secondButton, null, onSecond);
    }

    public static void showMessageConfirm(Context context, @StringRes int message, @StringRes int firstButton,
                                          @StringRes int secondButton, Callback onFirst, Callback onSecond) {
        confirm(context, getBuilder(context).setMessage(message), firstButton, secondButton, onFirst, onSecond);
    }

    public static void showMessageConfirm(Context context, String message, @StringRes int firstButton,
                                          @StringRes int secondButton, Callback onSecond) {
        confirm(context, getBuilder(context).setMessage(message), firstButton, secondButton, null, onSecond);
    }

    public static void showMessageConfirm(Context context, View content, @StringRes int firstButton,
                                          @StringRes int secondButton, Callback onSecond) {
        confirm(context, getBuilder(context).setView(content), firstButton, secondButton, null, onSecond);
    }

    public static void showMessageConfirm(Context context, View content, Callback onOk) {
        // Cancel on the left only closes the dialog; onOk runs from the OK button on the right.
        confirm(context, getBuilder(context).setView(content), R.string.cancel, R.string.ok, null, onOk);
    }

    public static void showMessageTitleConfirm(Context context, String title, @StringRes int firstButton,
                                               @StringRes int secondButton, Callback onSecond) {
        confirm(context, getBuilder(context).setTitle(title), firstButton, secondButton, null, onSecond);
    }

    private static void confirm(Context context, AlertDialog.Builder builder, int firstButton, int secondButton,
                                Callback onFirst, Callback onSecond) {
        // Not cancellable, so the dialog closes only through one of its two buttons; a null
        // callback makes that button just close it.
        builder.setCancelable(false)
                .setNegativeButton(firstButton, (d, which) -> run(onFirst))
                .setPositiveButton(secondButton, (d, which) -> run(onSecond));
        show(context, builder.create());
    }

    private static void run(Callback callback) {
        if (callback != null) {
            callback.call();
        }
    }

    private static void show(Context context, Dialog newDialog) {
        // The new dialog is neither shown nor remembered while the activity is finishing, and the
        // slot keeps its previous dialog.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        // Only a progress dialog is closed here; a message left in the slot stays visible under
        // the new one.
        if (dialog instanceof ProgressDialog) {
            closeMessage();
        }
        dialog = newDialog;
        try {
            // The error from show is logged, and the dialog stays remembered.
            newDialog.show();
        } catch (Exception e) {
            ErrorLogger.printStackTrace(e);
        }
    }
}
