/*
 * Lets the user browse and pick local images and videos, taken either from the numbered files of
 * one folder or from the system media store, and grouped into albums by parent directory.
 * setPickOptions loads everything into allMedia and albumMap and builds the album list. Choosing
 * an album fills the grid adapter, and tapping a thumbnail opens a full-screen pager over the same
 * grid list. The three screens are stacked views slid in and out vertically, and mode records
 * which one is on top so handleBack can step back one level. Selection lives in selectedMedia and
 * is shared by the grid checkboxes and the pager checkbox through selectMedia, while PickListener
 * reports counts, titles and picks to the host. onCreateView must run before setPickOptions, and
 * setImageOptions must be called before any thumbnail is drawn.
 */
package com.tormerex.cloud.fragment;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.VideoShowActivity;
import com.tormerex.cloud.bean.chooser.Media;
import com.tormerex.cloud.bean.chooser.MediaAlbum;
import com.tormerex.cloud.bean.chooser.MediaType;
import com.tormerex.cloud.config.StoragePaths;
import com.tormerex.cloud.util.BitmapUtils;
import com.tormerex.cloud.util.DateUtil;
import com.tormerex.cloud.util.FileUtils;
import com.tormerex.cloud.view.HackyViewPager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.co.senab.photoview.PhotoView;

public class MediaPickFragment extends androidx.fragment.app.Fragment
        implements AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener, ViewPager.OnPageChangeListener {

    /**
     * Media the user has checked, in the order they were added; selectMedia caps its size at
     * maxCount.
     */
    private ArrayList<Media> selectedMedia = new ArrayList<Media>();
    private MediaType mediaType;
    private boolean multiSelect;
    private int maxCount;
    /**
     * Every loaded item regardless of album; backs the all-media entry at the top of the album
     * list.
     */
    private List<Media> allMedia = new ArrayList<Media>();
    /**
     * Albums keyed by each item's parent directory, filled by addMedia in the same pass that fills
     * allMedia.
     */
    private Map<String, MediaAlbum> albumMap = new HashMap<String, MediaAlbum>();
    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;
    private ListView albumListView;
    private GridView mediaGridView;
    private ViewPager viewPager;
    private MediaAdapter2 mediaAdapter;
    private AlbumAdapter albumAdapter;
    private MediaPageAdapter pageAdapter;
    private PickListener pickListener;
    private TextView infoText;//当前选中的页面的图片名称
    private CheckBox selectCheckBox;//当前选中页面的的状态
    private int mode;//当前有三种模式,0显示相册列表,1显示GridView,2显示Pager
    /**
     * Placeholder title for the all-media entry; setPickOptions replaces it according to the media
     * type.
     */
    private String allLabel = "所有";
    private View pagerLayout;
    /**
     * When non-empty, media come from this folder instead of the media store, and the grid becomes
     * the root screen.
     */
    private String folderPath;

    /**
     * Rebuilds allMedia and albumMap from scratch; minWidth and minHeight filter only media-store
     * rows, not folder files.
     */
    private void loadMedia(Context context, int minWidth, int minHeight) {
        clearMedia();

        if (!TextUtils.isEmpty(folderPath)) {
            File folder = new File(folderPath);

            if (folder.exists()) {
                File[] files = folder.listFiles();
                if (files == null) {
                    files = new File[0];
                }

                for (File f : files) {
                    // Only files whose name yields a positive number are kept; that number serves
                    // both as the id and as the time passed to DateUtil.formatTime, giving a
                    // two-line date and time label.
                    long id = FileUtils.parseNumberSegment(f.getName());

                    if (id > 0) {
                        String name = DateUtil.formatTime(id, "yyyy-MM-dd\nHH:mm:ss");
                        Media m = new Media(MediaType.IMAGE, f.getAbsolutePath(), name, id);
                        addMedia(m);
                    }
                }
            }
            // Folder mode never falls through to the media-store queries.
            return;
        }

        MediaType type = mediaType;

        // A null type means both kinds: images are queried first, then videos, so allMedia holds
        // all images ahead of all videos until a grid adapter sorts its copy.
        if (mediaType == null) {
            queryMedia(context, MediaType.IMAGE, minWidth, minHeight);
            type = MediaType.VIDEO;
        }

        queryMedia(context, type, minWidth, minHeight);
    }

    /**
     * Loads one media type from the content resolver and appends each accepted row through
     * addMedia; any exception is printed, and rows already added stay in place.
     */
    private void queryMedia(Context context, MediaType type, int minWidth, int minHeight) {
        // Thumbnail paths keyed by media id, read first so each media row can be paired with its
        // thumbnail; an id with no thumbnail row gets null from get.
        SparseArray<String> thumbPaths = new SparseArray<String>();
        Cursor videoThumbCursor = null;
        Cursor mediaCursor = null;

        try {
            videoThumbCursor = context.getContentResolver().query(type.getThumbUri(), type.getThumbColumns(), null, null, null);

            if (videoThumbCursor != null) {
                int thumbIdIndex = videoThumbCursor.getColumnIndex(type.getThumbIdColumn());
                int thumbPathIndex = videoThumbCursor.getColumnIndex(type.getThumbPathColumn());

                while (videoThumbCursor.moveToNext()) {
                    thumbPaths.put(videoThumbCursor.getInt(thumbIdIndex), videoThumbCursor.getString(thumbPathIndex));
                }
            }

            // Sorted newest first by the type's modify-time column, so each album receives its
            // items in that order.
            mediaCursor = context.getContentResolver()
                    .query(type.getUri(), type.getColumns(), null, null, type.getModifyTimeColumn() + " DESC");

            if (mediaCursor != null) {
                int idIndex = mediaCursor.getColumnIndex(type.getIdColumn());
                int pathIndex = mediaCursor.getColumnIndex(type.getDataColumn());
                int nameIndex = mediaCursor.getColumnIndex(type.getNameColumn());
                int widthIndex = mediaCursor.getColumnIndex(type.getWidthColumn());
                int heightIndex = mediaCursor.getColumnIndex(type.getHeightColumn());
                int timeIndex = mediaCursor.getColumnIndex(type.getModifyTimeColumn());
                int durationIndex = mediaCursor.getColumnIndex(type.getDurationColumn());//没有时长列时为-1

                while (mediaCursor.moveToNext()) {
                    int id = mediaCursor.getInt(idIndex);
                    String path = mediaCursor.getString(pathIndex);
                    String name = mediaCursor.getString(nameIndex);
                    int width = mediaCursor.getInt(widthIndex);
                    int height = mediaCursor.getInt(heightIndex);
                    long modifyTime = mediaCursor.getLong(timeIndex);
                    long duration = 0;
                    if (durationIndex >= 0) {
                        duration = mediaCursor.getInt(durationIndex);
                    }
                    //只显示存在且大小大于0的文件,不是GIF且宽高不小于最小值的图片,并排除临时目录中的文件
                    File file = new File(path);
                    if (!file.exists() || file.length() <= 0)
                        continue;
                    // A width or height of 0 is taken as unknown and passes the size check; with
                    // minSize 200, a row of 0 by 150 is dropped on its height, while a row of 0 by
                    // 0 is kept.
                    if (!path.toLowerCase().endsWith(".gif") && (width == 0 || width >= minWidth) && (height == 0 || height >= minHeight)
                            && !file.getAbsolutePath().startsWith(StoragePaths.tempDir)) {
                        // Video rows survive only for files ending in .mp4, while images of any
                        // non-GIF extension pass.
                        if (type == MediaType.IMAGE || file.getName().toLowerCase().endsWith(".mp4")) {//只保留图片或mp4视频
                            Media media = new Media(type, id, path, name, width, height, thumbPaths.get(id), modifyTime, duration);
                            addMedia(media);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Cursors are closed here whether the query loop finished or threw.
            thumbPaths.clear();

            if (videoThumbCursor != null) {
                videoThumbCursor.close();
            }
            if (mediaCursor != null) {
                mediaCursor.close();
            }
        }
    }

    /**
     * Runs from onCreateView, so every view field stays null until then.
     */
    private void initViews(View view) {
        selectCheckBox = (CheckBox) view.findViewById(R.id.checkView);
        infoText = (TextView) view.findViewById(R.id.infoView);
        pagerLayout = view.findViewById(R.id.pagerLayout);
        viewPager = (HackyViewPager) view.findViewById(R.id.viewPager);
        viewPager.addOnPageChangeListener(this);
        pageAdapter = new MediaPageAdapter();
        viewPager.setAdapter(pageAdapter);
        selectCheckBox.setOnCheckedChangeListener(this);
        albumListView = (ListView) view.findViewById(R.id.listView);
        mediaGridView = (GridView) view.findViewById(R.id.gridView);
        mediaAdapter = new MediaAdapter2();
        mediaGridView.setAdapter(mediaAdapter);
        albumListView.setOnItemClickListener(this);
    }

    /**
     * 显示对应的页面
     *
     * @param media
     */
    private void showPage(Media media) {
        pagerLayout.setVisibility(View.VISIBLE);
        infoText.setText(media.getDisplayName());
        // The checkbox listener is detached while its state is synced; otherwise setChecked would
        // call onCheckedChanged and change the selection.
        selectCheckBox.setOnCheckedChangeListener(null);
        selectCheckBox.setChecked(selectedMedia.contains(media));
        selectCheckBox.setOnCheckedChangeListener(this);
        pageAdapter.setMedias(getCurrentMedias());
        // Setting the adapter to null and back makes the pager drop its existing pages and rebuild
        // them from the new list.
        viewPager.setAdapter(null);
        viewPager.setAdapter(pageAdapter);
        // The index is looked up in the same list just given to the pager, so the pager opens on
        // the tapped item.
        int index = getCurrentMedias().indexOf(media);
        viewPager.setCurrentItem(index, false);
        // Slides the pager up from the bottom, using the album list's height as the distance;
        // every show and hide animation here uses that same height.
        ObjectAnimator translationY = ObjectAnimator.ofFloat(pagerLayout, "y", albumListView.getHeight(), 0);
        translationY.setDuration(300);
        translationY.start();

        if (pickListener != null) {
            pickListener.onPageChanged(media, index, pageAdapter.getCount());
        }

        // mode 2 tells handleBack that the pager is on top.
        mode = 2;
    }

    private void displayThumb(Media m, ImageView imageView) {
        // The image loader expects a URI, so the local thumbnail path is prefixed with the file
        // scheme; imageLoader is null until setImageOptions is called.
        imageLoader.displayImage("file://" + m.getThumbPath(), imageView, displayOptions);
    }

    /**
     * Appends to allMedia and to the album for the item's parent directory, creating that album on
     * its first item.
     */
    private void addMedia(Media media) {
        allMedia.add(media);

        if (albumMap.containsKey(media.getParent())) {
            albumMap.get(media.getParent()).addMedia(media);
        } else {
            MediaAlbum album = new MediaAlbum(media.getParent());
            album.addMedia(media);
            albumMap.put(media.getParent(), album);
        }
    }

    private void showGrid() {
        mediaGridView.setVisibility(View.VISIBLE);
        ObjectAnimator translationY = ObjectAnimator.ofFloat(mediaGridView, "y", albumListView.getHeight(), 0);
        translationY.setDuration(300);
        translationY.start();
        mode = 1;
    }

    /**
     * Only slides the grid away; its visibility stays VISIBLE, and showGrid slides it back over
     * the same distance.
     */
    private void hideGrid() {
        ObjectAnimator translationY = ObjectAnimator.ofFloat(mediaGridView, "y", 0, albumListView.getHeight());
        translationY.setDuration(300);
        translationY.start();
        mode = 0;
    }

    /**
     * Returns to the grid screen, so mode goes back to 1, not 0.
     */
    private void hidePager() {
        ObjectAnimator translationY = ObjectAnimator.ofFloat(pagerLayout, "y", 0, albumListView.getHeight());
        translationY.setDuration(300);
        translationY.start();
        mode = 1;
    }

    private void clearMedia() {
        allMedia.clear();
        albumMap.clear();
    }

    /**
     * Needs onCreateView to have run, since it touches the checkbox, the album list and the grid
     * adapter. Media loading happens synchronously on the calling thread, and minSize serves as
     * both minimum width and minimum height.
     */
    public void setPickOptions(MediaType type, boolean multiSelect, int maxCount, int minSize, String folderPath, PickListener l) {
        this.mediaType = type;
        this.multiSelect = multiSelect;
        this.maxCount = maxCount;
        this.folderPath = folderPath;
        this.pickListener = l;
        // Example: type IMAGE yields the images label, VIDEO the videos label, and null the
        // combined label.
        this.allLabel = mediaType == MediaType.IMAGE ? "所有图片" : mediaType == MediaType.VIDEO ? "所有视频" : "所有图片/视频";
        loadMedia(getActivity(), minSize, minSize);
        selectCheckBox.setVisibility(this.multiSelect ? View.VISIBLE : View.GONE);
        albumAdapter = new AlbumAdapter();
        albumListView.setAdapter(albumAdapter);

        //如果指定了特定的文件夹,则跳过第一个文件夹界面,直接显示下一个
        if (!TextUtils.isEmpty(this.folderPath)) {
            // In folder mode allMedia is sorted here and the grid is shown directly, with no album
            // screen behind it.
            Collections.sort(allMedia);
            mediaAdapter.setMedias(allMedia);
            if (pickListener != null)
                pickListener.onTitleChanged(allLabel);
            showGrid();
        }
    }

    public void setImageOptions(ImageLoader imageLoader, DisplayImageOptions displayImageOptions) {
        this.imageLoader = imageLoader;
        this.displayOptions = displayImageOptions;
    }

    /**
     * Steps back one screen and returns true, or returns false when already at the root so the
     * host can handle back itself. In folder mode the grid is the root, so back from the grid
     * returns false.
     */
    public boolean handleBack() {
        if (mode == 2) {
            if (pickListener != null)
                pickListener.onPagerHidden();
            hidePager();
            return true;
        } else if (mode == 1 && TextUtils.isEmpty(folderPath)) {
            hideGrid();
            if (pickListener != null)
                pickListener.onGridHidden();
            // Rebuilds the album rows from albumMap before the list is seen again.
            albumAdapter.notifyDataSetChanged();
            return true;
        }
        return false;
    }

    /**
     * Selection rule shared by the grid and the pager checkbox. In multi-select it returns true
     * when the change is applied or already matches, and false only when an add would pass
     * maxCount: with maxCount 9 and 9 selected, checking a tenth calls onLimitReached and returns
     * false. In single-select, a select request reports the item through onMediaPicked and the
     * method returns false.
     */
    public boolean selectMedia(Media media, boolean isSelect, boolean isFromPager) {
        if (multiSelect) {
            // Nothing happens when the requested state already matches, which absorbs the
            // callbacks fired when getView resyncs a recycled checkbox.
            if (selectedMedia.contains(media) != isSelect) {
                if (isSelect) {
                    if (selectedMedia.size() >= maxCount) {
                        if (pickListener != null)
                            pickListener.onLimitReached();
                        return false;
                    } else {
                        selectedMedia.add(media);
                        if (pickListener != null)
                            pickListener.onCountChanged(selectedMedia.size());
                    }
                } else {
                    selectedMedia.remove(media);
                    if (pickListener != null)
                        pickListener.onCountChanged(selectedMedia.size());
                }

                // Refreshes the grid checkboxes so that a change made in the pager shows in the
                // grid.
                mediaAdapter.notifyDataSetChanged();
                return true;
            } else {// 选中状态没有变化,不做任何处理
                return true;
            }
        } else {
            if (isSelect) {
                if (pickListener != null)
                    pickListener.onMediaPicked(media);
            }
            return false;
        }
    }

    /**
     * Returns the field itself, so callers see later changes, and their edits alter the selection.
     */
    public ArrayList<Media> getSelectedMedia() {
        return selectedMedia;
    }

    /**
     * The grid's own backing list, which also feeds the pager; it stays empty until an album or
     * folder is opened.
     */
    public ArrayList<Media> getCurrentMedias() {
        return mediaAdapter.medias;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The item under the pager checkbox is the pager's current page. A refused change flips
        // the checkbox back with its listener detached, so the revert does not call selectMedia
        // again.
        if (!selectMedia(getCurrentMedias().get(viewPager.getCurrentItem()), isChecked, true)) {
            selectCheckBox.setOnCheckedChangeListener(null);
            selectCheckBox.setChecked(!isChecked);
            selectCheckBox.setOnCheckedChangeListener(this);
        }
    }

    /**
     * Grid adapter holding its own sorted copy of one album's media or of all media.
     */
    class MediaAdapter2 extends BaseAdapter {

        private ArrayList<Media> medias = new ArrayList<Media>();

        public Media getMedia(int i) {
            return medias.get(i);
        }

        /**
         * Copies the list and sorts it by Media's natural order; a null list leaves the grid
         * empty.
         */
        public void setMedias(List<Media> media) {
            medias.clear();
            if (media != null) {
                medias.addAll(media);
            }
            Collections.sort(medias);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return medias.size();
        }

        @Override
        public Object getItem(int i) {
            return getMedia(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View o, ViewGroup viewGroup) {
            MediaViewHolder holder;

            // View-holder pattern: a recycled cell keeps its holder and listener, and only the
            // bound media changes.
            if (o == null) {
                o = LayoutInflater.from(getActivity()).inflate(R.layout.item_image_pick_layout, null);
                holder = new MediaViewHolder();
                holder.checkBox = (CheckBox) o.findViewById(R.id.checkView);
                holder.thumbView = (ImageView) o.findViewById(R.id.imageView);
                holder.videoView = o.findViewById(R.id.videoView);
                holder.durationText = (TextView) o.findViewById(R.id.durationView);
                holder.timeText = (TextView) o.findViewById(R.id.timeNameView);
                holder.listener = new ItemListener();

                // The checkbox listener is attached only when the cell is first inflated in
                // multi-select mode.
                if (multiSelect) {
                    holder.checkBox.setOnCheckedChangeListener(holder.listener);
                }

                holder.thumbView.setOnClickListener(holder.listener);
                o.setTag(holder);
            } else {
                holder = (MediaViewHolder) o.getTag();
            }

            Media m = medias.get(i);

            // The thumbnail is reloaded only when a recycled cell is bound to a different item,
            // not on every notifyDataSetChanged.
            if (m != holder.media) {
                holder.media = m;
                holder.listener.setMedia(m);
                displayThumb(m, holder.thumbView);
            }

            holder.checkBox.setVisibility(multiSelect ? View.VISIBLE : View.GONE);
            // The listener already points at m here, so if setChecked fires it, selectMedia sees
            // no change and does nothing.
            holder.checkBox.setChecked(selectedMedia.contains(m));

            // Time labels appear only in folder mode, where display names are formatted
            // timestamps.
            if (TextUtils.isEmpty(folderPath)) {
                holder.timeText.setVisibility(View.GONE);
            } else {
                holder.timeText.setVisibility(View.VISIBLE);
                holder.timeText.setText(m.getDisplayName());
            }

            if (m.getMediaType() == MediaType.VIDEO) {
                holder.videoView.setVisibility(View.VISIBLE);
                holder.durationText.setVisibility(View.VISIBLE);
                // The duration comes from the media-store duration column, or 0 when that column
                // is missing.
                holder.durationText.setText(DateUtil.formatMinuteSecond(m.getDuration()));
            } else {
                holder.videoView.setVisibility(View.GONE);
                holder.durationText.setVisibility(View.GONE);
            }

            return o;
        }

        class MediaViewHolder {
            Media media;
            CheckBox checkBox;
            ImageView thumbView;
            TextView durationText;
            TextView timeText;
            View videoView;
            ItemListener listener;
        }

        /**
         * One per cell, rebound to whichever media the cell currently shows.
         */
        class ItemListener implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

            private Media media;

            public void setMedia(Media media) {
                this.media = media;
            }

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                boolean addSucc = selectMedia(media, isChecked, false);

                // A refused add unchecks the box; that second callback asks to deselect an item
                // that is not selected, which selectMedia treats as no change.
                if (isChecked && !addSucc) {
                    buttonView.setChecked(false);
                }
            }

            @Override
            public void onClick(View v) {
                if (pickListener != null)
                    pickListener.onPreview();
                // The host is notified first, then the pager slides in on this item.
                showPage(media);
            }
        }

    }

    /**
     * Cached views of one album row.
     */
    class AlbumViewHolder {
        ImageView imageView;
        TextView nameView;
        TextView countView;
    }

    /**
     * Album list with a synthetic first row for all media; row i, for i of at least 1, maps to
     * albums[i - 1].
     */
    class AlbumAdapter extends BaseAdapter {

        private List<MediaAlbum> albums = new ArrayList<MediaAlbum>();

        public AlbumAdapter() {
            // Snapshot of albumMap at construction, in HashMap iteration order;
            // notifyDataSetChanged takes the snapshot again.
            albums.addAll(albumMap.values());
        }

        public MediaAlbum getAlbum(int i) {
            // Row 0 is the all-media row and has no album, which is signalled by null.
            if (i == 0) {
                return null;
            }

            return albums.get(i - 1);
        }

        @Override
        public int getCount() {
            return albums.size() + 1;
        }

        @Override
        public Object getItem(int i) {
            return getAlbum(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View o, ViewGroup viewGroup) {
            AlbumViewHolder holder;

            if (o == null) {
                o = LayoutInflater.from(getActivity()).inflate(R.layout.item_image_folder_layout, null);
                holder = new AlbumViewHolder();
                holder.imageView = (ImageView) o.findViewById(R.id.imageView);
                holder.nameView = (TextView) o.findViewById(R.id.nameView);
                holder.countView = (TextView) o.findViewById(R.id.countView);
                o.setTag(holder);
            } else {
                holder = (AlbumViewHolder) o.getTag();
            }

            MediaAlbum album = getAlbum(i);
            List<Media> medias;

            // The all-media row uses the first item of allMedia as its cover, and other rows use
            // their album's first item; an empty list keeps whatever image the recycled view last
            // showed.
            if (album == null) {
                holder.nameView.setText(allLabel);
                if (allMedia.size() > 0) {
                    displayThumb(allMedia.get(0), holder.imageView);
                }
                medias = allMedia;
            } else {
                holder.nameView.setText(album.getName());
                if (album.getMedias().size() > 0) {
                    displayThumb(album.getMedias().get(0), holder.imageView);
                }
                medias = album.getMedias();
            }

            int count = medias.size();
            // The count wording follows the picker's media type, not the kinds of item actually in
            // the album.
            if (mediaType == MediaType.IMAGE) {
                holder.countView.setText("共" + count + "张图片");
            } else if (mediaType == MediaType.VIDEO) {
                holder.countView.setText("共" + count + "个视频");
            } else {
                holder.countView.setText("共" + count + "个图片/视频");
            }

            return o;
        }

        /**
         * Retakes the albums from albumMap so the list reflects its current contents before
         * redrawing.
         */
        @Override
        public void notifyDataSetChanged() {
            albums.clear();
            albums.addAll(albumMap.values());
            super.notifyDataSetChanged();
        }
    }

    /**
     * Host callbacks; every call site checks for a null listener first.
     */
    public interface PickListener {
        void onCountChanged(int count);

        void onTitleChanged(String title);

        void onMediaPicked(Media media);

        void onLimitReached();

        void onPreview();

        void onPageChanged(Media media, int index, int count);

        void onPagerHidden();

        void onGridHidden();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; initViews wires the views here, which setPickOptions relies
        // on.
        View v = inflater.inflate(R.layout.fragment_image_pick_layout, null);
        initViews(v);
        return v;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 gives null, meaning the all-media entry.
        MediaAlbum album = albumAdapter.getAlbum(position);

        if (album == null) {
            mediaAdapter.setMedias(allMedia);
            if (pickListener != null)
                pickListener.onTitleChanged(allLabel);
        } else {
            // The clicked album's media are fetched again from albumMap by its path and handed to
            // the grid, which sorts its own copy.
            mediaAdapter.setMedias(albumMap.get(album.getPath()).getMedias());
            if (pickListener != null)
                pickListener.onTitleChanged(album.getName());
        }

        showGrid();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Keeps the checkbox, the name text and the host in step with the page swiped to, detaching
     * the checkbox listener during the sync as showPage does.
     */
    @Override
    public void onPageSelected(int position) {
        Media media = pageAdapter.getMedia(position);
        infoText.setText(media.getDisplayName());
        selectCheckBox.setOnCheckedChangeListener(null);
        selectCheckBox.setChecked(selectedMedia.contains(media));
        selectCheckBox.setOnCheckedChangeListener(this);
        if (pickListener != null) {
            pickListener.onPageChanged(media, position, pageAdapter.getCount());
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Pager adapter whose key object for each page is the page view itself.
     */
    private class MediaPageAdapter extends androidx.viewpager.widget.PagerAdapter {

        private ArrayList<Media> pages = new ArrayList<Media>();

        public MediaPageAdapter() {
        }

        public Media getMedia(int index) {
            return pages.get(index);
        }

        /**
         * Builds one page: adds it to the container, shows the play button only for videos, and
         * loads the thumbnail path into a zoomable PhotoView.
         */
        public View createPage(ViewGroup container, int position) {
            View v = LayoutInflater.from(getActivity()).inflate(R.layout.item_media_page_layout, null);
            container.addView(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            PhotoView photoView = (PhotoView) v.findViewById(R.id.photoView);
            ImageView playView = (ImageView) v.findViewById(R.id.playView);

            final Media media = pages.get(position);
            playView.setVisibility(media.getMediaType() == MediaType.VIDEO ? View.VISIBLE : View.GONE);
            playView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping play opens VideoShowActivity with the file path and auto-play turned
                    // on.
                    Intent intent = new Intent(getContext(), VideoShowActivity.class);
                    intent.putExtra("videoUrl", media.getData());
                    intent.putExtra("autoPlay", true);
                    startActivity(intent);
                }
            });
            loadImage(photoView, "file://" + media.getThumbPath());
            return v;
        }

        private void loadImage(ImageView imageView, String url) {
            ImageLoader.getInstance().displayImage(url, imageView, BitmapUtils.plainOptions());
        }

        /**
         * Copies the list; showPage also resets the pager's adapter after this call so the pages
         * are rebuilt.
         */
        public void setMedias(List<Media> medias) {
            this.pages.clear();
            this.pages.addAll(medias);
            notifyDataSetChanged();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Pairs with instantiateItem, which returned the same view it added to the container.
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return createPage(container, position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity comparison works because instantiateItem returns the page view as its key
            // object.
            return view == object;
        }
    }

}
