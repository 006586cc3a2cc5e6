/*
 * Shows AlertDialogs built on the main looper, so both public methods return before the dialog
 * appears. Both funnel into show. Dialogs cannot be cancelled by back or an outside touch, so only
 * a button closes them.
 */
package cn.norrovia.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

/**
 * Confirm dialogs with one or two buttons, shown on the UI thread from any thread.
 */
public class ULDialog {
    private static final ULDialog instance = new ULDialog();

    public interface ClickListener {
        void onClick(View view);
    }

    public static ULDialog getInstance() {
        return instance;
    }

    public void showConfirmDialog(Activity activity, String msg, String button, ClickListener listener) {
        // With no left text only the positive button is added.
        show(activity, msg, null, null, button, listener);
    }

    /** The left button cancels, the right one confirms. */
    public void showConfirmDialog(Activity activity, String msg, String leftText, String rightText,
                                  ClickListener left, ClickListener right) {
        show(activity, msg, leftText, left, rightText, right);
    }

    private void show(final Activity activity, final String msg, final String leftText, final ClickListener left,
                      final String rightText, final ClickListener right) {
        ULTool.runOnUiThread(() -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity).setMessage(msg).setCancelable(false);
            // A one-element array lets the button lambdas reach a dialog that exists only after
            // builder.show(), which fills it before any click can run.
            final AlertDialog[] dialog = new AlertDialog[1];
            if (leftText != null) {
                builder.setNegativeButton(leftText, (d, which) -> click(left, dialog[0], which));
            }
            builder.setPositiveButton(rightText, (d, which) -> click(right, dialog[0], which));
            dialog[0] = builder.show();
        });
    }

    /**
     * The listener receives the clicked button's view; with a null listener the click still closes
     * the dialog.
     */
    private static void click(ClickListener listener, AlertDialog dialog, int which) {
        if (listener != null) {
            listener.onClick(dialog.getButton(which));
        }
    }
}
