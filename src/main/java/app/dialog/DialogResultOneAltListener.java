/*
 * Click listener that reports 1 to an optional DialogCallback, ignores which, then dismisses;
 * showChoiceDialog puts it on the positive cancel button in mode 2 above API 27.
 */
package app.dialog;

import android.content.DialogInterface;

public final class DialogResultOneAltListener implements DialogInterface.OnClickListener {

    public DialogResultOneAltListener(DialogCallback callback) {
        this.callback = callback;
    }

    // mode_2 结果 1 取消
    public final DialogCallback callback;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (callback != null) callback.onResult(1);

        dialog.dismiss();
    }
}
