/*
 * Lets the user draw strokes and place text over a picture named by the "path" extra, then saves
 * the result as an image file and returns its location. onCreate loads the picture and, once it is
 * decoded, sizes and centers frameLayout so it fits inside the root layout with the same aspect
 * ratio. frameLayout holds the stroke layer and the text layer. Clicks bring one of those layers
 * to the top, toggle erasing, or pick one of seven colors that both layers share. The result
 * intent carries type 1 when the user taps the take-photo button, and type 2 plus the saved file
 * path after sending.
 */
package com.tormerex.cloud.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.tormerex.cloud.R;
import com.tormerex.cloud.util.BitmapUtils;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.view.GuideView;
import com.tormerex.cloud.view.draw.ColorSquareView;
import com.tormerex.cloud.view.draw.DrawFrameView;
import com.tormerex.cloud.view.draw.DrawImageView;
import com.tormerex.cloud.view.draw.DrawRelativeLayout;
import com.tormerex.core.app.BaseApplication;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * 涂鸦
 */
public class GraffitiActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout rootLayout;
    private FrameLayout frameLayout;
    private DrawImageView drawImageView;
    private DrawRelativeLayout textDrawLayout;
    private ImageView picImageView;
    private Button takePhotoButton;//拍照
    private Button drawButton;//绘画
    private Button textButton;//文字
    private Button sendButton;//发送
    private View drawLine;
    private View textLine;
    private Button eraseButton;
    private ColorSquareView colorSquare0;
    private ColorSquareView colorSquare1;
    private ColorSquareView colorSquare2;
    private ColorSquareView colorSquare3;
    private ColorSquareView colorSquare4;
    private ColorSquareView colorSquare5;
    private ColorSquareView colorSquare6;
    private boolean showGuide;
    private View bottomLayout;

    // 画笔颜色，与色块按顺序对应
    private int[] colors = {
            -1,
            -780773,
            -366297,
            -74992,
            -8984554,
            -15172616,
            -6422335,
    };

    /**
     * Filled in initViews in the same order as colors; selectColorSquare walks it to keep exactly
     * one square highlighted.
     */
    private View[] colorSquares = new View[7];

    /**
     * 初始化界面
     */
    private void initViews() {
        // The guide is shown only on the first launch: the stored flag is read with a default of
        // true and immediately written back as false, so later launches skip it; onResume uses
        // showGuide to add the highlight.
        showGuide = BaseApplication.getInstance().getBooleanValue(true, "GraffitiGuide", true);
        if (showGuide) {
            getGuideView().setGuideLayout(R.layout.view_graffiti_guide_layout);
            BaseApplication.getInstance().putBooleanValue(true, "GraffitiGuide", false);
        }

        rootLayout = (RelativeLayout) findViewById(R.id.rl);
        frameLayout = (FrameLayout) findViewById(R.id.fl_layout);
        bottomLayout = findViewById(R.id.ll_bottom);
        drawImageView = (DrawImageView) findViewById(R.id.iv_draw);
        textDrawLayout = (DrawRelativeLayout) findViewById(R.id.rl_draw_text);
        picImageView = (ImageView) findViewById(R.id.iv_pic);
        takePhotoButton = (Button) findViewById(R.id.bt_take_photo);
        drawButton = (Button) findViewById(R.id.bt_draw);
        textButton = (Button) findViewById(R.id.bt_text);
        sendButton = (Button) findViewById(R.id.bt_send);
        eraseButton = (Button) findViewById(R.id.bt_erase);
        drawLine = findViewById(R.id.line1);
        textLine = findViewById(R.id.line2);
        takePhotoButton.setOnClickListener(this);
        drawButton.setOnClickListener(this);
        textButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        eraseButton.setOnClickListener(this);
        colorSquare0 = (ColorSquareView) findViewById(R.id.colorSquareView0);
        colorSquare1 = (ColorSquareView) findViewById(R.id.colorSquareView1);
        colorSquare2 = (ColorSquareView) findViewById(R.id.colorSquareView2);
        colorSquare3 = (ColorSquareView) findViewById(R.id.colorSquareView3);
        colorSquare4 = (ColorSquareView) findViewById(R.id.colorSquareView4);
        colorSquare5 = (ColorSquareView) findViewById(R.id.colorSquareView5);
        colorSquare6 = (ColorSquareView) findViewById(R.id.colorSquareView6);
        colorSquares[0] = colorSquare0;
        colorSquares[1] = colorSquare1;
        colorSquares[2] = colorSquare2;
        colorSquares[3] = colorSquare3;
        colorSquares[4] = colorSquare4;
        colorSquares[5] = colorSquare5;
        colorSquares[6] = colorSquare6;
        colorSquare0.setOnClickListener(this);
        colorSquare1.setOnClickListener(this);
        colorSquare2.setOnClickListener(this);
        colorSquare3.setOnClickListener(this);
        colorSquare4.setOnClickListener(this);
        colorSquare5.setOnClickListener(this);
        colorSquare6.setOnClickListener(this);
        // The screen opens in drawing mode with square 1 highlighted, matching the state the draw
        // button sets in onClick.
        drawButton.setSelected(true);
        drawLine.setVisibility(View.VISIBLE);
        textLine.setVisibility(View.INVISIBLE);
        colorSquare1.setSelected(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_dialog_draw_content);
        String path = getIntent().getStringExtra("path");
        // initViews must run before displayImage, because the loading listener reads picImageView,
        // rootLayout and frameLayout.
        initViews();
        ImageLoader.getInstance().displayImage("file://" + path, picImageView,
                BitmapUtils.plainOptions(), new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view,
                                                FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view,
                                                  Bitmap loadedImage) {
                        LogManager.debug("onLoadingComplete-------" + imageUri);
                        // Reads the drawable back from the view instead of using loadedImage; the
                        // cast expects the loader to have set a BitmapDrawable.
                        BitmapDrawable bd = (BitmapDrawable) picImageView.getDrawable();
                        if (bd != null) {
                            // These measured sizes are only meaningful after rootLayout has been
                            // laid out.
                            int containerWidth = rootLayout.getMeasuredWidth();
                            int containerHeight = rootLayout.getMeasuredHeight();
                            int width = bd.getIntrinsicWidth();
                            int height = bd.getIntrinsicHeight();

                            int picWidth;
                            int picHeight;
                            // Compares aspect ratios so the picture fits inside the container
                            // without distortion. Example: a 2000x1000 picture in a 1080x1920
                            // container has a ratio of 2.0, which is greater than 0.5625, so
                            // picWidth=1080 and picHeight=1000*1080/2000=540. The inner checks
                            // shrink the other side if integer rounding pushes it past the
                            // container.
                            if ((float)width/height > (float)containerWidth/containerHeight) {
                                //宽优先
                                picWidth = containerWidth;
                                picHeight = height * picWidth / width;
                                if (picHeight > containerHeight) {
                                    //高优先
                                    picHeight = containerHeight;
                                    picWidth = width * picHeight / height;
                                }
                            } else {
                                //高优先
                                picHeight = containerHeight;
                                picWidth = width * picHeight / height;
                                if (picWidth > containerWidth) {
                                    //宽优先
                                    picWidth = containerWidth;
                                    picHeight = height * picWidth / width;
                                }
                            }
                            // The frame, not the image view, gets the fitted size and is centered,
                            // so both overlays cover exactly the visible picture and the saved
                            // bitmap has this size.
                            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(picWidth, picHeight);
                            params.addRule(RelativeLayout.CENTER_IN_PARENT);
                            frameLayout.setLayoutParams(params);
                        } else {
                            LogManager.debug("bitmapDrawable=null");
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                });
    }

    /**
     * Highlights only the square at position and leaves erase mode, so picking a color always
     * returns the stroke layer to normal drawing.
     */
    private void selectColorSquare(int position) {
        if (colorSquares != null) {
            for (int i = 0; i < colorSquares.length; i++) {
                if (i == position) {
                    colorSquares[i].setSelected(true);
                } else {
                    colorSquares[i].setSelected(false);
                }
            }
        }
        if (eraseButton.isSelected()) {
            eraseButton.setSelected(false);
            drawImageView.setErase(false);
        }
    }

    /**
     * 将view转化成bitmap
     */
    public Bitmap createBitmap(View view) {
        // Uses the measured size, so the view must already have been laid out; a width or height
        // of 0 makes Bitmap.createBitmap throw IllegalArgumentException.
        int w = view.getMeasuredWidth();
        int h = view.getMeasuredHeight();
        Bitmap bitmap = Bitmap.createBitmap(w, h,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // draw renders the view and all its children into the bitmap, so the result shows whatever
        // each layer displays at that moment.
        view.draw(canvas);
        return bitmap;
    }

    /**
     * 设置画笔颜色
     */
    public void setPaintColor(int colorIndex) {
        // colorIndex is an index into colors (0..6); any other value throws
        // ArrayIndexOutOfBoundsException. Both layers get the same color so new strokes and text
        // match.
        drawImageView.setColor(colors[colorIndex]);
        textDrawLayout.setColor(colors[colorIndex]);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bt_take_photo) {
            // Type 1 carries no path, only the signal that the take-photo button was pressed.
            Intent resultIntent = new Intent();
            resultIntent.putExtra("type", 1);
            setResult(RESULT_OK, resultIntent);
            finish();
        } else if (v.getId() == R.id.bt_send) {
            showMyDialog();
            // Placeholder hint text is cleared and each text box's frame is hidden before
            // rendering, so neither ends up in the saved image; this must happen before
            // createBitmap runs.
            List<DrawFrameView> textViews = textDrawLayout.getTextViews();
            if (textViews != null) {
                for (DrawFrameView myTextView : textViews) {
                    // 去掉在界面上显示的提示文字。
                    if (TextUtils.equals(myTextView.getText(),
                            "点击请输入文字")) {
                        myTextView.setText("");
                    }
                    LogManager.debug("myTextView");
                    myTextView.setDrawFrame(false);
                }
            }
            // filePath is shared by the three callbacks: prepare sets it, runInBackground writes
            // the file or sets it to null when the file cannot be opened, and onComplete returns
            // it. A failed open therefore still finishes with type 2 and a null path.
            asyOperation(new OperationCallback() {
                String filePath;

                @Override
                public void prepare() {
                    // 得到要保存的图片的存储位置
                    filePath = BitmapUtils.createJpegPath();
                }

                @Override
                public void runInBackground() {
                    Bitmap bitmap = createBitmap(frameLayout);
                    FileOutputStream fos = null;
                    try {
                        try {
                            fos = new FileOutputStream(filePath);
                            // For PNG the quality value of 100 is ignored, because the format is
                            // lossless.
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                            filePath = null;
                        }
                    } finally {
                        if (fos != null) {
                            try {
                                fos.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                @Override
                public void onComplete() {
                    closeMyDialog();
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("type", 2);
                    resultIntent.putExtra("path", filePath);
                    setResult(RESULT_OK, resultIntent);
                    finish();
                }
            });
        } else if (v.getId() == R.id.bt_draw) {
            // Draw mode: the stroke layer is raised above the text layer inside the frame, and
            // erasing is switched off.
            drawButton.setSelected(true);
            drawLine.setVisibility(View.VISIBLE);
            textLine.setVisibility(View.INVISIBLE);
            textButton.setSelected(false);
            drawImageView.setErase(false);
            eraseButton.setSelected(false);
            frameLayout.bringChildToFront(drawImageView);
        } else if (v.getId() == R.id.bt_text) {
            // Text mode: the text layer is raised above the stroke layer, and erasing is switched
            // off as well.
            drawButton.setSelected(false);
            textButton.setSelected(true);
            drawLine.setVisibility(View.INVISIBLE);
            textLine.setVisibility(View.VISIBLE);
            frameLayout.bringChildToFront(textDrawLayout);
            drawImageView.setErase(false);
            eraseButton.setSelected(false);
        } else if (v.getId() == R.id.bt_erase) {
            // Toggles erasing; the erase button's selected state always mirrors the flag passed to
            // setErase.
            if (eraseButton.isSelected()) {
                eraseButton.setSelected(false);
                drawImageView.setErase(false);
            } else {
                eraseButton.setSelected(true);
                drawImageView.setErase(true);
            }
        } else if (v.getId() == R.id.colorSquareView0) {
            // Each square passes the same index to selectColorSquare and setPaintColor, so the
            // highlight and the paint color stay in step.
            selectColorSquare(0);
            setPaintColor(0);
        } else if (v.getId() == R.id.colorSquareView1) {
            selectColorSquare(1);
            setPaintColor(1);
        } else if (v.getId() == R.id.colorSquareView2) {
            selectColorSquare(2);
            setPaintColor(2);
        } else if (v.getId() == R.id.colorSquareView3) {
            selectColorSquare(3);
            setPaintColor(3);
        } else if (v.getId() == R.id.colorSquareView4) {
            selectColorSquare(4);
            setPaintColor(4);
        } else if (v.getId() == R.id.colorSquareView5) {
            selectColorSquare(5);
            setPaintColor(5);
        } else if (v.getId() == R.id.colorSquareView6) {
            selectColorSquare(6);
            setPaintColor(6);
        }
    }

    /**
     * Together, these overrides turn off the head bar and the enter and exit animations, and turn
     * on the guide view.
     */
    @Override
    protected boolean showHeadBar() {
        return false;
    }

    @Override
    protected boolean finishWithAnimation() {
        return false;
    }

    @Override
    protected boolean startWithAnimation() {
        return false;
    }

    @Override
    protected boolean showGuideView() {
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The bottom bar highlight is added 200 ms after resume, and showGuide is cleared right
        // away, so resuming again does not add a second highlight.
        if (showGuide) {
            post(new Runnable() {
                @Override
                public void run() {
                    getGuideView().addGuide(bottomLayout, new GuideView.DrawableHighlight(Color.WHITE));
                }
            }, 200);
            showGuide = false;
        }
    }
}
