/*
 * Click listener that reports 1 to an optional DialogCallback, then dismisses the dialog;
 * showChoiceDialog puts it on the negative mode_3_re button in mode 22 on API 27 and below.
 */
package app.dialog;

import android.content.DialogInterface;

public final class DialogResultOneFourthListener implements DialogInterface.OnClickListener {

    public DialogResultOneFourthListener(DialogCallback callback) {
        this.callback = callback;
    }

    // mode_22, 版本 <= 27, 结果 1
    public final DialogCallback callback;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (callback != null) callback.onResult(1);

        dialog.dismiss();
    }
}
