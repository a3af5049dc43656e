/*
 * Lists the user's favourite videos in a swipe-menu list, which is paged and cached by a ListPage
 * built in buildListHelper and returned as the presenter. initView attaches the single-item delete
 * menu, the click handlers and a bounce close animation, then asks for the first load after a
 * delay. Swiping a row left and tapping delete sends the video Id to the server; the entry is
 * removed from the list and the view redrawn only when the request succeeds. Tapping a row opens
 * the player with auto-play.
 */
package com.tormerex.cloud.module.foundation.video;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.tormerex.cloud.R;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.foundation.VideoFile;
import com.tormerex.cloud.cache.CacheStore.CacheKey;
import com.tormerex.cloud.fragment.BaseListFragment;
import com.tormerex.cloud.module.foundation.activity2.PlayVideoActivity;
import com.tormerex.cloud.net.ErrorInfo;
import com.tormerex.cloud.net.HttpResultHandler;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.refresh.ListPage;
import com.tormerex.cloud.refresh.ListRequest;
import com.tormerex.cloud.refresh.PageRequest2;
import com.tormerex.cloud.refresh.RefreshConfig;
import com.tormerex.cloud.refresh.RefreshListConfig;
import com.tormerex.cloud.refresh.RefreshProxy;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.adapter.ViewTypeProvider;
import com.tormerex.cloud.util.BitmapUtils;
import com.tormerex.cloud.view.refresh.RefreshMode;
import com.tormerex.cloud.view.refresh.abslist.RefreshListContainer;
import com.tormerex.core.toast.ToastUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 视频收藏界面
 *
 */
public class CollectVideoFragment extends BaseListFragment implements AdapterView.OnItemClickListener,
        SwipeMenuListView.OnMenuItemClickListener, SwipeMenuCreator {

    @Override
    protected RefreshProxy createPresenter() {
        return buildListHelper();
    }

    @Override
    protected void initView(View contentView) {
        super.initView(contentView);
        listView.setMenuCreator(this);
        listView.setSwipeDirection(SwipeMenuListView.DIRECTION_LEFT);
        listView.setOnMenuItemClickListener(this);
        listView.setOnItemClickListener(this);
        listView.setCloseInterpolator(new BounceInterpolator());
        RefreshListContainer refreshListContainer = (RefreshListContainer) refreshLayout;
        refreshListContainer.setInterceptHorizontal(true);
        // The first load is requested with a 500 delay rather than at once.
        delayRefresh(500L);
    }

    @Override
    public void create(SwipeMenu menu) {
        SwipeMenuItem deleteItem = new SwipeMenuItem(baseActivity);
        // Id 1 marks the only menu item; onMenuItemClick ignores index, so any extra item would
        // trigger the same delete.
        deleteItem.setId(1);
        deleteItem.setBackground(new ColorDrawable(Color.parseColor("#f96268")));
        // Width is 75 scaled by screen density, e.g. 150 pixels at density 2.0.
        deleteItem.setWidth((int) (75 * App.getInstance().getScreenDensity()));
        deleteItem.setTitle("删除");
        // 15 is in sp, so it follows the user's font size setting.
        deleteItem.setTitleSize(15);
        deleteItem.setTitleColor(Color.WHITE);
        menu.addMenuItem(deleteItem);
    }

    @Override
    public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
        // position indexes the backing list directly. The menu closes at once while the delete
        // request is still running, and returning true reports the click as handled.
        VideoFile videoFile = (VideoFile) getList().get(position);
        deleteFavorite(videoFile);
        listView.smoothCloseMenu();
        return true;
    }

    /**
     * 取消收藏
     */
    private void deleteFavorite(final VideoFile videoFile) {
        RequestParams params = new RequestParams(App.sessionParams);
        params.put("IdArg", videoFile.Id);
        // A progress dialog opens in handStart and closes in handFinish around the request.
        HttpUtil.request(baseActivity, "mVideo/DelVideoFavByVideoId", params, new HttpResultHandler() {
            @Override
            protected void handFinish() {
                closeMyDialog();
            }

            @Override
            protected void handStart() {
                showMyDialog();
            }

            @Override
            public void onSuccess(String results) {
                // Removal is by object rather than by position, so the right entry goes even if
                // the list changed while the request ran.
                getList().remove(videoFile);
                notifyDataChanged();
            }
            @Override
            public void onError(ErrorInfo error, String msg) {
                super.onError(error, msg);
                // On failure the entry stays in the list and a toast reports the failure.
                ToastUtil.show("删除失败");
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        VideoFile video = (VideoFile) getList().get(position);
        // true asks the player to start playback automatically.
        PlayVideoActivity.startWithAutoPlay(baseActivity, video, true);
    }

    /**
     * The anonymous ListPage ties together the refresh config, the request and row binding;
     * refresh mode BOTH and the COLLECT_VIDEOS cache key come from buildRefreshParams.
     */
    protected ListPage<VideoFile> buildListHelper() {
        ListPage<VideoFile> helper = new ListPage<VideoFile>(baseActivity) {
            public RefreshListConfig buildRefreshParams() {
                return new RefreshListConfig(RefreshMode.BOTH,
                        CacheKey.COLLECT_VIDEOS.getKey(), VideoFile.class,
                        R.layout.foundation_fragment_foundation_upgrade_collect_layout,
                        R.id.refreshLayout,R.id.emptyView);
            }

            @Override
            public RefreshConfig initRefreshConfig() {
                return buildRefreshParams();
            }

            @Override
            protected PageRequest2<VideoFile> initRefreshRequest() {
                // Pages are fetched from the favourite-list endpoint and parsed as VideoFile.
                return new ListRequest<VideoFile>(this,"mVideo/GetVideoFavListByUserId",VideoFile.class);
            }

            @Override
            protected ViewTypeProvider<VideoFile> initItemLayoutProvider() {
                // Every row uses the same fixed layout.
                return new ViewTypeProvider.FixedViewTypeProvider<VideoFile>(R.layout.foundation_item_foundation_upgrade_collect_layout);
            }

            @Override
            protected void bindItemData(ViewHolder holder, VideoFile item, int position) {
                renderItem(holder, item, position);
            }

            private void renderItem(ViewHolder holder, VideoFile item, int position) {
                ImageView icon = (ImageView) holder.findView(R.id.imageView);
                DisplayImageOptions options;
                // An ImageView with no drawable yet gets coverOptions, while a recycled one that
                // still holds an image gets coverFailImageOptions before the new image loads.
                if (icon.getDrawable() == null) {
                    options = BitmapUtils.coverOptions();
                } else {
                    options = BitmapUtils.coverFailImageOptions();
                }
                ImageLoader.getInstance().displayImage(item.VideoImg, icon, options);
                holder.setText2(R.id.nameView, item.Name);
                holder.setText2(R.id.timeView, item.CreateTime);
                // The divider is hidden only on the last row, e.g. with 5 items position 4 has no
                // line.
                holder.findView(R.id.lineView).setVisibility(position == getList().size() - 1 ? View.GONE : View.VISIBLE);
            }
        };
        return helper;
    }
}
