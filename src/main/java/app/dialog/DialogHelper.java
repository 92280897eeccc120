/*
 * Builds and shows non-cancelable AlertDialogs on an activity and reports the clicked button to a
 * DialogCallback as an integer code. Each method returns early when the activity is finishing,
 * sets the title only when it is non-empty, then picks button labels and codes by mode and API
 * level. Where two buttons are shown, API above 27 and API 27 and below put the labels on opposite
 * sides, while each label keeps its own code. Every click handler calls the callback first, when
 * one is given, then dismisses the dialog.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Build;

import androidx.appcompat.app.AlertDialog;

import com.cyvizo.pet.R;
import com.cyvizo.pet.activity.check.ReactGuidInfoActivity;

public abstract class DialogHelper {

    /**
     * 通知框
     */
    public static void showConfirmDialog(
            Activity context, String title, String body, String cancel, String confirm, DialogCallback callback
    ) {
        // Returns without showing anything when the activity is already finishing.
        if (context instanceof Activity && context.isFinishing()) return;

        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        // Outside touches and the back key do not dismiss it, so the dialog only closes through a
        // button, and every button reports a code.
        dialog.setCancelable(false); // 不可点外部取消

        // A null or empty title leaves the dialog without a title area.
        if (title != null && title.length() > 0) {
            dialog.setTitle(title);
        }
        dialog.setMessage(body);

        // O_MR1 is API 27: newer devices get confirm on the positive button, reporting 1, and
        // cancel on the negative, reporting 0.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1) {
            dialog.setPositiveButton(confirm, (dialogInterface, i) -> {
                if (callback != null) callback.onResult(1);

                dialogInterface.dismiss();
            });
            dialog.setNegativeButton(cancel, (dialogInterface, i) -> {
                if (callback != null) callback.onResult(0);

                dialogInterface.dismiss();
            });
        } else {
            // API 27 and below: the labels swap sides, so cancel is positive and confirm negative,
            // but cancel still reports 0 and confirm 1.
            dialog.setPositiveButton(cancel, (dialogInterface, i) -> {
                if (callback != null) callback.onResult(0);

                dialogInterface.dismiss();
            });
            dialog.setNegativeButton(confirm, (dialogInterface, i) -> {
                if (callback != null) callback.onResult(1);

                dialogInterface.dismiss();
            });
        }
        Dialog alertDialog = dialog.create();
        alertDialog.show();
    }

    /**
     * 通知框
     */
    public static void showGuideDialog(
            ReactGuidInfoActivity context,
            int mode, // 1 时仅一个按钮
            String title, String body,
            String cancel, String confirm,
            DialogCallback callback
    ) {
        // Returns early when the guide activity is finishing.
        if (context instanceof Activity && ((Activity) context).isFinishing()) return;

        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setCancelable(false); // 不可点外部取消

        if (title != null && title.length() > 0) {
            dialog.setTitle(title);
        }
        dialog.setMessage(body);


        // mode = 1 仅一个按钮, 结果 0
        if (mode == 1) {
            // Only the cancel label is shown here, and the confirm label is ignored.
            dialog.setPositiveButton(cancel, (dialogInterface, i) -> {
                if (callback != null) callback.onResult(0);

                dialogInterface.dismiss();
            });

        } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1) {
            // Otherwise the same API 27 split as showConfirmDialog: confirm reports 1 and cancel 0
            // on whichever side each lands.
            dialog.setPositiveButton(confirm, (dialogInterface, i) -> {
                if (callback != null) callback.onResult(1);

                dialogInterface.dismiss();
            });
            dialog.setNegativeButton(cancel, (dialogInterface, i) -> {
                if (callback != null) callback.onResult(0);

                dialogInterface.dismiss();
            });

        } else {
            dialog.setPositiveButton(cancel, (dialogInterface, i) -> {
                if (callback != null) callback.onResult(0);

                dialogInterface.dismiss();
            });
            dialog.setNegativeButton(confirm, (dialogInterface, i) -> {
                if (callback != null) callback.onResult(1);

                dialogInterface.dismiss();
            });
        }
        AlertDialog alert = dialog.create();
        alert.show();
    }

    /**
     * 选择框
     */
    public static void showChoiceDialog(
            Activity activity,
            String title, String body,
            int mode,
            DialogCallback callback) {
        // Returns early for a finishing activity; button labels come from the activity's string
        // resources, not from the caller.
        if (activity instanceof Activity && (activity.isFinishing())) return;

        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        dialog.setCancelable(false); // 不可点外部取消

        if (title != null && title.length() > 0) {
            dialog.setTitle(title);
        }
        dialog.setMessage(body);

        // 弹出方式
        switch (mode) {

            // Mode 0: a single positive button with the common confirm label, reporting 0, unlike
            // showConfirmDialog where confirm reports 1.
            case 0:
                // 仅确定按钮
                dialog.setPositiveButton(
                        activity.getString(R.string.common_confirm),
                        new DialogResultZeroSecondListener(callback)
                );
                break;

            // Mode 1: a single positive button with the common cancel label, reporting 1.
            case 1:
                // 仅取消按钮
                dialog.setPositiveButton(
                        activity.getString(R.string.common_cancel),
                        new DialogResultOneListener(callback)
                );
                break;

            // Mode 2: confirm reports 0 and cancel 1; above API 27 cancel is positive and confirm
            // negative, and on 27 and below they swap.
            case 2:
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1) {
                    dialog.setPositiveButton(
                            activity.getString(R.string.common_cancel),
                            new DialogResultOneAltListener(callback)
                    );
                    dialog.setNegativeButton(
                            activity.getString(R.string.common_confirm),
                            new DialogResultZeroListener(callback)
                    );

                } else {
                    dialog.setPositiveButton(
                            activity.getString(R.string.common_confirm),
                            new DialogResultZeroAltListener(callback)
                    );
                    dialog.setNegativeButton(
                            activity.getString(R.string.common_cancel),
                            new DialogResultOneSecondListener(callback)
                    );
                }
                break;

            // Mode 22: the mode_3_re label reports 1 and mode_3_close reports 0; above API 27
            // mode_3_re is positive, on 27 and below mode_3_close is.
            case 22:
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1) {

                    dialog.setPositiveButton(
                            activity.getString(R.string.mode_3_re),
                            new DialogResultOneThirdListener(callback)
                    );
                    dialog.setNegativeButton(
                            activity.getString(R.string.mode_3_close),
                            new DialogResultZeroThirdListener(callback) // 关闭

                    );
                } else {
                    dialog.setPositiveButton(
                            activity.getString(R.string.mode_3_close),
                            new DialogResultZeroFourthListener(callback)// 关闭
                    );
                    dialog.setNegativeButton(
                            activity.getString(R.string.mode_3_re),
                            new DialogResultOneFourthListener(callback)
                    );
                }
                break;
        }
        // Any mode other than 0, 1, 2 or 22 reaches here with no buttons added.
        AlertDialog alertDialog = dialog.create();
        alertDialog.show();
    }
}
