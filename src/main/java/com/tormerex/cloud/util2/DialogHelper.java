package com.tormerex.cloud.util2;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.tormerex.cloud.R;

public class DialogHelper {
    private DialogHelper() {
    }

    private static DialogHelper instance;

    public static DialogHelper getInstance() {
        if (instance == null) {
            instance = new DialogHelper();
        }
        return instance;
    }

    public Dialog show(Context context, View contentView, int gravity, boolean notCancelable) {
        Dialog dialog = new Dialog(context, R.style.AlertDialogStyle05);
        dialog.setCanceledOnTouchOutside(!notCancelable);
        dialog.setCancelable(!notCancelable);
        dialog.setContentView(contentView);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(gravity);
        WindowManager.LayoutParams params = dialogWindow.getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(params);
        dialog.show();
        return dialog;
    }

}
