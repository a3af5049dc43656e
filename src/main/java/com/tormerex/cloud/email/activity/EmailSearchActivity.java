/*
 * Searches one mail folder by keyword and shows the matching mail in a paged list. A committed
 * keyword triggers a list refresh against "mEmail/GetEmailList", sending the keyword and the
 * folder code read from the launching intent; an empty keyword clears the results and hides the
 * list. Tapping a row with code 0 opens the compose screen for editing, and onActivityResult
 * writes the edited fields back into that same Email object. Any other code opens the detail
 * screen with the whole result list and marks the row read locally. Each row shows either the
 * recipients or the sender, depending on the folder code and on whether the current user sent the
 * mail.
 */
package com.tormerex.cloud.email.activity;

import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.tormerex.cloud.activity.BaseListActivity;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.app.AppContext;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.Email;
import com.tormerex.cloud.bean.EmailUser;
import com.tormerex.cloud.bean.SimpleUser;
import com.tormerex.cloud.email.R;
import com.tormerex.cloud.list.ListLoadResult;
import com.tormerex.cloud.list.ListRefreshConfig;
import com.tormerex.cloud.utils.DateUtils;
import com.tormerex.cloud.view.MaterialProgressView;
import com.tormerex.cloud.view.SearchView;
import com.tormerex.cloud.view.UserAppendView;
import com.tormerex.cloud.view.refresh.RefreshListContainer;
import com.tormerex.cloud.view.refresh.RefreshMode;
import com.netease.nim.uikit.common.ui.imageview.GroupHeadView;
import com.netease.nim.uikit.common.ui.imageview.HeadUser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class EmailSearchActivity extends BaseListActivity{

	/**
	 * Read once from the "type" extra, defaulting to 0; it is sent with every request and drives
	 * both the click handling and the row layout.
	 */
	private int searchType;
	private int greenColor;
	private SearchView searchView;
	private View listLayout, progressLayout;
	/**
	 * Last committed keyword; initRequestParams reads it on every page request, so loading more
	 * pages reuses the same search.
	 */
	private String keywords;
	
	/**
	 * Kept as a reference to the list item itself, so the edits applied in onActivityResult appear
	 * in the list directly.
	 */
	private Email selectedEmail;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
		
		post(new Runnable() {
			@Override
			public void run() {
				searchView.requestInputFocus();
			}
		}, 300L);
	}
	
	private void initViews() {
		searchType = getIntent().getIntExtra("type", 0);
		greenColor = getResources().getColor(R.color.defaultGreen);
		
		searchView = (SearchView) findViewById(R.id.searchView);
		searchView.setSearchMode(SearchView.SearchMode.TEXT_COMMIT);
		searchView.setClearCommit(true);
		
		MaterialProgressView progressView = (MaterialProgressView) findViewById(com.tormerex.cloud.core.R.id.progressBar);
		// Reads the theme's accent colour, falling back to black; the TypedArray must be recycled
		// after it is read.
		TypedArray accentArray = getTheme().obtainStyledAttributes(new int[]{com.tormerex.cloud.core.R.attr.colorAccent});
		int colorAccent = accentArray.getColor(0, Color.BLACK);
		accentArray.recycle();
		progressView.setColorSchemeColors(colorAccent);
		progressView.setSize(1);
		listLayout = findViewById(R.id.listLayout);
		progressLayout = findViewById(R.id.progressLayout);
		// Both stay hidden until the first non-empty search.
		listLayout.setVisibility(View.GONE);
		progressLayout.setVisibility(View.GONE);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectedEmail = (Email) adapter.getItem(position);
				if(searchType == 0){
					Intent intent = new Intent(mContext, EmailWriteActivity.class);
					intent.putExtra("email", selectedEmail);
					intent.putExtra("type", 3);
					// Request code 100 is the one onActivityResult checks before writing the edits
					// back.
					jumpToActivityForResult(intent, 100);
				} else{
					Intent intent = new Intent(mContext, EmailDetailActivity.class);
					// Sends the full loaded list, the tapped position and whether more pages
					// remain.
					intent.putExtra("emails", getList());
					intent.putExtra("position", position);
					intent.putExtra("type", searchType);
					intent.putExtra("hasMore", ((RefreshListContainer)refreshLayout).hasMore());
					jumpToActivity(intent);
					// The read flag is set only locally here, and the list is redrawn only when
					// the flag actually changed.
					if (!selectedEmail.flagRead) {
						selectedEmail.flagRead = true;
						notifyDataSetChanged();
					}
				}
			}
		});
		
		searchView.setOnSearchListener(new SearchView.SearchListener() {
            
            @Override
            public void onSearch(String keyword) {
            	keywords = keyword;
            	if(!TextUtils.isEmpty(keywords)){
            		listLayout.setVisibility(View.VISIBLE);
            		// The progress layout stays visible until onLoadResult hides it.
            		progressLayout.setVisibility(View.VISIBLE);
                	autoRefresh(false, true);
            	} else{
            		// An empty commit drops the previous results so stale matches are not shown.
            		getList().clear();
            		notifyDataSetChanged();
            		listLayout.setVisibility(View.GONE);
            		progressLayout.setVisibility(View.GONE);
            	}
            }
        });
		// With an empty keyword the commit button stays enabled and acts as a cancel that closes
		// the screen.
		searchView.setOnEmptyCommitController(new SearchView.EmptyCommitController() {
			@Override
			public void onCommitClick() {
				destroyCurrentActivity();
			}
			
			@Override
			public boolean isCommitEnabled() {
				return true;
			}
			
			@Override
			public String getCommitText() {
				return "取消";
			}
		});
	}
	
	@Override
	protected ListRefreshConfig initListRefreshConfig() {
		return new ListRefreshConfig<>(RefreshMode.BOTTOM, "mEmail/GetEmailList", null, Email.class, R.layout.email_activity_search_layout, R.id.refreshLayout,
    			R.id.viewStub, 0, R.layout.email_item_email_layout);
    }
	
	@Override
	protected void initRequestParams(Map params) {
		super.initRequestParams(params);
		params.put("keywords", keywords);
		// The code is sent as a string, e.g. 2 becomes "2".
		params.put("type", searchType + "");
	}
	
	@Override
	protected void bindItemData(ViewHolder vh, Object item, int position) {
		fillEmailItem(vh, (Email) item, position);
	}
	
	protected void fillEmailItem(ViewHolder vh,Email item,int position){
		View newView = vh.getView(R.id.newView);
		View fileView = vh.getView(R.id.fileView);
		View replyView = vh.getView(R.id.replyView);
		CheckBox checkView = (CheckBox) vh.getView(R.id.checkView);
		TextView titleView = (TextView) vh.getView(R.id.titleView);
		TextView contentView = (TextView) vh.getView(R.id.contentView);
		TextView timeView = (TextView) vh.getView(R.id.timeView);
		GroupHeadView headView = (GroupHeadView) vh.getView(R.id.headView);
		UserAppendView nameView = (UserAppendView) vh.getView(R.id.nameView);
		
		// The unread marker uses INVISIBLE so it keeps its space; attachment and reply icons
		// collapse with GONE.
		newView.setVisibility(item.flagRead ? View.INVISIBLE : View.VISIBLE);
		fileView.setVisibility(item.flagAttachment ? View.VISIBLE : View.GONE);
		replyView.setVisibility(item.flagReply ? View.VISIBLE : View.GONE);
		checkView.setVisibility(View.GONE);
		// An empty or null title or body is replaced with placeholder text.
		titleView.setText(TextUtils.isEmpty(item.title) ? "(无主题)" : item.title);
		contentView.setText(TextUtils.isEmpty(item.content) ? "(无内容)" : item.content);
		timeView.setText(DateUtils.formatDate(item.date, "MM-dd HH:mm"));
		// Rows are recycled, and nameView is filled by appending, so both views must be cleared or
		// names from an earlier row would pile up.
		headView.reset();
		nameView.clear();
		
		// True only when a sender exists and its id equals the logged-in user's id.
		boolean isSend = item.sender != null && TextUtils.equals(item.sender.id, AppContext.getInstance().getUser().Id);
		// && binds tighter than ||, so this branch covers codes 0 and 2, and code 3 only for mail
		// the user sent; a deleted mail the user received falls to the sender branch.
		if (searchType == 0 || searchType == 2 || searchType == 3 && isSend) {
			if (item.addressees != null && item.addressees.size() > 0) {
				List<HeadUser> users = new ArrayList<HeadUser>();
				for (int i = 0; i < item.addressees.size(); i++) {
					// A comma goes before every name except the first, so two recipients A and B
					// render as "A,B".
					if (i > 0) {
						nameView.append(",");
					}
					nameView.appendUser(item.addressees.get(i).id, item.addressees.get(i).name);
					users.add(new HeadUser(item.addressees.get(i).id, null, item.addressees.get(i).name, item.addressees.get(i).head));
				}
				headView.showUser(users);
			} else {
				nameView.append("(未填写收件人)");
				// With no recipients, the current user's own head is shown next to the
				// placeholder.
				headView.showUser(AppContext.getInstance().getUser().Id,null,AppContext.getInstance().getUser().UserName,AppContext.getInstance().getUser().HeadIco);
			}
		}
		else if (searchType == 1 || (searchType == 3 && !isSend)) {
			// A null sender leaves the head and name empty after the reset above.
			if (item.sender != null) {
				headView.showUser(item.sender.id, null, item.sender.name, item.sender.head);
				nameView.appendUser(item.sender.id, item.sender.name);
			}
		}
	}
	
	@Override
	protected boolean onLoadResult(ListLoadResult result, ArrayList fLi, ArrayList sLi) {
		// Hides the spinner as soon as any result arrives, before the base class handles it.
		progressLayout.setVisibility(View.GONE);
		return super.onLoadResult(result, fLi, sLi);
	}
	
	@Override
	protected boolean showHeadBar() {
		return false;
	}
	
	@Override
	protected boolean startWithAnimation() {
		return false;
	}
	
	@Override
	protected boolean finishWithAnimation() {
		return false;
	}
	
	@Override
	public CustomTheme initCustomTheme() {
		return CustomTheme.BLUE;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if(requestCode == 100 && resultCode == RESULT_OK && selectedEmail != null){
			//重新设置条目
			selectedEmail.title = intent.getStringExtra("title");
			selectedEmail.content = intent.getStringExtra("content");
			List<SimpleUser> users = (List<SimpleUser>) intent.getSerializableExtra("addresseeUsers");
			// Recipients are replaced wholesale, not merged, reusing the existing list when there
			// is one.
			if(selectedEmail.addressees == null){
				selectedEmail.addressees = new ArrayList<>();
			} else{
				selectedEmail.addressees.clear();
			}
			// If the extra is missing, the mail ends up with an empty recipient list.
			if(users != null){
				for(int i=0; i<users.size(); i++){
					EmailUser sd = new EmailUser();
					sd.id = users.get(i).Id;
					sd.name = users.get(i).UserName;
					sd.head = users.get(i).HeadImgAddress;
					selectedEmail.addressees.add(sd);
				}
			}
			// Defaults to no attachment when the extra is absent.
			selectedEmail.flagAttachment = intent.getBooleanExtra("flagAttachment", false);
			notifyDataSetChanged();
		}
	}
}
