/*
 * Builds, but does not show, an alert with a fixed title, the given message and one positive
 * button that runs the caller's listener.
 */
package kepl.com.video.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * The one-button "KELP" alert that the screens show for a message.
 */
public final class DialogFactory {

    private DialogFactory() {
    }

    public static AlertDialog getDialog(Context context, String message, String buttonText,
                                        DialogInterface.OnClickListener listener) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setTitle("KELP");
        // The caller's listener decides what the button does beyond closing the dialog.
        alertDialogBuilder.setMessage(message).setPositiveButton(buttonText, listener);
        return alertDialogBuilder.create();
    }
}
