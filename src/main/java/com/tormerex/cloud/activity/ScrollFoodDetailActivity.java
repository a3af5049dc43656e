/*
 * Shows a swipeable, zoomable pager of the dishes passed in the intent, starting at index "pos",
 * and keeps the header title and the counter text in step with the selected page. Category colours
 * and names are filled in off the main thread before the adapter is first built, so the page
 * labels can read them. Each page with several images runs its own carousel, driven by a Handler
 * that reposts message 291 every 3.5 seconds. A broadcast with action "CreateDishesActivity"
 * either replaces the current dish or prepends new ones, and then the adapter and position are
 * refreshed.
 */
package com.tormerex.cloud.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.bean.Dish4Update;
import com.tormerex.cloud.bean.DishMain;
import com.tormerex.cloud.sortkey.ToastUtil;
import com.tormerex.cloud.sortkey.DensityUtils;
import com.tormerex.cloud.view.zoom.ZoomViewHolder;
import com.tormerex.cloud.view.zoom.ZoomViewPager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 可滑动切换的菜品详情页
 */
public class ScrollFoodDetailActivity extends BaseActivity {
	

	ZoomViewPager viewPager;
	private ArrayList<DishMain.Dish> dishes;
	private ArrayList<DishMain.DishType> dishTypes;
	private int position;
	private ZoomViewPager.ZoomPagerAdapter adapter;
	private DisplayImageOptions imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
			.showImageForEmptyUri(R.drawable.dish_cover).showImageOnLoading(R.drawable.dish_cover).showImageOnFail(R.drawable.dish_cover).bitmapConfig(Bitmap.Config.RGB_565).build();

	/**
	 * Eight colours handed to categories by their index in dishTypes modulo 8, so the category at
	 * index 9 gets colorPalette[1] again.
	 */
	private static String[] colorPalette = new String[] {
			"#2eb3e8", "#ee7fab", "#1299f5", "#ffb359",
			"#36bc99", "#7f8fee", "#81d116", "#f96268" };
	/**
	 * Category Id to hex colour, filled in the background step of refreshView and read through
	 * getClassColor.
	 */
	private Map<String, String> classColors = new HashMap<String, String>();
	/**
	 * Category Id to category name, used for the page label and for ClassName when editing a dish.
	 */
	private Map<String, String> classNames = new HashMap<String, String>();
	private TextView titleView;
	private TextView countView;
	/**
	 * Carousel handlers of the pages now bound; bindView adds and removes entries, and onDestroy
	 * stops and clears them.
	 */
	private List<Handler> carouselHandlers = new ArrayList<Handler>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scroll_food_detail);
		// Paired with unregisterReceiver in onDestroy; removing either call breaks the pairing.
		registerReceiver(dataReceiver, new IntentFilter("CreateDishesActivity"));
		final Intent intent = getIntent();
		getHeadBar().setRightListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Adding a dish needs a category to choose, so the create screen opens only when
				// dishTypes has entries.
				if (dishTypes == null || dishTypes.isEmpty()) {
					ToastUtil.showToast("暂无菜品分类,请先添加分类");
				} else {
					Intent i = new Intent(ScrollFoodDetailActivity.this, CreateDishesActivity.class);
					i.putParcelableArrayListExtra("allTypeList", dishTypes);
					jumpToActivityForResult(i, 99);
				}
			}
		});
		getHeadBar().setRightText("新增菜品");
		getHeadBar().setRightVisible(true);
		titleView = getHeadBar().getTitleView();
		dishes = intent.getParcelableArrayListExtra("allList");
		dishTypes = intent.getParcelableArrayListExtra("allTypeList");
		position = intent.getIntExtra("pos", 0);
		viewPager = (ZoomViewPager) findViewById(R.id.testviewpager);
		// Keeps up to two pages on each side of the current one alive instead of rebinding them on
		// every swipe.
		viewPager.setOffscreenPageLimit(2);
		countView = (TextView) findViewById(R.id.tv_count);
		// The selected page is stored in position, which the receiver later uses as the index to
		// replace or shift from.
		viewPager.setOnPageChangeListenerDelegate(viewPager.new PageChangeDelegate(new ZoomViewPager.OnPageChangeCallback() {
			
			@Override
			public void onPageSelected(int pos) {
				position = pos;
				titleView.setText(dishes.get(position).name + "");
				countView.setText("当前第" + (position + 1) + "个菜品/共" + dishes.size() + "个");
			}
		}));
		// With no dishes there is nothing to index, so the activity closes instead of calling
		// refreshView.
		if (dishes == null || dishes.isEmpty()) {
			destroyCurrentActivity();
		} else {
			refreshView();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(dataReceiver);
		// Stops each carousel so no delayed 291 message runs after the views are gone.
		for (Handler h : carouselHandlers) {
			h.removeMessages(291);
		}
		carouselHandlers.clear();
	}

	/**
	 * Returns "" for a category with no assigned colour; bindView treats that as "hide the label".
	 */
	private String getClassColor(DishMain.Dish dish) {
		if (classColors.containsKey(dish.ClassId)) {
			return classColors.get(dish.ClassId);
		} else {
			return "";
		}
	}
	
	/**
	 * Marks the dot at position white and the rest gray; indices with no child view are skipped.
	 */
	private void updateDots(ViewGroup dotLayout, int position, int count) {
		for (int i = 0; i < count; i++) {
			if (dotLayout.getChildAt(i) != null) {
				if (i == position) {
					dotLayout.getChildAt(i).setBackgroundResource(R.drawable.dot_white);
				} else {
					dotLayout.getChildAt(i).setBackgroundResource(R.drawable.dot_gray);
				}
			}
		}
	}

	/**
	 * 刷新视图
	 */
	private void refreshView() {
		titleView.setText(dishes.get(position).name);
		countView.setText("当前第" + (position + 1) + "个菜品/共" + dishes.size() + "个");
		// With no categories the colour and name maps stay empty, so every category label will be
		// hidden.
		if (dishTypes == null || dishTypes.isEmpty()) {
			// 没有分类时，不用分线程处理
			refreshAdapter();
			viewPager.setCurrentItem(position);
			return;
		}
		// The adapter is created only in onPostExecute, after the maps are complete, so the first
		// bind already sees the colours.
		asyOperation(new AsyncOperation() {
			
			@Override
			public void doInBackground() {
				for (int i = 0; i < dishTypes.size(); i++) {
					com.tormerex.cloud.bean.DishMain.DishType dishType = dishTypes.get(i);
					classColors.put(dishType.Id, colorPalette[i % 8]);
					classNames.put(dishType.Id, dishType.Name);
				}
			}
			
			@Override
			public void onPreExecute() {
			}

			@Override
			public void onPostExecute() {
				refreshAdapter();
				viewPager.setCurrentItem(position);
			}
		});
	}
	
	/**
	 * 编辑某个菜品
	 * @param dish
	 */
	private void editDish(final DishMain.Dish dish) {
		// Copies the dish into the update bean; Unit joins price and unit, so sale 12 with unit
		// "份" gives "12份".
		Dish4Update dish4dish = new Dish4Update();
		dish4dish.Id = dish.id;
		dish4dish.Name = dish.name;
		dish4dish.Note = dish.note;
		dish4dish.Unit = dish.sale + "" + dish.unit;
		dish4dish.ImgUrls = getImageUrls(dish);
		dish4dish.ClassId = dish.ClassId;
		// Null when the dish's category is not in classNames.
		dish4dish.ClassName = classNames.get(dish.ClassId);
		Intent intent = new Intent(this, CreateDishesActivity.class);
		intent.putExtra("dish4Update", dish4dish);
		intent.putParcelableArrayListExtra("allTypeList", dishTypes);
		intent.putExtra("isChange", true);
		// Shares request code 99 with the add-dish path.
		jumpToActivityForResult(intent, 99);
	}
	
	/**
	 * Returns an empty list rather than null when the dish has no images.
	 */
	private List<String> getImageUrls(DishMain.Dish dish) {
		List<String> list = new ArrayList<String>();
		if (dish.imgList == null || dish.imgList.size() <= 0) {
			return list;
		}
		for (int i = 0; i < dish.imgList.size(); i++) {
			list.add(dish.imgList.get(i).ImageUrl);
		}
		return list;
	}
	
	/**
	 * 刷新菜品详情页面的adapter
	 */
	private void refreshAdapter() {
		// Built once over the dishes list itself; later calls only notify, relying on the receiver
		// changing that same list in place.
		if (adapter == null) {
			adapter = new ZoomViewPager.ZoomPagerAdapter<DishMain.Dish>(ScrollFoodDetailActivity.this, dishes, R.layout.item_for_zoom_food) {
				
				@Override
				public void initHolder(ZoomViewHolder zoomviewholder, View contentview) {					
					RelativeLayout layout = (RelativeLayout) contentview.findViewById(R.id.test_layout);
					zoomviewholder.view = contentview;
					zoomviewholder.layout = layout;
				}

				@Override
				public void bindView(int position, final DishMain.Dish dish, View view) {
					ImageView iv = (ImageView) view.findViewById(R.id.iv);
					TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
					TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
					TextView tv_price = (TextView) view.findViewById(R.id.tv_price);
					TextView tv_class = (TextView) view.findViewById(R.id.tv_class);
					TextView tv_change = (TextView) view.findViewById(R.id.tv_change);
					tv_title.setText(TextUtils.isEmpty(dish.name) ? "未命名" : dish.name);
					tv_content.setText(dish.note);
					tv_content.setMovementMethod(new ScrollingMovementMethod());
					tv_price.setText(dish.sale + "" + dish.unit);
					// The label is hidden both for a dish with no category and for a category that
					// has no colour.
					if (TextUtils.isEmpty(dish.ClassId)) {
						tv_class.setVisibility(View.GONE);
					} else {
						tv_class.setText(classNames.get(dish.ClassId));
						String color = getClassColor(dish);
						if (TextUtils.isEmpty(color)) {
							tv_class.setVisibility(View.GONE);
						} else {
							tv_class.setVisibility(View.VISIBLE);
							tv_class.setBackgroundColor(Color.parseColor(color));
						}
					}
					// Only dishes created by this user get the edit button.
					if (!dish.isCreateByMe) {
						tv_change.setVisibility(View.GONE);
					} else {
						tv_change.setVisibility(View.VISIBLE);
						tv_change.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								editDish(dish);
							}
						});
					}
					ImageLoader.getInstance().displayImage(dish.img, iv, imageOptions);
					final LinearLayout dotLayout = (LinearLayout) view.findViewById(R.id.ll_dot);
					final ViewPager pager = (ViewPager) view.findViewById(R.id.viewPager);
					// Page views are reused, so the handler of the dish bound before is stopped
					// and dropped first; otherwise two carousels would drive one pager.
					Object oldHandler = pager.getTag(R.id.viewPager);
					if (oldHandler instanceof Handler) {
						((Handler) oldHandler).removeMessages(291);
						carouselHandlers.remove(oldHandler);
						pager.setTag(R.id.viewPager, null);
					}
					// The carousel runs only with two or more images; with one or none the inner
					// pager is hidden.
					if (dish.imgList != null && dish.imgList.size() > 1) {
						pager.setVisibility(View.VISIBLE);
						final Handler handler = new Handler() {
							
							@Override
							public void handleMessage(android.os.Message msg) {
								// Wraps to the start: with 3 images, the step after item 2 goes to
								// 0.
								int next = pager.getCurrentItem() + 1;
								if (next >= pager.getAdapter().getCount()) {
									// 循环切换
									next = 0;
								}
								updateDots(dotLayout, next, dish.imgList.size());
								pager.setCurrentItem(next);
								// Reposting from the handler itself keeps the carousel looping.
								sendEmptyMessageDelayed(291, 3500);
							};
						};
						final ArrayList<ImageView> imageViews = new ArrayList<ImageView>();
						for (int i = 0; i < dish.imgList.size(); i++) {
							ImageView img = new ImageView(ScrollFoodDetailActivity.this);
							ViewGroup.LayoutParams ivParams = new ViewGroup.LayoutParams(
									ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
							img.setScaleType(ImageView.ScaleType.CENTER_CROP);
							img.setLayoutParams(ivParams);
							imageViews.add(img);
							ImageLoader.getInstance().displayImage(dish.imgList.get(i).ImageUrl, img, imageOptions);
						}
						pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
							
							@Override
							public void onPageSelected(int arg0) {
								// Any page change restarts the 3.5 second wait, so a manual swipe
								// delays the next automatic step.
								handler.removeMessages(291);
								handler.sendEmptyMessageDelayed(291, 3500);
								int childCount = dotLayout.getChildCount();
								if (childCount > 1) {
									updateDots(dotLayout, arg0, childCount);
								}
							}
							
							@Override
							public void onPageScrolled(int arg0, float arg1, int arg2) {
							}
							
							@Override
							public void onPageScrollStateChanged(int arg0) {
							}
						});
						// Pages are the prebuilt ImageViews, added and removed by index.
						pager.setAdapter(new PagerAdapter() {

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
								container.removeView(imageViews.get(position));
							}
							
							@Override
							public Object instantiateItem(ViewGroup container, int position) {
								container.addView(imageViews.get(position));
								return imageViews.get(position);
							}
						});
						pager.setCurrentItem(0);
						// The tag links the handler to this pager so the next bind can stop it.
						pager.setTag(R.id.viewPager, handler);
						carouselHandlers.add(handler);
						handler.sendEmptyMessageDelayed(291, 3500);
					} else {
						pager.setVisibility(View.GONE);
					}
					if (dish.imgList == null || dish.imgList.isEmpty()) {
					} else {
						// dotSize is 8dp in pixels; each dot gets half that as its left and right
						// margin.
						int dotSize = DensityUtils.dip2px(ScrollFoodDetailActivity.this, 8.0F);
						if (dish.imgList.size() == 1) {
							dotLayout.setVisibility(View.GONE);
						} else {
							dotLayout.setVisibility(View.VISIBLE);
						}
						// Dots are rebuilt on every bind, with the first one white to match item
						// 0.
						dotLayout.removeAllViews();
						for (int dotIndex = 0; dotIndex < dish.imgList.size(); dotIndex++) {
							ImageView dot = new ImageView(ScrollFoodDetailActivity.this);
							LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dotSize, dotSize);
							params.leftMargin = params.rightMargin = dotSize / 2;
							dot.setLayoutParams(params);
							dot.setTag(dish.imgList.get(dotIndex).getDishId());
							dotLayout.addView(dot);
							if (dotIndex == 0) {
								dot.setBackgroundResource(R.drawable.dot_white);
							} else {
								dot.setBackgroundResource(R.drawable.dot_gray);
							}
						}
					}
				}
			};
			viewPager.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Handles results broadcast by the create screen.
	 */
	private BroadcastReceiver dataReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			ArrayList<DishMain.Dish> dishList = intent.getParcelableArrayListExtra("newList");
			boolean isChange = intent.getBooleanExtra("isChange", false);
			// A broadcast without "newList" is ignored.
			if (dishList == null) {
				return;
			}
			// An edit replaces the dish at the current position with the first entry of the list.
			if (isChange && !dishList.isEmpty()) {
				dishes.set(position, dishList.get(0));
				refreshAdapter();
				titleView.setText(dishes.get(position).name);
				countView.setText("当前第" + (position + 1) + "个菜品/共" + dishes.size() + "个");
			} else {
				// New dishes go to the front, so position moves by their count to stay on the same
				// dish: at 2, adding 3 dishes moves it to 5.
				dishes.addAll(0, dishList);
				refreshAdapter();
				position += dishList.size();
				viewPager.setCurrentItem(position);
				titleView.setText(dishes.get(position).name);
				countView.setText("当前第" + (position + 1) + "个菜品/共" + dishes.size() + "个");
			}
		}
	};

}
