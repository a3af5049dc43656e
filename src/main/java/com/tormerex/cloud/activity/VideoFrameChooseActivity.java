/*
 * Lets the user pick a video cover from frames sampled at even steps through the video. On first
 * creation a background task extracts frameCount frames from the "path" extra into frames, then
 * the post step shows the first one and enables the confirm button. The drag view reports an index
 * that swaps the large preview, and confirm removes that bitmap from frames and hands it to the
 * edit screen. The frames list is also the lock between the extraction thread and onDestroy, whose
 * destroyed flag stops extraction and frees the bitmaps.
 */
package com.tormerex.cloud.activity;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.adapter.CommonAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.view.DragFrameView;
import com.tormerex.cloud.view.GridView;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频帧选择
 */
public class VideoFrameChooseActivity extends BaseActivity implements DragFrameView.FrameChangeListener {
	
	private GridView gridView;
	private ImageView coverView;
	private DragFrameView dragFrameView;
	
	private List<Bitmap> frames = new ArrayList<Bitmap>();
	/** Set in onDestroy; guarded by frames. */
	private boolean destroyed;
	/**
	 * Number of frames sampled, also given to the drag view and the grid.
	 */
	private int frameCount = 10;
	private CommonAdapter<Bitmap> frameAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_frame_choose_layout);
		gridView = (GridView) findViewById(R.id.gridView);
		coverView = (ImageView) findViewById(R.id.imageView);
		dragFrameView = (DragFrameView) findViewById(R.id.dragFrameView);
		dragFrameView.setOnFrameChanedListener(this);
		dragFrameView.setFrameCount(frameCount);
		frameAdapter = new CommonAdapter<Bitmap>(mContext, frames, R.layout.item_video_frame_layout) {

			@Override
			public void bindData(ViewHolder holder, Bitmap item, int position) {
				ImageView imageView = (ImageView) holder.getView(R.id.imageView);
				imageView.setImageBitmap(item);
			}
		};
		gridView.setGridAdapter(frameCount, 0, 0, frameAdapter);
		
		getHeadBar().setTitleText("选择封面");
		getHeadBar().setRightListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int frameIndex = dragFrameView.getFrame();
				// Removing the bitmap from frames keeps the recycle loop in onDestroy from freeing
				// the cover being handed over.
				EditVideoInfoActivity.setCoverBitmap(frames.remove(frameIndex));
				destroyCurrentActivity();
			}
		});
		if(frames.size() == 0) {
			asyOperation(new AsyncOperation() {
				
				@Override
				public void onPreExecute() {
					showMyDialog();
				}
				
				@Override
				public void doInBackground() {
					extractFrames();
				}
				
				@Override
				public void onPostExecute() {
					closeMyDialog();
					// After onDestroy the list is cleared and its bitmaps recycled, so the UI
					// updates are skipped.
					if (destroyed)
						return;
					coverView.setImageBitmap(frames.get(0));
					frameAdapter.notifyDataSetChanged();
					getHeadBar().setRightText("确定");
					getHeadBar().setRightVisible(true);
				}
			});
		}
	}
	
	@SuppressWarnings("ConstantConditions")
	private void extractFrames() {
		String path = getIntent().getStringExtra("path");
		long duration = getIntent().getLongExtra("duration", 0);
		MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
		try {
			mediaMetadataRetriever.setDataSource(path);
			// Frame times are evenly spaced and the end is never sampled: a 20000 ms duration with
			// 10 frames gives 0, 2000, up to 18000 ms, multiplied by 1000 into the microseconds
			// getFrameAtTime takes.
			for (int i = 0; i < frameCount; i++) {
				//按时长平均抽取帧
				long frameTime = duration * i / frameCount;
				// OPTION_CLOSEST_SYNC returns the nearest sync frame, so a frame may come from a
				// time slightly off frameTime.
				Bitmap bitmap = mediaMetadataRetriever.getFrameAtTime(frameTime * 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
				synchronized (frames) {
					// Checking under the lock means a bitmap decoded after onDestroy is recycled
					// here instead of being added to a list that was already cleared.
					if (destroyed) {
						if (bitmap != null)
							bitmap.recycle();
						return;
					}
					frames.add(bitmap);
				}
			}
		} finally {
			// The retriever is released in finally, so this also runs on the early return after
			// destroy or if setDataSource throws.
			mediaMetadataRetriever.release();
		}
	}

	@Override
	public void onFrameChanged(int frameIndex) {
		coverView.setImageBitmap(frames.get(frameIndex));
	}
	
	@Override
	protected void onDestroy() {
		// Holding the lock keeps the extraction thread from adding a bitmap while this loop
		// recycles and clears the list.
		synchronized (frames) {
			destroyed = true;
			for(int i = 0; i < frames.size(); i ++) {
				if (frames.get(i) != null) {
					frames.get(i).recycle();
				}
			}
			frames.clear();
		}
		super.onDestroy();
	}

}
