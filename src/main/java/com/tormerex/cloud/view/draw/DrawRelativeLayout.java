package com.tormerex.cloud.view.draw;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The text layer over a picture. A tap on empty space places a framed text there in the current
 * colour; a tap on a text edits it; dragging moves it; its top-left icon deletes it and dragging
 * its bottom-right icon resizes the text.
 */
public class DrawRelativeLayout extends RelativeLayout {

    static final String HINT = "点击请输入文字";

    private final List<DrawFrameView> textViews = new ArrayList<>();
    private int color = 0xffffffff;

    public DrawRelativeLayout(Context context) {
        this(context, null);
    }

    public DrawRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColor(int color) {
        this.color = color;
    }

    public List<DrawFrameView> getTextViews() {
        return textViews;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            addText(event.getX(), event.getY());
        }
        return true;
    }

    private void addText(float x, float y) {
        final DrawFrameView view = new DrawFrameView(getContext());
        view.setText(HINT);
        view.setTextColor(color);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.leftMargin = (int) x;
        params.topMargin = (int) y;
        addView(view, params);
        textViews.add(view);
        view.setOnTouchListener(new OnTouchListener() {
            float downX, downY, startSize;
            int startLeft, startTop;
            boolean moved, zoom;

            @Override
            public boolean onTouch(View v, MotionEvent e) {
                LayoutParams lp = (LayoutParams) view.getLayoutParams();
                float icon = view.getBitmapWidth();
                switch (e.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = e.getRawX();
                        downY = e.getRawY();
                        startLeft = lp.leftMargin;
                        startTop = lp.topMargin;
                        startSize = view.getTextSize();
                        moved = false;
                        zoom = e.getX() > view.getWidth() - icon && e.getY() > view.getHeight() - icon;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float dx = e.getRawX() - downX, dy = e.getRawY() - downY;
                        moved |= Math.abs(dx) + Math.abs(dy) > icon / 4;
                        if (zoom) {
                            view.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, Math.max(8, startSize + dy / 2));
                        } else {
                            lp.leftMargin = startLeft + (int) dx;
                            lp.topMargin = startTop + (int) dy;
                            view.setLayoutParams(lp);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        if (!moved) {
                            if (e.getX() < icon && e.getY() < icon) {
                                removeView(view);
                                textViews.remove(view);
                            } else {
                                edit(view);
                            }
                        }
                        break;
                }
                return true;
            }
        });
    }

    private void edit(final DrawFrameView view) {
        final EditText input = new EditText(getContext());
        if (!HINT.contentEquals(view.getText())) {
            input.setText(view.getText());
        }
        new AlertDialog.Builder(getContext())
                .setView(input)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        view.setText(input.getText().length() > 0 ? input.getText() : HINT);
                        view.setTextColor(color);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
