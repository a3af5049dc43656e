/*
 * Extracts frameCount evenly spaced frames from the video whose path and duration come in the
 * intent, shows them in a grid and previews the one picked on the drag chooser. Loading runs
 * through asyOperation while a dialog is shown. The frames list is shared between the loader, the
 * UI callbacks and onDestroy, and the destroyed flag lets the loader stop and recycle its newest
 * frame once the screen is gone. Confirming hands the chosen bitmap to EditVideoInfoActivity and
 * closes the screen.
 */
package com.tormerex.cloud.module.foundation.activity;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.adapter.BaseListAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.view.DragFrameView;
import com.tormerex.cloud.view.GridView;

import java.util.ArrayList;
import java.util.List;

public class VideoFrameChooseActivity extends BaseActivity implements DragFrameView.FrameChangedListener {

    private GridView gridView;
    private ImageView previewView;
    private DragFrameView frameChooser;

    private BaseListAdapter<Bitmap> frameAdapter;
    /**
     * Sets how many frames are extracted, how many slots the drag chooser has and the column count
     * of the grid.
     */
    private int frameCount = 10;

    private List<Bitmap> frames = new ArrayList<Bitmap>();

    /** Set in onDestroy; guarded by frames. */
    private boolean destroyed;

    /*
     * 加载帧图
     */
    private void loadFrames() {
        try {
            String path = getIntent().getStringExtra("path");
            // Duration is in milliseconds, and 0 when the extra is missing, so every frame is then
            // taken from the start.
            long duration = getIntent().getLongExtra("duration", 0);
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(path);
                for (int i = 0; i < frameCount; i++) {
                    // Frame i sits at i/frameCount of the way through; with duration 20000 and ten
                    // frames, frame 3 is at 6000 ms, passed as 6000000 microseconds.
                    long time = i * duration / frameCount;
                    // OPTION_CLOSEST_SYNC takes the nearest key frame, and the result may be null,
                    // which is why nulls are checked before recycling.
                    Bitmap frame = retriever.getFrameAtTime(time * 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                    synchronized (frames) {
                        // When the screen was destroyed mid-load the new frame is recycled here,
                        // since onDestroy has already cleared and recycled the list.
                        if (destroyed) {
                            if (frame != null)
                                frame.recycle();
                            return;
                        }
                        frames.add(frame);
                    }
                }
            } finally {
                // The retriever is released on every exit, including the early return after
                // destruction.
                retriever.release();
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public void onFrameChanged(int index) {
        // The index comes from the drag chooser, whose slot count is frameCount.
        previewView.setImageBitmap(frames.get(index));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.foundation_activity_video_frame_choose_layout);
        gridView = (GridView) findViewById(R.id.gridView);
        previewView = (ImageView) findViewById(R.id.imageView);
        frameChooser = (DragFrameView) findViewById(R.id.dragFrameView);
        frameChooser.setOnFrameChanedListener(this);
        frameChooser.setFrameCount(frameCount);

        frameAdapter = new BaseListAdapter<Bitmap>(mContext, frames, R.layout.foundation_item_video_frame_layout) {
            @Override
            public void bindData(ViewHolder holder, Bitmap bitmap, int position) {
                ImageView imageView = (ImageView) holder.findView(R.id.imageView);
                imageView.setImageBitmap(bitmap);
            }
        };
        // One grid column per frame puts all frames in a single strip.
        gridView.setLayout(frameCount, 0, 0, 0);
        gridView.setAdapter(frameAdapter);

        getHeadBar().setTitleText("选择封面");
        getHeadBar().setRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = frameChooser.getFrame();
                // Removing the chosen frame from the list keeps onDestroy from recycling the
                // bitmap handed on as the cover.
                Bitmap cover = frames.remove(index);
                EditVideoInfoActivity.updateCover(cover);
                destroyCurrentActivity();
            }
        });

        if (frames.size() == 0)
            asyOperation(new OperationCallback() {
                @Override
                public void prepare() {
                    showMyDialog();
                }

                @Override
                public void runInBackground() {
                    loadFrames();
                }

                @Override
                public void onComplete() {
                    closeMyDialog();
                    // After onDestroy the list is empty, so the destroyed check avoids reading
                    // frame 0 and updating the views of a finished screen.
                    if (destroyed)
                        return;
                    previewView.setImageBitmap(frames.get(0));
                    frameAdapter.notifyDataSetChanged();
                    // The confirm button is set up only once frames are loaded.
                    getHeadBar().setRightText("确定");
                    getHeadBar().setRightVisible(true);
                }
            });
    }

    @Override
    protected void onDestroy() {
        // Holding the list lock makes setting the flag and recycling atomic with respect to the
        // loader's add step.
        synchronized (frames) {
            destroyed = true;
            for (int i = 0; i < frames.size(); i++)
                if (frames.get(i) != null)
                    frames.get(i).recycle();
            frames.clear();
        }
        super.onDestroy();
    }

    // rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The generic cast is unchecked at runtime, so the original Throwable is what is thrown.
        throw (T) thrown;
    }

}
