/*
 * Draws one round user avatar: a loaded image when one exists, or else a coloured circle with the
 * last two characters of the name. update fills a missing name or avatar from the user info
 * provider and lets a per-account URL set through addDefaultUrl override the avatar, then show
 * starts the image load. ImageLoader callbacks record the load status, and a completed load with a
 * bitmap hides the name layer. updateAll re-runs update on every attached view that is not showing
 * a fixed resource.
 */
package com.netease.nim.uikit.common.ui.imageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.uinfo.UserInfoHelper;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * 用户头像
 */
public class TextHeadView extends RelativeLayout implements ImageLoadingListener {
    /**
     * Outcome of the latest image load, set by the ImageLoadingListener callbacks.
     */
    public enum Status {
        INIT, LOADING, SUCCESS, CANCEL, FAIL
    }

    /**
     * show skips a repeated request only when this is SUCCESS, so a failed or cancelled load is
     * retried with the same name and URL.
     */
    private Status status = Status.INIT;

    // data
    private HeadUser headUser;
    /**
     * Name and URL last passed to show; onDraw draws its letters from showName.
     */
    private String showName;
    private String showUrl;
    /**
     * True while a fixed drawable resource is shown; this forces the next show to reload and makes
     * updateAll skip the view.
     */
    private boolean showResource;
    private Random random = new Random();

    // view
    private ImageView imageView;
    /**
     * Drawn over imageView because it is added later; it stays visible until an image loads.
     */
    private NameHeadView nameHeadView;
    /**
     * Static per-account avatar URLs shared by every instance; an entry here wins over
     * HeadUser.head.
     */
    private static Map<String, String> urlMap = new HashMap<>();
    /**
     * Static, so a key keeps the colour it first drew for every later draw in any instance.
     */
    private static Map<String, Integer> colorMap = new HashMap<>();

    /**
     * Ten background colours; onDraw picks an index with nextInt(10), which matches this length.
     */
    public final static int[] colors = {
            Color.parseColor("#5dc6f0"),
            Color.parseColor("#f3bf82"),
            Color.parseColor("#ff9999"),
            Color.parseColor("#70dfe0"),
            Color.parseColor("#e4a1f0"),
            Color.parseColor("#ff9c7d"),
            Color.parseColor("#84abf1"),
            Color.parseColor("#70ccb4"),
            Color.parseColor("#9ae073"),
            Color.parseColor("#ffa1cf")
    };

    public TextHeadView(Context context) {
        this(context, null);
    }

    public TextHeadView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextHeadView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        imageView = new ImageView(context);
        nameHeadView = new NameHeadView(context);

        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        LayoutParams imageParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        LayoutParams avatarParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        addView(imageView, imageParams);
        addView(nameHeadView, avatarParams);
    }

    /**
     * Skips the reload when a resource is not showing, name and URL match the previous call and
     * that load succeeded. Otherwise it records the new values, shows and redraws the name layer,
     * and starts the load, which may hide that layer again.
     */
    private void show(String name, String iconUrl) {
        // 两次状态相同则不显示
        if (!showResource && TextUtils.equals(name, showName) && TextUtils.equals(iconUrl, showUrl) && status == Status.SUCCESS) {
            return;
        }

        showResource = false;
        showName = name;
        showUrl = iconUrl;

        nameHeadView.setVisibility(VISIBLE);
        nameHeadView.invalidate();
        // Uses the shared options, whose RoundedBitmapDisplayer radius of Integer.MAX_VALUE rounds
        // the bitmap into a circle.
        ImageLoader.getInstance().displayImage(iconUrl, imageView, options, this);
    }

    /**
     * Writes the looked-up name and avatar back into headUser itself, so an object passed to
     * showUser is changed for its owner too.
     */
    private void update() {
        if (headUser != null) {
            String head = null;
            if (!TextUtils.isEmpty(headUser.account)) {
                // The provider is asked only when name or avatar is missing; a found user replaces
                // both, and a name still empty falls back to the helper's display name.
                if ((TextUtils.isEmpty(headUser.name) || TextUtils.isEmpty(headUser.head))) {
                    UserInfo user = NimUIKit.getUserInfoProvider().getUserInfo(headUser.account);
                    if (user != null) {
                        headUser.name = user.getName();
                        headUser.head = user.getAvatar();
                    }
                    if (TextUtils.isEmpty(headUser.name)) {
                        headUser.name = UserInfoHelper.getUserDisplayName(headUser.account);
                    }
                }

                if (urlMap.containsKey(headUser.account)) {
                    head = urlMap.get(headUser.account);
                }
            }

            // The urlMap entry for the account, if any, replaces the user's own avatar URL.
            show(headUser.name, head != null ? head : headUser.head);
        }
    }

    public ImageView getImageView() {
        return imageView;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registers in the static list that updateAll walks, so only views attached to a window
        // are refreshed.
        views.add(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        views.remove(this);
    }

    /**************************************** ImageLoadingListener ****************************************/

    @Override
    public void onLoadingStarted(String imageUri, View view) {
        status = Status.LOADING;
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        status = Status.FAIL;
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
        status = Status.SUCCESS;
        // Only a non-empty URL that produced a bitmap hides the name layer; an empty URL keeps the
        // coloured circle with letters.
        if (!TextUtils.isEmpty(imageUri) && bitmap != null) {
            nameHeadView.setVisibility(INVISIBLE);
        }
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
        status = Status.CANCEL;
    }

    /****************************************** Public ******************************************/

    public void reset() {
        // Clearing showName and showUrl makes the next show with the earlier values load again
        // instead of being skipped.
        showUrl = null;
        showName = null;
        headUser = null;
        imageView.setImageBitmap(null);
        nameHeadView.setVisibility(INVISIBLE);
    }

    public void setImageResource(int resId) {
        // Cancelling the pending load keeps it from replacing this resource when it finishes.
        showResource = true;
        imageView.setImageResource(resId);
        nameHeadView.setVisibility(INVISIBLE);
        ImageLoader.getInstance().cancelDisplayTask(imageView);
    }

    public void showIMUser(String account) {
        headUser = new HeadUser(null, account, null, null);
        update();
    }

    protected void showIMUser(String account, String showName, String showUrl) {
        headUser = new HeadUser(null, account, showName, showUrl);
        update();
    }

    protected void showUser(HeadUser headUser) {
        // Keeps the caller's object, not a copy.
        this.headUser = headUser;
        update();
    }

    protected void showUser(String id, String account, String name, String iconUrl) {
        this.headUser = new HeadUser(id, account, name, iconUrl);
        update();
    }

    /**
     * 绘制圆形背景和名称末尾文字
     */
    class NameHeadView extends View {

        private Paint namePaint;
        /**
         * Its colour is set per draw from the colour chosen for the current key.
         */
        private Paint bgPaint = new Paint();

        public NameHeadView(Context context) {
            super(context);

            bgPaint.setAntiAlias(true);

            namePaint = new Paint();
            namePaint.setColor(Color.WHITE);
            namePaint.setAntiAlias(true);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (headUser != null) {
                String key;
                // Colour key order is id, then account, then name, then the empty string, so views
                // for the same id or account share a colour.
                if (!TextUtils.isEmpty(headUser.id)) {
                    key = headUser.id;
                } else if (!TextUtils.isEmpty(headUser.account)) {
                    key = headUser.account;
                } else if (!TextUtils.isEmpty(headUser.name)) {
                    key = headUser.name;
                } else {
                    key = "";
                }
                int color;
                if (colorMap.containsKey(key)) {
                    color = colorMap.get(key);
                } else {
                    // A key seen for the first time gets a random colour that is stored for later
                    // draws.
                    color = colors[random.nextInt(10)];
                    colorMap.put(key, color);
                }

                bgPaint.setColor(color);
                // The oval fills the view's bounds, so it is a circle only when width equals
                // height.
                canvas.drawOval(new RectF(0, 0, getWidth(), getHeight()), bgPaint);

                String name = "";
                if (showName != null) {
                    name = showName.trim();
                    // Keeps the last two characters of the trimmed name, for example "Alice" gives
                    // "ce"; a one-character name is kept whole and an empty one draws nothing.
                    if (name.length() > 1) {
                        name = name.substring(name.length() - 2, name.length());
                    } else if (name.length() > 0) {
                        name = name.substring(name.length() - 1, name.length());
                    }
                }

                // Integer division: a width of 100 gives a text size of 33.
                namePaint.setTextSize(getWidth() / 3);
                float namewidth = namePaint.measureText(name);
                Paint.FontMetrics fontMetrics = namePaint.getFontMetrics();
                // Centres the text box vertically, since top is negative. For example, height 90,
                // top -28 and bottom 8 give (90 - 8 - 28) / 2 + 28 = 55, so the text spans 27 to
                // 63 around the middle at 45.
                float baseline = (getHeight() - fontMetrics.bottom + fontMetrics.top) / 2 - fontMetrics.top;
                canvas.drawText(name, (getWidth() - namewidth) / 2, baseline, namePaint);
            }
        }
    }

    /**************************************** Static ****************************************/

    /**
     * 设置账号的默认头像url，url为空则移除
     */
    public static void addDefaultUrl(String account, String iconUrl) {
        // An empty account is ignored; an empty URL removes the account's entry. Views already
        // shown change only on their next update, for example through updateAll.
        if (!TextUtils.isEmpty(account)) {
            if (!TextUtils.isEmpty(iconUrl)) {
                urlMap.put(account, iconUrl);
            } else {
                urlMap.remove(account);
            }
        }
    }

    /**
     * Views showing a fixed resource are skipped so their drawable is not replaced.
     */
    public static void updateAll() {
        for (TextHeadView view : views) {
            if (!view.showResource) {
                view.update();
            }
        }
    }

    /**************************************** Static ****************************************/

    public final static DisplayImageOptions options =
            new DisplayImageOptions.Builder()
                    .displayer(new RoundedBitmapDisplayer(Integer.MAX_VALUE))
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();

    /**
     * Attached views only, kept by onAttachedToWindow and onDetachedFromWindow.
     */
    private static List<TextHeadView> views = new ArrayList<>();
}
