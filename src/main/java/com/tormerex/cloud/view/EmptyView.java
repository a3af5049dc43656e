/*
 * Shows a placeholder with an icon above a message and up to two buttons, for empty results and
 * load errors. Each show method picks an icon and text through setIconAndMessage and decides which
 * buttons appear through setButtons. The nested controllers map an ErrorInfo, or the lack of one,
 * onto those show methods. RoundedBorderDrawable draws the buttons' outlined, round-ended
 * background in the theme color.
 */
package com.tormerex.cloud.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.IntRange;
import androidx.annotation.Nullable;

import com.tormerex.cloud.R;
import com.tormerex.cloud.net.ErrorInfo;
import com.tormerex.cloud.net.ErrorType;
import com.tormerex.cloud.refresh.EmptyViewController;

public class EmptyView extends RelativeLayout {
    private TextView leftButton;
    private TextView rightButton;
    private TextView messageView;

    public EmptyView(Context context) {
        super(context);
        initView(context);
    }


    public EmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public EmptyView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        // Reads the theme's themeColor and falls back to opaque gray when the theme does not
        // define it. The array is recycled right after use.
        TypedArray typedArray = getContext().getTheme().obtainStyledAttributes(new int[]{R.attr.themeColor});
        int color = typedArray.getColor(0, 0xff666666);
        typedArray.recycle();
        LayoutInflater.from(context).inflate(R.layout.view_empty_layout, this);
        this.leftButton = (TextView) findViewById(R.id.leftView);
        this.rightButton = (TextView) findViewById(R.id.rightView);
        this.messageView = (TextView) findViewById(R.id.messageView);
        float density = getResources().getDisplayMetrics().density;
        // Each button gets its own drawable instance with a 1 dp stroke.
        leftButton.setBackgroundDrawable(new RoundedBorderDrawable(color, density * 1));
        rightButton.setBackgroundDrawable(new RoundedBorderDrawable(color, density * 1));
    }

    private OnClickListener settingsClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // 网络异常，展示设置按钮，点击跳转到系统设置页面
            Context context = v.getContext();
            // Opens the system settings screen. It is the left button's action in showNetError
            // when settings are allowed.
            context.startActivity(new Intent(Settings.ACTION_SETTINGS));
        }
    };

    /**
     * 设置页面的图标和提示信息
     *
     * @param iconResId     图标资源id
     * @param message  提示信息
     */
    public void setIconAndMessage(int iconResId, String message) {
        Drawable iconDrawable = null;
        // A resource id that cannot be loaded, such as the 0 that EmptyViewStateHandler passes to
        // showError, is swallowed here. The message is then shown without an icon.
        try {
            iconDrawable = this.getResources().getDrawable(iconResId);
        } catch (Exception e) {
        }
        // setCompoundDrawables needs explicit bounds, so the icon is sized to its intrinsic width
        // and height before it is placed above the text.
        if (iconDrawable != null)
            iconDrawable.setBounds(0, 0, iconDrawable.getIntrinsicWidth(), iconDrawable.getIntrinsicHeight());
        this.messageView.setCompoundDrawables(null, iconDrawable, null, null);
        this.messageView.setText(message);
    }

    /**
     * 设置按钮，若某个按钮文字或点击事件为空，则隐藏改按钮
     *
     * @param leftBtnLabel  左边按钮文本
     * @param leftBtnListener   左边按钮点击事件
     * @param rightBtnLabel 右边按钮文本
     * @param rightBtnListener  右边按钮点击事件
     */
    public void setButtons(String leftBtnLabel, OnClickListener leftBtnListener, String rightBtnLabel, OnClickListener rightBtnListener) {
        /* 设置按钮显隐 */
        if (TextUtils.isEmpty(leftBtnLabel) || leftBtnListener == null) {
            // A button is shown only when it has both a non-empty label and a listener, so passing
            // all nulls hides both buttons.
            leftButton.setVisibility(View.GONE);
        } else {
            leftButton.setText(leftBtnLabel);
            leftButton.setOnClickListener(leftBtnListener);
            leftButton.setVisibility(View.VISIBLE);
        }
        if (TextUtils.isEmpty(rightBtnLabel) || rightBtnListener == null) {
            rightButton.setVisibility(View.GONE);
        } else {
            rightButton.setText(rightBtnLabel);
            rightButton.setOnClickListener(rightBtnListener);
            rightButton.setVisibility(View.VISIBLE);
        }
    }

    public void showServerError() {
        setIconAndMessage(R.drawable.ic_server_error_empty, "服务器异常，请稍后再试");
        //只显示提示信息和图标
        setButtons(null, null, null, null);
    }

    public void showNetError(boolean canSetting, OnClickListener reloadListener) {
        // The reload button always carries reloadListener, so a null listener hides it. The
        // settings button appears only when canSetting is true.
        setIconAndMessage(R.drawable.ic_net_error_empty, "网络不佳，请检查您的网络");
        // 显示提示信息、图标以及网络设置、重新加载按钮
        setButtons(canSetting ? "网络设置" : null, canSetting ? settingsClickListener : null, "重新加载", reloadListener);
    }

    public void showSearchEmpty() {
        setIconAndMessage(R.drawable.ic_search_result_empty, "搜索不到相关结果");
        //只显示提示信息和图标
        setButtons(null, null, null, null);
    }

    public void showEmpty(String message) {
        setIconAndMessage(R.drawable.ic_result_empty, message);
        //只显示提示信息和图标
        setButtons(null, null, null, null);
    }

    public void showEmptyResult() {
        setIconAndMessage(R.drawable.ic_result_empty, "空空如也~");
        // 只有提示信息和图标
        setButtons(null, null, null, null);
    }

    /**
     * 显示指定图标和错误信息
     *
     * @param defaultErrorMessage 错误信息
     */
    public void showErrorDetail(int icon, String defaultErrorMessage) {
        setIconAndMessage(icon, defaultErrorMessage);
        // 显示提示信息、图标
        setButtons(null, null, null, null);
    }

    /**
     * 显示自定义错误信息
     *
     * @param message 错误信息
     */
    public void showError(int icon, String message) {
        setIconAndMessage(icon, message);
        // 只显示提示信息和图标
        setButtons(null, null, null, null);
    }

    /**
     * Base class for callers that want their own handling. Both final callbacks forward only when
     * the view is an EmptyView and silently ignore any other view.
     */
    public static abstract class EmptyViewStateAdapter implements EmptyViewController {

        @Override
        public final void resetEmpty(View emptyView) {
            if (emptyView instanceof EmptyView) {
                onEmptyViewAttached((EmptyView) emptyView);
            }
        }

        @Override
        public final void showEmpty(View emptyView, ErrorInfo errorInfo) {
            if (emptyView instanceof EmptyView) {
                onEmptyViewStateChanged((EmptyView) emptyView, errorInfo);
            }
        }

        /**
         * Called from resetEmpty; does nothing unless a subclass overrides it.
         */
        public void onEmptyViewAttached(EmptyView emptyView) {
        }

        /**
         * Receives the error, or null for a plain empty result, and decides what the EmptyView
         * shows.
         */
        public abstract void onEmptyViewStateChanged(EmptyView emptyView, ErrorInfo errorInfo);
    }

    /**
     * Default mapping from load results to placeholder states, set up through the flags given to
     * the constructor.
     */
    public static class EmptyViewStateHandler implements EmptyViewController {
        boolean showSettingsButton;
        protected View.OnClickListener clickListener;
        protected EmptyView emptyView;
        String message;//自定义缺省提示信息，服务器没有返回错误时有效
        boolean searchEmpty;//搜索无结果，不设置时，表示普通空结果

        public EmptyViewStateHandler(boolean showSettingsButton, View.OnClickListener clickListener) {
            // Plain empty result with no custom message.
            this(false, showSettingsButton, clickListener);
        }

        public EmptyViewStateHandler(boolean searchEmpty, boolean showSettingsButton, View.OnClickListener clickListener) {
            this.searchEmpty = searchEmpty;
            this.showSettingsButton = showSettingsButton;
            this.clickListener = clickListener;
        }

        /**
         * The custom empty message is used only when no error is reported; searchEmpty stays false
         * here.
         */
        public EmptyViewStateHandler(String message, boolean showSettingsButton, View.OnClickListener clickListener) {
            this.message = message;
            this.showSettingsButton = showSettingsButton;
            this.clickListener = clickListener;
        }

        /**
         * Reset does nothing; the state changes only through showEmpty.
         */
        @Override
        public void resetEmpty(View emptyView) {
        }

        @Override
        public void showEmpty(View emptyView, ErrorInfo errorInfo) {
            if (emptyView instanceof EmptyView) {
                // The first EmptyView received is kept, and later calls update that one even if a
                // different view is passed.
                if (this.emptyView == null) {
                    this.emptyView = (EmptyView) emptyView;
                }
                // No error means an empty result. searchEmpty takes priority, then the default
                // text when message is empty, otherwise the custom message.
                if (errorInfo == null) {
                    if (this.searchEmpty) {
                        this.emptyView.showSearchEmpty();
                    } else if (TextUtils.isEmpty(this.message)) {
                        this.emptyView.showEmptyResult();
                    } else {
                        this.emptyView.showEmpty(this.message);
                    }
                } else if (errorInfo.isRetryable()) {
                    // 网络错误
                    this.emptyView.showNetError(showSettingsButton, clickListener);
                } else if (errorInfo.getErrorType() == ErrorType.SERVER_ERROR) {
                    // A server error shows the server's own message with icon id 0, so no icon
                    // appears. Any other non-retryable error shows the fixed server-error text,
                    // and retryable errors go to showNetError with clickListener as the reload
                    // action.
                    this.emptyView.showError(0, errorInfo.getMessage());
                } else {
                    this.emptyView.showServerError();
                }
            }
        }
    }

    /**
     * Outlined rounded rectangle used as a button background. The paint is created only when the
     * stroke width is positive.
     */
    public class RoundedBorderDrawable extends Drawable {
        private Paint paint;
        private RectF bounds = new RectF();
        private float strokeWidth;

        public RoundedBorderDrawable(int color, float strokeWidth) {
            this.strokeWidth = strokeWidth;
            if (strokeWidth > 0) {
                this.paint = new Paint();
                this.paint.setAntiAlias(true);
                this.paint.setStyle(Paint.Style.STROKE);
                this.paint.setStrokeWidth(strokeWidth);
                this.paint.setColor(color);
            }
        }

        @Override
        public final void draw(Canvas canvas) {
            Rect rect = getBounds();
            // Insetting by half the stroke keeps the whole line inside the bounds, and the radius
            // makes the ends fully round. For example, bounds of 100x40 with a 2 px stroke give a
            // 98x38 rectangle and a radius of 38/2-1 = 18.
            bounds.set(rect.left + strokeWidth / 2, rect.top + strokeWidth / 2, rect.right - strokeWidth / 2, rect.bottom - strokeWidth / 2);
            float radiusX = Math.min(bounds.width(), bounds.height()) / 2 - strokeWidth / 2;
            float radiusY = radiusX;
            if (radiusX > 0 && radiusY > 0) {
                canvas.drawRoundRect(bounds, radiusX, radiusY, paint);
            } else {
                // A box too small for a positive radius falls back to square corners.
                canvas.drawRect(bounds, paint);
            }
        }

        @Override
        public int getOpacity() {
            // Reported as translucent because only the outline is painted and the inside shows
            // through.
            return PixelFormat.TRANSLUCENT;
        }

        @Override
        public boolean isStateful() {
            return false;
        }

        @Override
        public void setAlpha(@IntRange(from = 0, to = 255) int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(@Nullable ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }
    }
}
