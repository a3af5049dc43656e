/*
 * Shows a thumbnail grid from one of three sources: path strings, Image items or Picture items.
 * Each setter copies the list into this view's own list and drops the other two adapters, so at
 * most one adapter is live and onItemClick knows which list to send. The adapters cap the grid at
 * maxCount cells and show the total on the last cell when there are more. A click opens
 * ImageScaleShowActivity with the full list, the position and the computed on-screen locations of
 * every visible cell.
 */
package com.tormerex.cloud.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.ImageScaleShowActivity;
import com.tormerex.cloud.adapter.BaseListAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.bean.Image;
import com.tormerex.cloud.bean.ImageLocation;
import com.tormerex.cloud.bean.Picture;
import com.tormerex.cloud.util.BitmapUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class ImageGridView extends GridView implements GridView.OnItemClickListener {
	private StringGridAdapter stringAdapter;
	private ImageGridAdapter imageAdapter;
	private PictureGridAdapter pictureAdapter;
	
	/**
	 * Width-to-height ratio given to each cell's RatioRelativeLayout on every bind, so changes
	 * apply from the next bind.
	 */
	private float ratioWidth = 1f;
	private float ratioHeight = 1f;
	private boolean showIndex;
	private ImageView.ScaleType scaleType;
	private boolean showDownload;

	/**
	 * Copies of the values passed to super.setLayout, kept because buildLocations needs them.
	 */
	private int columnCount2 = 3;
	private int horizontalSpacing;
	private int verticalSpacing;
	private int maxCount = 9;
	
	private ArrayList<String> imagePaths = new ArrayList<>();
	private ArrayList<Image> images = new ArrayList<>();
	private ArrayList<Picture> pictures = new ArrayList<>();
	
	public ImageGridView(Context context) {
		this(context, null);
	}
	
	public ImageGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnItemClickListener(this);
		// Default spacing is 5dp, e.g. 15px at density 3, and the grid starts with three columns.
		float density = getResources().getDisplayMetrics().density;
		this.horizontalSpacing = (int) (5 * density);
		this.verticalSpacing = horizontalSpacing;
		setLayout(columnCount2, horizontalSpacing, verticalSpacing, 0);
	}
	
	/**
	 * Only the clicked cell is measured; every other cell's center is derived from its row and
	 * column offset. Example with three columns: clicking position 4 (row 1, column 1) puts item 0
	 * one cell width plus spacing to the left and one cell height plus spacing up, with the same
	 * view size.
	 */
	private ArrayList<ImageLocation> buildLocations(int position, ImageView imageView, int count) {
		int currentRow = position / columnCount2;
		int currentColumn = position % columnCount2;
		ArrayList<ImageLocation> locations = new ArrayList<>();
		ImageLocation firstLocation = new ImageLocation(imageView);
		for (int i = 0; i < count; i++) {
			if (i == position) {
				locations.add(firstLocation);
			} else {
				int row =  i / columnCount2;
				int column = i % columnCount2;
				locations.add(new ImageLocation(firstLocation.getCenterX() + (column - currentColumn) * (imageView.getWidth() + verticalSpacing), 
						firstLocation.getCenterY() + (row - currentRow) * (imageView.getHeight() + horizontalSpacing), 
						firstLocation.getViewWidth(), 
						firstLocation.getViewHeight()));
			}
		}
		return locations;
	}
	
	public void setRatio(float ratioWidth, float ratioHeight) {
		this.ratioWidth = ratioWidth;
		this.ratioHeight = ratioHeight;
	}
	
	@Override
	public void setLayout(int columnCount, int horizontalSpacing, int verticalSpacing, int singleColumnWidth) {
		super.setLayout(columnCount, horizontalSpacing, verticalSpacing, singleColumnWidth);
		
		this.columnCount2 = columnCount;
		this.horizontalSpacing = horizontalSpacing;
		this.verticalSpacing = verticalSpacing;
	}
	
	/**
	 * Tracks the latest load for one ImageView: loadResult is null while unknown, then true or
	 * false for the uri that started last; callbacks for other uris leave it unchanged.
	 */
	private class LoadingListener implements ImageLoadingListener {
		private Boolean loadResult;
		private String loadingUri;
		public void reset() {
			loadResult = null;
		}
		@Override
		public void onLoadingCancelled(String thumbUrl, View imageView) {
			if (TextUtils.equals(thumbUrl, loadingUri)) {
				
			}
		}
		@Override
		public void onLoadingComplete(String thumbUrl, View imageView, Bitmap loadedImage) {
			if (TextUtils.equals(thumbUrl, loadingUri)) {
				loadResult = true;
			}
		}
		@Override
		public void onLoadingFailed(String thumbUrl, View imageView, FailReason failReason) {
			if (TextUtils.equals(thumbUrl, loadingUri)) {
				loadResult = false;
			}
		}
		@Override
		public void onLoadingStarted(String thumbUrl, View imageView) {
			loadResult = null;
			loadingUri = thumbUrl;
		}
	}
	
	// 更新图片
	public void setImages(List<Image> images) {
		// The caller's list is copied, so later changes to it appear only after another call;
		// switching from another source creates a fresh adapter because the setters null the other
		// two.
		this.stringAdapter = null;
		this.pictureAdapter = null;
		this.images.clear();
		this.images.addAll(images);
		if (imageAdapter == null) {
			imageAdapter = new ImageGridAdapter(this.images);
			super.setAdapter(imageAdapter);
		} else {
			imageAdapter.notifyDataSetChanged();
		}
	}
	
	// 更新图片
	public void setPictures(List<Picture> pictures) {
		this.stringAdapter = null;
		this.imageAdapter = null;
		this.pictures.clear();
		this.pictures.addAll(pictures);
		if (pictureAdapter == null) {
			pictureAdapter = new PictureGridAdapter(this.pictures);
			super.setAdapter(pictureAdapter);
		} else {
			pictureAdapter.notifyDataSetChanged();
		}
	}
	
	// 更新图片
	public void setImagePaths(List<String> images) {
		this.imageAdapter = null;
		this.pictureAdapter = null;
		imagePaths.clear();
		imagePaths.addAll(images);
		if (stringAdapter == null) {
			stringAdapter = new StringGridAdapter(imagePaths);
			super.setAdapter(stringAdapter);
		} else {
			stringAdapter.notifyDataSetChanged();
		}
	}
	
	private abstract class BaseGridAdapter<T> extends BaseListAdapter<T> {
		public BaseGridAdapter(List<T> items) {
			super(ImageGridView.this.getContext(), items, R.layout.item_image_layout);
		}
		
		protected abstract String getThumbUrl(T t);
		/**
		 * Set by getCount and read by bindData to decide whether the last visible cell shows the
		 * total.
		 */
		boolean overflow;
		@Override
		public void bindData(ViewHolder viewHolder, T t, int position) {
			String thumbUrl = getThumbUrl(t);
			
			RatioRelativeLayout ratioLayout = (RatioRelativeLayout) viewHolder.findView(R.id.ratioLayout);
			ratioLayout.setRatio(ratioWidth, ratioHeight);
			ImageView imageView = (ImageView) viewHolder.findView(R.id.imageView);
			if (scaleType != null) {
				imageView.setScaleType(scaleType);
			}
			
			// The listener lives in the ImageView's tag and is reset and reused on each rebind.
			LoadingListener loadingListener = (LoadingListener) imageView.getTag();
			if (loadingListener == null) {
				loadingListener = new LoadingListener();
				imageView.setTag(loadingListener);
			} else {
				loadingListener.reset();
			}
			if (thumbUrl != null && !thumbUrl.contains("://")) {
				// 本地图片路径
				ImageLoader.getInstance().displayImage("file://" + thumbUrl, imageView, BitmapUtils.coverOptions(), loadingListener);
			} else {
		        ImageLoader.getInstance().displayImage(thumbUrl, imageView, BitmapUtils.coverOptions(), loadingListener);
			}
			
			// 最后
			boolean isOverflow = position == maxCount - 1 && overflow;
			// Example: 12 items with maxCount 9 give 9 cells, and the ninth shows 12 over its
			// image.
			View countLayout = viewHolder.findView(R.id.countLayout);
			countLayout.setVisibility(isOverflow ? View.VISIBLE : View.GONE);
			TextView countView = (TextView) viewHolder.findView(R.id.countView);
			countView.setText(String.valueOf(super.getCount()));
		}
		
		@Override
		public int getCount() {
			// Caps the count at maxCount and records whether anything was cut off.
			int count = super.getCount();
			if (count > maxCount) {
				overflow = true;
				return maxCount;
			}
			overflow = false;
			return count;
		}
	}

	private class StringGridAdapter extends BaseGridAdapter<String> {
		
		public StringGridAdapter(ArrayList<String> images) {
			super(images);
		}

		@Override
		protected String getThumbUrl(String t) {
			return t;
		}
	}
	
	private class ImageGridAdapter extends BaseGridAdapter<Image> {
		
		public ImageGridAdapter(ArrayList<Image> images) {
			super(images);
		}

		@Override
		protected String getThumbUrl(Image t) {
			String minUrl = t.MinUrl;
            // Without a stored thumbnail, requests a 200 by 200 filled resize of the full image at
            // quality 100 through the x-oss-process query.
            if (TextUtils.isEmpty(minUrl)) {
                minUrl = t.Url + "?x-oss-process=image/resize,limit_0,m_fill,w_200,h_200/quality,q_100";
            }
            return minUrl;
		}
	}
	
	private class PictureGridAdapter extends BaseGridAdapter<Picture> {
		
		public PictureGridAdapter(ArrayList<Picture> pictures) {
			super(pictures);
		}

		@Override
		protected String getThumbUrl(Picture pic) {
			String minUrl = pic.minPicUrl;
            // Same fallback as for Image, built from PicUrl.
            if (TextUtils.isEmpty(minUrl)) {
                minUrl = pic.PicUrl + "?x-oss-process=image/resize,limit_0,m_fill,w_200,h_200/quality,q_100";
            }
            return minUrl;
		}
	}

	@Override
	public void setAdapter(BaseAdapter adapter) {
		// Data must go through setImages, setPictures or setImagePaths, which call
		// super.setAdapter; this public override always throws.
		throw new RuntimeException("setAdapter error");
	}
	
	@Override
	public void onItemClick(GridView parent, View view, int position) {
		ImageView imageView = (ImageView) view.findViewById(R.id.imageView); 
		// Clicks before any data is set do nothing.
		if (stringAdapter == null && imageAdapter == null && pictureAdapter == null) {
			return;
		}
		
		// Locations cover only the capped visible cells, while the list extra below carries every
		// item.
		ArrayList<ImageLocation> locations = buildLocations(position, imageView, getAdapter().getCount());
		
		Intent intent = new Intent(getContext(), ImageScaleShowActivity.class);
		if (stringAdapter != null) {
			intent.putExtra("imagePaths", imagePaths);
		} else if (imageAdapter != null) {
			intent.putExtra("images", images);
		} else if (pictureAdapter != null) {
			intent.putExtra("pictures", pictures);
		}
		intent.putExtra("position", position);
		intent.putExtra("imageLocation", locations.get(position));
		intent.putExtra("imageLocations", locations);
		intent.putExtra("showIndex", showIndex);
		intent.putExtra("showDownload", showDownload);
		getContext().startActivity(intent);
	}
	
	/**
	 * Read on each getCount call, so set it before passing data.
	 */
	public void setMaxCount(int maxCount) {
		this.maxCount = maxCount;
	}
	
	/**
	 * 需在绑定数据前设置
	 */
	public void setScaleType(ImageView.ScaleType scaleType) {
		// A null value keeps the scale type defined in the item layout.
		this.scaleType = scaleType;
	}
	
	/**
	 * 是否显示下载
	 */
	public void setShowDownload(boolean showDownload) {
		// Read only when a cell is clicked, passed as an extra to the viewer.
		this.showDownload = showDownload;
	}
	
	/**
	 * 是否显示序号
	 */
	public void setShowIndex(boolean showIndex) {
		// Like showDownload, read only when a cell is clicked.
		this.showIndex = showIndex;
	}
}
