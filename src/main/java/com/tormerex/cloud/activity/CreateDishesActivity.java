/*
 * Creates a new dish or edits an existing one, driven by the Intent extras "dish4Update",
 * "allTypeList" and "isChange". onCreate checks these extras, then calls initHeadBar, initViews
 * (which wires the listeners) and refreshViews to render the shared dish object. Text watchers,
 * the category picker result (request 7) and the image picker result (request 100) all write into
 * that one dish, and refreshViews redraws the three image slots from dish.ImgUrls. The header's
 * right button serializes dish to JSON, submits it as a RequestTask, and closes the screen after
 * one second.
 */
package com.tormerex.cloud.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.Dish4Update;
import com.tormerex.cloud.bean.DishMain;
import com.tormerex.cloud.request.RequestTask;
import com.tormerex.cloud.request.manager.RequestManager;
import com.tormerex.cloud.util.DialogUtil;
import com.tormerex.cloud.util.JsonUtil;
import com.tormerex.cloud.util.ToastUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 新增菜品;修改菜品
 */
public class CreateDishesActivity extends BaseActivity {
    
    private LinearLayout classLayout;
    private TextView classTextView;
    private AppCompatEditText nameEditText;
    private AppCompatEditText unitEditText;
    private AppCompatEditText noteEditText;
    private View pic1Layout;
    private View pic2Layout;
    private View pic3Layout;
    private ImageView addImageView;
    private ImageView image1View;
    private ImageView image2View;
    private ImageView image3View;
    private View delete1View;
    private View delete2View;
    private View delete3View;
    private TextView pic1TextView;
    private TextView pic2TextView;
    private TextView pic3TextView;
    
    /**
     * Local copy of the category list passed in, forwarded unchanged to ChooseType4DishActivity
     * when the user picks a category.
     */
    private ArrayList<DishMain.DishType> dishTypes = new ArrayList<>();

    /**
     * The single object every input writes into and that is submitted; in add mode it is a fresh
     * Dish4Update.
     */
    private Dish4Update dish;
    /**
     * Set only after a category is picked; the publish handler copies classId into dish only when
     * it is non-null, otherwise the dish keeps the ClassId it arrived with.
     */
    private String classId;
    private String className;
    private boolean isChange; // 是否修改
    
    /**
     * Memory and disk caching plus the dish_cover placeholder for empty, loading and failed
     * images; RGB_565 stores two bytes per pixel.
     */
    private DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .showImageForEmptyUri(R.drawable.dish_cover)
            .showImageOnLoading(R.drawable.dish_cover)
            .showImageOnFail(R.drawable.dish_cover)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_dishes);
        Intent intent = getIntent();
        dish = intent.getParcelableExtra("dish4Update");
        ArrayList<DishMain.DishType> allType = intent.getParcelableArrayListExtra("allTypeList");
        isChange = intent.getBooleanExtra("isChange", false);
        // Edit mode cannot proceed without the dish to edit, so the screen closes before any views
        // are bound.
        if (isChange && dish == null) {
            ToastUtil.showToast("图片信息获取不到");
            destroyActivity(false);
            return;
        }
        if (dish == null) {
            dish = new Dish4Update();
        }
        // The category list is required in both modes; without it the screen closes with a prompt
        // to add categories first.
        if (allType == null) {
            ToastUtil.showToast("没有菜品分类 , 请先添加分类" );
            destroyActivity(false);
            return;
        }
        // Copies the extras into the field that is passed on to the category chooser.
        dishTypes.clear();
        dishTypes.addAll(allType);
        initHeadBar();
        initViews();
        // initViews must run before refreshViews, because refreshViews reads the view fields that
        // initViews binds.
        refreshViews();
    }

    /**
     * 初始化headBar
     */
    private void initHeadBar() {
        if (isChange) {
            getHeadBar().setTitleText("修改菜品");
        } else {
            getHeadBar().setTitleText("新增菜品");
        }
        getHeadBar().setRightText("发布");
        getHeadBar().setLeftText("取消");
        getHeadBar().setRightVisible(true);
        // Publishing re-reads the three text fields into dish and fixes MainImageIndex at "0", so
        // the first entry of ImgUrls is sent as the main image.
        getHeadBar().setRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (classId != null) {
                    dish.ClassId = classId;
                }
                dish.Name = nameEditText.getText().toString();
                dish.Unit = unitEditText.getText().toString();
                dish.Note = noteEditText.getText().toString();
                dish.MainImageIndex = "0";
                // Publishing needs either a name or at least one image; for example, an empty name
                // with one picked image still goes through.
                if (TextUtils.isEmpty(dish.Name) && (dish == null || dish.ImgUrls.size() == 0)) {
                    ToastUtil.showToast("请填写菜品名称或上传菜品图片");
                } else {
                    Map<String, String> params = new HashMap<>();
                    ToastUtil.showToast(isChange ? "正在修改菜品..." : "正在创建菜品...");
                    showMyDialog();
                    params.put("Dish", JsonUtil.toJson(dish));
                    // The "isChange" parameter is sent only in edit mode; its absence marks a
                    // create request.
                    if (isChange) {
                        params.put("isChange", "isChange");
                    }
                    RequestManager.submit(new RequestTask("CreateDishesActivity", params));
                    // The screen closes 1000 ms after the task is submitted and does not wait for
                    // the request's result.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            closeMyDialog();
                            destroyCurrentActivity();
                        }
                    } , 1000L);
                }
            }
        });
        
    }
    
    /**
     * 初始化控件
     */
    private void initViews() {
        classLayout = (LinearLayout) findViewById(R.id.ll_class);
        classTextView = (TextView) findViewById(R.id.tv_class);
        nameEditText = (AppCompatEditText) findViewById(R.id.et_name);
        unitEditText = (AppCompatEditText) findViewById(R.id.et_unit);
        noteEditText = (AppCompatEditText) findViewById(R.id.et_note);
        
        pic1Layout = findViewById(R.id.fl_1);
        pic2Layout = findViewById(R.id.fl_2);
        pic3Layout = findViewById(R.id.fl_3);
        addImageView = (ImageView) findViewById(R.id.iv_add);
        
        image1View = (ImageView) findViewById(R.id.iv_image1);
        image2View = (ImageView) findViewById(R.id.iv_image2);
        image3View = (ImageView) findViewById(R.id.iv_image3);
        
        delete1View = findViewById(R.id.v_delete1);
        delete2View = findViewById(R.id.v_delete2);
        delete3View = findViewById(R.id.v_delete3);
        
        pic1TextView = (TextView) findViewById(R.id.tv_pic1);
        pic2TextView = (TextView) findViewById(R.id.tv_pic2);
        pic3TextView = (TextView) findViewById(R.id.tv_pic3);
        
        initListeners();
    }
    
    /**
     * 初始化监听
     */
    private void initListeners() {
        // These watchers keep dish in step with the inputs; refreshViews calls setText on the same
        // fields, which fires afterTextChanged and writes the same value back.
        nameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            
            @Override
            public void afterTextChanged(Editable s) {
                dish.Name = s.toString();
            }
        });
        
        unitEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            
            @Override
            public void afterTextChanged(Editable s) {
                dish.Unit = s.toString();
            }
        });
        
        noteEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            
            @Override
            public void afterTextChanged(Editable s) {
                dish.Note = s.toString();
            }
        });
        
        classLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 7 is the one onActivityResult treats as a category selection.
                Intent intent = new Intent(CreateDishesActivity.this, ChooseType4DishActivity.class);
                intent.putParcelableArrayListExtra("allTypeList" , dishTypes);
                jumpToActivityForResult(intent, 7);
            }
        });
        
        addImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Item order matters: index 0 is the camera and index 1 is the album, as handled
                // in showPictureSourceDialog.
                showPictureSourceDialog("选择", new String[] {"拍照" , "相册" } );
            }
        });
        
        // Each delete button removes a fixed index; removing index 0 shifts later images down one
        // place, and refreshViews then reloads whichever slots now show a different path.
        delete1View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dish.ImgUrls.remove(0);
                refreshViews();
            }
        });
        
        delete2View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dish.ImgUrls.remove(1);
                refreshViews();
            }
        });
        
        delete3View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dish.ImgUrls.remove(2);
                refreshViews();
            }
        });
    }

    /**
     * 选择图片来源dialog
     */
    private void showPictureSourceDialog(String title , String[] items) {
        DialogUtil.getDialogBuilder(this).setTitle(title).setItems(items, new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Both sources use request code 100, and onActivityResult tells them apart by
                // which extra they return.
                switch(which) {
                    case 0:
                        MediaProvideActivity.launchCamera(CreateDishesActivity.this, 100, false, false, false, Bitmap.CompressFormat.JPEG);
                        break;
                    case 1:
                        // The album is capped at the remaining room out of three images; with one
                        // image already added, it allows two more.
                        MediaProvideActivity.launchAlbum(CreateDishesActivity.this, 100, false, 3-dish.ImgUrls.size(), CustomTheme.BLUE);
                        break;
                }
            }
        }).show();
    }
    
    /**
     * 刷新控件
     */
    public void refreshViews() {
        // Rebuilds every view from dish, so it can be called after any change to dish.
        classTextView.setText(dish.ClassName);
        nameEditText.setText(dish.Name);
        unitEditText.setText(dish.Unit);
        noteEditText.setText(dish.Note);
        if(dish.ImgUrls != null) {
            if(dish.ImgUrls.size() > 0) {
                pic1Layout.setVisibility(View.VISIBLE);
                // Each image view's tag holds the path it currently shows, so a slot reloads only
                // when its path has changed; after deleting the first of two images, slot one's
                // tag no longer matches the new first path and it reloads.
                if(!TextUtils.equals(dish.ImgUrls.get(0), (CharSequence) image1View.getTag())) {
                    if(dish.ImgUrls.get(0).startsWith("http")) {
                        ImageLoader.getInstance().displayImage(dish.ImgUrls.get(0) , image1View , imageOptions);
                    } else {
                        ImageLoader.getInstance().displayImage("file://" + dish.ImgUrls.get(0) , image1View , imageOptions);
                    }
                    image1View.setTag(dish.ImgUrls.get(0));
                }
                } else {
                pic1Layout.setVisibility(View.GONE);
            }
            // The second slot follows the same tag check as the first, using index 1.
            if(dish.ImgUrls.size() > 1) {
                pic2Layout.setVisibility(View.VISIBLE);
                if(!TextUtils.equals(dish.ImgUrls.get(1), (CharSequence) image2View.getTag())) {
                    if(dish.ImgUrls.get(1).startsWith("http")) {
                        ImageLoader.getInstance().displayImage(dish.ImgUrls.get(1) , image2View , imageOptions);
                    } else {
                        ImageLoader.getInstance().displayImage("file://" + dish.ImgUrls.get(1) , image2View , imageOptions);
                    }
                    image2View.setTag(dish.ImgUrls.get(1));
                }
            } else {
                pic2Layout.setVisibility(View.GONE);
            }
            // A filled third slot hides the add button, which enforces the three-image limit
            // alongside the album cap.
            if(dish.ImgUrls.size() > 2) {
                pic3Layout.setVisibility(View.VISIBLE);
                addImageView.setVisibility(View.GONE);
                if(!TextUtils.equals(dish.ImgUrls.get(2), (CharSequence) image3View.getTag())) {
                    if(dish.ImgUrls.get(2).startsWith("http")) {
                        ImageLoader.getInstance().displayImage(dish.ImgUrls.get(2) , image3View , imageOptions);
                    } else {
                        ImageLoader.getInstance().displayImage("file://" + dish.ImgUrls.get(2) , image3View , imageOptions);
                    }
                    image3View.setTag(dish.ImgUrls.get(2));
                }
            } else {
                // With fewer than three images, the add button reappears, for example after a
                // delete.
                pic3Layout.setVisibility(View.GONE);
                addImageView.setVisibility(View.VISIBLE);
            }
        }
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // The camera returns a single "path" extra, while the album returns a "paths" list;
            // either way the new entries are appended after the existing images.
            if (requestCode == 100) {
                if(data.hasExtra("path")) {
                    String path = data.getStringExtra("path");
                    dish.ImgUrls.add(path);
                    refreshViews();
                } else {
                    ArrayList<String> paths = data.getStringArrayListExtra("paths");
                    dish.ImgUrls.addAll(paths);
                    refreshViews();
                }
            } else if (requestCode == 7) {
                // A chosen category updates dish for display and is mirrored into classId and
                // className, which the publish handler reads.
                DishMain.DishType dishType = data.getParcelableExtra("dishType");
                if (dishType != null) {
                    dish.ClassId = dishType.Id;
                    dish.ClassName = dishType.Name;

                    refreshViews();
                    this.classId = dishType.Id;
                    this.className = dishType.Name;
                }
            }
        }
    }
}
