/*
 * Lets the user build a capped list of images in a grid. Each image cell has a delete button, and
 * an optional trailing "add" cell opens the camera or an album picker. All state lives in
 * selectedImages: the adapter reads it on every redraw, and onActivityResult appends camera
 * results (request 100) and album results (101) and prunes it after the preview screen returns
 * (864). Each change is followed by a count-listener callback and an adapter refresh so the host
 * and the grid stay in step. addImages, addPictures and addSelectedImages touch the adapter
 * without a null check, so they need onCreateView to have run first.
 */
package com.tormerex.cloud.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.ImagesShowActivity;
import com.tormerex.cloud.activity.MediaProvideActivity;
import com.tormerex.cloud.bean.Image;
import com.tormerex.cloud.bean.Picture;
import com.tormerex.cloud.bean.SelectImage;
import com.tormerex.cloud.util.BitmapUtils;
import com.tormerex.cloud.util.DateUtil;
import com.tormerex.cloud.util.DensityUtil;
import com.tormerex.cloud.util.FileUtils;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.view.GridView;
import com.tormerex.cloud.view.WordImageView;
import com.tormerex.core.app.DialogBuilderFactory;
import com.tormerex.core.toast.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 选择图片
 */
public class SelectPicFragment extends BaseFragment {
    /**
     * Upper bound on selectedImages checked before any picker opens; besides setMaxCount it comes
     * from the "maxCount" argument in onCreateView, where 0 becomes 9.
     */
    private int maxCount;
    private int numColumns;
    /**
     * When false, the adapter never appends the add cell, even below maxCount.
     */
    private boolean showAdd;
    /**
     * Grid positions map one-to-one onto indexes of this list, and the add cell sits at index
     * size().
     */
    private ArrayList<SelectImage> selectedImages = new ArrayList<SelectImage>();
    private GridView gridView;
    private ImageAdapter adapter;
    /**
     * When true, tapping the add cell goes straight to the camera instead of the camera/album
     * dialog.
     */
    private boolean cameraOnly;
    private boolean editMode;
    /**
     * Passed to the album picker; when non-empty it also makes onActivityResult keep only picked
     * files whose names parse to a positive number.
     */
    private String albumName;
    private OnImageCountChangedListener countChangedListener;
    
    private void initGrid(View view) {
        gridView = (GridView) view.findViewById(R.id.gridview);
        gridView.setLayout(numColumns, DensityUtil.dip2px(baseActivity, 10.0F), DensityUtil.dip2px(baseActivity, 10.0F), 0);
        adapter = new ImageAdapter();
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new GridView.OnItemClickListener() {

            @Override
            public void onItemClick(GridView parent, View view, int position) {
                // Positions below the list size are real images, so the preview opens on the
                // tapped index with every path; any other position is the add cell, and capacity
                // is checked again before a picker opens.
                if (position < selectedImages.size()) {
                    Intent intent = new Intent(getActivity(), ImagesShowActivity.class);
                    
                    ArrayList<String> paths = new ArrayList<String>();
                    for (SelectImage image : selectedImages) {
                        paths.add(image.path);
                    }
                      
                    intent.putExtra("imagePaths", paths);
                    intent.putExtra("position", position);
                    intent.putExtra("canRemove", true);
                    // Request code 864 is handled in onActivityResult, where the list is cut down
                    // to the paths the preview returns.
                    jumpToActivityForResult(intent, baseActivity == null ? null : baseActivity.getCustomTheme(), 864);
                } else if (selectedImages.size() < maxCount) {
                    if (cameraOnly) {
                        openCameraWithAlbum();
                    } else {
                        showPickDialog();
                    }
                } else {
                    // Shown when the add cell is tapped at full capacity; the text means "select
                    // at most N images".
                    ToastUtil.show("最多选择" + maxCount + "张图片");
                }
            }

        });
        gridView.setOnItemLongClickListener(new GridView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(GridView parent, View view, int position) {
                // Returning true consumes long presses without doing anything.
                return true;
            }

        });
    }

    /**
     * Items are plain indexes into selectedImages; getItem and getItemId both just return the
     * position.
     */
    private class ImageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Example: maxCount 9 with 3 images and showAdd on gives 4 cells, the last being the
            // add cell; with 9 images the add cell disappears and 9 cells remain.
            if (showAdd && selectedImages.size() < maxCount)
                return selectedImages.size() + 1;
            else
                return selectedImages.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Recycled views keep their old state, so both branches below reset the delete
                // button visibility, background and label.
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_image_grid_layout, null);
            }
            WordImageView imageView = (WordImageView) convertView.findViewById(R.id.imageView);
            final ImageView deleteView = (ImageView) convertView.findViewById(R.id.deleteView);

            if (position < selectedImages.size()) {
                String imagePath = selectedImages.get(position).path;
                if (!imagePath.contains("://")) {
                    imagePath = "file://" + imagePath;
                }
                ImageLoader.getInstance().displayImage(imagePath, imageView, BitmapUtils.coverOptions());

                final int index = position;
                deleteView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The index is captured when the cell is bound, so the bounds check stops
                        // a remove after the list has already shrunk.
                        if (selectedImages.size() > index) {
                            selectedImages.remove(index);
                        }
                        notifyDataSetChanged();
                        if (countChangedListener != null) {
                            // Deletions report the new size with true as the third argument, the
                            // same value activity results use.
                            countChangedListener.onImageCountChanged(SelectPicFragment.this, selectedImages.size(), true);
                        }
                    }
                });

                deleteView.setVisibility(View.VISIBLE);
                imageView.setBackgroundColor(Color.BLACK);
                imageView.setText("");
            } else {
                // Add-cell branch: shows the add drawable with the label "add image" and hides the
                // delete button.
                BitmapUtils.displayResourceImage(R.drawable.add_photo, imageView);
                imageView.setBackgroundColor(Color.TRANSPARENT);
                imageView.setText("添加图片");
                deleteView.setVisibility(View.INVISIBLE);
            }
            return convertView;
        }

    }
    
    
    /**
     * 打开相机
     */
    public void openCamera(CompressFormat format) {
        // Request 100; onActivityResult appends the returned "path" as a CAMERA image.
        if (selectedImages.size() < maxCount) {
            MediaProvideActivity.startCropImage(this, 100, false, editMode, false, format);
        } else {
            ToastUtil.show("最多选择" + maxCount + "张图片");
        }
       
    }
    
    /**
     * 打开相机
     */
    public void openCameraForEdit(CompressFormat format,boolean isEdit) {
        LogManager.warn("拍照 doCamera isEdit="+isEdit);
        if (selectedImages.size() < maxCount) {
            // Uses the same request code 100 as openCamera, so its result is handled the same way;
            // isEdit is passed to the launcher along with editMode.
            MediaProvideActivity.startEditImage(this, 100, isEdit, false, editMode, false, format);
        } else {
            ToastUtil.show("最多选择" + maxCount + "张图片");
        }
    }
    
    
    
    /**
     * 默认格式
     */
    public void openCameraDefault(boolean isEdit) {
    	openCameraForEdit(BitmapUtils.defaultFormat, isEdit);
    }
    
    
    /**
     * isForce is true after activity results and false after programmatic adds or clearImages.
     */
    private void notifyImageCountChanged(boolean isForce) {
        if (countChangedListener != null) {
            countChangedListener.onImageCountChanged(this, selectedImages.size(), isForce);
        }
    }
    
    /**
     * 打开相机+相册
     */
    public void showPickDialog() {
        // Item 0 (take photo) opens the camera and item 1 (album) opens the multi-picker.
        DialogBuilderFactory.createBuilder(getActivity()).setItems(new String[] {"拍照", "相册"}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                case 0:
                    openCameraWithAlbum();
                    break;

                case 1:
                    openAlbum();
                    break;
                }

            }
        }).show();
    }
    
    /**
     * 以默认格式打开相机
     */
    public void openCameraWithAlbum() {
        // Only the camera is launched here, in BitmapUtils.defaultFormat; the album is reached
        // through openAlbum.
        openCamera(BitmapUtils.defaultFormat);
    }

    /**
     * 打开相册
     */
    public void openAlbum() {
    	
    	if (selectedImages.size() < maxCount) {
			// The picker is limited to the free slots: with maxCount 9 and 4 selected it may
			// return 5 paths, which come back under request 101.
			MediaProvideActivity.startMultiImageFromFragmentPlain(this, 101, editMode, maxCount - selectedImages.size(), albumName, baseActivity == null ? null : baseActivity.getCustomTheme());
		}else {
			ToastUtil.show("最多选择" + maxCount + "张图片");
		}
    }
    
    /**
     * 设置最多选择图片数目
     */
    public void setMaxCount(int maxCount) {
    	// The grid is not refreshed here. If arguments exist, a later onCreateView overwrites this
    	// value with the argument, or with 9.
    	this.maxCount = maxCount;
    }
    
    public void setOnImageCountChangedListener(OnImageCountChangedListener listener) {
        this.countChangedListener = listener;
    }
    
    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }
    
    /**
     * Each Image is wrapped as a SelectImage; the listener gets false as the flag.
     */
    public void addImages(List<Image> images) {
        for (Image image : images) {
            selectedImages.add(new SelectImage(image));
        }
        notifyImageCountChanged(false);
        adapter.notifyDataSetChanged();
    }
    
    public void addPictures(List<Picture> pictures) {
        for (Picture pic : pictures) {
            selectedImages.add(new SelectImage(new Image(pic)));
        }
        notifyImageCountChanged(false);
        adapter.notifyDataSetChanged();
    }
    
    public void setShowAdd(boolean showAdd) {
        this.showAdd = showAdd;
        // The null check lets this be called before the view and adapter exist.
        if (adapter != null) adapter.notifyDataSetChanged();
    }
    
    public void clearImages() {
        selectedImages.clear();
        notifyImageCountChanged(false);
        if (adapter != null) adapter.notifyDataSetChanged();
    }
    
    /**
     * Only SERVER-typed entries are returned, each converted by shortServerImage.
     */
    public ArrayList<Image> getServerImages() {
        ArrayList<Image> images = new ArrayList<Image>();
        for (SelectImage image : selectedImages) {
            if (image.type == SelectImage.Type.SERVER) {
                images.add(image.shortServerImage());
            }
        }
        return images;
    }

    /**
     * 获取拍照和相册的图片
     */
    public ArrayList<SelectImage> getLocalImages() {
        // Returns the CAMERA and PICK entries, that is, everything not of type SERVER, in
        // selection order.
        ArrayList<SelectImage> images = new ArrayList<SelectImage>();
        for (SelectImage image : selectedImages) {
            if (image.type != SelectImage.Type.SERVER) {
                images.add(image);
            }
        }
        return images;
    }
    
    public ArrayList<SelectImage> getSelectedImages() {
        // Returns the live list rather than a copy, so changes made by callers show up on the next
        // adapter refresh.
        return selectedImages;
    }
    
    public void addSelectedImages(List<SelectImage> selectedImages) {
        this.selectedImages.addAll(selectedImages);
        notifyImageCountChanged(false);
        adapter.notifyDataSetChanged();
    }
    
    /**
     * 打开相册，指定图片格式
     */
    public void openAlbumWithFormat(CompressFormat format) {
    	
    	if (selectedImages.size() < maxCount) {
    		
			MediaProvideActivity.startMultiImageFromFragment(this, 101, editMode, maxCount - selectedImages.size(),albumName,format,baseActivity == null ? null : baseActivity.getCustomTheme());
		}else {
			ToastUtil.show("最多选择" + maxCount + "张图片");
		}
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results leave the selection unchanged.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
            case 100:
                String path = data.getStringExtra("path");
                selectedImages.add(new SelectImage(path, SelectImage.Type.CAMERA));
                notifyImageCountChanged(true);
                adapter.notifyDataSetChanged();
                break;
            case 101:
                List<String> images = data.getStringArrayListExtra("paths");
                for(int i = 0;i<images.size();i++){
                	// 设置了相册名时，只保留文件名中带有时间的图片
                	if (!TextUtils.isEmpty(albumName)) {
                		// With an album name set, a file whose name yields no positive number is
                		// dropped, so fewer images may be added than the picker returned.
                		long timeLong = FileUtils.parseNumberSegment(new File(images.get(i)).getName());
                		
                		if(timeLong>0){
                			selectedImages.add(new SelectImage(images.get(i), SelectImage.Type.PICK,timeLong));
                			LogManager.debug("----"+DateUtil.formatTime(timeLong,"yyyy-MM-dd HH:mm:ss"));
                		}
                	}else{
                		selectedImages.add(new SelectImage(images.get(i), SelectImage.Type.PICK));
                	}
                	
                }
                	 	
                notifyImageCountChanged(true);
                adapter.notifyDataSetChanged();
                break;
            case 864:
                // 预览页返回仍保留的图片路径
                List<String> strings = data.getStringArrayListExtra("stringArrayList");
                // A null or empty list means the preview kept nothing, so the whole selection is
                // cleared.
                if(strings!=null&&!strings.isEmpty()){
                	
                	// The iterator's remove avoids a concurrent modification while looping.
                	// Matching is by path, so every entry sharing a kept path survives.
                	for(Iterator<SelectImage> it = selectedImages.iterator();it.hasNext();){
                		SelectImage item = it.next();
                		if(!strings.contains(item.path)){
                			it.remove();
                		}
                	}
                	if(countChangedListener!=null){
                		countChangedListener.onImageCountChanged(SelectPicFragment.this, selectedImages.size(), true);
                	}
                	adapter.notifyDataSetInvalidated();
                }else{
                	selectedImages.clear();
                	notifyImageCountChanged(true);
                    if (adapter != null) adapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The add cell defaults to shown, even when no arguments are given.
        showAdd = true;
        if (getArguments() != null) {
            maxCount = getArguments().getInt("maxCount");
            numColumns = getArguments().getInt("numColums");
            showAdd = getArguments().getBoolean("showAdd", true);
        }
        
        // getInt yields 0 for a missing key, so an absent or zero value falls back to 9 images and
        // 3 columns.
        if (maxCount == 0) maxCount = 9;
        if (numColumns == 0) numColumns = 3;
        View view = inflater.inflate(R.layout.fragment_select_pic_layout, container, false);
        initGrid(view);
        
        return view;
    }
    
    /**
     * Receives the fragment, the list size after the change, and true for user-driven changes or
     * false for programmatic ones.
     */
    public static interface OnImageCountChangedListener {
        public void onImageCountChanged(SelectPicFragment fragment, int count, boolean isAdd);
    }
}
