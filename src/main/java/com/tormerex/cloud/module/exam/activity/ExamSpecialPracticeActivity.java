/*
 * Lets the user pick question-bank categories for a special practice session, then starts it with
 * the chosen class ids. loadClasses fills allTypes and copies it into searchResults, the list the
 * adapter shows, and the search box filters allTypes by ClassName into searchResults. The row
 * check boxes, the select-all box and the next button all share selectedClassIds. selectAllMode
 * decides whether a row shows its own state or takes the select-all state when it is bound. The
 * next button sends the ids as a JSON array string.
 */
package com.tormerex.cloud.module.exam.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.adapter.BaseListAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.exam.ExamType;
import com.tormerex.cloud.net.ErrorInfo;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ListResponseHandler;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.view.EmptyView;
import com.tormerex.core.toast.ToastUtil;
import com.tormerex.core.view.SearchView;
import com.tormerex.core.view.SearchView.OnSearchListener;
import com.tormerex.core.view.SearchView.SearchMode;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 专项练习选择分类页面
 */
public class ExamSpecialPracticeActivity extends BaseActivity {
	private SearchView searchView;
	private View infoLayout;
	private EmptyView emptyView;
	
	private ListView listView;
	private CheckBox selectAllBox;
	/**
	 * selectedClassIds is what gets submitted, and rows draw their check state from it.
	 * checkedStates is keyed by position in the shown, possibly filtered list.
	 */
	private Set<String> selectedClassIds = new HashSet<String>();
	private SparseBooleanArray checkedStates = new SparseBooleanArray();
	private BaseListAdapter adapter;
	private List<ExamType> searchResults = new ArrayList<ExamType>();
	private List<ExamType> allTypes = new ArrayList<ExamType>();
	/**
	 * Incremented on every filter call. A background filter whose number no longer matches drops
	 * its results.
	 */
	private int filterGeneration;
	private boolean selectAllMode = true; // true: items show their own check states; false: items follow the select-all box
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exam_activity_exam_special_practice);
		getHeadBar().setTitleText("专项练习");
		infoLayout = findViewById(R.id.infoLayout);
		emptyView = (EmptyView) findViewById(R.id.emptyView);
		listView = (ListView) findViewById(R.id.listview);
		searchView = (SearchView) findViewById(R.id.searchView);
		searchView.setSearchMode(SearchMode.TEXT_CHANGED);
		searchView.setHint("搜索分类");
		searchView.setOnSearchListener(new OnSearchListener() {
			public void onSearch(String keyword) {
				// adapter is assigned later in onCreate, so a search event before that point is
				// ignored.
				if (adapter != null) {
					((ExamTypeAdapter) adapter).filterClasses(keyword);
				}
			}
		});
		
		selectAllBox = (CheckBox) findViewById(R.id.cb_all);
		// Rows and row listeners read the select-all state from this box's selected flag, not from
		// its checked flag.
		selectAllBox.setSelected(false);
		selectAllBox.setBackgroundResource(R.drawable.checkbox_gray);
		selectAllBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				buttonView.setBackgroundResource(isChecked ? R.drawable.checkbox_blue : R.drawable.checkbox_gray);
				// Rows now follow the select-all box until one of them is toggled by hand.
				selectAllMode = false;
				selectAllBox.setSelected(isChecked);
				// Every shown row, bound or not, takes the select-all state.
				for (ExamType type : searchResults) {
					if (isChecked) {
						selectedClassIds.add(type.ClassId);
					} else {
						selectedClassIds.remove(type.ClassId);
					}
				}
				if(adapter != null){
					// Rebinds the visible rows so they repaint from the new state.
					adapter.notifyDataSetChanged();
				}
			}
		});
		
		adapter = new ExamTypeAdapter(this, searchResults, R.layout.exam_item_examination_special_practice_layout);
		listView.setAdapter(adapter);
		loadClasses();
	}
	
	public void onClick(View v){
		if(v.getId() == R.id.tv_next){
			// With nothing selected, the user gets a prompt and practice does not start.
			if(selectedClassIds.isEmpty()){
				ToastUtil.showToast("请选择分类");
				return;
			}
			// The ids come from a HashSet, so their order in the array is not fixed.
			JSONArray classIds = new JSONArray();
			for (String id : selectedClassIds) {
				classIds.put(id);
			}
			
			ExamPracticeActivity.startSpecialPractice(this, classIds.toString());
		}
	}
	
	private void loadClasses(){
		RequestParams params = new RequestParams(App.sessionParams);
		// Asks for page 1 with 10 rows; no later page is requested here.
		params.add("page", 1);
		params.add("rows", 10);
		HttpUtil.request(this, "mExam/GetExamQuestionBankClass", params, new ListResponseHandler<ExamType>(ExamType.class) {
			@Override
			protected void handStart() {
				showMyDialog();
			}
			
			@Override
			public void onSuccess(List<ExamType> t) {
				// allTypes holds the full set that filters search, and searchResults receives a
				// copy of it to show.
				allTypes.clear();
				allTypes.addAll(t);
				searchResults.addAll(allTypes);
				adapter.notifyDataSetChanged();
				// An empty result shows the empty view in place of the list area.
				if (searchResults.size() > 0) {
					infoLayout.setVisibility(View.VISIBLE);
					emptyView.setVisibility(View.GONE);
				} else {
					emptyView.showEmptyResult();
					emptyView.setVisibility(View.VISIBLE);
					infoLayout.setVisibility(View.GONE);
				}
			}
			
			@Override
			protected void handFinish() {
				closeMyDialog();
			}
			
			@Override
			public void onError(ErrorInfo error, String msg) {
				// A retryable error offers a retry that hides the empty view and calls loadClasses
				// again; any other error shows a server error.
				if (error.isRetryable()) {
					emptyView.showNetError(true, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							emptyView.setVisibility(View.GONE);
							loadClasses();
						}
					});
				} else {
					emptyView.showServerError();
				}
				emptyView.setVisibility(View.VISIBLE);
				infoLayout.setVisibility(View.GONE);
			}
		});
	}
	
	private class ExamTypeAdapter extends BaseListAdapter {
		
		public ExamTypeAdapter(Context context, List<ExamType> list, int layoutId) {
			super(context, list, layoutId);
		}
		
		@Override
		public void bindData(ViewHolder viewHolder, Object t, final int position) {
			bindItem(viewHolder, (ExamType) t, position);
		}
		
		public void bindItem(ViewHolder viewHolder, final ExamType type, final int position) {
			RelativeLayout rl_layout = (RelativeLayout) viewHolder.findView(R.id.rl_layout);
			TextView tv = (TextView) viewHolder.findView(R.id.tv_type);
			final CheckBox checkBox = (CheckBox) viewHolder.findView(R.id.cb);
			// The count is shown only when positive, as in "Name(12)题"; otherwise only the name
			// appears.
			tv.setText(type.QuestionCount > 0 ? type.ClassName + "(" + type.QuestionCount + ")题" : type.ClassName);
			// In own-state mode the row paints from the set. In follow mode it paints from the
			// select-all box and writes that state into the set, so rows bound later change too.
			if(selectAllMode){
				boolean selected = selectedClassIds.contains(type.ClassId);
				checkBox.setBackgroundResource(selected ? R.drawable.checkbox_blue : R.drawable.checkbox_gray);
			} else{
				if(selectAllBox.isSelected()){
					checkBox.setBackgroundResource(R.drawable.checkbox_blue);
					selectedClassIds.add(type.ClassId);
				} else{
					checkBox.setBackgroundResource(R.drawable.checkbox_gray);
					selectedClassIds.remove(type.ClassId);
				}
			}
			// The listener is detached before setChecked, so restoring a recycled view does not
			// fire the previous row's listener and change the set.
			checkBox.setOnCheckedChangeListener(null);
			checkBox.setChecked(selectedClassIds.contains(type.ClassId));
			// The tag carries the position to the listener.
			checkBox.setTag(position);
			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					int p = (Integer) buttonView.getTag();
					checkedStates.put(p, isChecked);
					// Toggling any row by hand puts rows back to showing their own state.
					selectAllMode = true;
					if (isChecked) {
						selectedClassIds.add(type.ClassId);
						buttonView.setBackgroundResource(R.drawable.checkbox_blue);
						// Select-all turns on once the set is as large as the adapter's list, for
						// example when all 10 of 10 rows are checked.
						if (selectedClassIds.size() == list.size() && !selectAllBox.isSelected()) {
							selectAllBox.setBackgroundResource(R.drawable.checkbox_blue);
							selectAllBox.setSelected(true);
						}
					} else {
						selectedClassIds.remove(type.ClassId);
						buttonView.setBackgroundResource(R.drawable.checkbox_gray);
						// Unchecking any row turns select-all off.
						if (selectAllBox.isSelected()) {
							selectAllBox.setBackgroundResource(R.drawable.checkbox_gray);
							selectAllBox.setSelected(false);
						}
					}
				}
			});
			
		}
		
		public void filterClasses(final String keyword) {
			// The number is taken on the calling thread before the work starts, so each later call
			// gets a higher number.
			final int generation = ++filterGeneration;
			if (!TextUtils.isEmpty(keyword)) {
				asyOperation(new OperationCallback() {
					// Each call collects into its own list, so overlapping filters do not share
					// results, and only the latest call may show its results.
					List<ExamType> matches = new ArrayList<ExamType>();

					@Override
					public void prepare() {
					}

					@Override
					public void runInBackground() {
						for (ExamType type : allTypes) {
							// Plain, case-sensitive substring match on ClassName.
							if (type.ClassName.contains(keyword)) {
								matches.add(type);
							}
						}
					}

					@Override
					public void onComplete() {
						// For example, typing "a" and then "ab" starts generations 1 and 2. If
						// generation 1 finishes last it stops here, and the list keeps the matches
						// for "ab".
						if (generation != filterGeneration) {
							return;
						}
						searchResults.clear();
						searchResults.addAll(matches);
						adapter.notifyDataSetChanged();
					}
				});
			} else {
				// An empty keyword restores the full list at once. Because it also increments the
				// generation, any filter still running is discarded when it finishes.
				searchResults.clear();
				searchResults.addAll(allTypes);
				adapter.notifyDataSetChanged();
			}
		}
		
	}
	
}
