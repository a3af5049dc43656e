/*
 * Shows recommended quality-safety inspection templates in two grids: one filled from the
 * template's InspectionItem list, the other from its InspectionShop list. Loading is chained: the
 * permission request sets canModify and, only on success, requests the template, which fills both
 * display lists. Typing a keyword runs ItemFilter against the full template and replaces the
 * display lists with the matches, whose text is highlighted; clearing the keyword restores the
 * full lists. Tapping an item records its grid in pendingType and opens the detail screen. A later
 * intent carrying the item and its position writes it back into both the shown list and the
 * template.
 */
package com.tormerex.cloud.module.inspection.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.adapter.BaseListAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.DotType;
import com.tormerex.cloud.bean.inspection.QSCInspectionTemplate;
import com.tormerex.cloud.bean.inspection.QSCInspectionTemplateItem;
import com.tormerex.cloud.cache.RedDotCache;
import com.tormerex.cloud.net.ErrorInfo;
import com.tormerex.cloud.net.HttpResultHandler;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ObjectResponseHandler;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.util.BitmapUtils;
import com.tormerex.cloud.util.DensityUtil;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.view.ColorClickableSpan;
import com.tormerex.cloud.view.EmptyView;
import com.tormerex.cloud.view.GridView;
import com.tormerex.core.view.SearchView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 质量安全巡检推荐巡检单页面
 */
public class QSCInspectionTemRecActivity extends BaseActivity {

	private View singleLayout, multiLayout;
	private GridView singleGrid;
	private GridView multiGrid;
	private ItemAdapter singleAdapter, multiAdapter;
	/**
	 * Both display lists are only ever cleared and refilled in place in this class, never
	 * reassigned, because the adapters are built around these same list objects.
	 */
	private List<QSCInspectionTemplateItem> singleItems = new ArrayList<>();// 单次
	private List<QSCInspectionTemplateItem> multiItems = new ArrayList<>();// 多次
	private SearchView searchView;
	private String keyword;// 查询字符串
	private ItemFilter itemFilter;
	private EmptyView emptyView;
	/**
	 * Holds 1 for the single grid and 2 for the multi grid, and -1 until an item is opened;
	 * onNewIntent ignores any other value.
	 */
	private int pendingType = -1;// 当前打开详情的列表类型
	private boolean canModify;// 是否有修改项目权限
	/**
	 * The full, unfiltered source for both grids; the filter and the empty-keyword reset read from
	 * it. It stays null until loadTemplate succeeds.
	 */
	private QSCInspectionTemplate template;// 质量安全巡检
	private View detailLayout;

	@Override
	public CustomTheme initCustomTheme() {
		return CustomTheme.PURPLE;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.inspection_activity_inspection_tem_rec);
		// initViews must run first, because the request callbacks use emptyView, the adapters and
		// the display lists.
		initViews();
		loadUserPower();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		LogManager.debug("onNewIntent");
		super.onNewIntent(intent);
		if (null != intent) {
			QSCInspectionTemplateItem item = intent.getParcelableExtra("templateItem");
			int position = intent.getIntExtra("templateItem.position", -1);
			LogManager.debug("position         onNewIntent                      " + position);
			// Both extras are required, and position indexes the list as currently displayed.
			// Setting statu to 2 makes bindItemView show the "已使用" badge, and the UseCount bump
			// updates the count, e.g. 5 becomes "6人使用".
			if (null != item && position != -1) {
				item.statu = 2;
				item.UseCount++;
				switch (pendingType) {
					case 1:
						if (null == singleItems) {
							return;
						}
						// The index refers to the list as currently shown, which may be a filtered
						// subset, so the template entry is found by the element it replaces.
						replaceInTemplate(template.InspectionItem, singleItems.set(position, item), item);
						singleAdapter.notifyDataSetChanged();
						break;
					case 2:
						if (null == multiItems) {
							return;
						}
						replaceInTemplate(template.InspectionShop, multiItems.set(position, item), item);
						multiAdapter.notifyDataSetChanged();
						break;
					default:
						break;
				}
			}
		}
	}

	private void replaceInTemplate(List<QSCInspectionTemplateItem> source, QSCInspectionTemplateItem old, QSCInspectionTemplateItem item) {
		// indexOf compares with equals; if the old element is not found, or source is null, the
		// template is left unchanged.
		int index = null == source ? -1 : source.indexOf(old);
		if (index != -1) {
			source.set(index, item);
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		LogManager.debug("onRestart");
		// Rebinds both grids on return, so red dots removed in openItemDetail disappear from the
		// rows.
		if (multiAdapter != null) {
			multiAdapter.notifyDataSetChanged();
		}
		if (singleAdapter != null) {
			singleAdapter.notifyDataSetChanged();
		}
	}

	private void initViews() {
		getHeadBar().applyCustomTheme(CustomTheme.PURPLE);
		getHeadBar().setTitleText("巡检推荐");
		itemFilter = new ItemFilter();
		singleLayout = findViewById(R.id.singleLayout);
		multiLayout = findViewById(R.id.multiLayout);
		detailLayout = findViewById(R.id.detailLayout);
		emptyView = (EmptyView) findViewById(R.id.emptyView);
		searchView = (SearchView) findViewById(R.id.searchView);
		searchView.setHint("搜索关键字");
		searchView.setSearchMode(SearchView.SearchMode.TEXT_CHANGED);
		// 重新输入赋值为空后，提交数据刷新界面
		searchView.setClearCommit(true);
		searchView.setOnSearchListener(new SearchView.OnSearchListener() {
			@Override
			public void onSearch(String kw) {
				keyword = kw;
				// An empty keyword bypasses the filter and copies the full lists back, but only
				// once a template is loaded; before that nothing happens.
				if (TextUtils.isEmpty(keyword)) {
					if (null != template) {
						singleItems.clear();
						multiItems.clear();
						if (null != template.InspectionItem) {
							singleItems.addAll(template.InspectionItem);
						}
						if (null != template.InspectionShop) {
							multiItems.addAll(template.InspectionShop);
						}
						refreshViews();
					}
				} else {
					// Android's Filter runs performFiltering on a worker thread and delivers
					// publishResults on the UI thread.
					itemFilter.filter(kw);
				}
			}
		});
		multiGrid = (GridView) findViewById(R.id.ry_multi);
		singleGrid = (GridView) findViewById(R.id.ry_singel);
		multiGrid.setLayout(1, DensityUtil.dpToPx(this, 0.5f), 0, 0xffdddddd);
		singleGrid.setLayout(1, DensityUtil.dpToPx(this, 0.5f), 0, 0xffdddddd);
		//适配器
		singleAdapter = new ItemAdapter(1, getBaseContext(), singleItems);
		singleGrid.setAdapter(singleAdapter);
		multiAdapter = new ItemAdapter(2, getBaseContext(), multiItems);
		multiGrid.setAdapter(multiAdapter);
	}

	/**
	 * 打开巡检单详情
	 * @param listType      列表类型
	 * @param item         列表项数据
	 * @param position 所点击的列表项数据下标
	 */
	private void openItemDetail(int listType, QSCInspectionTemplateItem item, int position) {
		// pendingType must be set before launching, so onNewIntent knows which display list the
		// returned position belongs to.
		pendingType = listType;
		// The red dot is cleared on open, and the row loses its marker at the next bind.
		RedDotCache.removeDot(DotType.NEW_OR_CHANGE_QSCINSPECTION_BY_DUDU, item.Id);
		LogManager.debug("itemClick---" + item.Name);
		Intent intent = new Intent(QSCInspectionTemRecActivity.this, QSCInspectionTemDetailActivity.class);
		intent.putExtra("templateItem", item);
		LogManager.debug("templateItem---" + item.type);
		intent.putExtra("templateItem.position", position);
		intent.putExtra("canModify", canModify);
		jumpToActivityForResult(intent, 1);
	}

	/** 列表项适配器 */
	private class ItemAdapter extends BaseListAdapter {

		private int listType;

		public ItemAdapter(int listType, Context context, List<QSCInspectionTemplateItem> list) {
			super(context, list, R.layout.inspection_item_activity_inspection_tem_rec);
			this.listType = listType;
		}

		public void bindItemView(ViewHolder holder, QSCInspectionTemplateItem item, final int position) {
			// The item is read from the adapter's list by position, and the click listeners below
			// capture both it and position for openItemDetail.
			final QSCInspectionTemplateItem templateItem = (QSCInspectionTemplateItem) list.get(position);
			ImageView imgPic = (ImageView) holder.findView(R.id.iv_pic);
			TextView tvTitle = (TextView) holder.findView(R.id.tv_title);
			TextView tvUserCount = (TextView) holder.findView(R.id.tv_user_count);
			TextView isUsed = (TextView) holder.findView(R.id.tv_is_used);
			TextView tvContent = (TextView) holder.findView(R.id.tv_content);
			View messageView = holder.findView(R.id.v_new_message);
			ImageLoader.getInstance().displayImage(templateItem.IcoUrl, imgPic, BitmapUtils.coverOptions());
			if (TextUtils.isEmpty(keyword)) {
				if (!TextUtils.isEmpty(templateItem.Name)) {
					tvTitle.setText(templateItem.Name);
				} else {
					tvTitle.setText("");
				}
				if (TextUtils.isEmpty(templateItem.Mark)) {
					tvContent.setText("");
				} else {
					tvContent.setText(templateItem.Mark);
				}
			} else {
				// While a keyword is active, Name and Mark get highlighted spans; empty fields
				// still show as blank text.
				if (!TextUtils.isEmpty(templateItem.Name)) {
					tvTitle.setText(highlightKeyword(templateItem.Name));
				} else {
					tvTitle.setText("");
				}
				if (TextUtils.isEmpty(templateItem.Mark)) {
					tvContent.setText("");
				} else {
					tvContent.setText(highlightKeyword(templateItem.Mark));
				}
			}
			tvUserCount.setText(templateItem.UseCount + "人使用");
			holder.getRootView().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					LogManager.debug("itemView,onClick");
					openItemDetail(listType, templateItem, position);
				}
			});
			// The badge is hidden by default, so a recycled row whose statu is neither 1 nor 2
			// does not keep an earlier badge. The listener is cleared for statu 2 because a
			// recycled view may still hold the one set for statu 1.
			isUsed.setVisibility(View.GONE);
			if (templateItem.statu == 2) {
				isUsed.setBackgroundResource(R.drawable.corner_white);
				isUsed.setTextColor(Color.parseColor("#999999"));
				isUsed.setText("已使用");
				isUsed.setOnClickListener(null);
				isUsed.setVisibility(View.VISIBLE);
			} else if (templateItem.statu == 1) {
				isUsed.setText("使用");
				isUsed.setBackgroundResource(R.drawable.corner_purple);
				isUsed.setTextColor(Color.parseColor("#7c80f7"));
				isUsed.setVisibility(View.VISIBLE);
				isUsed.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						LogManager.debug("tv_is_used,onClick");
						openItemDetail(listType, templateItem, position);
					}
				});
			}
			// The dot is shown exactly when the cache holds this item's Id under this dot type.
			messageView.setVisibility(RedDotCache.containsDot(DotType.NEW_OR_CHANGE_QSCINSPECTION_BY_DUDU, templateItem.Id) ? View.VISIBLE : View.GONE);
		}

		@Override
		public void bindData(ViewHolder holder, Object item, int position) {
			bindItemView(holder, (QSCInspectionTemplateItem) item, position);
		}
	}

	/** 搜索关键字高亮显示 */
	private SpannableStringBuilder highlightKeyword(String str) {
		SpannableStringBuilder builder = new SpannableStringBuilder(str);
		// 获取所有的关键字下标
		// 模式匹配器，关键字按字面匹配
		Pattern pattern = Pattern.compile(Pattern.quote(keyword));
		Matcher m = pattern.matcher(builder);

		// 将所有关键字进行高亮标记
		while (m.find()) {
			builder.setSpan(
					new ColorClickableSpan(Color.parseColor("#2eb3e8"), null),
					m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return builder;
	}

	private class ItemFilter extends Filter {
		@Override
		protected FilterResults performFiltering(CharSequence prefix) {
			List<QSCInspectionTemplateItem> sInspectionItems = new ArrayList<>();
			List<QSCInspectionTemplateItem> sInspectionShops = new ArrayList<>();
			FilterResults filterResults = new FilterResults();
			// The template lists are copied into local lists before scanning, and matches are
			// collected into fresh lists rather than into the display lists.
			synchronized (this) {
				List<QSCInspectionTemplateItem> inspectionItems = new ArrayList<>();
				List<QSCInspectionTemplateItem> inspectionShops = new ArrayList<>();
				if (template != null && template.InspectionItem != null) {
					inspectionItems.clear();
					inspectionItems.addAll(template.InspectionItem);
				}
				if (template != null && template.InspectionShop != null) {
					inspectionShops.clear();
					inspectionShops.addAll(template.InspectionShop);
				}
				if (!inspectionItems.isEmpty()) {
					for (QSCInspectionTemplateItem templateItem : inspectionItems) {
						// && binds tighter than ||, so an item matches when a non-empty Name
						// contains the text or a non-empty Mark does. For example, Name "灭火器" with
						// Mark "检查压力" matches "压力" through Mark. The match is a case-sensitive
						// substring test.
						if (!TextUtils.isEmpty(templateItem.Name)
								&& templateItem.Name.contains(prefix)
								|| !TextUtils.isEmpty(templateItem.Mark)
								&& templateItem.Mark.contains(prefix)) {
							sInspectionItems.add(templateItem);
						}
					}
				}

				if (!inspectionShops.isEmpty()) {
					for (QSCInspectionTemplateItem templateItem : inspectionShops) {
						if (!TextUtils.isEmpty(templateItem.Name)
								&& templateItem.Name.contains(prefix)
								|| !TextUtils.isEmpty(templateItem.Mark)
								&& templateItem.Mark.contains(prefix)) {
							sInspectionShops.add(templateItem);
						}
					}
				}
				// The results are packed as a two-element array, index 0 for the single list and
				// index 1 for the multi list; publishResults unpacks them in the same order.
				filterResults.values = new List[]{sInspectionItems, sInspectionShops};
				return filterResults;
			}
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint,
									  FilterResults results) {
			// If the keyword was cleared while filtering ran, the stale results are dropped so
			// they do not overwrite the full lists restored by onSearch.
			if (TextUtils.isEmpty(keyword)) {
				return;
			}
			List<QSCInspectionTemplateItem>[] values = (List<QSCInspectionTemplateItem>[]) results.values;
			singleItems.clear();
			singleItems.addAll(values[0]);
			multiItems.clear();
			multiItems.addAll(values[1]);
			refreshViews();
		}
	}

	private void refreshViews() {
		singleAdapter.notifyDataSetChanged();
		// Each section is hidden when its list is empty.
		singleLayout.setVisibility(singleItems.size() > 0 ? View.VISIBLE : View.GONE);
		multiAdapter.notifyDataSetChanged();
		multiLayout.setVisibility(multiItems.size() > 0 ? View.VISIBLE : View.GONE);
		// When both lists are empty, no keyword means there is no data, so the search box is
		// hidden. With a keyword it means no match, so the box stays visible and the keyword can
		// be changed.
		if (singleItems.size() <= 0 && multiItems.size() <= 0) {
			if (TextUtils.isEmpty(keyword)) {
				emptyView.showEmptyResult();
				searchView.setVisibility(View.GONE);
			} else {
				emptyView.showSearchEmpty();
				searchView.setVisibility(View.VISIBLE);
			}
			emptyView.setVisibility(View.VISIBLE);
			detailLayout.setVisibility(View.GONE);
		} else {
			emptyView.setVisibility(View.GONE);
			detailLayout.setVisibility(View.VISIBLE);
			searchView.setVisibility(View.VISIBLE);
		}
	}

	/** 获取权限 */
	private void loadUserPower() {
		RequestParams params = new RequestParams(App.sessionParams);
		HttpUtil.request(mContext, "Inspection/GetTemplateUserPower", params, new HttpResultHandler(false, false) {

			@Override
			public void onError(ErrorInfo error, String msg) {
				super.onError(error, msg);
				// Retryable errors offer a retry that hides emptyView and reissues the same
				// request; other errors show the server error without a retry. The template is not
				// requested while this call fails.
				if (error.isRetryable()) {
					emptyView.showNetError(true, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							emptyView.setVisibility(View.GONE);
							loadUserPower();
						}
					});
				} else {
					emptyView.showServerError();
				}
				emptyView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onSuccess(String data) {
				// Only the exact string "1" grants modify rights; any other value, including null,
				// gives false. The template is requested only after this succeeds.
				canModify = TextUtils.equals(data, "1");
				loadTemplate();
			}
		});
	}

	/** 获取模板 */
	private void loadTemplate() {
		RequestParams params = new RequestParams(App.sessionParams);
		params.put("qsc", "1");
		HttpUtil.request(this, "Inspection/GetSystemInspection", params,
				new ObjectResponseHandler<QSCInspectionTemplate>(QSCInspectionTemplate.class, false, false) {
					@Override
					protected void handStart() {
						// The dialog stays up from the start of the request until it finishes,
						// whether it succeeds or fails.
						showMyDialog();
					}

					@Override
					protected void handFinish() {
						closeMyDialog();
					}

					@Override
					public void onError(ErrorInfo error, String msg) {
						super.onError(error, msg);
						if (error.isRetryable()) {
							emptyView.showNetError(true, new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									emptyView.setVisibility(View.GONE);
									loadTemplate();
								}
							});
						} else {
							emptyView.showServerError();
						}
						emptyView.setVisibility(View.VISIBLE);
					}

					@Override
					public void onSuccess(QSCInspectionTemplate result) {
						// The result is stored even when null; in that case the lists and views
						// keep their previous state.
						template = result;
						if (null != template) {
							singleItems.clear();
							multiItems.clear();
							if (null != template.InspectionItem) {
								singleItems.addAll(template.InspectionItem);
							}
							if (null != template.InspectionShop) {
								multiItems.addAll(template.InspectionShop);
							}
							refreshViews();
							// Once the lists are shown, the remaining bookkeeping runs in the
							// runInBackground callback.
							asyOperation(new OperationCallback() {

								@Override
								public void prepare() {
								}

								@Override
								public void runInBackground() {
									// Every loaded item's Id is collected, and items are tagged by
									// source: InspectionItem entries get type 2 and InspectionShop
									// entries type 1. openItemDetail logs this value.
									Set<String> set = new HashSet<>();
									if(null != template.InspectionItem) {
										for(QSCInspectionTemplateItem item : template.InspectionItem) {
											set.add(item.Id);
											item.type = 2;
										}
									}
									if (null != template.InspectionShop){
										for (QSCInspectionTemplateItem item : template.InspectionShop){
											set.add(item.Id);
											item.type = 1;
										}
									}
									Set<String> dotSet = RedDotCache.getDots(DotType.NEW_OR_CHANGE_QSCINSPECTION_BY_DUDU);
									LogManager.debug("dotSet.size()" + dotSet.size());
									// retainAll keeps only the ids in the returned dot set that
									// belong to an item of the loaded template.
									dotSet.retainAll(set);
									LogManager.debug("dotSet.size()"+ dotSet.size());
								}

								@Override
								public void onComplete() {
								}
							});

						}
					}
				});
	}
}
