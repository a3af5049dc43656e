/*
 * A full-size overlay that shows a guide layout plus highlight images over chosen anchor views,
 * and hides itself on any click. showGuide can clear earlier highlights, asks a HighlightProvider
 * to create and add an image for the anchor, and makes the overlay visible. If the anchor has no
 * size yet, the highlight is added after a later layout with nonzero size. The provider adds the
 * image to this view itself; the overlay only keeps the list used by clearHighlights.
 */
package com.tormerex.cloud.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.tormerex.cloud.util.LogManager;

import java.util.ArrayList;
import java.util.List;

public class GuideView extends RelativeLayout implements View.OnClickListener
{
	public GuideView(Context context){
		this(context, null);
	}

	public GuideView(Context context, AttributeSet attrs){
		super(context, attrs);
		setOnClickListener(this);
		setVisibility(View.INVISIBLE);
	}

	private List<ImageView> highlights = new ArrayList<ImageView>();
	private View guideLayout;

	private void addHighlight(final View anchor, final HighlightProvider provider){
		if(anchor != null){
			LogManager.debug("-----------------------------------------------1");
			// A zero width or height means the anchor is not laid out yet. The listener retries
			// once both sizes are positive, then removes itself, so the highlight is added once.
			if(anchor.getWidth() <= 0 || anchor.getHeight() <= 0){
				//anchor尚未完成布局, 等布局改变后再添加  
				anchor.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
					@Override
					public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom){
						if(right - left > 0 && bottom - top > 0) {
							LogManager.debug("-----------------------------------------------2");
							addHighlight(anchor, provider);
							anchor.removeOnLayoutChangeListener(this);
						}
					}
				});
			}else{
				LogManager.debug("-----------------------------------------------3");
				ImageView highlight = provider.createHighlight(this, anchor, guideLayout);
				highlights.add(highlight);
				requestLayout();
			}
		}
	}
	/** 清除所有高亮区域  */
	public void clearHighlights(){
		for (ImageView view : highlights) {
			removeView(view);
		}
		highlights.clear();
	}
	/** 设置向导layout  */
	public void setGuideLayout(int guideLayoutRes){
		if(guideLayout != null){
			removeView(guideLayout);
		}
		// The previous guide layout is removed first, so at most one is attached; views added
		// after it draw above it.
		guideLayout = LayoutInflater.from(getContext()).inflate(guideLayoutRes, null);
		addView(guideLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}
	/** 添加一个引导anchor前面的向导  */
	public void addGuide(View anchor, final HighlightProvider provider){
		showGuide(anchor, provider, false);
	}
	/** 显示新的anchor向导,并决定是否清除之前的anchor向导  */
	public void showGuide(View anchor, final HighlightProvider provider, boolean clear){
		if(clear){
			clearHighlights();
		}
		if(anchor != null){
			addHighlight(anchor, provider);
		}
		// The overlay becomes visible at once, even while a highlight still waits for layout.
		show();
	}
	/** 隐藏向导  */
	public void hide(){
		setVisibility(View.INVISIBLE);
	}
	/** 显示向导  */
	public void show(){
		setVisibility(View.VISIBLE);
	}
	/** 向导点击监听,关闭自身  */
    @Override
    public void onClick(View v){
    	hide();
    }
	
	
	//********************************************************************	inner class  
	public interface HighlightProvider {
		public ImageView createHighlight(GuideView guideView, View anchor, View guideLayout);
	}
	
	/** bounds的形式固定抠出anchor为形状为drawable,或者颜色为color的高亮区域  */
	public static class DrawableHighlight implements HighlightProvider{
		ImageView imageView;
		Drawable drawable;
		int[] padding;
		public DrawableHighlight(int color){
			this(new ColorDrawable(color));
		}
		public DrawableHighlight(Drawable drawable){
			this(drawable, null);
		}
		public DrawableHighlight(Drawable drawable, int[] padding){
			this.drawable = drawable;
			// Padding is read as left, top, right, bottom, matching setPadding; an array of any
			// other length becomes all zeros.
			this.padding = (padding == null || padding.length != 4) ? new int[]{0, 0, 0, 0} : padding;
		}
		@Override
		public ImageView createHighlight(GuideView guideView, View anchor, View guideLayout){
			imageView = new ImageView(guideView.getContext());
			imageView.setBackgroundDrawable(drawable);
			imageView.setPadding(padding[0], padding[1], padding[2], padding[3]);
			//GuideView的位置
			int[] guideLocation = new int[2];
			guideView.getLocationInWindow(guideLocation);
			//Anchor的位置
			int[] anchorLocation = new int[2];
			anchor.getLocationInWindow(anchorLocation);
			//Anchor的图像
			anchor.setDrawingCacheEnabled(true);
			anchor.buildDrawingCache();
			Bitmap cache = anchor.getDrawingCache();
			// The drawing cache is copied, so the image keeps its own bitmap. With no cache, the
			// image shows only the background drawable.
			Bitmap bitmap = cache == null ? null : cache.copy(Bitmap.Config.ARGB_8888, false);
			imageView.setImageBitmap(bitmap);
			// CENTER shows the anchor snapshot unscaled in the middle, so the padding leaves the
			// drawable visible as a border.
			imageView.setScaleType(ImageView.ScaleType.CENTER);
			LayoutParams lp = new LayoutParams(0, 0);
			lp.width = anchor.getWidth() + padding[0] + padding[2];
			lp.height = anchor.getHeight() + padding[1] + padding[3];
			// Margins are the anchor's window position relative to this view, shifted back by the
			// padding. For example, this view at (0, 75) and a 100 by 50 anchor at (40, 300) with
			// padding 8 on each side give a 116 by 66 image with margins 32 and 217.
			lp.setMargins(anchorLocation[0] - guideLocation[0] - padding[0], anchorLocation[1] - guideLocation[1] - padding[1], 0, 0);
			guideView.addView(imageView, lp);
			
			LogManager.debug("-----------------------------------------------4  " + lp.width + "  " + lp.height + " " + lp.leftMargin + " " + lp.topMargin);
			
			return imageView;
		}
	}
}
