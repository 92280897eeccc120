/*
 * Click listener that reports 0 to an optional DialogCallback, then dismisses the dialog;
 * showChoiceDialog puts it on the negative mode_3_close button in mode 22 above API 27.
 */
package app.dialog;

import android.content.DialogInterface;

public final class DialogResultZeroThirdListener implements DialogInterface.OnClickListener {

    public DialogResultZeroThirdListener(DialogCallback callback) {
        this.callback = callback;
    }

    // mode_22 版本 > 27, 结果 0 关闭
    public final DialogCallback callback;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (callback != null) callback.onResult(0);

        dialog.dismiss();
    }
}
