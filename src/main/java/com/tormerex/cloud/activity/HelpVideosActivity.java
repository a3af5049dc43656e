/*
 * Shows a list of help videos loaded by the mCommon/GetHelpVideos request and opens
 * HelpVideoPlayActivity for the tapped item. createRefreshProxy returns the ListPage, which
 * supplies the refresh config, row layout, request and row binding. onCreate sets the title, adds
 * click handling, removes dividers and starts the first refresh after 300 ms.
 */
package com.tormerex.cloud.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.adapter.ViewTypeProvider;
import com.tormerex.cloud.bean.HelpVideo;
import com.tormerex.cloud.refresh.ListPage;
import com.tormerex.cloud.refresh.ListRequest;
import com.tormerex.cloud.refresh.PageRequest2;
import com.tormerex.cloud.refresh.RefreshListConfig;
import com.tormerex.cloud.refresh.RefreshProxy;
import com.tormerex.cloud.util.BitmapUtils;
import com.tormerex.cloud.view.refresh.RefreshMode;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 帮助中心-帮助视频列表
 */
public class HelpVideosActivity extends RefreshListActivity {
    protected ListPage<HelpVideo> createRefreshHelper() {
        return new ListPage<HelpVideo>(this) {
            protected RefreshListConfig createListConfig() {
                // Refreshes only from the top and parses rows as HelpVideo; the empty-layout
                // resource is used when no items come back.
                return new RefreshListConfig(RefreshMode.TOP, null , HelpVideo.class, R.layout.view_include_empty_layout);
            }

            protected void convertItem(ViewHolder viewHolder, HelpVideo item, int position) {
                viewHolder.setVisibility2(R.id.fileLayout, View.VISIBLE);
                viewHolder.setText2(R.id.fileNameView, item.Title);

                // The duration is shown as received, prefixed by the label for "duration".
                viewHolder.setText2(R.id.fileSizeView, "时长" + item.Time);
                ImageView fileImageView = (ImageView) viewHolder.findView(R.id.fileImageView);
                // The options depend on whether the recycled ImageView already holds a drawable:
                // an empty view gets coverOptions, and a view that was showing an earlier row's
                // image gets coverFailImageOptions.
                DisplayImageOptions options = (null == fileImageView.getDrawable()) ? BitmapUtils.coverOptions() : BitmapUtils.coverFailImageOptions();
                ImageLoader.getInstance().displayImage(item.Pic, fileImageView, options);
            }

            @Override
            protected void bindItemData(ViewHolder viewHolder, HelpVideo item, int position) {
                // Row binding goes entirely through convertItem, so a change there applies to
                // every row.
                convertItem(viewHolder, item, position);
            }

            @Override
            protected ViewTypeProvider<HelpVideo> initItemLayoutProvider() {
                return new ViewTypeProvider.FixedViewTypeProvider<HelpVideo>(R.layout.item_help_video_layout);
            }

            @Override
            protected com.tormerex.cloud.refresh.RefreshConfig initRefreshConfig() {
                // The refresh config and the list config are the same object.
                return createListConfig();
            }

            @Override
            protected PageRequest2<HelpVideo> initRefreshRequest() {
                return new ListRequest<HelpVideo>(this, "mCommon/GetHelpVideos", HelpVideo.class);
            }
        };
    }

    @Override
    protected RefreshProxy createRefreshProxy() {
        return createRefreshHelper();
    }

    @Override
    protected boolean darkStatusBar() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getHeadBar().applyCustomTheme(getCustomTheme());
        getHeadBar().setTitleText("帮助中心");

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The whole item is passed as a Serializable extra, and HelpVideoPlayActivity
                // reads it back under the same "video" key.
                HelpVideo helpVideo = (HelpVideo) adapter.getItem(position);
                Intent intent = new Intent(mContext, HelpVideoPlayActivity.class);
                intent.putExtra("video", helpVideo);
                jumpToActivity(intent);
            }
        });
        listView.setDivider(null);
        // The first load starts 300 ms after onCreate rather than immediately.
        startRefreshingDelay(300);
    }
}
