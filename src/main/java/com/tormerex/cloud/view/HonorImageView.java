/*
 * Shows an honor image with a star overlay that can run a frame animation. Images load through the
 * Universal Image Loader singleton with option sets from BitmapUtils, and the avatar flag picks
 * which set applies.
 */
package com.tormerex.cloud.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.util.BitmapUtils;
import com.tormerex.cloud.util.LogManager;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 光荣榜图标及右上角的星星动画
 *
 */
public class HonorImageView extends FrameLayout {
	private ImageView honorView;
	private ImageView starView;
	public HonorImageView(Context context) {
		this(context, null);
	}
	public HonorImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	public HonorImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		LayoutInflater.from(context).inflate(R.layout.honor_image, this);
		honorView = (ImageView) findViewById(R.id.iv_honor);
		starView = (ImageView) findViewById(R.id.iv_star);
	}
	/**
	 * 播放 / 停止播放  动画
	 */
	public void setStarAnimating(boolean animating) {
		// R.drawable.honor must be an AnimationDrawable for the cast below to succeed; starting is
		// posted so it runs on the UI thread after the current pass.
		if (animating) {
			starView.setImageResource(R.drawable.honor);
			final AnimationDrawable animation2 = (AnimationDrawable) starView.getDrawable();
			starView.post(new Runnable() {
				public void run() {
					animation2.run();
				}
			});
		} else {
			// Stopping swaps in a transparent color resource, which replaces the animation
			// drawable.
			starView.setImageResource(R.color.transparent);
		}
	}
	/**
	 * 显示  大图
	 * @param showAvatar  是否按头像方式显示
	 * @param urlOrId   图片地址
	 */	
	public void showHonorImage(boolean showAvatar, String urlOrId) {
		// Avatar mode hands urlOrId straight to the loader with avatar options; otherwise it goes
		// through setHonorImage(String).
		if (showAvatar) {
			ImageLoader.getInstance().displayImage(urlOrId, honorView, BitmapUtils.avatarOptions());
		} else {
			setHonorImage(urlOrId);
		}
	}
	/**
	 * 根据资源id显示图片
	 */
	public void setHonorImage(int resId) {
		BitmapUtils.displayResourceImage(resId, honorView);
	}
	/**
	 * 当前没有图片时使用默认占位选项
	 */
	public void setHonorImage(String url) {
		LogManager.debug("setHonorImage   " + url);
		// The option set depends on whether honorView already shows a drawable: coverOptions when
		// it has none, coverFailImageOptions otherwise.
		ImageLoader.getInstance().displayImage(url, honorView, honorView.getDrawable() == null ? BitmapUtils.coverOptions() : BitmapUtils.coverFailImageOptions());
	}
}
