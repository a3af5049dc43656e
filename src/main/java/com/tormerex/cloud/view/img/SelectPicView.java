/*
 * Compound view showing a grid of chosen images, plus an add tile while there is room. Tapping an
 * image opens a preview, and tapping the add tile opens the camera or a camera/album dialog. Those
 * screens are started through the hosting BaseActivity with request codes 864 (preview), 3000
 * (camera) and 3001 (album), and the host must pass its results to onActivityResult. imageList is
 * the state every part shares: the adapter draws from it, clicks and results change it, and the
 * image listener gets the new size after each change. Callers can split the list into device
 * images and server images.
 */
package com.tormerex.cloud.view.img;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.activity.ImagesShowActivity;
import com.tormerex.cloud.activity.MediaProvideActivity;
import com.tormerex.cloud.app.TimeManager;
import com.tormerex.cloud.bean.Image;
import com.tormerex.cloud.bean.SelectImage;
import com.tormerex.cloud.util.BitmapUtils;
import com.tormerex.cloud.util.DensityUtil;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.view.GridView;
import com.tormerex.cloud.view.WordImageView;
import com.tormerex.core.app.DialogBuilderFactory;
import com.tormerex.core.toast.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SelectPicView extends LinearLayout {

    /**
     * Returned as is by getImageList, so callers hold this same list.
     */
    private ArrayList<SelectImage> imageList = new ArrayList<>(); // 照片列表
    private GridView gridView;
    private Context context;
    private ImageListListener imageListener;
    /**
     * Passed unchanged to the camera and album launchers.
     */
    private boolean scale;
    private ImageGridAdapter adapter; // 适配器
    /**
     * Set by the two-argument constructor or setBaseActivity; without it, preview, camera and
     * album only log a warning.
     */
    private BaseActivity baseActivity;
    /**
     * Left at zero until initView turns it into 9.
     */
    private int maxCount; // 最大的照片数量
    public OnImgOperateListener onImgOperateListener;
    private boolean showAdd; //是否显示ADD按钮
    private boolean onlyUseCamera;// 是否只使用相机
    /**
     * Has no setter and is only set by initView, so it is 3 whenever initGridView reads it.
     */
    private int columnCount; //显示列数

    public SelectPicView(Context context) {
        super(context);
    }

    public SelectPicView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public SelectPicView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    public SelectPicView(Context context, BaseActivity baseActivity) {
        super(context);
        this.context = context;
        this.baseActivity = baseActivity;
        initView();
    }

    /**
     * Lays out columnCount columns with 10dp gaps, so initView must set columnCount before calling
     * this.
     */
    private void initGridView(View rootView) {
        gridView = (GridView) rootView.findViewById(R.id.gridview);
        gridView.setLayout(columnCount, DensityUtil.dipToPx(context, 10.0F), DensityUtil.dipToPx(context, 10.0F), 0);
        adapter = new ImageGridAdapter();
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new GridView.OnItemClickListener() {

            @Override
            public void onItemClick(GridView parent, View view, int position) {
                // Positions below the image count are images, and the one after them is the add
                // tile. Example: with 2 images and maxCount 9, getCount is 3, so position 2 is the
                // add tile.
                if (position < imageList.size()) {
                    if (baseActivity != null) {
                        Intent intent = new Intent(context, ImagesShowActivity.class);
                        ArrayList<String> imagePaths = new ArrayList<>();
                        for (SelectImage im : imageList) {
                            imagePaths.add(im.path);
                        }
                        intent.putExtra("imagePaths", imagePaths);
                        intent.putExtra("position", position);
                        // The preview returns with code 864, and onActivityResult then keeps only
                        // the paths it sends back.
                        intent.putExtra("canRemove", false);
                        baseActivity.jumpToActivityForResult(intent, baseActivity == null ? null : baseActivity.getCustomTheme(), 864);
                    } else {
                        LogManager.warn("baseActivity==null");
                    }
                } else {
                    // Checked again on tap, because getCount uses the maxCount in force at the
                    // last refresh.
                    if (imageList.size() < maxCount) {
                        if (onlyUseCamera) {
                            takePhotoDefault();
                        } else {
                            showPickDialog();
                        }
                    } else {
                        ToastUtil.show("最多选择" + maxCount + "张图片");
                    }
                }
            }
        });
        gridView.setOnItemLongClickListener(new GridView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(GridView parent, View view, int position) {
                // Returning true consumes the long press, so nothing else reacts to it.
                return true;
            }
        });
    }

    private class ImageGridAdapter extends BaseAdapter {

        /**
         * Adds one slot for the add tile only while showAdd is on and the list is below maxCount.
         * Example: 3 images with maxCount 9 give 4 slots, while 9 images give 9.
         */
        @Override
        public int getCount() {
            if (showAdd && imageList.size() < maxCount) {
                return imageList.size() + 1;
            }
            return imageList.size();
        }

        @Override
        public Object getItem(int i) {
            // Items are identified by position alone; the adapter never returns the SelectImage
            // itself.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Inflated with no parent, so the inflater does not apply the item root's layout
                // params.
                convertView = LayoutInflater.from(context).inflate(R.layout.item_image_grid_layout, null);
            }
            WordImageView imageView = (WordImageView) convertView.findViewById(R.id.imageView);
            ImageView deleteView = (ImageView) convertView.findViewById(R.id.deleteView);
            if (position < imageList.size()) {
                String path = imageList.get(position).path;
                if (path.contains("://")) {
                    ImageLoader.getInstance().displayImage(path, imageView, BitmapUtils.coverOptions());
                } else {
                    ImageLoader.getInstance().displayImage("file://" + path, imageView, BitmapUtils.coverOptions());
                }
                // Captures the position from this bind. If the list has shrunk below it, removal
                // is skipped, but the grid still refreshes and both listeners are still called.
                deleteView.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (imageList.size() > position) {
                            imageList.remove(position);
                        }
                        notifyDataSetChanged();
                        if (imageListener != null) {
                            imageListener.onImageListChanged(context, imageList.size(), true);
                        }

                        if (null != onImgOperateListener) {
                            onImgOperateListener.onImageDeleted();
                        }
                    }
                });
                deleteView.setVisibility(View.VISIBLE);
                imageView.setBackgroundColor(Color.BLACK);
                // Clears an add-tile label that a recycled view may still carry.
                imageView.setText("");
            } else {
                BitmapUtils.displayResourceImage(R.drawable.add_photo, imageView);
                imageView.setBackgroundColor(Color.TRANSPARENT);
                imageView.setText("添加图片");
                // INVISIBLE rather than GONE keeps the delete icon's space in the item layout.
                deleteView.setVisibility(View.INVISIBLE);
            }
            return convertView;
        }

    }

    /**
     * canJsImage is true after picks, camera shots and preview results, and false after addImages
     * and clearImages.
     */
    private void notifyImageListener(boolean canJsImage) {
        if (imageListener != null) {
            imageListener.onImageListChanged(context, imageList.size(), canJsImage);
        }
    }

    /**
     * Runs from the constructors, when maxCount and columnCount are still zero, so they get the
     * defaults 9 and 3 and showAdd starts on. The inflated layout is then added as a child of this
     * LinearLayout.
     */
    private void initView() {
        showAdd=true;
        if (maxCount == 0) {
            maxCount = 9;
        }
        if(columnCount==0){
            columnCount=3;
        }
        View rootView = LayoutInflater.from(context).inflate(R.layout.fragment_select_pic_layout, null, false);
        initGridView(rootView);
        addView(rootView);
    }



    private long getTime() {
        return TimeManager.getInstance().getServerTime();
    }

    /**
     * 是否显示添加按钮
     * @param showAdd
     */
    public void setShowAdd(boolean showAdd){
        // adapter is null only if initView never ran; the flag is then just stored.
        this.showAdd=showAdd;
        if(adapter!=null) {
            adapter.notifyDataSetChanged();
        }
    }
    /**
     * Tells the operate listener first, then offers camera (index 0) or album (index 1); any other
     * index does nothing.
     */
    public void showPickDialog() {
        if(onImgOperateListener!=null){
            onImgOperateListener.onAddClick();
        }
        DialogBuilderFactory.createBuilder(context).setItems(new String[]{"拍照", "相册"}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {// 选择拍照还是相册上传
                switch (which) {
                    case 0:
                        takePhotoDefault();
                        break;
                    case 1:
                        openAlbum();
                        break;
                }
            }
        }).show();
    }

    /**
     * Results other than RESULT_OK are ignored, and unknown request codes return without touching
     * the list. Every handled code ends with the image listener and the grid refreshed.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 864) {
                // The preview sends back the paths the user kept; a missing or empty list means
                // every image is dropped.
                ArrayList<String> stringArrayList = data.getStringArrayListExtra("stringArrayList");
                if (stringArrayList == null || stringArrayList.isEmpty()) {
                    imageList.clear();
                    notifyImageListener(true);
                    // When the adapter exists, falls through to the shared notifyDataSetChanged at
                    // the end.
                    if (adapter == null) return;
                } else {
                    // Keeps only the images whose path equals a returned string, in the current
                    // order. Example: images a, b, c with [c, a] returned leave a, c.
                    for (Iterator<SelectImage> iterator = imageList.iterator(); iterator.hasNext(); ) {
                        SelectImage si = iterator.next();
                        if (!stringArrayList.contains(si.path)) {
                            iterator.remove();
                        }
                    }
                    if (imageListener != null) {
                        imageListener.onImageListChanged(context, imageList.size(), true);
                    }
                    // Invalidates instead of a plain change, then returns early to skip the shared
                    // refresh below.
                    adapter.notifyDataSetInvalidated();
                    return;
                }
            } else if (requestCode == 3001) {
                // Each album path becomes a PICK image, appended in the returned order; openAlbum
                // capped the count at the remaining room.
                ArrayList<String> stringArrayList = data.getStringArrayListExtra("paths");
                for (int i = 0; i < stringArrayList.size(); i++) {
                    String mPath = stringArrayList.get(i);
                    SelectImage si = new SelectImage(mPath, SelectImage.Type.PICK);
                    imageList.add(si);
                }
                notifyImageListener(true);
            } else if (requestCode == 3000) { // 拍照

                // Appends the single returned camera path as a CAMERA image.
                String mCurrentPhotoPath = data.getStringExtra("path");
                SelectImage si = new SelectImage(mCurrentPhotoPath, SelectImage.Type.CAMERA);
                imageList.add(si);
                notifyImageListener(true);
            } else {
                return;
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Launches only while below maxCount, using code 3000, and onActivityResult appends the
     * result.
     */
    public void takePhoto(Bitmap.CompressFormat compressFormat) {
        if (imageList.size() < maxCount) {
            if (baseActivity != null) {
                MediaProvideActivity.startCropImageFromActivity(baseActivity, 3000, false, scale, false, compressFormat);
            } else {
                LogManager.warn("baseActivity==null");
            }
        } else {
            ToastUtil.show("最多选择" + maxCount + "张图片");
        }
    }

    /**
     * Appends without a maxCount check; once the size reaches maxCount, getCount drops the add
     * tile. adapter is used without a null check, so initView must have run.
     */
    public void addImages(List<SelectImage> images) {
        imageList.addAll(images);
        notifyImageListener(false);
        adapter.notifyDataSetChanged();
    }

    /**
     * 拍照，使用默认图片编码
     */
    public void takePhotoDefault() {
        takePhoto(BitmapUtils.defaultFormat);
    }

    /**
     * Limits the picker to the remaining room: with 4 images and maxCount 9 it asks for at most 5.
     * The result comes back with code 3001.
     */
    public void openAlbum() {
        if (imageList.size() < maxCount) {
            if (baseActivity != null) {
                MediaProvideActivity.startMultiImage(baseActivity, 3001, scale, maxCount - imageList.size(), baseActivity == null ? null : baseActivity.getCustomTheme());
            } else {
                LogManager.warn("baseActivity==null");
            }
        } else {
            ToastUtil.show("最多选择" + maxCount + "张图片");
        }
    }

    public void clearImages() {
        imageList.clear();
        notifyImageListener(false);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Changes made through the returned list reach neither the listeners nor the grid until
     * something else refreshes them.
     */
    public ArrayList<SelectImage> getImageList() {
        return imageList;
    }

    /**
     * Every image whose type is not SERVER, in list order.
     */
    public ArrayList<SelectImage> getLocalSelectImages() {
        ArrayList<SelectImage> selectImages = new ArrayList<>();
        for (SelectImage image : imageList) {
            if (image.type != SelectImage.Type.SERVER) {
                selectImages.add(image);
            }
        }
        return selectImages;
    }

    public ArrayList<SelectImage> getServerSelectImages() {
        ArrayList<SelectImage> selectImages = new ArrayList<>();
        for (SelectImage image : imageList) {
            if (image.type == SelectImage.Type.SERVER) {
                selectImages.add(image);
            }
        }
        return selectImages;
    }

    /**
     * Same filter as getServerSelectImages, but maps each image through shortServerImage.
     */
    public ArrayList<Image> getServerShortImages() {
        ArrayList<Image> selectImages = new ArrayList<>();
        for (SelectImage image : imageList) {
            if (image.type == SelectImage.Type.SERVER) {
                selectImages.add(image.shortServerImage());
            }
        }
        return selectImages;
    }

    public void setBaseActivity(BaseActivity baseActivity) {
        this.baseActivity = baseActivity;
    }

    public void setImageListener(ImageListListener imageListener) {
        this.imageListener = imageListener;
    }

    /**
     * initView has already run by the time this can be called, so this replaces the default 9; the
     * grid uses the new value at its next refresh.
     */
    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public void setOnImgOperateListener(OnImgOperateListener onImgOperateListener) {
        this.onImgOperateListener = onImgOperateListener;
    }

    public void setOnlyUseCamera(boolean onlyUseCamera) {
        this.onlyUseCamera = onlyUseCamera;
    }

    public void setScale(boolean scale) {
        this.scale = scale;
    }

    /**
     * count is the list size after the change.
     */
    public interface ImageListListener {
        void onImageListChanged(Context context, int count, boolean canJsImage);
    }

    /**
     * onAddClick fires from showPickDialog, so not on the camera-only path; onImageDeleted fires
     * after a delete icon is tapped.
     */
    public interface OnImgOperateListener {
        void onAddClick();

        void onImageDeleted();
    }

}
