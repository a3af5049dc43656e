package com.tormerex.cloud.module.foundation.video;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.CloudFileShowActivity;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.CloudFile;
import com.tormerex.cloud.bean.CloudFileType;
import com.tormerex.cloud.bean.FileFormat;
import com.tormerex.cloud.bean.foundation.FoundationCommonFile;
import com.tormerex.cloud.cache.CacheStore;
import com.tormerex.cloud.fragment.BaseFragment;
import com.tormerex.cloud.module.foundation.activity.DishesRecommendActivity;
import com.tormerex.cloud.module.foundation.activity.FoundationFileSearchActivity;
import com.tormerex.cloud.module.foundation.activity.FoundationUpgradeItemActivity;
import com.tormerex.cloud.module.foundation.cache.UnreadTracker;
import com.tormerex.cloud.module.foundation.tool.FileGroupHelper;
import com.tormerex.cloud.net.HttpResultHandler;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ObjectResponseHandler;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.util.BitmapUtils;
import com.tormerex.cloud.util.DateUtil;
import com.tormerex.cloud.util.DebugLog;
import com.tormerex.cloud.util.DensityUtil;
import com.tormerex.cloud.util.FileIcons;
import com.tormerex.cloud.util.JsonUtils;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.util.PinyinUtils;
import com.tormerex.cloud.view.LineDecoration;
import com.tormerex.core.app.DialogBuilderFactory;
import com.tormerex.core.toast.ToastUtil;
import com.tormerex.core.view.RadioButton;
import com.tormerex.core.view.SearchView;
import com.netease.nim.uikit.common.util.file.FileUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FoundationFileFragment extends BaseFragment
{

	private SearchView searchView;
	private RecyclerView recyclerView;
	private ImageView switchView;//切换显示方式图标
	private List<FoundationCommonFile.CommonItem> gridItems = new ArrayList<FoundationCommonFile.CommonItem>();
	private List<FoundationCommonFile.CommonItem> listItems = new ArrayList<>();

	private RecyclerView.Adapter adapter;


	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.foundation_fragment_foundation_file_layout, container, false);
		initSortViews(view);
		//切换显示方式
		switchView = view.findViewById(R.id.iv_switchShow);
		switchView.setOnClickListener(switchClickListener);
		searchView = view.findViewById(R.id.searchView);
		recyclerView = view.findViewById(R.id.recyclerView);
		searchView.setSearchMode(SearchView.SearchMode.DISABLE);
		searchView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				jumpToActivity(FoundationFileSearchActivity.class);
			}
		});
		recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
		recyclerView.addItemDecoration(new LineDecoration(Color.WHITE, 0xfff5f5f5, DensityUtil.dpToPx(baseActivity, 0.5f)));
		loadFiles();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	//显示转换器点击事件
	View.OnClickListener switchClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.iv_switchShow) {
				String tag = switchView.getTag().toString();
				// selected while the list shows: its word then offers the grid
				switchView.setSelected("list".equals(tag));
				LogManager.warn("gridData=" + allItems);
				if ("list".equals(tag)) {
					//从网格形式变换为列表形式
					switchView.setTag("gridLayout");
					switchView.setImageResource(R.mipmap.ic_list1);
					if (groupFiles != null) {
						showGroupList(groupFiles);
					}

				} else {
					//列表形式变换为网格形式
					switchView.setTag("list");
					switchView.setImageResource(R.mipmap.ic_list2);
					if (allItems != null) {
						showItemGrid(allItems);
					}
				}
			}
		}
	};
	List<FoundationCommonFile.CommonItem> allItems;
	/**
	 * 文件列表（按分组显示）
	 */
	List<FoundationCommonFile> groupFiles;

	private void loadFiles() {
		// 从缓存加载列表
		FoundationCommonFile file = CacheStore.get(CacheStore.CacheKey.FOUNDATIONMAIN, FoundationCommonFile.class);
		if (file != null && file.files != null) {
			showItemGrid(file.files);
			listItems = file.files;
		}
		// 从网络加载列表并更新缓存
		RequestParams params = new RequestParams(App.sessionParams);
		params.put("ParentId", "");
		HttpUtil.request(getContext(), "mCloudDiskByTenant/GetConfigByTenant", params, new ObjectResponseHandler(FoundationCommonFile.class) {
			@Override
			protected void handStart() {}

			@Override
			protected void handFinish() {}

			public void handleFile(FoundationCommonFile item) {
				if (item != null) {
					// 更新缓存
					CacheStore.put(CacheStore.CacheKey.FOUNDATIONMAIN, item);
					List<FoundationCommonFile.CommonItem> list = item.files;
					allItems = item.files;
					listItems = list;
					if (list != null) {
						//从网络获取列表之后，更新未读消息从底层同步
						UnreadTracker.syncUnreadFiles(null, item.files);
						//更新未读文件数量
						baseActivity.notifySometingChanged(50 * 2, null);

						showItemGrid(list);
					}
					groupFiles = FileGroupHelper.buildGroups(item);
				}
			}

			@Override
			public void onSuccess(Object t) {
				handleFile((FoundationCommonFile) t);
			}
		});
	}

	private void initSortViews(View view) {
		LinearLayout searchLayout = view.findViewById(R.id.ll_searchLayout);
		RadioGroup orderRg = view.findViewById(R.id.rg_order);
		final RadioButton orderDefaultRb = view.findViewById(R.id.rg_orderDefault);
		final RadioButton orderNameRb = view.findViewById(R.id.rg_orderName);
		final RadioButton orderTimeRb = view.findViewById(R.id.rg_orderTime);
		orderDefaultRb.setChecked(true);
		orderRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.rg_orderDefault) {
					updateSortIcon(orderNameRb, "");
					updateSortIcon(orderTimeRb, "");
				}
				if (checkedId == R.id.rg_orderName) {
					updateSortIcon(orderTimeRb, "");
				}
				if (checkedId == R.id.rg_orderTime) {
					updateSortIcon(orderNameRb, "");
				}
			}
		});

		orderDefaultRb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FoundationCommonFile file = CacheStore.get(CacheStore.CacheKey.FOUNDATIONMAIN, FoundationCommonFile.class);
				if (file != null) {
					List<FoundationCommonFile.CommonItem> list = file.files;
					if (list != null) {
						showItemGrid(list);
					}
				}
			}
		});
		orderNameRb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String tag = orderNameRb.getTag().toString();
				updateSortIcon(orderNameRb, tag);
				if (TextUtils.equals(tag, "asc")) {
					tag = "des";
					sortByName(listItems, true);
				} else {
					tag = "asc";
					sortByName(listItems, false);
				}
				orderNameRb.setTag(tag);
				//重新显示到网格中
				if (null != listItems) {
					showItemGrid(listItems);
				}
			}
		});
		orderTimeRb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String tag = orderTimeRb.getTag().toString();
				updateSortIcon(orderTimeRb, tag);
				if (TextUtils.equals(tag, "asc")) {
					tag = "des";
					sortByTime(listItems, true);
				} else {
					tag = "asc";
					sortByTime(listItems, false);
				}
				orderTimeRb.setTag(tag);
				//重新显示到网格中
				if (null != listItems) {
					showItemGrid(listItems);
				}
			}
		});
		searchLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				jumpToActivity(FoundationFileSearchActivity.class);
			}
		});
	}

	/**
	 * 按照名称排序
	 */
	private void sortByName(List list, final boolean isUp) {
		if (list != null && list.size() > 0) {
			Collections.sort(list, new Comparator() {
				public int compare(Object o1, Object o2) {
					if (o1 instanceof FoundationCommonFile.CommonItem && o2 instanceof FoundationCommonFile.CommonItem) {
						FoundationCommonFile.CommonItem item1 = (FoundationCommonFile.CommonItem) o1;
						FoundationCommonFile.CommonItem item2 = (FoundationCommonFile.CommonItem) o2;
						String orderNameA = PinyinUtils.toPinyin(item1.Name);
						String orderNameB = PinyinUtils.toPinyin(item2.Name);
						int order = orderNameA.compareTo(orderNameB);
						if (isUp) {
							return order;
						}
						return -order;
					}
					throw new ClassCastException("不能转换类型");
				}
			});
			DebugLog.print("LYForder", "LYF:orderByName " + isUp + "================================");
			for (int i = 0; i < list.size(); i++) {
				DebugLog.print("LYForder", ((FoundationCommonFile.CommonItem) list.get(i)).Name);
			}
		} else {
			LogManager.warn("LYF orderByName error:List is null");
		}
	}

	/**
	 * 按时间先后排序
	 * @param isUp true 从小到大 false 从大到小
	 */
	private void sortByTime(List list, final boolean isUp) {
		if (list != null && list.size() > 0) {
			Collections.sort(list, new Comparator() {

				public int compare(Object o1, Object o2) {
					if (o1 instanceof FoundationCommonFile.CommonItem && o2 instanceof FoundationCommonFile.CommonItem) {
						FoundationCommonFile.CommonItem item1 = (FoundationCommonFile.CommonItem) o1;
						FoundationCommonFile.CommonItem item2 = (FoundationCommonFile.CommonItem) o2;
						int order = item1.CreateTime.compareTo(item2.CreateTime);
						if (isUp) {
							return order;
						}
						return -order;
					}
					throw new ClassCastException("不能转换类型");
				}
			});
			DebugLog.print("LYForder", "LYF:orderByTime " + isUp + "===========================");
			for (int i = 0; i < list.size(); i++) {
				FoundationCommonFile.CommonItem item = (FoundationCommonFile.CommonItem) list.get(i);
				DebugLog.print("LYForder", item.Name + "=====" + item.CreateTime);
			}
		} else {
			LogManager.warn("LYF orderByTime error:List is null");
		}
	}

	/**
	 * 根据排序更新图标
	 */
	private void updateSortIcon(RadioButton radioButton, String tag) {
		Drawable drawable = null;
		if (TextUtils.equals("asc", tag)) {
			drawable = getResources().getDrawable(R.drawable.foundation_sort_up2);
		} else if (TextUtils.equals("des", tag)) {
			drawable = getResources().getDrawable(R.drawable.foundation_sort_down2);
		} else {
			drawable = getResources().getDrawable(R.drawable.foundation_sort_unselect2);
		}
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		radioButton.setCompoundDrawables(null, null, drawable, null);
	}

    /**
     * 打开文件
     * @param item 文件item
     */
    private void openItem(FoundationCommonFile.CommonItem item) {
		Intent intent;
		if (item.ModelType == 1) {
			if (TextUtils.equals("CLOUDDISKCPTJ",item.ItemCode)){
				intent = new Intent(getContext(), DishesRecommendActivity.class);
				intent.putExtra("folderId",item.Id);
			}else {
				intent = new Intent(getContext(), FoundationUpgradeItemActivity.class);
				intent.putExtra("typeString", item.Name);
				intent.putExtra("ItemCode", item.ItemCode);
				intent.putExtra("AppUrl", item.AppUrl);
				intent.putExtra("title", item.Name);
				intent.putExtra("ParentId", item.Id);
				intent.putExtra("filePath", item.Id);//这里init id 强制将filePath 赋值
				intent.putExtra("left", "基础学习");
			}
		}else {
			// 打开文件的同时将该未读消息进行清楚（若存在
			if ("gridLayout".equals(switchView.getTag().toString())) {
				UnreadTracker.removeUnreadFile(item.ParentId + "/" + item.Id);
			} else {
				UnreadTracker.removeUnreadFile(item.Id);
			}
			baseActivity.notifySometingChanged(50 * 2, null);
			intent = new Intent(baseActivity, CloudFileShowActivity.class);
			FileFormat fileFormat = FileFormat.getFileFormat(item.SourcePath);
			if (fileFormat != null && fileFormat.supportOpenByImage()) {
				// 图片 附带图片列表 进入查看
				ArrayList<CloudFile> imageFiles = new ArrayList<CloudFile>();
				if ("list".equals(switchView.getTag().toString())) {
					// 列表预览
					for (FoundationCommonFile.CommonItem i : gridItems) {
						if (i.ModelType == 0 && !TextUtils.equals(i.IsCode, "1")) {
							FileFormat f = FileFormat.getFileFormat(i.SourcePath);
							if (f != null && f.supportOpenByImage()) {
								CloudFile cloudFile = new CloudFile();
								cloudFile.Id = i.Id;
								cloudFile.name = i.Name;
								cloudFile.extension = i.Extension;
								cloudFile.size = i.Size;
								cloudFile.sourcePath = i.SourcePath;
								cloudFile.canCollect = i.HasAllowForwarding == 1 ? true : false;
								cloudFile.CreateTime = DateUtil.convertDateFormat(i.CreateTime, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm");
								imageFiles.add(cloudFile);
								if (i == item) {
									intent.putExtra("position", imageFiles.size() - 1);
								}
							}
						}
					}
				} else {
					// 加密文件
					if (item.ModelType != 0 || TextUtils.equals(item.IsCode, "1")) {
						;
					} else {
						CloudFile cloudFile = new CloudFile();
						cloudFile.Id = item.Id;
						cloudFile.name = item.Name;
						cloudFile.extension = item.Extension;
						cloudFile.size = item.Size;
						cloudFile.sourcePath = item.SourcePath;
						cloudFile.canCollect = item.HasAllowForwarding == 1 ? true : false;
						cloudFile.CreateTime = DateUtil.convertDateFormat(item.CreateTime, "yyyy-MM-dd HH:mm:ss",
								"yyyy-MM-dd HH:mm");
						imageFiles.add(cloudFile);
						intent.putExtra("position", 0);
					}
				}
				intent.putExtra("imageFiles", imageFiles);
			} else {
				CloudFile cloudFile = new CloudFile();
				cloudFile.Id = item.Id;
				cloudFile.name = item.Name;
				cloudFile.extension = item.Extension;
				cloudFile.size = item.Size;
				cloudFile.sourcePath = item.SourcePath;
				cloudFile.canCollect = item.HasAllowForwarding == 1 ? true : false;
				cloudFile.CreateTime = DateUtil.convertDateFormat(item.CreateTime, "yyyy-MM-dd HH:mm:ss",
						"yyyy-MM-dd HH:mm");
				intent.putExtra("cloudFile", (Parcelable) cloudFile);
				LogManager.debug("cloudFile.Id            " + cloudFile.Id);
				LogManager.debug("cloudFile.name            " + cloudFile.name);
				LogManager.debug("cloudFile.extension            " + cloudFile.extension);
				LogManager.debug("cloudFile.size            " + cloudFile.size);
				LogManager.debug("cloudFile.sourcePath            " + cloudFile.sourcePath);
				LogManager.debug("cloudFile.CreateTime            " + cloudFile.CreateTime);
			}
			intent.putExtra("typeString", "");
			intent.putExtra("forward", false);
			intent.putExtra("cloudFileType", CloudFileType.FOUNDATION);
		}
		jumpToActivity(intent);

	}

	private class GroupViewHolder extends RecyclerView.ViewHolder {
		private LinearLayout groupHeadLayout;//组名的顶栏
		private ImageView openCloseIcon;//打开关闭图标
		private ImageView lockIcon;
		private LinearLayout subLayout;//组下的文件布局
		private LinearLayout row1Layout;
		private final View newMessageView;
		private final ImageView coverIcon;
		private final ImageView coverKeyIcon;
		private final TextView nameText;
		private final TextView numberText;
		private final View learnView;
		private TextView groupNameText;//组名
		private View groupNewMessageView;
		private LinearLayout row2Layout;
		private ImageView cover2Icon;
		private ImageView coverKey2Icon;
		private TextView name2Text;
		private TextView number2Text;
		private View newMessage2View;
		private View learnView2;
		private LinearLayout row3Layout;
		private ImageView cover3Icon;
		private ImageView coverKey3Icon;
		private TextView name3Text;
		private TextView number3Text;
		private View newMessage3View;
		private View learnView3;
		private TextView moreText;//更多
		public GroupViewHolder(View view) {
			super(view);
			groupHeadLayout=view.findViewById(R.id.ll_groupHead);
			openCloseIcon=view.findViewById(R.id.iv_openClose);
			lockIcon = view.findViewById(R.id.iv_lock);
			subLayout=view.findViewById(R.id.ll_sub);
			row1Layout = view.findViewById(R.id.ll_1);
			newMessageView = view.findViewById(R.id.v_new_message);
			coverIcon = view.findViewById(R.id.iv_cover);
			coverKeyIcon = view.findViewById(R.id.iv_cover_key);
			nameText = view.findViewById(R.id.tv_name);
			numberText = view.findViewById(R.id.tv_number);
			learnView = view.findViewById(R.id.learnView);
			groupNameText = view.findViewById(R.id.tv_groupName);
			groupNewMessageView = view.findViewById(R.id.v_new_message_groupName);
			row2Layout = view.findViewById(R.id.ll_2);
			cover2Icon = view.findViewById(R.id.iv_cover2);
			coverKey2Icon = view.findViewById(R.id.iv_cover_key2);
			name2Text = view.findViewById(R.id.tv_name2);
			number2Text = view.findViewById(R.id.tv_number2);
			newMessage2View = view.findViewById(R.id.v_new_message2);
			learnView2 = view.findViewById(R.id.learnView2);
			row3Layout = view.findViewById(R.id.ll_3);
			cover3Icon = view.findViewById(R.id.iv_cover3);
			coverKey3Icon = view.findViewById(R.id.iv_cover_key3);
			name3Text = view.findViewById(R.id.tv_name3);
			number3Text = view.findViewById(R.id.tv_number3);
			newMessage3View = view.findViewById(R.id.v_new_message3);
			learnView3 = view.findViewById(R.id.learnView3);
			moreText = view.findViewById(R.id.tv_more);

		}
	}

	private class GroupAdapter extends RecyclerView.Adapter {
	    private final List<FoundationCommonFile> files;
        public GroupAdapter(List<FoundationCommonFile> files) {
			LogManager.warn("适配器list");
            this.files = files;
        }

		public GroupViewHolder createGroupHolder(ViewGroup parent, int viewType) {
			View convertView = LayoutInflater.from(getContext()).inflate(R.layout.foundation_item_foundation_upgrade_list_layout,null);

			return new GroupViewHolder(convertView);
		}

		public void bindGroupHolder(final GroupViewHolder holder, int position) {
			final FoundationCommonFile item = files.get(position);
			LogManager.warn("localGroupName=" + item.localGroupName);
			holder.groupNameText.setText(item.localGroupName);
			List<FoundationCommonFile.CommonItem> groupItems = item.files;
			if (groupItems != null) {
				holder.row1Layout.setVisibility(groupItems.size() > 0 ? View.VISIBLE : View.GONE);
				holder.row2Layout.setVisibility(groupItems.size() > 1 ? View.VISIBLE : View.GONE);
				holder.row3Layout.setVisibility(groupItems.size() > 2 ? View.VISIBLE : View.GONE);
				holder.moreText.setVisibility(groupItems.size() > 3 ? View.VISIBLE : View.GONE);
				if (groupItems.size() > 0) {
					FoundationCommonFile.CommonItem commonItem0 = groupItems.get(0);
					bindFileItem(item.localGroupCommonItem, commonItem0, holder.row1Layout, holder.coverIcon, holder.coverKeyIcon,
							holder.numberText, holder.nameText, holder.learnView, holder.newMessageView);
				}
				if (groupItems.size() > 1) {
					FoundationCommonFile.CommonItem commonItem1 = groupItems.get(1);
					bindFileItem(item.localGroupCommonItem, commonItem1, holder.row2Layout, holder.cover2Icon, holder.coverKey2Icon,
							holder.number2Text, holder.name2Text, holder.learnView2, holder.newMessage2View);
				}
				if (groupItems.size() > 2) {
					FoundationCommonFile.CommonItem commonItem2 = groupItems.get(2);
					bindFileItem(item.localGroupCommonItem, commonItem2, holder.row3Layout, holder.cover3Icon, holder.coverKey3Icon,
							holder.number3Text, holder.name3Text, holder.learnView3, holder.newMessage3View);
				}
				holder.moreText.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (item.localGroupCommonItem != null && item.localGroupCommonItem.ModelType == 1) {
							// 目录
							Intent intent ;
							if (TextUtils.equals("CLOUDDISKCPTJ",item.localGroupCommonItem.ItemCode)){
								intent = new Intent(getContext(), DishesRecommendActivity.class);
								intent.putExtra("folderId",item.localGroupCommonItem.Id);
							}else {
								intent = new Intent(getContext(), FoundationUpgradeItemActivity.class);
								intent.putExtra("typeString", item.localGroupCommonItem.Name);
								intent.putExtra("ItemCode", item.localGroupCommonItem.ItemCode);
								intent.putExtra("AppUrl", item.localGroupCommonItem.AppUrl);
								intent.putExtra("title", item.localGroupCommonItem.Name);
								intent.putExtra("ParentId", item.localGroupCommonItem.Id);
								intent.putExtra("filePath", item.localGroupCommonItem.Id);//这里init id 强制将filePath 赋值
								intent.putExtra("left", "基础学习");
							}
							jumpToActivity(intent);
						}

						//进入其他目录
						if ("其他".equals(item.localGroupName)) {
							Intent intent = new Intent(getContext(),FoundationUpgradeItemActivity.class);
							intent.putExtra("typeString", item.localGroupName);
							intent.putExtra("title", item.localGroupName);
							intent.putExtra("left", "基础学习");
							intent.putExtra("ItemCode", "");
							intent.putExtra("ParentId", "");
							intent.putExtra("otherFiles", JsonUtils.toJson(item.files));
							intent.putExtra("AppUrl", "");
							intent.putExtra("filePath", "");

							jumpToActivity(intent);
						}
					}
				});
			}
			if ("1".equals(item.localGroupIsCode)) {
				holder.lockIcon.setVisibility(View.VISIBLE);
				holder.subLayout.setVisibility(View.GONE);
				holder.openCloseIcon.setVisibility(View.GONE);
			} else {
				holder.lockIcon.setVisibility(View.GONE);
				holder.openCloseIcon.setVisibility(View.VISIBLE);
			}
			if ("1".equals(item.localOpenClose) && !"1".equals(item.localGroupIsCode)) {
				holder.subLayout.setVisibility(View.VISIBLE);
			} else {
				holder.subLayout.setVisibility(View.GONE);
			}
			holder.openCloseIcon.setImageResource(holder.subLayout.getVisibility()==View.VISIBLE?R.drawable.arrow_bottom:R.drawable.arrow_top);
			holder.groupHeadLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A locked group opens only through the password dialog.
					if ("1".equals(item.localGroupIsCode)) {
						showItemDialog(item.localGroupCommonItem, false);
						return;
					}
					holder.openCloseIcon.setImageResource(holder.subLayout.getVisibility()==View.VISIBLE?R.drawable.arrow_top:R.drawable.arrow_bottom);
					holder.subLayout.setVisibility(holder.subLayout.getVisibility()==View.VISIBLE ? View.GONE : View.VISIBLE);
					item.localOpenClose = holder.subLayout.getVisibility()==View.VISIBLE?"1":"0";
				}
			});
			if (item.localGroupCommonItem != null) {
				boolean unread = UnreadTracker.hasUnreadFile(item.localGroupCommonItem.Id, item.localGroupCommonItem.ModelType);
				LogManager.warn("红点 group list unread=" + unread + " id=" + item.localGroupCommonItem.Id
						+ " ModelType=" + item.localGroupCommonItem.ModelType);
				holder.groupNewMessageView.setVisibility(unread ? View.VISIBLE : View.GONE);
			} else {
				// 其他目录 特殊处理
				if ("其他".equals(item.localGroupName)) {
					if (item.localGroupCommonItem == null && item.files != null) {
						for (FoundationCommonFile.CommonItem i : item.files) {
							boolean unread = UnreadTracker.hasUnreadFile(i.Id, i.ModelType);
							holder.groupNewMessageView.setVisibility(unread ? View.VISIBLE : View.INVISIBLE);
							// 有任一未读文件即显示红点
							if (unread) {
								break;
							}
						}
					}
				}
			}
		}

        @Override
        public int getItemCount() {
            return files.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createGroupHolder(parent, viewType);
        }

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			bindGroupHolder((GroupViewHolder) holder, position);
		}
	}

	private class ItemAdapter extends RecyclerView.Adapter {
		private final List<FoundationCommonFile.CommonItem> items;
		private OnItemClickListener itemClickListener;
		public ItemAdapter(List<FoundationCommonFile.CommonItem> items) {
			this.items = items;
		}

		public void setOnItemClickListener(OnItemClickListener l) {
			itemClickListener = l;
		}

		public ItemViewHolder createItemHolder(ViewGroup parent, int viewType) {
			View cover = LayoutInflater.from(getContext()).inflate(R.layout.foundation_item_foundation_upgrade_layout, null);
			cover.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (itemClickListener != null) {
						itemClickListener.onItemClick(v, (FoundationCommonFile.CommonItem) v.getTag());
					}
				}
			});
			return new ItemViewHolder(cover);
		}

		public void bindItemHolder(ItemViewHolder holder, int position) {
			FoundationCommonFile.CommonItem commonItem = items.get(position);
			holder.itemView.setTag(commonItem);
			if (commonItem.ModelType == 1) {
				// 目录
				if (TextUtils.isEmpty(commonItem.SourcePath)) {
					ImageLoader.getInstance().displayImage("drawable://" + R.drawable.file_folder_share, holder.coverIcon, BitmapUtils.coverOptions());
				} else {
					ImageLoader.getInstance().displayImage(commonItem.SourcePath, holder.coverIcon, BitmapUtils.coverOptions());
				}
				holder.numberText.setText(commonItem.Count + "项");
				holder.nameText.setText("" + commonItem.Name);
			} else {
				// 文件
				int resId = FileIcons.getIcon(commonItem.Name + commonItem.Extension);
				holder.coverIcon.setImageResource(resId);
				holder.numberText.setText("" + FileUtil.formatFileSize(commonItem.Size * 1024));
				holder.nameText.setText(commonItem.Name);
			}
			if (TextUtils.equals("1", commonItem.IsCode)) {
				holder.coverKeyIcon.setBackgroundResource(R.drawable.foundation_key_file_tongyong);
				holder.coverKeyIcon.setVisibility(View.VISIBLE);
			} else  if (TextUtils.equals("3", commonItem.IsCode)){
				holder.coverKeyIcon.setBackgroundResource(R.drawable.foundation_open_file_tongyong);
				holder.coverKeyIcon.setVisibility(View.VISIBLE);
			}else {
			    holder.coverKeyIcon.setVisibility(View.GONE);
			}
			holder.learnView.setVisibility(commonItem.IsMarked==1?View.VISIBLE:View.GONE);
			// 再根据本地消息记录设置角标
			boolean unread = UnreadTracker.hasUnreadFile(commonItem.Id, commonItem.ModelType);
			LogManager.warn("红点 unread=" + unread + " id=" + commonItem.Id + " commonItem.ModelType=" + commonItem.ModelType);
			holder.newMessageView.setVisibility(unread ? View.VISIBLE : View.GONE);
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return createItemHolder(parent, viewType);
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
			bindItemHolder((ItemViewHolder) holder, position);
		}

		@Override
		public int getItemCount() {
			return items.size();
		}
	}

	private class ItemViewHolder extends RecyclerView.ViewHolder {
		private final View newMessageView;
		private final ImageView coverIcon;
		private final ImageView coverKeyIcon;
		private final TextView nameText;
		private final TextView numberText;
        private final View learnView;

		public ItemViewHolder(View itemView) {
			super(itemView);
			newMessageView = itemView.findViewById(R.id.v_new_message);
			coverIcon = itemView.findViewById(R.id.iv_cover);
			coverKeyIcon = itemView.findViewById(R.id.iv_cover_key);
			nameText = itemView.findViewById(R.id.tv_name);
			numberText = itemView.findViewById(R.id.tv_number);
			learnView = itemView.findViewById(R.id.learnView);
		}
	}

	private void bindFileItem(final FoundationCommonFile.CommonItem groupCommonItem, final FoundationCommonFile.CommonItem commonItem, LinearLayout root, ImageView coverView,
							  ImageView coverKeyView, TextView numberView, TextView nameView, View learnView, View newMessageView) {
		if (commonItem.ModelType == 1) {
			// 目录
			if (TextUtils.isEmpty(commonItem.SourcePath)) {
				ImageLoader.getInstance().displayImage("drawable://" + R.drawable.file_folder_share, coverView, BitmapUtils.coverOptions());
			} else {
				ImageLoader.getInstance().displayImage(commonItem.SourcePath, coverView, BitmapUtils.coverOptions());
			}
			numberView.setText(commonItem.Count + "项");
			nameView.setText("" + commonItem.Name);
		} else {
			// 文件
			int resId = FileIcons.getIcon(commonItem.Name + commonItem.Extension);
			coverView.setImageResource(resId);
			numberView.setText("" + FileUtil.formatFileSize(commonItem.Size * 1024));
			nameView.setText(commonItem.Name);
		}
		if (TextUtils.equals("1", commonItem.IsCode)) {
			coverKeyView.setBackgroundResource(R.drawable.foundation_key_file_tongyong);
			coverKeyView.setVisibility(View.VISIBLE);
		} else if (TextUtils.equals("3", commonItem.IsCode)){
			coverKeyView.setBackgroundResource(R.drawable.foundation_open_file_tongyong);
			coverKeyView.setVisibility(View.VISIBLE);
		}else {
			coverKeyView.setVisibility(View.GONE);
		}
		learnView.setVisibility(commonItem.IsMarked==1?View.VISIBLE:View.GONE);
		if (groupCommonItem != null) {
			boolean unread = UnreadTracker.hasUnreadFile(groupCommonItem.Id + "/" + commonItem.Id, commonItem.ModelType);
			LogManager.warn("红点list unread=" + unread + " id=" + commonItem.Id + " commonItem.ModelType=" + commonItem.ModelType);
			newMessageView.setVisibility(unread ? View.VISIBLE : View.GONE);
		} else {
			newMessageView.setVisibility(View.GONE);
		}
		root.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showItemDialog(commonItem,true);
			}
		});
	}

	/**
	 * 弹出框（对文件进行操作
	 */
	private void showItemDialog(final FoundationCommonFile.CommonItem commonItem,boolean view) {
		if (commonItem.ModelType == 0&&view) { // 文件
				AlertDialog.Builder builder = DialogBuilderFactory.createBuilder(getContext())
						.setItems(new String[]{"查看", commonItem.IsMarked == 1 ? "标记未学" : "标记已学"}, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
									if (which == 0) {
										showItemDialog(commonItem,false);
									} else {
										markItemRead(commonItem);
									}
							}
						});
				builder.show();
		} else {
			// 加密 仅在视觉上对角标进行手动修复
			if (TextUtils.equals(commonItem.IsCode, "1")) {
				UnreadTracker.removeUnreadFilePath(commonItem.Id);
				adapter.notifyDataSetChanged();
				baseActivity.notifySometingChanged(50 * 2, null);
				View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.view_share_dialog_layout, null);
				ImageView iconView = (ImageView) dialogView.findViewById(R.id.iconView);
				TextView infoView = (TextView) dialogView.findViewById(R.id.infoView);
				final EditText inputText = (EditText) dialogView.findViewById(R.id.inputView);
				infoView.setText(commonItem.Name);
				if (commonItem.ModelType == 1) {
					if (TextUtils.isEmpty(commonItem.SourcePath)) {
						ImageLoader.getInstance().displayImage("drawable://" + R.drawable.file_folder_share, iconView, BitmapUtils.coverOptions());
					} else {
						ImageLoader.getInstance().displayImage(commonItem.SourcePath, iconView, BitmapUtils.coverOptions());
					}
				} else {
					iconView.setImageResource(FileIcons.getIcon(commonItem.Name + commonItem.Extension));
				}
				inputText.setHint("请输入密码");
				DialogBuilderFactory.createBuilder(getContext())
						.setTitle("密码输入")
						.setView(dialogView)
						.setNegativeButton("取消", null)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								if (TextUtils.isEmpty(inputText.getText().toString().trim())) {
									ToastUtil.show( "请输入密码");
									return;
								}
								RequestParams params = new RequestParams(App.sessionParams);
								params.put("Id", commonItem.Id);
								params.put("pwd", (inputText.getText().toString()));
								HttpUtil.request("mCloudDiskByTenant/PasswordIsCorrect", params, new HttpResultHandler() {
									@Override
									protected void handStart() {
										showMyDialog();
									}

									@Override
									protected void handFinish() {
										closeMyDialog();
									}

									@Override
									public void onSuccess(String obj) {
										if (TextUtils.equals("密码正确", obj)) {
										    commonItem.IsCode = "3";
											openItem(commonItem);
										} else {
											ToastUtil.show(obj);
										}
									}
									@Override
									public void onError(com.tormerex.cloud.net.ErrorInfo error, String msg) {
										super.onError(error, msg);
										ToastUtil.show(msg);
									}
								});
							}
						}).show();
				} else {
					openItem(commonItem);
				}
			}
		}

	/**
	 * 	改变文件的阅读状态
	 */
	private void markItemRead(final FoundationCommonFile.CommonItem commonItem) {
		final int read = (commonItem.IsMarked == 0) ? 1 : 0;
		RequestParams params = new RequestParams(App.sessionParams);
		params.put("fileId", commonItem.Id);
		params.putInt("read", read);
		HttpUtil.request(getActivity(), "mCloudDiskByTenant/SetFileReadMarker", params, new HttpResultHandler() {
			@Override
			protected void handStart() {
				showMyDialog();
			}

			@Override
			protected void handFinish() {
				closeMyDialog();
			}

			@Override
			public void onSuccess(String obj) {
				ToastUtil.show( obj);
				commonItem.IsMarked = read;
				adapter.notifyDataSetChanged();
			}
		});

	}

	private void showItemGrid(List<FoundationCommonFile.CommonItem> list) {
		gridItems.clear();
		gridItems.addAll(list);
		adapter = new ItemAdapter(gridItems);
		((ItemAdapter)adapter).setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(View view, FoundationCommonFile.CommonItem item) {
				showItemDialog(item,true);
			}
		});
		recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
		while (recyclerView.getItemDecorationCount() > 0) {
			recyclerView.removeItemDecorationAt(0);
		}
		recyclerView.addItemDecoration(new LineDecoration(Color.WHITE, 0xfff5f5f5, DensityUtil.dpToPx(baseActivity, 0.5f)));
		recyclerView.setAdapter(adapter);
	}

	private void showGroupList(List<FoundationCommonFile> groupFiles) {
		adapter = new GroupAdapter(this.groupFiles);
		recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 1));
		while (recyclerView.getItemDecorationCount() > 0) {
			recyclerView.removeItemDecorationAt(0);
		}
		recyclerView.addItemDecoration(new LineDecoration(Color.WHITE, 0xf5f5f5, DensityUtil.dpToPx(baseActivity, 0.0f)));
		recyclerView.setAdapter(adapter);
	}

	interface OnItemClickListener {
		void onItemClick(View view, FoundationCommonFile.CommonItem item);
	}

}
