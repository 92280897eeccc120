/*
 * Click listener that reports 1 to an optional DialogCallback, ignores which, then dismisses;
 * showChoiceDialog puts it on the single cancel button in mode 1.
 */
package app.dialog;

import android.content.DialogInterface;

public final class DialogResultOneListener implements DialogInterface.OnClickListener {

    public DialogResultOneListener(DialogCallback callback) {
        this.callback = callback;
    }

    // mode_1 结果 1 取消
    public final DialogCallback callback;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (callback != null) callback.onResult(1);

        dialog.dismiss();
    }
}
