/*
 * Screen for creating or editing a dish: its category, name, unit, note and up to three images,
 * ending in a background publish. onCreate reads the dish and the category list from the launching
 * intent, then initViews finds widgets and binds listeners, and refreshView paints the shared dish
 * object. Text watchers, the image dialog and the category picker all write into that one dish.
 * Picker and image results come back in onActivityResult under request codes 7 and 100 and call
 * refreshView again. Publishing serializes dish to JSON, queues a DishPublishTask and closes the
 * screen after a fixed delay.
 */
package com.tormerex.cloud.module.foundation.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.activity.MediaProvideActivity;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.foundation.Dish4Update;
import com.tormerex.cloud.bean.foundation.DishMain;
import com.tormerex.cloud.background2.BackgroundTaskManager;
import com.tormerex.cloud.module.foundation.task.DishPublishTask;
import com.tormerex.cloud.util.JsonUtils;
import com.tormerex.cloud.view.HeadBar;
import com.tormerex.cloud.view.SimpleTextWatcher;
import com.tormerex.core.app.DialogBuilderFactory;
import com.tormerex.core.toast.ToastUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 创建菜品
 */
public class CreateDishesActivity extends BaseActivity {

    private LinearLayout classLayout; // 分类容器
    private TextView classText; // 分类
    private AppCompatEditText nameEdit; // 名称
    private AppCompatEditText unitEdit; // 单位
    private AppCompatEditText noteEdit; // 备注
    private View firstImageLayout; // 第一张图容器
    private View secondImageLayout; // 第二张图容器
    private View thirdImageLayout; // 第三张图容器
    private ImageView addImageButton; // 添加图片按钮
    private ImageView firstImage; // 第一张图
    private ImageView secondImage; // 第二张图
    private ImageView thirdImage; // 第三张图
    private View firstDeleteButton; // 第一张图删除按钮
    private View secondDeleteButton; // 第二张图删除按钮
    private View thirdDeleteButton; // 第三张图删除按钮
    private TextView firstPicText; // 第一张图文字
    private TextView secondPicText; // 第二张图文字
    private TextView thirdPicText; // 第三张图文字
    /**
     * Category chosen through the picker on this screen; both stay null until onActivityResult
     * handles request code 7, and only classId is read when publishing.
     */
    private String classId, className;
    /**
     * Single model shared by every listener and by refreshView; onCreate guarantees it is non-null
     * before any view is bound.
     */
    private Dish4Update dish; // 新建或修改的菜品
    /**
     * Copy of the intent's category list, passed on unchanged to the category picker.
     */
    private ArrayList<DishMain.DishType> dishTypes = new ArrayList<>(); // 所有分类
    private boolean isEditing; // 是否处于修改模式
    /**
     * The same placeholder covers empty, loading and failed URIs; RGB_565 stores two bytes per
     * pixel instead of four, which halves bitmap memory.
     */
    private DisplayImageOptions imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
            .cacheOnDisk(true).considerExifParams(true).showImageForEmptyUri(R.drawable.foundation_dish_cover)
            .showImageOnLoading(R.drawable.foundation_dish_cover).showImageOnFail(R.drawable.foundation_dish_cover).bitmapConfig(Bitmap.Config.RGB_565).build();

    /**
     * Both choices start MediaProvideActivity with request code 100, so onActivityResult must
     * handle either its single "path" or its "paths" list.
     */
    private void showImageSourceDialog(String title, String[] options) {
        DialogBuilderFactory.createBuilder(this).setTitle(title).setItems(options, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The index follows the order of the options array, so index 0 is the first label
                // passed by the caller.
                switch (i) {
                    case 0:
                        MediaProvideActivity.startCropImageFromActivity(CreateDishesActivity.this, 100, false, false, false, Bitmap.CompressFormat.JPEG);
                        break;
                    case 1:
                        // Caps the selection at the free slots, so with one image already attached
                        // at most 3 - 1 = 2 more can be picked.
                        MediaProvideActivity.startMultiImage(CreateDishesActivity.this, 100, false, 3 - dish.ImgUrls.size(),
                                CustomTheme.BLUE);
                        break;
                }
            }
        }).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.foundation_activity_create_dishes_layout);
        
        Intent intent = getIntent();
        // Absent for a new dish; only the "isChange" flag says whether one is required.
        dish = intent.getParcelableExtra("dish4Update");
        ArrayList<DishMain.DishType> allTypes = intent.getParcelableArrayListExtra("allTypeList");

        isEditing = intent.getBooleanExtra("isChange", false);

		// Edit mode with no dish to edit cannot proceed, so the screen closes before any view is
		// touched.
		if (isEditing && (dish == null)) {
			ToastUtil.show("图片信息获取不到");
			destroyActivity(false);
			return;
		}

		// Create mode starts from an empty dish so later code can dereference it.
		if(dish == null){
			dish = new Dish4Update();
		}

        // Without categories the picker has nothing to offer, so the screen closes.
        if (allTypes == null) {
            ToastUtil.show("没有菜品分类 , 请先添加分类");
            destroyActivity(false);
            return;
        }
        dishTypes.clear();
        dishTypes.addAll(allTypes);

        // Title and button setup read isEditing, so this must follow the intent parsing above.
        initHeadBar();
        initViews();

        // initViews must run first because refreshView writes into the widgets it finds.
        refreshView();
    }

    /**
     * Configures the head bar title for the mode and wires the right-hand button as the publish
     * action.
     */
    private void initHeadBar() {
        getHeadBar().setTitleText(isEditing ? "修改菜品" : "新增菜品");
        getHeadBar().setRightText("发布");
        getHeadBar().setLeftText("取消");
        getHeadBar().setRightVisible(true);
        getHeadBar().setRightListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 未重新选择分类时保留原有分类
                if (classId != null) {
                    dish.ClassId = classId;
                }
                // Copies the fields again from the widgets, not only through the watchers, so the
                // dish matches what is on screen at tap time.
                dish.Name = nameEdit.getText().toString();
                dish.Unit = unitEdit.getText().toString();
                dish.Note = noteEdit.getText().toString();
                // The first image in ImgUrls is always sent as the main one.
                dish.MainImageIndex = "0";

                // 菜品名称 与 菜品图片不能同时为空
                if (TextUtils.isEmpty(dish.Name) && ((dish == null) || (dish.ImgUrls.size() == 0))) {
                    ToastUtil.show("请填写菜品名称或上传菜品图片");
                    return;
                }

                // The task receives the whole dish as one JSON string under "Dish"; "isChange" is
                // added only in edit mode, and its presence marks the request as an update.
                Map<String, String> paramsMap = new HashMap<>();

                ToastUtil.show(isEditing ? "正在修改菜品..." : "正在创建菜品...");
                showMyDialog();
                paramsMap.put("Dish", JsonUtils.toJson(dish));
                if (isEditing) paramsMap.put("isChange", "isChange");
                // Publishing runs in the background manager, so its result never reaches this
                // screen.
                BackgroundTaskManager.addTask(new DishPublishTask("CreateDishesActivity", paramsMap));
                // The dialog closes and the screen finishes one second later whether or not the
                // task has finished.
                post(new Runnable() {
                    @Override
                    public void run() {
                        closeMyDialog();
                        destroyCurrentActivity();
                    }
                }, 1000L);
            }
        });

    }

    /**
     * Only looks up widgets; bindListeners runs last because every listener it attaches needs
     * these fields set.
     */
    private void initViews() {
        classLayout = (LinearLayout) findViewById(R.id.ll_class);
        classText = (TextView) findViewById(R.id.tv_class);
        nameEdit = (AppCompatEditText) findViewById(R.id.et_name);
        unitEdit = (AppCompatEditText) findViewById(R.id.et_unit);
        noteEdit = (AppCompatEditText) findViewById(R.id.et_note);

        firstImageLayout = findViewById(R.id.fl_1);
        secondImageLayout = findViewById(R.id.fl_2);
        thirdImageLayout = findViewById(R.id.fl_3);

        addImageButton = (ImageView) findViewById(R.id.iv_add);
        firstImage = (ImageView) findViewById(R.id.iv_image1);
        secondImage = (ImageView) findViewById(R.id.iv_image2);
        thirdImage = (ImageView) findViewById(R.id.iv_image3);
        
        firstDeleteButton = findViewById(R.id.v_delete1);
        secondDeleteButton = findViewById(R.id.v_delete2);
        thirdDeleteButton = findViewById(R.id.v_delete3);
        
        firstPicText = (TextView) findViewById(R.id.tv_pic1);
        secondPicText = (TextView) findViewById(R.id.tv_pic2);
        thirdPicText = (TextView) findViewById(R.id.tv_pic3);

        bindListeners();
    }

    /**
     * Each watcher mirrors its field into dish as the user types, so dish holds the current text
     * at any moment.
     */
    private void bindListeners() {
        nameEdit.addTextChangedListener(new SimpleTextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                dish.Name = s.toString();
            }
        });

        unitEdit.addTextChangedListener(new SimpleTextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                dish.Unit = s.toString();
            }
        });

        noteEdit.addTextChangedListener(new SimpleTextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                dish.Note = s.toString();
            }
        });

        // Opens the category picker with request code 7; the chosen type comes back in
        // onActivityResult.
        classLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(CreateDishesActivity.this, ChooseType4DishActivity.class);
                intent.putParcelableArrayListExtra("allTypeList", dishTypes);
                jumpToActivityForResult(intent, 7);
            }
        });

        addImageButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                showImageSourceDialog("选择", new String[]{"拍照", "相册"});
            }
        });

        firstDeleteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Removing by position shifts later images down, so refreshView then shows the
                // list compacted, e.g. deleting the first of three moves the old second into slot
                // one.
                dish.ImgUrls.remove(0);
                refreshView();
            }
        });
        secondDeleteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dish.ImgUrls.remove(1);
                refreshView();
            }
        });
        thirdDeleteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dish.ImgUrls.remove(2);
                refreshView();
            }
        });
    }

    // 刷新页面
    public void refreshView() {
        // Rebuilds every widget from dish; it is safe to call repeatedly because images reload
        // only when their URL changes.
        classText.setText(dish.ClassName);
        // setText fires the watchers bound earlier, which write the same value straight back into
        // dish.
        nameEdit.setText(dish.Name);
        unitEdit.setText(dish.Unit);
        noteEdit.setText(dish.Note);
		// Each slot is shown when ImgUrls has more entries than its index and hidden otherwise.
		if (dish.ImgUrls != null) {
			if (dish.ImgUrls.size() > 0) {
				firstImageLayout.setVisibility(View.VISIBLE);
				// The tag holds the URL last loaded into this view, so an unchanged image is not
				// reloaded on each refresh.
				if (!TextUtils.equals(dish.ImgUrls.get(0), (CharSequence) firstImage.getTag())) {
					if (dish.ImgUrls.get(0).startsWith("http"))
						ImageLoader.getInstance().displayImage(dish.ImgUrls.get(0), firstImage, imageOptions);
					else
						ImageLoader.getInstance().displayImage("file://" + dish.ImgUrls.get(0), firstImage,
								imageOptions);
					firstImage.setTag(dish.ImgUrls.get(0));
				}
			} else {
				firstImageLayout.setVisibility(View.GONE);
			}

			if (dish.ImgUrls.size() > 1) {
				secondImageLayout.setVisibility(View.VISIBLE);
				if (!TextUtils.equals(dish.ImgUrls.get(1), (CharSequence) secondImage.getTag())) {
					if (dish.ImgUrls.get(1).startsWith("http"))
						ImageLoader.getInstance().displayImage(dish.ImgUrls.get(1), secondImage, imageOptions);
					else
						ImageLoader.getInstance().displayImage("file://" + dish.ImgUrls.get(1), secondImage,
								imageOptions);
					secondImage.setTag(dish.ImgUrls.get(1));
				}
			} else {
				secondImageLayout.setVisibility(View.GONE);
			}

			if (dish.ImgUrls.size() > 2) {
				thirdImageLayout.setVisibility(View.VISIBLE);
				// With all three slots filled the add button is hidden, which keeps the list from
				// growing past three through the dialog.
				addImageButton.setVisibility(View.GONE);
				if (!TextUtils.equals(dish.ImgUrls.get(2), (CharSequence) thirdImage.getTag())) {
					if (dish.ImgUrls.get(2).startsWith("http"))
						ImageLoader.getInstance().displayImage(dish.ImgUrls.get(2), thirdImage, imageOptions);
					else
						ImageLoader.getInstance().displayImage("file://" + dish.ImgUrls.get(2), thirdImage,
								imageOptions);
					thirdImage.setTag(dish.ImgUrls.get(2));
				}
			} else {
				thirdImageLayout.setVisibility(View.GONE);
				// Fewer than three images leaves room, so the add button returns.
				addImageButton.setVisibility(View.VISIBLE);
			}
		}
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for both request codes.
        if (resultCode == RESULT_OK)
            if (requestCode == 100) {
                // A "path" extra carries one image; otherwise the result is expected to carry a
                // "paths" list.
                if (data.hasExtra("path")) {
                    String s = data.getStringExtra("path");
                    dish.ImgUrls.add(s);
                } else {
                    ArrayList<String> paths = data.getStringArrayListExtra("paths");
                    dish.ImgUrls.addAll(paths);
                }
                refreshView();
                return;
            } else if (requestCode == 7) {
                // Updates dish at once so refreshView shows the new category name, and also
                // records it in the fields read at publish time.
                DishMain.DishType dishType = (DishMain.DishType) data.getParcelableExtra("dishType");
                if (dishType != null) {
                    dish.ClassId = dishType.Id;
                    dish.ClassName = dishType.Name;
                    refreshView();
                    classId = dishType.Id;
                    className = dishType.Name;
                }
            }
    }

}
