/*
 * Click listener that reports 0 to an optional DialogCallback, ignores which, then dismisses;
 * showChoiceDialog puts it on the negative confirm button in mode 2 above API 27.
 */
package app.dialog;

import android.content.DialogInterface;

public final class DialogResultZeroListener implements DialogInterface.OnClickListener {

    public DialogResultZeroListener(DialogCallback callback) {
        this.callback = callback;
    }

    // mode_2 结果 0 确定
    public final DialogCallback callback;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (callback != null) callback.onResult(0);

        dialog.dismiss();
    }
}
