/*
 * Click listener that reports 0 to an optional DialogCallback, ignores which, then dismisses the
 * dialog; showChoiceDialog puts it on the single confirm button in mode 0.
 */
package app.dialog;

import android.content.DialogInterface;

public final class DialogResultZeroSecondListener implements DialogInterface.OnClickListener {

    public DialogResultZeroSecondListener(DialogCallback callback) {
        this.callback = callback;
    }

    // mode_0 结果 0 确定
    public final DialogCallback callback;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (callback != null) callback.onResult(0);

        dialog.dismiss();
    }
}
