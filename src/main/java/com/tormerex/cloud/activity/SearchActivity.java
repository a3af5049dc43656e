/*
 * Lets the user search contacts, notices, instructions, schedules, work logs and approvals,
 * optionally narrowed to one category picked from two radio groups. A committed non-empty query is
 * posted with the chosen category to the search endpoint. The response is regrouped by type into
 * resultItems, which backs the list adapter, and the category panel is swapped for the result
 * list. Clearing the query resets the category and brings the panel back. Tapping a row opens the
 * matching detail screen, and a schedule deleted there triggers a fresh search with the current
 * text.
 */
package com.tormerex.cloud.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.adapter.BaseListAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.SearchResult;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ObjectResponseHandler;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.util.AppIntents;
import com.tormerex.cloud.util.BitmapUtils;
import com.tormerex.cloud.util.DateUtil;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.util.UserProfileLauncher;
import com.tormerex.core.app.DialogBuilderFactory;
import com.tormerex.core.toast.ToastUtil;
import com.tormerex.core.view.SearchView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends BaseActivity implements AdapterView.OnItemClickListener,RadioGroup.OnCheckedChangeListener{
	
	
	private SearchView searchView;
	private ListView resultList;
	private BaseListAdapter<SearchResult.SearchItem> resultAdapter;
	/**
	 * Shared with resultAdapter: each successful search clears and refills it in place, so the
	 * adapter keeps the same reference, and onItemClick reads it by list position.
	 */
	private List<SearchResult.SearchItem> resultItems = new ArrayList<SearchResult.SearchItem>();
	private LinearLayout typeLayout;
	private RadioGroup firstTypeGroup;
	private RadioGroup secondTypeGroup;
	/**
	 * Stays 0 until a category is checked and returns to 0 when the query is cleared; that value
	 * is sent unchanged as the request's type parameter.
	 */
	private int searchType;//1通讯录，2通知，3指令，4日程，5日志，6审批
	private int highlightColor;
	/**
	 * Last committed query; highlightKeyword reads it while rows bind, so it is set before any
	 * search is sent.
	 */
	private String keyword;
	
	/**
	 * True while one radio group is clearing the other, so the callback fired by that clearCheck
	 * cannot change searchType.
	 */
	private boolean updatingChecks = false;

	/**
	 * Must run after setContentView, because every view field is looked up in the inflated layout;
	 * the category panel starts visible and the result list hidden.
	 */
	private void initViews(){
		highlightColor = getResources().getColor(R.color.defaultBlue);
		searchView = (SearchView)findViewById(R.id.searchView);
		searchView.setSearchMode(SearchView.SearchMode.TEXT_COMMIT);
		searchView.setClearCommit(true);
		typeLayout = (LinearLayout)findViewById(R.id.ll_type);
		firstTypeGroup = (RadioGroup)findViewById(R.id.rg1);
		secondTypeGroup = (RadioGroup)findViewById(R.id.rg2);
		firstTypeGroup.setOnCheckedChangeListener(this);
		secondTypeGroup.setOnCheckedChangeListener(this);
		resultList = (ListView)findViewById(R.id.listView);
		typeLayout.setVisibility(View.VISIBLE);
		resultList.setVisibility(View.GONE);
		resultAdapter = new BaseListAdapter<SearchResult.SearchItem>(mContext, resultItems, R.layout.item_search_content_layout) {

			@Override
			public void bindData(ViewHolder vh, SearchResult.SearchItem item,int position) {
				// Each row's binding is delegated to bindItemView, which decides the layout from
				// the item's Type.
				SearchActivity.this.bindItemView(vh, item, position);
			}
		};
		resultList.setAdapter(resultAdapter);
		resultList.setOnItemClickListener(this);
		
		searchView.setOnSearchListener(new SearchView.OnSearchListener() {
			@Override
			public void onSearch(String text) {
				keyword = text;
				if(!TextUtils.isEmpty(keyword)){
					search(keyword);
				}else{
					LogManager.debug("----clearcheck");
					// Both groups are cleared and searchType zeroed, so the next query searches
					// every category; the -1 checks skip clearCheck on a group with nothing
					// checked.
					if(firstTypeGroup.getCheckedRadioButtonId()!=-1){
						firstTypeGroup.clearCheck();
					}
					if(secondTypeGroup.getCheckedRadioButtonId()!=-1){
						secondTypeGroup.clearCheck();
					}
					searchType = 0;
					resultList.setVisibility(View.GONE);
					typeLayout.setVisibility(View.VISIBLE);
				}
			}
		});
		
		// With an empty query the commit button reads "Cancel" and closes this screen instead of
		// searching.
		searchView.setOnEmptyCommitController(new SearchView.EmptyCommitController() {
			
			@Override
			public boolean isCommitEnabled() {
				return true;
			}
			
			@Override
			public String getCommitText() {
				return "取消";
			}
			
			@Override
			public void onEmptyCommit() {
				 destroyCurrentActivity();
			}
		});
	}
	
	/**
	 * Rows are recycled, so each bind first hides the phone, link and time views and then shows
	 * only what this Type needs; the group header appears only on the item that groupByType marked
	 * as first of its type.
	 */
	private void bindItemView(ViewHolder vh, final SearchResult.SearchItem item,int position) {
		LinearLayout groupLayout = (LinearLayout)vh.findView(R.id.ll_type);
		if(item.isTypeFirst){
			groupLayout.setVisibility(View.VISIBLE);
			vh.setText2(R.id.tv_type, item.getTypeString());
		}else{
			groupLayout.setVisibility(View.GONE);
		}
		ImageView iconIV = (ImageView)vh.findView(R.id.headView);
		TextView nameTV = (TextView)vh.findView(R.id.nameView);
		TextView timeTV = (TextView)vh.findView(R.id.tv_time);
		TextView contentTV = (TextView)vh.findView(R.id.tv_from);
		View callPhoneView = vh.findView(R.id.callPhoneView);
		View linkView = vh.findView(R.id.linkView);
		callPhoneView.setVisibility(View.GONE);
		linkView.setVisibility(View.GONE);
		timeTV.setVisibility(View.GONE);
		// Contacts show avatar, highlighted name, post after a "from" label and a dial button that
		// uses LogonName as the number.
		if("1".equals(item.Type)){
			ImageLoader.getInstance().displayImage(item.UserHeadImg, iconIV, BitmapUtils.avatarOptions());
			timeTV.setVisibility(View.GONE);
			highlightKeyword(item.UserName, nameTV);
			if(!TextUtils.isEmpty(item.Posts)){
				contentTV.setText("来自："+item.Posts);
			}else{
				contentTV.setText("来自：");
			}
			callPhoneView.setVisibility(View.VISIBLE);
			callPhoneView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					callPhone(item.UserName, item.LogonName);
				}
			});
		}else{
			if("2".equals(item.Type)){
				iconIV.setImageResource(R.drawable.menu_notice);
			}else if("3".equals(item.Type)){
				iconIV.setImageResource(R.drawable.menu_specified_order);
			}else if("4".equals(item.Type)){
				// Schedules put the creation time as MM-dd HH:mm in the name slot and return
				// early, skipping the title and date binding shared by the other types.
				iconIV.setImageResource(R.drawable.menu_schedule);
				nameTV.setText(DateUtil.convertDateFormat(item.CreateTime, "yyyy-MM-dd HH:mm:ss", "MM-dd HH:mm"));
				highlightKeyword(item.Content, contentTV);
				timeTV.setVisibility(View.GONE);
				return;
			}else if("5".equals(item.Type)){
				iconIV.setImageResource(R.drawable.menu_worklog);
			}else if("6".equals(item.Type)){
				iconIV.setImageResource(R.drawable.menu_approval);
			}else{
				// Unknown types keep only the resets above.
				return;
			}
			// Types 2, 3, 5 and 6 share this binding: title, creation time cut down to MM-dd, and
			// highlighted content.
			nameTV.setText(item.Title);
			timeTV.setText(DateUtil.convertDateFormat(item.CreateTime, "yyyy-MM-dd HH:mm:ss", "MM-dd"));
			timeTV.setVisibility(View.VISIBLE);
			highlightKeyword(item.Content, contentTV);
		}
	}
	
	private void search(String searchContent){
		// Session parameters seed a new RequestParams before the query and category are added; a
		// progress dialog covers the request from handStart to handFinish.
		RequestParams params = new RequestParams(App.sessionParams);
		params.put("Search", searchContent);
		params.putInt("type",searchType);
		HttpUtil.request(mContext, "mSearch/Search",params, new ObjectResponseHandler<SearchResult>(SearchResult.class) {
			
			protected void handFinish() {
				closeMyDialog();
			};
			
			protected void handStart() {
				showMyDialog();
			};

			@Override
			public void onSuccess(SearchResult r) {
				// Cleared before the check, so an empty response leaves no stale rows while the
				// "no related data" toast shows and the category panel returns.
				resultItems.clear();
				if(r!=null && r.Data.List!=null && r.Data.List.size()>0){
					typeLayout.setVisibility(View.GONE);
					resultList.setVisibility(View.VISIBLE);
					groupByType(r.Data.List);
					resultAdapter.notifyDataSetChanged();
				}else{
					ToastUtil.showToast("未搜索到相关的数据");
					typeLayout.setVisibility(View.VISIBLE);
					resultList.setVisibility(View.GONE);
				}
			}
		});
	}
	
	/**
	 * Shows content with the first occurrence of keyword colored; for keywords under 12 characters
	 * it trims the front so the keyword ends within the first 12 characters. Example: keyword "ab"
	 * found at 20 gives contentLeft 22, start 10, and the span covers 10 to 12 of the trimmed
	 * text; found at 3, contentLeft is 5 and nothing is trimmed.
	 */
	private void highlightKeyword(String content,TextView tv){
		int index = content.indexOf(keyword);
		if(index>=0){
			int keyWordIndex;
		    char []c = keyword.toCharArray();
			// 关键字较短时从其前面最多保留一段文字开始显示
			if(c.length < 12){
				int contentLeft = index + keyword.length();
				if(contentLeft > 12){
					index = contentLeft - 12;
				}else{
					index = 0;
				}
			}
			// Keywords of 12 or more characters skip the trimming above, so the shown text starts
			// at the keyword itself.
			String substring = content.substring(index);
			// Since index came from the first occurrence in the full content, searching the
			// trimmed text finds that same occurrence at its shifted position.
			keyWordIndex = substring.indexOf(keyword);
			SpannableString sp=new SpannableString(substring);
	        sp.setSpan(new ForegroundColorSpan(highlightColor), keyWordIndex, keyWordIndex + keyword.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	        tv.setText(sp);
		}else{
			tv.setText(content);
		}
	}
	
	/**
	 * Asks for confirmation, then opens the dialer with the number filled in; ACTION_DIAL does not
	 * place the call itself.
	 */
	private void callPhone(final String name,final String phone){
		DialogBuilderFactory.createBuilder(this).setMessage("确定要拨打"+name+"吗?").setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+phone));
                startActivity(intent);
            }
        }).setNegativeButton("取消",new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        }).show();
	}
	
	/**
	 * Splits results into per-type buckets, marking the first item of each bucket for its header,
	 * then appends the buckets in the order types 1, 2, 6, 3, 4, 5, so approvals follow notices.
	 */
	private void groupByType(List<SearchResult.SearchItem> data){
        List<SearchResult.SearchItem> itemsTypeOne = new ArrayList<SearchResult.SearchItem>();//通讯录
        List<SearchResult.SearchItem> itemsTypeTwo = new ArrayList<SearchResult.SearchItem>();//通知
        List<SearchResult.SearchItem> itemsTypeThree = new ArrayList<SearchResult.SearchItem>();//审批
        List<SearchResult.SearchItem> itemsTypeFour = new ArrayList<SearchResult.SearchItem>();//指令
        List<SearchResult.SearchItem> itemsTypeFive = new ArrayList<SearchResult.SearchItem>();//日程
        List<SearchResult.SearchItem> itemsTypeSix = new ArrayList<SearchResult.SearchItem>();//日志
        // Items whose Type is outside "1" to "6" land in no bucket and are dropped.
        for(SearchResult.SearchItem item : data){
            if("1".equals(item.Type)){
            	if(itemsTypeOne.size() == 0){
            		item.isTypeFirst = true;
            	}
            	itemsTypeOne.add(item);
            }else if("2".equals(item.Type)){
            	if(itemsTypeTwo.size() == 0){
            		item.isTypeFirst = true;
            	}
            	itemsTypeTwo.add(item);
            }else if("3".equals(item.Type)){
            	if(itemsTypeFour.size() == 0){
            		item.isTypeFirst = true;
            	}
            	itemsTypeFour.add(item);
            }else if("4".equals(item.Type)){
            	if(itemsTypeFive.size() == 0){
            		item.isTypeFirst = true;
            	}
            	itemsTypeFive.add(item);
            }else if("5".equals(item.Type)){
            	if(itemsTypeSix.size() == 0){
            		item.isTypeFirst = true;
            	}
            	itemsTypeSix.add(item);
            }else if("6".equals(item.Type)){
            	if(itemsTypeThree.size() == 0){
            		item.isTypeFirst = true;
            	}
            	itemsTypeThree.add(item);
            }
        }
        addGroup(itemsTypeOne);
        addGroup(itemsTypeTwo);
        addGroup(itemsTypeThree);
        addGroup(itemsTypeFour);
        addGroup(itemsTypeFive);
        addGroup(itemsTypeSix);
    }
	
	/**
	 * Appends a bucket to resultItems; a null or empty bucket adds nothing.
	 */
	private void addGroup(List<SearchResult.SearchItem> datas){
		if(datas!=null && datas.size()>0){
			resultItems.addAll(datas);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data){
		//日程详情删除后刷新数据
		if(resultCode == RESULT_OK && requestCode==298 && data!=null && 
				TextUtils.equals("delete", data.getStringExtra("type"))){
			search(searchView.getText());
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// clearCheck reports checkedId -1, which this check filters out along with nested calls
		// made while updatingChecks is set.
		if(group!=null && checkedId>-1 && !updatingChecks ){
			if(group==firstTypeGroup){//两组单选互斥
				// The flag brackets clearCheck so the callback it triggers on the other group is
				// ignored.
				updatingChecks = true; 
				secondTypeGroup.clearCheck(); 
				updatingChecks = false; 
				// First group maps contact to 1, notice to 2, approval to 6 and instruction to 3;
				// unlisted ids leave searchType unchanged.
				switch (checkedId) {
				case R.id.b1_contact:
					searchType = 1;
					break;
				case R.id.b3_notify:
					searchType = 2;
					break;
				case R.id.b4_approval:
					searchType = 6;
					break;
				case R.id.b5_instruction:
					searchType = 3;
					break;
				default:
					break;
				}
			}else if(group==secondTypeGroup){//两组单选互斥
				updatingChecks = true;
				firstTypeGroup.clearCheck(); 
				updatingChecks = false; 
				// Second group maps reminders to 4 and logs to 5.
				switch (checkedId) {
				case R.id.b6_warn:
					searchType = 4;
					break;
				case R.id.b7_log:
					searchType = 5;
					break;
				default:
					break;
				}
			}
		}
		LogManager.debug("type--------"+searchType);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_layout);
		initViews();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Position maps straight into resultItems because no header views are added to this list.
		SearchResult.SearchItem item = resultItems.get(position);
		if("1".equals(item.Type)){
			UserProfileLauncher.openUserInfo(mContext, item.Id);
		}else if("2".equals(item.Type)){
			Intent intent = AppIntents.createActionIntent("NoticeDetailActivity");
	        intent.putExtra("id", item.Id);
	        intent.putExtra("jump", "201");
	        jumpToActivity(intent);
		}else if("3".equals(item.Type)){
			Intent intent = AppIntents.createActionIntent("InstructionDetailActivity");
	        intent.putExtra("id", item.Id);
	        intent.putExtra("jump", "101");
	        jumpToActivity(intent);
		}else if("4".equals(item.Type)){
			Intent intent = AppIntents.createActionIntent("ScheduleDetailActivity");
	        intent.putExtra("id", item.Id);
	        // Opened for a result so a deletion on the schedule screen can refresh these results
	        // through onActivityResult.
	        jumpToActivityForResult(intent, 298);
		}else if("5".equals(item.Type)){
			Intent intent = AppIntents.createActionIntent("WorklogActivity");
	        intent.putExtra("workLogId", item.Id);
	        jumpToActivity(intent);
		}else if("6".equals(item.Type)){
			Intent intent = AppIntents.createActionIntent("ApprovalDetailActivity");
	        intent.putExtra("Id", item.Id);
	        jumpToActivity(intent);
		}
	}
	
	@Override
	protected boolean showHeadBar() {
		// Returns false so this screen shows no head bar; the search view's commit button serves
		// as cancel.
		return false;
	}
	
}
