/*
 * Transparent dialog that shows an honor image over a frame animation and closes when its root
 * layout is tapped. The constructor keeps the calling activity, the image URL and the flash value;
 * onCreate sizes the window from the activity's display metrics, loads the image, turns on the
 * star animation when flash is non-zero and starts the background animation from a posted
 * runnable.
 */
package com.tormerex.cloud.module.honor.dialog;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.view.HonorImageView;

public class HonorFlashDialog extends AlertDialog {

    private final BaseActivity activity;
    private final String honorUrl;
    private final int flash;

    public HonorFlashDialog(@NonNull Context context, String honorUrl, int flash) {
        super(context, R.style.AlertDialogTransparentTheme);
        // The context must be a BaseActivity, otherwise this cast throws ClassCastException.
        activity = (BaseActivity) context;
        this.honorUrl = honorUrl;
        this.flash = flash;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.honor_dialog_honor_flash);

        // 设置宽高
        WindowManager.LayoutParams windowManager = getWindow().getAttributes();
        DisplayMetrics d = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(d);
        Rect rect = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        // The height is the display height minus the top of the visible frame, e.g. a 2340-pixel
        // display with the frame starting at 80 gives 2260; the width is the full display width.
        windowManager.height = d.heightPixels - rect.top;
        windowManager.width = d.widthPixels;

        final FrameLayout layout = (FrameLayout) findViewById(R.id.fl);
        final HonorImageView honorImage = (HonorImageView) findViewById(R.id.honor);
        final ImageView bgImage = (ImageView) findViewById(R.id.bg);

        honorImage.setHonorImage(honorUrl);
        honorImage.setStarAnimating(flash != 0);
        bgImage.setImageResource(R.drawable.honor_flash);
        // Starting the animation is posted to the view's queue, so it runs after onCreate has
        // returned.
        bgImage.post(new Runnable() {
            @Override
            public void run() {
                ((AnimationDrawable) bgImage.getDrawable()).start();
            }
        });

        // A tap anywhere on the root layout dismisses the dialog.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

}
