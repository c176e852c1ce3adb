/*
 * Wraps Android dialogs: progress dialogs are created bound to an owner activity and then shown or
 * dismissed only while that activity is alive, and alert dialogs with confirm and cancel buttons
 * report the pressed button through AlertDialogDismissListener. The show and dismiss guards read
 * the owner set at creation, so a ProgressDialog built elsewhere without setOwnerActivity is never
 * shown or dismissed by them. Each alert builder shows nothing when its activity is already
 * finishing.
 */
package com.torrarel.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.torrarel.R;

public class DialogContainerUtils {
    /**
     * Show and dismiss check the activity that owns the given dialog, the one it was created with.
     */
    public static ProgressDialog createProgressDialog(
            Activity cxt, String msg) {
        ProgressDialog progressDialog = new ProgressDialog(cxt);
        // The owner recorded here is what showProgressDialog and dismissProgressDialog check
        // before acting.
        progressDialog.setOwnerActivity(cxt);
        progressDialog.setMessage(msg);
        // Cancelable, so the back key can close the dialog without going through
        // dismissProgressDialog.
        progressDialog.setCancelable(true);
        return progressDialog;

    }

    /**
     * Same as the two-argument overload but with a fixed default message.
     */
    public static ProgressDialog createProgressDialog(
            Activity cxt ) {
        ProgressDialog progressDialog = new ProgressDialog(cxt);
        progressDialog.setOwnerActivity(cxt);
        progressDialog.setMessage("请稍后");
        progressDialog.setCancelable(true);
        return progressDialog;

    }
    public static void dismissProgressDialog(ProgressDialog progressDialog) {
        // Dismisses only when the dialog is showing, has a window and its activity is not
        // finishing. Exceptions from dismiss are logged and dropped.
        if (progressDialog != null && progressDialog.isShowing()&& progressDialog.getOwnerActivity()!=null && !progressDialog.getOwnerActivity().isFinishing() && progressDialog.getWindow() != null) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void showProgressDialog(ProgressDialog progressDialog) {
        // Mirror of the dismiss guard: shows only when not already showing, with a live owner
        // activity and a window; exceptions from show are printed and dropped.
        if (progressDialog != null && !progressDialog.isShowing()&& progressDialog.getOwnerActivity()!=null && !progressDialog.getOwnerActivity().isFinishing() && progressDialog.getWindow() != null) {
            try {
                progressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * cxt must be an Activity, since it is cast below and this overload has no catch; button
     * labels come from string resources.
     */
    public  static void createDialog(final Context cxt ,String title, final DialogContainerUtils.AlertDialogDismissListener dismissListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(cxt);
        builder.setTitle(title);
        builder.setPositiveButton(cxt.getString(R.string.confirm), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The listener is optional and hears true for confirm or false for cancel, before
                // the dialog closes; closing by the back key or an outside touch does not call it.
                if (dismissListener != null) {
                    dismissListener.dismiss(true);
                }
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(cxt.getString(R.string.cancle), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (dismissListener != null) {
                    dismissListener.dismiss(false);
                }
                dialog.dismiss();
            }
        });
        if (!((Activity) cxt).isFinishing()) {
            builder.create().show();
        }
    }

    /**
     * Same two-button dialog plus a message, with fixed button labels; any exception, including a
     * failed Activity cast, is swallowed, so the caller gets no dialog and no callback.
     */
    public static void createDialog(final Context cxt, String title, String msg,
                                    final  DialogContainerUtils.AlertDialogDismissListener dismissListener) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(cxt);
            builder.setMessage(msg);
            builder.setTitle(title);
            builder.setPositiveButton(
                    "确认",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (dismissListener != null) {
                                dismissListener.dismiss(true);
                            }

                            dialog.dismiss();
                        }
                    });
            builder.setNegativeButton(
                    "取消",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (dismissListener != null) {
                                dismissListener.dismiss(false);
                            }
                            dialog.dismiss();
                        }
                    });
            if (!((Activity) cxt).isFinishing()) {
                builder.create().show();
            }
        } catch (Exception e) {

        }
    }
    /**
     * Reports which button closed an alert: true for the positive one, false for the negative.
     */
    public interface AlertDialogDismissListener {
        void dismiss(boolean confirmed);
    }

    public static void createSingleDialog(final Activity cxt ,String title, final AlertDialogDismissListener dismissListener) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(cxt);
            builder.setTitle(title);
            // Not cancelable, so the single confirm button is the only way out and the listener,
            // when given, always hears true.
            builder.setCancelable(false);
            builder.setPositiveButton(cxt.getString(R.string.confirm), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (dismissListener != null) {
                        dismissListener.dismiss(true);
                    }
                    dialog.dismiss();
                }
            });
            if (!cxt.isFinishing()) {
                builder.create().show();
            }
        } catch (Exception e) {

        }
    }
}
