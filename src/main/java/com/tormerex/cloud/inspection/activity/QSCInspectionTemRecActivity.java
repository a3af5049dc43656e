package com.tormerex.cloud.inspection.activity;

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
import android.widget.ScrollView;
import android.widget.TextView;

import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.adapter.CommonAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.app.AppContext;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.DotType;
import com.tormerex.cloud.bean.QSCInspectionTemplate;
import com.tormerex.cloud.bean.QSCInspectionTemplateItem;
import com.tormerex.cloud.callback.JsonCallback;
import com.tormerex.cloud.dot.DotHelper;
import com.tormerex.cloud.inspection.R;
import com.tormerex.cloud.sortkey.HttpHelper;
import com.tormerex.cloud.sortkey.ImageOptions;
import com.tormerex.cloud.sortkey.LogUtil;
import com.tormerex.cloud.view.LinkSpan;
import com.tormerex.cloud.view.ScrollListView;
import com.tormerex.cloud.view.SearchView;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shows recommended system templates in two searchable lists: list type 1 holds inspection items
 * (singleListView), list type 2 holds shops (multiListView).
 */
public class QSCInspectionTemRecActivity extends BaseActivity {
	private ScrollListView multiListView;
	private ScrollListView singleListView;
	private ListAdapter2 multiAdapter;
	private ListAdapter2 singleAdapter;
	private QSCInspectionTemplate template;
	private ScrollView contentScrollView;
	/**
	 * Working copies that the adapters display. The template lists stay untouched, so filtering
	 * and clearing the search always rebuild from them.
	 */
	private List<QSCInspectionTemplateItem> inspectionShops = new ArrayList<QSCInspectionTemplateItem>();
	private List<QSCInspectionTemplateItem> inspectionItems = new ArrayList<QSCInspectionTemplateItem>();
	private SearchView searchView;
	private ListFilter itemFilter;
	private ListFilter shopFilter;
	private String keyword;
	
	@Override
	public CustomTheme initCustomTheme() {
		return CustomTheme.PURPLE;
	}
	
	/** List type of the last clicked item: 1 = inspection items, 2 = shops */
	private int clickedListType=-1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_inspection_tem_rec);
		initViews();
		loadTemplate();
	}
	
	/**
	 * Pattern.quote makes regex characters in the keyword match literally. Every occurrence gets
	 * its own span; for keyword "门" in "门店门口", spans cover [0,1) and [2,3). Callers only reach
	 * this with a non-empty keyword.
	 */
	private SpannableStringBuilder highlightKeyword(String text) {
		SpannableStringBuilder ssb = new SpannableStringBuilder(text);
		Pattern pattern = Pattern.compile(Pattern.quote(keyword));
		Matcher m = pattern.matcher(ssb);
		while (m.find()) {
			LinkSpan span = new LinkSpan(Color.parseColor("#2eb3e8"), null);
			ssb.setSpan(span, m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return ssb;
	}

	/**
	 * 加载系统模版
	 */
	private void loadTemplate() {
		// Builds a new params object from the common params, so adding "qsc" leaves the shared
		// params unchanged.
		RequestParams params = new RequestParams(AppContext.commonParams);
		params.put("qsc", "1");
		HttpHelper.request(this, "Inspection/GetSystemInspection", params, new JsonCallback<QSCInspectionTemplate>(QSCInspectionTemplate.class) {

			@Override
			protected void handStart() {
				showMyDialog();
			}

			@Override
			public void onSuccess(QSCInspectionTemplate d) {
				handleTemplate(d);
			}

			// Each displayed list is replaced only when the response carries it. A missing list
			// keeps its previous contents.
			private void handleTemplate(QSCInspectionTemplate d) {
				template = d;
				if (template != null) {
					if (template.InspectionItem != null) {
						inspectionItems.clear();
						inspectionItems.addAll(template.InspectionItem);
						refreshList(1);
					}
					if (template.InspectionShop != null) {
						inspectionShops.clear();
						inspectionShops.addAll(template.InspectionShop);
						refreshList(2);
					}
					// On a worker thread, sets item.type to 2 for inspection items and 1 for
					// shops, the reverse of the list type numbers used by refreshList and
					// ListFilter.
					asyOperation(new AsyncOperation() {

						@Override
						public void doInBackground() {
							Set<String> infoIds = new HashSet<>();
							if (template.InspectionItem != null) {
								for (QSCInspectionTemplateItem item : template.InspectionItem) {
									infoIds.add(item.Id);
									item.type = 2;
								}
							}
							if (template.InspectionShop != null) {
								for (QSCInspectionTemplateItem item : template.InspectionShop) {
									infoIds.add(item.Id);
									item.type = 1;
								}
							}
							Set<String> dotSet = DotHelper.getDotIds(DotType.NEW_OR_CHANGE_QSCINSPECTION_BY_DUDU);
							LogUtil.log("dotSet.size()"+dotSet.size());
							dotSet.retainAll(infoIds);
							LogUtil.log("dotSet.size()"+dotSet.size());
						}

						@Override
						public void after() {
						}

						@Override
						public void before() {
						}
					});
				}				
			}

			// Runs whether or not the request succeeded, so the content appears and the dialog
			// closes either way.
			@Override
			protected void handFinish() {
				contentScrollView.setVisibility(View.VISIBLE);
				closeMyDialog();
			}
		});
	}

	/**
	 * The adapter is created once and bound to the list object, so inspectionItems and
	 * inspectionShops must be changed in place (clear/addAll), never reassigned.
	 */
	private void refreshList(int type) {
		if (type == 1) {
			if (singleAdapter == null) {
				singleAdapter = new ListAdapter2(type, getBaseContext(), inspectionItems);
				singleListView.setAdapter(singleAdapter);
			}
			singleAdapter.notifyDataSetChanged();
		} else if (type == 2) {
			if (multiAdapter == null) {
				multiAdapter = new ListAdapter2(type, getBaseContext(), inspectionShops);
				multiListView.setAdapter(multiAdapter);
			}
			multiAdapter.notifyDataSetChanged();
		}
	}

	/** 初始化视图 */
	private void initViews() {
		getHeadBar().setCustomTheme(CustomTheme.PURPLE);
		getHeadBar().setTitleText("巡检推荐");
		itemFilter = new ListFilter(1);
		shopFilter = new ListFilter(2);
		searchView = (SearchView) findViewById(R.id.searchView);
		searchView.setHint("搜索关键字");
		// Search fires on every text change, not only on submit.
		searchView.setSearchMode(SearchView.SearchMode.TEXT_CHANGED);
		searchView.setClearCommit(true);
		searchView.setOnSearchListener(new SearchView.SearchListener() {

			@Override
			public void onSearch(String query) {
				keyword = query;
				// An empty query restores both full lists directly instead of filtering. Because
				// keyword is now empty, the adapters draw plain, unhighlighted text.
				if (TextUtils.isEmpty(query)) {
					if (template != null) {
						if (template.InspectionItem != null) {
							inspectionItems.clear();
							inspectionItems.addAll(template.InspectionItem);
							refreshList(1);
						}
						if (template.InspectionShop != null) {
							inspectionShops.clear();
							inspectionShops.addAll(template.InspectionShop);
							refreshList(2);
						}
					}
				} else {
					// Both filters run asynchronously. Results arrive through publishResults on
					// the UI thread, each for its own list.
					itemFilter.filter(query);
					shopFilter.filter(query);
				}
			}
		});
		contentScrollView = (ScrollView) findViewById(R.id.sc_all);
		multiListView = (ScrollListView) findViewById(R.id.ry_multi);
		singleListView = (ScrollListView) findViewById(R.id.ry_singel);

	}

	/**
	 * Filters one list by list type, always starting from the template's full list rather than
	 * what is currently shown.
	 */
	private class ListFilter extends Filter {
		private int listType;

		public ListFilter(int type) {
			listType = type;
		}

		@Override
		protected FilterResults performFiltering(CharSequence filter) {
			// Matching is a case-sensitive substring test on Name or Mark. If the source list is
			// absent or empty, values stays null and the displayed list is left as it was.
			FilterResults filterResults = new FilterResults();
			final ArrayList<QSCInspectionTemplateItem> values = new ArrayList<QSCInspectionTemplateItem>();
			synchronized (this) {
				values.clear();
				List<QSCInspectionTemplateItem> originalValues = new ArrayList<QSCInspectionTemplateItem>();
				if (listType == 1) {
					if (template != null && template.InspectionItem != null) {
						originalValues.clear();
						originalValues.addAll(template.InspectionItem);
					}
				} else if (listType == 2) {
					if (template != null && template.InspectionShop != null) {
						originalValues.clear();
						originalValues.addAll(template.InspectionShop);
					}
				}
				if (!originalValues.isEmpty()) {
					for (QSCInspectionTemplateItem info : originalValues) {
						if ((!TextUtils.isEmpty(info.Name) && info.Name.contains(filter)) || ((!TextUtils.isEmpty(info.Mark) && info.Mark.contains(filter)))) {
							values.add(info);
						}
					}
					filterResults.values = values;
				}
			}
			return filterResults;
		}

		@Override
		protected void publishResults(CharSequence filter, FilterResults results) {
			// A null result means there was nothing to filter, so the current list and adapter are
			// left alone.
			List<QSCInspectionTemplateItem> values = (List<QSCInspectionTemplateItem>) results.values;
			if (values != null) {
				if (listType == 1) {
					inspectionItems.clear();
					inspectionItems.addAll(values);
				} else if (listType == 2) {
					inspectionShops.clear();
					inspectionShops.addAll(values);
				}
				refreshList(listType);
			}
		}
	}

	/**
	 * Records which list was clicked so onNewIntent can tell which list the returned position
	 * belongs to. The item's dot is cleared before the detail screen opens.
	 */
	private void openItemDetail(int type, QSCInspectionTemplateItem item, int position) {
		clickedListType=type;
		DotHelper.clearDot(DotType.NEW_OR_CHANGE_QSCINSPECTION_BY_DUDU, item.Id);
		LogUtil.log("itemClick---" + item.Name);
		Intent intent = new Intent(QSCInspectionTemRecActivity.this, QSCInspectionTemDetailActivity.class);
		intent.putExtra("templateItem", item);
		LogUtil.log("templateItem---" + item.type);
		// Position is the index in the list as displayed at click time, filtered or not.
		intent.putExtra("templateItem.position", position);
		jumpToActivityForResult(intent, 1);
	}

	private class ListAdapter2 extends CommonAdapter<QSCInspectionTemplateItem> {
		private int listType;

		public ListAdapter2(int type, Context context, List<QSCInspectionTemplateItem> items) {
			super(context, items, R.layout.item_activity_inspection_tem_rec);
			listType = type;
		}

		@Override
		public void bindData(ViewHolder holder, QSCInspectionTemplateItem item, final int position) {
			final QSCInspectionTemplateItem templateItem = list.get(position);
			ImageView icon = (ImageView) holder.getView(R.id.iv_pic);
			TextView title = (TextView) holder.getView(R.id.tv_title);
			TextView userCount = (TextView) holder.getView(R.id.tv_user_count);
			TextView isUsedData = (TextView) holder.getView(R.id.tv_is_used);
			TextView content = (TextView) holder.getView(R.id.tv_content);
			View newMessageView = holder.getView(R.id.v_new_message);
			ImageLoader.getInstance().displayImage(templateItem.IcoUrl, icon, ImageOptions.getDefaultOptions());
			if (TextUtils.isEmpty(keyword)) {
				if (!TextUtils.isEmpty(templateItem.Name)) {
					title.setText(templateItem.Name);
				} else {
					title.setText("");
				}
				if (!TextUtils.isEmpty(templateItem.Mark)) {
					content.setText(templateItem.Mark);
				} else {
					content.setText("");
				}
			} else {
				if (!TextUtils.isEmpty(templateItem.Name)) {
					title.setText(highlightKeyword(templateItem.Name));
				} else {
					title.setText("");
				}
				if (!TextUtils.isEmpty(templateItem.Mark)) {
					content.setText(highlightKeyword(templateItem.Mark));
				} else {
					content.setText("");
				}
			}
			// UseCount is shown with the "人使用" suffix, e.g. 12 becomes "12人使用".
			userCount.setText(templateItem.UseCount + "人使用");
			holder.getRootView().setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					LogUtil.log("itemView,onClick");
					openItemDetail(listType, templateItem, position);
				}
			});
			// Hidden first because views are reused. Only statu 2 ("已使用") and statu 1 ("使用",
			// clickable) show the label; any other value keeps it hidden.
			isUsedData.setVisibility(View.GONE);
			if (templateItem.statu == 2) {
				isUsedData.setBackgroundResource(R.drawable.corner_white);
				isUsedData.setTextColor(Color.parseColor("#999999"));
				isUsedData.setText("已使用");
				isUsedData.setVisibility(View.VISIBLE);
			} else if (templateItem.statu == 1) {
				isUsedData.setText("使用");
				isUsedData.setBackgroundResource(R.drawable.corner_purple);
				isUsedData.setTextColor(Color.parseColor("#7c80f7"));
				isUsedData.setVisibility(View.VISIBLE);
				isUsedData.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						LogUtil.log("tv_is_used,onClick");
						openItemDetail(listType, templateItem, position);

					}
				});
			}
			// The new-message marker follows DotHelper for this item's Id, so clearing the dot in
			// openItemDetail hides it on the next redraw.
			newMessageView.setVisibility(DotHelper.hasDot(DotType.NEW_OR_CHANGE_QSCINSPECTION_BY_DUDU, templateItem.Id)?View.VISIBLE:View.GONE);
		}
		
		
	}

	/**
	 * The detail screen sends the item back with its position. It is marked as used, its use count
	 * goes up by one, and it replaces the entry in the list recorded by clickedListType.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		LogUtil.log("onNewIntent");
		super.onNewIntent(intent);
		if (intent != null) {
			QSCInspectionTemplateItem item = intent.getParcelableExtra("templateItem");
			int position = intent.getIntExtra("templateItem.position", -1);
			LogUtil.log("position         onNewIntent                      " + position);
			if (item != null && position != -1) {
				item.statu = 2;
				item.UseCount++;
				if (clickedListType == 1) {
					if (inspectionItems != null) {
						inspectionItems.set(position, item);
						singleAdapter.notifyDataSetChanged();
					}
				} else if (clickedListType == 2) {
					if (inspectionShops != null) {
						inspectionShops.set(position, item);
						multiAdapter.notifyDataSetChanged();
					}
				}
			}
		}
		
	}

	/**
	 * Redraws both lists on return so dots cleared while away disappear.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		LogUtil.log("onRestart");
		if (multiAdapter != null) {
			multiAdapter.notifyDataSetChanged();
		}
		if (singleAdapter != null) {
			singleAdapter.notifyDataSetChanged();
		}
	}

}
