/*
 * Click listener that reports 1 to an optional DialogCallback, ignores which, then dismisses;
 * showChoiceDialog puts it on the negative cancel button in mode 2 on API 27 and below.
 */
package app.dialog;

import android.content.DialogInterface;

public final class DialogResultOneSecondListener implements DialogInterface.OnClickListener {

    public DialogResultOneSecondListener(DialogCallback callback) {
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
