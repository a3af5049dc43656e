/*
 * Lets the user pick question-bank categories and start a special practice on them. A single
 * request fetches the categories, which fill a checkbox list, and a search box filters that list
 * by name on a background task. Chosen categories live in selectedClassIds, keyed by ClassId. Both
 * the row checkboxes and the select-all box edit it, and useCheckStates tells the row binder which
 * of the two to follow. The next button turns the set into a JSON array of ids and passes it to
 * the practice screen.
 */
package com.tormerex.cloud.exam.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormerex.cloud.adapter.CommonAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.app.AppContext;
import com.tormerex.cloud.bean.ExamType;
import com.tormerex.cloud.exam.R;
import com.tormerex.cloud.http.ListResponseHandler;
import com.tormerex.cloud.http.HttpResponseHandler.ErrorType;
import com.tormerex.cloud.sortkey.HttpHelper;
import com.tormerex.cloud.sortkey.ToastUtil;
import com.tormerex.cloud.view.SearchView;
import com.tormerex.cloud.view.SearchView.SearchListener;
import com.tormerex.cloud.view.SearchView.SearchMode;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;

/**专项练习
 */
public class ExamSpecialPracticeActivity extends BaseActivity{
	
	private ListView listView;
	private SearchView searchView;
	private CheckBox selectAllBox;
	/**
	 * Ids of the chosen categories. Because this is a set, re-adding an id while rows rebind
	 * changes nothing.
	 */
	private Set<String> selectedClassIds = new HashSet<>();
	
	private CommonAdapter adapter;
	private SparseBooleanArray checkedStates = new SparseBooleanArray();
	/**
	 * When true, rows draw from selectedClassIds. When false, rows follow the select-all box and
	 * add or remove their ids as they are bound.
	 */
	private boolean useCheckStates = true;
	private List<ExamType> examTypes;
	/**
	 * Raised by each filter call so that a finished background search can tell whether a newer one
	 * has started.
	 */
	private int filterGeneration;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exam_special_practice);
		getHeadBar().setTitleText("专项练习");
		listView = (ListView) findViewById(R.id.listview);
		searchView = (SearchView) findViewById(R.id.searchView);
		searchView.setSearchMode(SearchMode.TEXT_CHANGED);
		searchView.setHint("搜索分类");
		searchView.setOnSearchListener(new SearchListener() {
			
			@Override
			public void onSearch(String text) {
				if(null != adapter){
					((ExamTypeAdapter)adapter).filter(text);
				}
			}
		});
		selectAllBox = (CheckBox) findViewById(R.id.cb_all);
		selectAllBox.setSelected(false);
		selectAllBox.setBackgroundResource(R.drawable.checkbox_gray);
		selectAllBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					buttonView.setBackgroundResource(R.drawable.checkbox_blue);
				}else{
					buttonView.setBackgroundResource(R.drawable.checkbox_gray);
				}
				// In select-all mode, rows bound later, such as those scrolled into view, copy the
				// box state and update the id set themselves.
				useCheckStates = false;
				selectAllBox.setSelected(isChecked);
				if(null != adapter){
					// Every shown row, bound or not, takes the select-all state.
					for (int i = 0; i < adapter.getCount(); i++) {
						ExamType type = (ExamType) adapter.getItem(i);
						if(isChecked){
							selectedClassIds.add(type.ClassId);
						}else{
							selectedClassIds.remove(type.ClassId);
						}
					}
					adapter.notifyDataSetChanged();
				}
			}
		});
		loadExamTypes();
	}
	
	private void loadExamTypes(){
		RequestParams params = new RequestParams(AppContext.baseUrl);
		// Asks for the first page, with ten rows per page.
		params.put("page", 1);
		params.put("rows", 10);
		HttpHelper.post(this, "mExam/GetExamQuestionBankClass", params, new ListResponseHandler<ExamType>(ExamType.class) {

			@Override
			public void handleResult(List<ExamType> list) {
				showExamTypes(list);
			}

			@Override
			public void onError(ErrorType type, String response) {}

			@Override
			protected void handStart() {
				showMyDialog();
			}

			@Override
			protected void handFinish() {
				closeMyDialog();
			}
		});
	}
	
	private void showExamTypes(List<ExamType> list){
		// An empty or null response creates no adapter, so searches do nothing and examTypes stays
		// null.
		if(null != list && !list.isEmpty()){
			examTypes = list;
			adapter = new ExamTypeAdapter(this, list, R.layout.exam_item_examination_special_practice_layout);
			listView.setAdapter(adapter);
		}
	}
	
	public void onClick(View v) {
		if(v.getId()==R.id.tv_next){
			if(selectedClassIds.isEmpty()){
				ToastUtil.show("请选择分类");
			}else{
				JSONArray categories = new JSONArray();
				// HashSet iteration order is unspecified, so the ids reach the array in no set
				// order.
				for (Iterator<String> iterator = selectedClassIds.iterator(); iterator.hasNext();) {
					String id = iterator.next();
					categories.put(id);
				}
				ExamPracticeActivity.launchSpecialPractice(this, categories.toString());
			}
		}
	}
	
	private class ExamTypeAdapter extends CommonAdapter<ExamType>{

		public ExamTypeAdapter(Context context, List<ExamType> list, int layout) {
			super(context, list, layout);
		}

		public void showItem(ViewHolder holder, final ExamType item, int pos) {
			RelativeLayout layout = holder.getView(R.id.rl_layout);
			TextView preview = holder.getView(R.id.tv_type);
			CheckBox selectBox = holder.getView(R.id.cb);
			// The question count is added to the label only when it is positive. For example, a
			// class with 12 questions shows its name followed by (12)题.
			if(item.QuestionCount>0){
				preview.setText(item.ClassName+"("+item.QuestionCount+")题");
			}else{
				preview.setText(item.ClassName);
			}
			if(useCheckStates){
				if(selectedClassIds.contains(item.ClassId)){
					selectBox.setBackgroundResource(R.drawable.checkbox_blue);
				}else{
					selectBox.setBackgroundResource(R.drawable.checkbox_gray);
				}
			}else{
				if(selectAllBox.isSelected()){
					selectBox.setBackgroundResource(R.drawable.checkbox_blue);
					selectedClassIds.add(item.ClassId);
				}else{
					selectBox.setBackgroundResource(R.drawable.checkbox_gray);
					selectedClassIds.remove(item.ClassId);
				}
			}
			
			// The old listener is removed before setChecked. Otherwise, restoring a recycled
			// checkbox would fire it and change the set for a different item.
			selectBox.setOnCheckedChangeListener(null);
			selectBox.setChecked(selectedClassIds.contains(item.ClassId));
			selectBox.setTag(pos);
			selectBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					
					int position = (Integer) buttonView.getTag();
					checkedStates.put(position, isChecked);
					
					// Any manual tap puts rows back to drawing from the id set.
					useCheckStates = true;
					
					if(isChecked){
						selectedClassIds.add(item.ClassId);
						
						buttonView.setBackgroundResource(R.drawable.checkbox_blue);
						
						// The select-all box lights up once the set holds as many ids as the
						// adapter's list. Any uncheck below always clears it.
						if(selectedClassIds.size()==list.size() && !selectAllBox.isSelected()){
							selectAllBox.setBackgroundResource(R.drawable.checkbox_blue);
							selectAllBox.setSelected(true);
						}
						
					}else{
						selectedClassIds.remove(item.ClassId);
						
						buttonView.setBackgroundResource(R.drawable.checkbox_gray);
						if(selectAllBox.isSelected()){
							selectAllBox.setBackgroundResource(R.drawable.checkbox_gray);
							selectAllBox.setSelected(false);
						}
					}
				}
			});
		}
		
		public void filter(final String text){
			final List<ExamType> filteredList = new ArrayList<ExamType>();
			// Every call takes a new generation, even the empty-text path, so a slow earlier
			// search cannot overwrite a later one. Typing a and then ab starts generations 1 and
			// 2; if the search for a finishes last, its result is dropped.
			final int generation = ++filterGeneration;
			if(!TextUtils.isEmpty(text)){
				asyOperation(new AsyncOperation() {
					
					@Override
					public void onPreExecute() {}
					
					@Override
					public void doInBackground() {
						for (ExamType type : examTypes) {
							// Matching is a case-sensitive substring test on ClassName.
							if(type.ClassName.contains(text)){
								filteredList.add(type);
							}
						}
					}
					
					@Override
					public void onPostExecute() {
						// Only the latest filter may show its results.
						if (generation != filterGeneration) {
							return;
						}
						refreshData(filteredList);
					}
				});
			}else{
				// Empty text restores the full list at once, with no background task.
				refreshData(examTypes);
			}
		}

		@Override
		public void bindData(ViewHolder holder, Object item, int position) {
			showItem(holder, (ExamType) item, position);
		}
		
	}
	
	
}
