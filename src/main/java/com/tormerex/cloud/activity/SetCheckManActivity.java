/*
 * Lets the user assign reviewers to each check item the server reports as lacking one, then
 * submits every assignment in one request. On create it shows a hint dialog and loads items from
 * "MyWork/GetUnCheckPersonWork" into the list. Tapping a row makes it current and opens a
 * multi-user chooser, pre-selecting any ids already chosen for that item. The chooser's result is
 * written into the current item's display text and into a map from check id to comma-joined user
 * ids. Confirm requires that map to be at least as large as the loaded list before posting it as
 * JSON to "MyWork/SetCheckPerson".
 */
package com.tormerex.cloud.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.adapter.BaseListAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.app.AppManager;
import com.tormerex.cloud.app.AppManager;
import com.tormerex.cloud.module.organization.ContactsIntents;
import com.tormerex.cloud.util.AppIntents;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.CheckInfo;
import com.tormerex.cloud.bean.CheckInfoUpdate;
import com.tormerex.cloud.bean.UserEntry;
import com.tormerex.cloud.net.ListResponseHandler;
import com.tormerex.cloud.net.HttpResultHandler;
import com.tormerex.core.app.DialogBuilderFactory;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.util.JsonUtils;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.core.toast.ToastUtil;
import com.tormerex.cloud.net.RequestParams;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * 设置考核项的审核人
 */
public class SetCheckManActivity extends BaseActivity implements View.OnClickListener {

	private Button confirmButton;
	private List<CheckInfo> checkInfos;
	private String currentCheckId;
	/**
	 * Maps a check item Id to its selected user ids joined by commas, e.g. "7,9"; its size is
	 * compared with checkInfos to decide whether every item has a reviewer.
	 */
	private HashMap<String,String> checkManIdsByCheckId;
	private ArrayList<CheckInfoUpdate> checkInfoUpdates;
	/**
	 * onCreate overwrites this default with the "where" extra, which is null when absent; null
	 * matches neither "login" nor "click" in the checks below.
	 */
	private String fromWhere="login";
	private BaseListAdapter checkInfoAdapter;
	/**
	 * Set on row tap and read when the chooser returns; a result arriving before any tap is
	 * ignored.
	 */
	private CheckInfo currentCheckInfo;
	private ListView listView;

	private void showHintDialog(){
		DialogBuilderFactory.createBuilder(this).setMessage("请点击考核项选择对应的审核人").setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).show();
	}
	
	protected BaseListAdapter createAdapter(){
		checkInfoAdapter = new BaseListAdapter(this,checkInfos,R.layout.item_set_check_man) {
			
			// An empty Check_man shows "审核人:无" and reveals the status label; otherwise the stored
			// text, already prefixed by onActivityResult, is shown and the label hidden.
			public void bindCheckInfo(ViewHolder holder, CheckInfo item,final int postion){
				holder.setText2(R.id.tv_content, item.Content+"");
				TextView textView = (TextView) holder.findView(R.id.tv_statu);
				LinearLayout ll = (LinearLayout) holder.findView(R.id.ll);
				holder.setVisibility2(R.id.tv_check_man, View.VISIBLE);
				if(TextUtils.isEmpty(item.Check_man)){
					holder.setText2(R.id.tv_check_man, "审核人:无");
					textView.setVisibility(View.VISIBLE);
				}else{
					holder.setText2(R.id.tv_check_man, item.Check_man+"");
					textView.setVisibility(View.GONE);
				}
			}

			@Override
			public void bindData(ViewHolder holder, Object m, int postion) {
				bindCheckInfo(holder, (CheckInfo)m, postion);				
			}
			
		};
		return checkInfoAdapter;
	}
	
	public void loadCheckInfos(String url) {
		HttpUtil.request(this, url,new RequestParams(App.sessionParams), new ListResponseHandler<CheckInfo>(CheckInfo.class) {

			@Override
			public void onSuccess(List<CheckInfo> list) {
				// Selections are dropped on every load because the new list replaces the items
				// they belonged to, and stale ids would still count toward completeness.
				checkManIdsByCheckId.clear();
				checkInfos = list;
				LogManager.debug("map@@@@@@@"+checkManIdsByCheckId.size());
				// The first response creates and attaches the adapter; later responses refresh the
				// existing one.
				if (checkInfoAdapter == null) {
					checkInfoAdapter = createAdapter();
					listView.setAdapter(checkInfoAdapter);
				} else {
					checkInfoAdapter.refreshData(list);
				}
			}

			@Override
			protected void handFinish() {
				closeMyDialog();
			}

			@Override
			protected void handStart() {
				showMyDialog();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode == RESULT_OK){
			LogManager.debug("!!!!!!!!!!!!!!!!!!!!!!!!!ok");
		}
		if(data==null||currentCheckInfo==null)return;
		ArrayList<UserEntry> selectUsers = (ArrayList<UserEntry>) data.getSerializableExtra("selectUsers");
		StringBuilder stringIds = new StringBuilder();
		StringBuilder stringName = new StringBuilder();
		// Each user adds a trailing comma, e.g. users (7,"A") and (9,"B") give "7,9," and "A,B,",
		// and the last comma is trimmed below.
		for(UserEntry simpleUser:selectUsers){
			stringIds = stringIds.append(simpleUser.Id+",");
			stringName = stringName.append(simpleUser.Name+",");
		}
		LogManager.debug("stringName"+stringName);
		// An empty selection leaves the item's text and its map entry as they were.
		if(!TextUtils.isEmpty(stringName)){
			currentCheckInfo.Check_man = "审核人:"+stringName.substring(0, stringName.length()-1);
			checkInfoAdapter.notifyDataSetChanged();
			checkManIdsByCheckId.put(currentCheckId, stringIds.substring(0,stringIds.length()-1));
		}
		LogManager.debug("map"+checkManIdsByCheckId.size());
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	public void onBackPressed() {
		// Back only leaves when entered from login with no MainActivity open, returning to
		// StartAppActivity; any other case keeps the user here.
		if(TextUtils.equals("login", fromWhere)&&AppManager.getActivitiesByClass(MainActivity.class).isEmpty()){
			super.onBackPressed();
			jumpToActivity(StartAppActivity.class);
		}else{
			ToastUtil.show("您必须先设置审核人");
		}
		
	}
	
	

	@Override
	public void onClick(View v) {
		LogManager.debug("map"+checkManIdsByCheckId.size());
		LogManager.debug("checkInfos"+checkInfos.size());
		// Completeness is judged by count alone: three loaded items need three map entries.
		if(checkManIdsByCheckId.size()<checkInfos.size()){
			ToastUtil.show("还有考核项未设置考核人");
		}else{
			checkInfoUpdates = new ArrayList<CheckInfoUpdate>();
			// One CheckInfoUpdate is built per map entry, pairing the check id with its
			// comma-joined user ids.
			for(String checkid:checkManIdsByCheckId.keySet()){
				CheckInfoUpdate cm = new CheckInfoUpdate(checkid, checkManIdsByCheckId.get(checkid));
				checkInfoUpdates.add(cm);
			}
			String json = JsonUtils.toJson(checkInfoUpdates);
			LogManager.debug("json"+json);
			RequestParams params = new RequestParams(App.sessionParams);
			params.put("workAndCheckors", json);
			HttpUtil.request(SetCheckManActivity.this, "MyWork/SetCheckPerson", params, new HttpResultHandler() {
				
				@Override
				public void onSuccess(String result) {
					ToastUtil.show("设置成功");
					// From login, MainActivity opens only if not already running; from "click",
					// user types 3 and 4 both open the staff work screen.
					if(TextUtils.equals("login", fromWhere)){
						if(AppManager.getActivitiesByClass(MainActivity.class).isEmpty()){
							jumpToActivity(MainActivity.class);
						}
					}else if(TextUtils.equals("click", fromWhere)){
						if(App.getInstance().getLoginInfo().UserType==3){
							jumpToActivity(AppIntents.createActionIntent("StaffMyWorkActivity"));
						}else if(App.getInstance().getLoginInfo().UserType==4){
							jumpToActivity(AppIntents.createActionIntent("StaffMyWorkActivity"));
						}
					}
					// The activity closes after every successful submit, whatever the navigation
					// branch.
					destroyCurrentActivity();
				}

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
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_check_man);
		Intent it = getIntent();
		if(it!=null){
			fromWhere = it.getStringExtra("where");
		}
		getHeadBar().setTitleText("考核工作项审核人选择");
		getHeadBar().setLeftVisible(false);
		confirmButton = (Button) findViewById(R.id.bt_enter);
		confirmButton.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.listView);
		checkInfos = new ArrayList<CheckInfo>();
		checkManIdsByCheckId = new HashMap<String,String>();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				currentCheckInfo = null;
				currentCheckInfo = (CheckInfo) parent.getItemAtPosition(position);
				LogManager.debug(currentCheckInfo.Check_man+"!!!!!!!!!!!!!!!!!!");
				currentCheckId = currentCheckInfo.Id;
				LogManager.debug(currentCheckId+"!!!!!!!!!!!!!!!");
				LogManager.debug(checkManIdsByCheckId.size()+"###########");
				
				// Chooser intent for picking reviewers; ids chosen earlier for this item are
				// passed back as "selectIds" so reopening a row starts from the previous choice.
				Intent intent = ContactsIntents.createMultiUserChooseIntent(SetCheckManActivity.this, "选择审核人", true, false, true, null, null);
				//得到数据 转到activity
				if(checkManIdsByCheckId.containsKey(currentCheckId)){
					String str = checkManIdsByCheckId.get(currentCheckId);
					if(!TextUtils.isEmpty(str)){
						// "7,9" splits into ["7","9"], which becomes the pre-selected list.
						String[] selectIds = str.split(",");
						ArrayList<String> Ids = new ArrayList<String>(Arrays.asList(selectIds));
						if(Ids.size()>0){
							intent.putExtra("selectIds",Ids);
						}
					}
				}
				// Request code 11; onActivityResult does not check the code, only data and the
				// current item.
				jumpToActivityForResult(intent, 11); 
				
			}
		});
		showHintDialog();
		loadCheckInfos("MyWork/GetUnCheckPersonWork");
		
	
	}

}
