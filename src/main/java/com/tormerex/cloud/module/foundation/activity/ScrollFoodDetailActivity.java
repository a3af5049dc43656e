/*
 * Shows the dishes passed in by intent as swipeable zoom pages, starting at the given position,
 * with the header title and a counter following the selected page. refreshPage first fills the
 * category Id maps for names and cycling colors, then builds the adapter. The adapter's bindItem
 * uses those maps for each page's category tag and also sets the cover, price, note, an edit
 * button and, for dishes with several images, a self-advancing carousel. Dishes created or edited
 * in CreateDishesActivity come back by broadcast and are patched into the same list. Carousel
 * handlers are tracked so that rebinding and onDestroy can cancel their pending messages.
 */
package com.tormerex.cloud.module.foundation.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.activity.ImageScaleShowActivity;
import com.tormerex.cloud.bean.foundation.Dish4Update;
import com.tormerex.cloud.bean.foundation.DishMain;
import com.tormerex.cloud.bean.foundation.DishMain.Dish;
import com.tormerex.cloud.bean.foundation.DishMain.DishType;
import com.tormerex.cloud.util.DensityUtil;
import com.tormerex.cloud.module.inspection.view.zoom.ZoomItem;
import com.tormerex.cloud.module.inspection.view.zoom.ZoomViewPager;
import com.tormerex.core.toast.ToastUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 滑动的菜品详情页面(包括菜品所属分类状态 名称 以及子分类轮播图 )
 *
 */
public class ScrollFoodDetailActivity extends BaseActivity {

    /**
     * Shared by the cover load and every carousel image load in bindItem.
     */
    private DisplayImageOptions imageOptions;
    private ZoomViewPager viewPager;
    private TextView titleText;//头部标题
    private TextView countText;//第几页
    /**
     * Index into dishes of the page on screen; the page listener and the broadcast receiver both
     * write it, and the receiver uses it to pick which dish to replace or how far to shift.
     */
    private int currentPos;//当前position
    private ArrayList<DishType> dishTypes;//菜品分类
    private ArrayList<DishMain.Dish> dishes;//菜品
    //菜品类别对应的分类id,颜色定义
    private static String[] classColors = {"#2eb3e8","#ee7fab","#1299f5","#ffb359","#36bc99","#7f8fee","#81d116","#f96268"};
    /**
     * Category Id to color string, assigned by the type's index in dishTypes modulo the eight
     * colors, so the ninth type (index 8) reuses the first color.
     */
    private Map<String,String> classColorMap = new HashMap<>();
    /**
     * Category Id to display name; a dish whose ClassId is not a key here gets null as its tag
     * text and as the edit screen's ClassName.
     */
    private Map<String,String> classNameMap = new HashMap<>();
    /**
     * Null until updateAdapter first runs; after that it is only notified of changes.
     */
    private ZoomViewPager.ZoomPagerAdapter pagerAdapter;
    /**
     * Carousel handlers that may still have a pending tick, so onDestroy can cancel them; bindItem
     * takes a page's old handler out before adding the new one.
     */
    private List<Handler> carouselHandlers = new ArrayList<>();

    /**
     * The same cover drawable stands in for an empty URI, during loading and on failure; RGB_565
     * stores two bytes per pixel instead of four.
     */
    public ScrollFoodDetailActivity() {
        // 配置图片加载参数
        imageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .showImageForEmptyUri(R.drawable.foundation_dish_cover)
                .showImageOnLoading(R.drawable.foundation_dish_cover)
                .showImageOnFail(R.drawable.foundation_dish_cover)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.foundation_activity_scroll_food_detail_layout);
        // Registered before anything else, so updates from CreateDishesActivity reach this screen
        // until onDestroy unregisters it; RECEIVER_NOT_EXPORTED limits it to broadcasts from this
        // app.
        registerReceiver(updateReceiver, new IntentFilter("CreateDishesActivity"),
                Context.RECEIVER_NOT_EXPORTED);
        Intent intent = getIntent();
        // Adding a dish needs a category to pick from, so with no types only a toast is shown;
        // otherwise the create screen gets the full type list and request code 99, the same code
        // editDish uses.
        getHeadBar().setRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(dishTypes == null || dishTypes.isEmpty()){
                    ToastUtil.show("暂无菜品分类,请先添加分类");
                }else {
                    Intent intent = new Intent(ScrollFoodDetailActivity.this,CreateDishesActivity.class);
                    intent.putParcelableArrayListExtra("allTypeList",dishTypes);
                    jumpToActivityForResult(intent,99);
                }
            }
        });
        getHeadBar().setRightText("新增菜品");
        getHeadBar().setRightVisible(true);
        titleText = getHeadBar().getTitleView();
        // Either list is null if its extra is absent: a null or empty dish list ends the screen
        // below, while a null type list only leaves the category maps empty.
        dishes = intent.getParcelableArrayListExtra("allList");
        dishTypes = intent.getParcelableArrayListExtra("allTypeList");
        currentPos = intent.getIntExtra("pos", 0);
        viewPager = (ZoomViewPager) findViewById(R.id.testviewpager);
        // Keeps two dish pages on each side of the current one created.
        viewPager.setOffscreenPageLimit(2);
        countText = (TextView) findViewById(R.id.tv_count);
        // Swiping keeps currentPos and the header in step with the page; for example, position 0
        // of 12 dishes shows 当前第1个菜品/共12个.
        viewPager.setOnPageChangeListenerDelegate(viewPager.new ZoomPageChangeListener(new ZoomViewPager.ZoomPageSelectedListener() {
            @Override
            public void onPageSelected3(int position) {
                currentPos = position;
                titleText.setText("" + dishes.get(position).name);
                countText.setText("当前第" + (position + 1) + "个菜品/共" + dishes.size() + "个");
            }
        }));
        // Every later step indexes dishes by currentPos, so without at least one dish no page is
        // built and destroyCurrentActivity is called instead.
        if (dishes != null && !dishes.isEmpty()) {
            refreshPage();
        } else {
            destroyCurrentActivity();
        }
    }


    /**
     * Marks only the dot at position as white. For example, position 1 with 3 images gives gray,
     * white, gray; children missing from ll_dot are skipped.
     */
    private void setDotIndicator(ViewGroup ll_dot, int position, int imageCount) {
        for (int i = 0; i < imageCount; i++) {
            if (ll_dot.getChildAt(i) != null) {
                ll_dot.getChildAt(i)
                        .setBackgroundResource(
                                i == position ? R.drawable.foundation_dot_white : R.drawable.foundation_dot_gray);
            }
        }
    }

    /**
     * Sets the header for the starting dish, then builds the pager and jumps to currentPos once
     * the category maps are ready.
     */
    @SuppressLint("SetTextI18n")
    private void refreshPage() {
        titleText.setText(dishes.get(currentPos).name);
        countText.setText("当前第" + (currentPos + 1) + "个菜品/共" + dishes.size() + "个");
        if (dishTypes != null && !dishTypes.isEmpty()) {
            // The maps are filled in runInBackground and the adapter is built in onComplete, so
            // the first bind already finds category names and colors.
            asyOperation(new OperationCallback() {
                @Override
                public void prepare() {
                }

                @Override
                public void runInBackground() {
                    for (int i = 0; i < dishTypes.size(); i++) {
                        DishType type = dishTypes.get(i);
                        // The color is chosen by the type's position, not its Id: with ten types,
                        // index 9 gets classColors[1].
                        classColorMap.put(type.Id,classColors[i%8]);
                        classNameMap.put(type.Id,type.Name);
                    }
                }

                @Override
                public void onComplete() {
                    updateAdapter();
                    viewPager.setCurrentItem(currentPos);
                }
            });
        }else {
            // With no categories both maps stay empty, and every page hides its category tag.
            updateAdapter();
            viewPager.setCurrentItem(currentPos);
        }

    }

    //根据菜品找到所在菜品分类颜色
    private String getClassColor(Dish dish){
        // The empty string means no color is known; bindItem hides the tag when it gets it.
        return classColorMap.containsKey(dish.ClassId) ?
                classColorMap.get(dish.ClassId) : "";
    }

    /**
     * Copies the dish into a Dish4Update and opens the create screen in edit mode; the result
     * comes back through updateReceiver with isChange set.
     */
    private void editDish(Dish dish){
        Dish4Update dish4Update = new Dish4Update();
        dish4Update.Id = dish.id;
        dish4Update.Name = dish.name;
        dish4Update.Note = dish.note;
        // Price and unit are joined into one string; for example, sale 12 with unit 份 becomes 12份.
        dish4Update.Unit = dish.sale + dish.unit;
        dish4Update.ImgUrls = getImageUrls(dish);
        dish4Update.ClassId = dish.ClassId;
        // Null when the dish's ClassId has no entry in the map.
        dish4Update.ClassName = classNameMap.get(dish.ClassId);
        Intent intent = new Intent(ScrollFoodDetailActivity.this,CreateDishesActivity.class);
        intent.putExtra("dish4Update",dish4Update);
        intent.putParcelableArrayListExtra("allTypeList",dishTypes);
        intent.putExtra("isChange",true);
        jumpToActivityForResult(intent,99);
    }

    /**
     * Returns an empty list, never null, when the dish has no images, keeping the image order of
     * imgList.
     */
    private List<String> getImageUrls(Dish dish){
        List<String> urls = new ArrayList<>();
        if (dish.imgList != null && dish.imgList.size() > 0) {
            for (int i = 0; i < dish.imgList.size(); i++) {
                urls.add(dish.imgList.get(i).ImageUrl);
            }
        }
        return urls;
    }

    /**
     * Handles both results of CreateDishesActivity: an edit replaces the dish on screen, while new
     * dishes are inserted at the front of the list.
     */
    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ArrayList<Dish> newList = intent.getParcelableArrayListExtra("newList");
            boolean isChange = intent.getBooleanExtra("isChange",false);
            if(newList != null){
                // An edit with an empty list falls through to the insert branch, which then adds
                // nothing and leaves currentPos unchanged.
                if(isChange && !newList.isEmpty()){
                    dishes.set(currentPos,newList.get(0));
                    updateAdapter();
                    titleText.setText(dishes.get(currentPos).name);
                    countText.setText("当前第" + (currentPos + 1) + "个菜品/共" + dishes.size() + "个");
                }else {
                    // Inserting at the front shifts the visible dish, so currentPos moves by the
                    // number inserted. For example, with currentPos 2 and 3 new dishes it becomes
                    // 5, which is the same dish as before.
                    dishes.addAll(0,newList);
                    updateAdapter();
                    currentPos+=newList.size();
                    viewPager.setCurrentItem(currentPos);
                    titleText.setText(dishes.get(currentPos).name);
                    countText.setText("当前第" + (currentPos + 1) + "个菜品/共" + dishes.size() + "个");
                }
            }
        }
    };

    /**
     * The adapter is built once around the dishes list; later calls only notify it that the list
     * has changed.
     */
    private void updateAdapter() {
        if (pagerAdapter == null) {
            pagerAdapter = new ZoomViewPager.ZoomPagerAdapter<Dish>(ScrollFoodDetailActivity.this, dishes,
                    R.layout.foundation_item_for_zoom_food_layout) {
                // Called for each page and again when a reused page shows another dish, so every
                // view state below is set on both branches instead of relying on defaults.
                @SuppressLint("SetTextI18n")
                @Override
                public void bindItem(int pos, final Dish dish, View view) {
                    ImageView iv = (ImageView) view.findViewById(R.id.iv);
                    final TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
                    TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
                    TextView tv_price = (TextView) view.findViewById(R.id.tv_price);
                    TextView tv_class = (TextView) view.findViewById(R.id.tv_class);
                    TextView tv_change = (TextView) view.findViewById(R.id.tv_change);
                    // A dish with an empty name shows 未命名 instead of a blank title.
                    tv_title.setText(TextUtils.isEmpty(dish.name) ? "未命名" : dish.name);
                    tv_content.setText(dish.note);
                    tv_content.setMovementMethod(new ScrollingMovementMethod());
                    tv_price.setText(dish.sale+dish.unit);
                    // The tag is shown only when the dish has a ClassId and that category has a
                    // color in classColorMap.
                    if(!TextUtils.isEmpty(dish.ClassId)){
                        tv_class.setText(classNameMap.get(dish.ClassId));
                        String textColor = getClassColor(dish);
                        if(!TextUtils.isEmpty(textColor)){
                            int color = Color.parseColor(textColor);
                            tv_class.setVisibility(View.VISIBLE);
                            tv_class.setBackgroundColor(color);
                        }else {
                            tv_class.setVisibility(View.GONE);
                        }
                    }else {
                        tv_class.setVisibility(View.GONE);
                    }
                    // Only dishes created by the current user get the edit button; others hide it
                    // so a reused page does not keep a stale one.
                    if(dish.isCreateByMe){
                        tv_change.setVisibility(View.VISIBLE);
                        tv_change.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                editDish(dish);
                            }
                        });
                    }else {
                        tv_change.setVisibility(View.GONE);
                    }
                    ImageLoader.getInstance().displayImage(dish.img, iv, imageOptions);

                    final LinearLayout ll_dot = (LinearLayout) view.findViewById(R.id.ll_dot);
                    final ViewPager viewPager = (ViewPager) view.findViewById(R.id.viewPager);
                    final LinearLayout ll_viewPage = (LinearLayout) view.findViewById(R.id.ll_ViewPager);
                    // A rebound page stops the carousel of the dish it showed before.
                    Object oldHandler = viewPager.getTag(R.id.viewPager);
                    if (oldHandler instanceof Handler) {
                        ((Handler) oldHandler).removeMessages(291);
                        // Taking it off the list stops onDestroy from tracking a handler whose
                        // page now shows another dish.
                        carouselHandlers.remove(oldHandler);
                        viewPager.setTag(R.id.viewPager, null);
                    }

                    // The cover opens the viewer with just this one image, while carousel taps
                    // below pass every image of the dish.
                    iv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(ScrollFoodDetailActivity.this, ImageScaleShowActivity.class);
                            ArrayList<String> imagePaths = new ArrayList<>();
                            imagePaths.add(dish.img);
                            intent.putExtra("imagePaths", imagePaths);
                            startActivity(intent);
                        }
                    });

                    // A single image shows only the cover, so both the carousel and its timer are
                    // skipped.
                    if (dish.imgList != null && dish.imgList.size() > 1) { //多张图片轮播
                        viewPager.setVisibility(View.VISIBLE);
                        final Handler handler = new Handler() {// 轮播图片
                            @Override
                            public void handleMessage(Message msg) {

                                // The carousel wraps around: with 3 images and item 2 showing,
                                // nextIndex becomes 3, which is not below the count, so it goes
                                // back to 0.
                                int nextIndex = viewPager.getCurrentItem() + 1;
                                if (nextIndex >= viewPager.getAdapter().getCount()) {
                                    nextIndex = 0;
                                }
                                setDotIndicator(ll_dot, nextIndex, dish.imgList.size());
                                viewPager.setCurrentItem(nextIndex);
                                // The handler posts itself again, so the carousel keeps advancing
                                // every 3.5 s until the page is rebound or the screen is destroyed.
                                sendEmptyMessageDelayed(291, 3500);
                            }
                        };


                        //使用google默认的ViewPager
                        final ArrayList<ImageView> views = new ArrayList<ImageView>();
                        // Collected in the same order as views, so the viewer receives the images
                        // in carousel order.
                        final ArrayList<String> urls = new ArrayList<>();
                        for (int i = 0; i < dish.imgList.size(); i++) {
                            ImageView imageView = new ImageView(ScrollFoodDetailActivity.this);
                            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            imageView.setLayoutParams(lp);
                            views.add(imageView);//将图片放入集合
                            ImageLoader.getInstance().displayImage(dish.imgList.get(i).ImageUrl, imageView, imageOptions);
                            urls.add(dish.imgList.get(i).ImageUrl);
                        }

                        // Any page change, whether swiped by hand or moved by the timer, cancels
                        // the pending tick and starts a fresh 3.5 s delay.
                        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                            @Override
                            public void onPageSelected(int position) {
                                handler.removeMessages(291);
                                handler.sendEmptyMessageDelayed(291, 3500);
                                // Skips the dots when there is only one or none.
                                int len = ll_dot.getChildCount();
                                if (len > 1) {
                                    setDotIndicator(ll_dot, position, len);
                                }

                            }

                            @Override
                            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                            }

                            @Override
                            public void onPageScrollStateChanged(int state) {
                            }
                        });

                        // Each page is one of the prebuilt ImageViews, so instantiateItem adds and
                        // destroyItem removes the same object, and isViewFromObject can compare by
                        // identity.
                        viewPager.setAdapter(new PagerAdapter() {
                            @Override
                            public boolean isViewFromObject(View view, Object object) {
                                return view == object;
                            }

                            @Override
                            public int getCount() {
                                return dish.imgList.size();
                            }

                            @Override
                            public void destroyItem(ViewGroup container, int position, Object object) {
                                container.removeView(views.get(position));
                            }

                            @Override
                            public Object instantiateItem(ViewGroup container, int position) {
                                container.addView(views.get(position));
                                views.get(position).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(ScrollFoodDetailActivity.this, ImageScaleShowActivity.class);
                                        intent.putExtra("imagePaths", urls);
                                        // Together with the full URL list, this asks the viewer to
                                        // show an index for the images.
                                        intent.putExtra("showIndex", true);
                                        startActivity(intent);
                                    }
                                });
                                return views.get(position);
                            }
                        });

                        // Every rebind restarts the carousel at the first image, which matches the
                        // dots being reset to the first one below.
                        viewPager.setCurrentItem(0);//设置当前seleted 为 0
                        // The handler is tagged onto the inner pager so the next bind of this page
                        // can find it and stop it.
                        viewPager.setTag(R.id.viewPager, handler);
                        carouselHandlers.add(handler);
                        // Starts the first tick; each later one is posted by handleMessage or
                        // onPageSelected.
                        handler.sendEmptyMessageDelayed(291, 3500);
                    } else {
                        viewPager.setVisibility(View.GONE);
                    }
                    // With no images there are no dots to build.
                    if (dish.imgList == null || dish.imgList.isEmpty()) {
                        return;
                    }
                    // Dots are 8 dp squares with half a dot of margin on each side; for example,
                    // with three images the row has three dots, each 8 dp wide with 4 dp on either
                    // side.
                    int dotSize = DensityUtil.dip2px(ScrollFoodDetailActivity.this, 8);
                    if (dish.imgList.size() == 1) {
                        ll_dot.setVisibility(View.GONE);
                    } else {
                        ll_dot.setVisibility(View.VISIBLE);
                    }
                    // The page may be reused, so the dots of the previous dish are cleared before
                    // new ones are added.
                    ll_dot.removeAllViews();
                    for (int i = 0; i < dish.imgList.size(); i++) {
                        ImageView dotView = new ImageView(ScrollFoodDetailActivity.this);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                dotSize, dotSize);
                        params.leftMargin = params.rightMargin = dotSize / 2;
                        dotView.setLayoutParams(params);
                        // Each dot carries the dish Id of its image entry.
                        dotView.setTag(dish.imgList.get(i).getDishId());
                        ll_dot.addView(dotView);
                        // The first dot starts white to match the carousel being set to item 0.
                        dotView.setBackgroundResource(i == 0 ? R.drawable.foundation_dot_white : R.drawable.foundation_dot_gray);
                    }


                }

                @Override
                public void setupHolder(ZoomItem holder, View view) {
                    // Records the page root and its test_layout RelativeLayout in the holder the
                    // zoom adapter passes in.
                    RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.test_layout);
                    holder.view = view;
                    holder.layout = layout;
                }
            };
            viewPager.setAdapter(pagerAdapter);
        } else {
            // Used after the receiver has edited dishes in place.
            pagerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Unregisters the receiver registered in onCreate and cancels any pending carousel ticks.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(updateReceiver);
        // Removing message 291 from each tracked handler stops the self-posting loop, since only a
        // delivered message posts the next one.
        for (Handler h : carouselHandlers) {
            h.removeMessages(291);
        }
        carouselHandlers.clear();
    }

}
