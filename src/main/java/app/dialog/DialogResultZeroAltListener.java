/*
 * Click listener that reports 0 to an optional DialogCallback, ignores which, then dismisses;
 * showChoiceDialog puts it on the positive confirm button in mode 2 on API 27 and below.
 */
package app.dialog;

import android.content.DialogInterface;

public final class DialogResultZeroAltListener implements DialogInterface.OnClickListener {

    public DialogResultZeroAltListener(DialogCallback callback) {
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
