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
import com.tormerex.cloud.activity.staff.StaffMyWorkActivity;
import com.tormerex.cloud.adapter.CommonAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.app.ActivityStack;
import com.tormerex.cloud.app.AppContext;
import com.tormerex.cloud.app.BaseApp;
import com.tormerex.cloud.bean.CheckInfo;
import com.tormerex.cloud.bean.CheckInfoUpdate;
import com.tormerex.cloud.bean.SimpleUser;
import com.tormerex.cloud.http.ListResponseHandler;
import com.tormerex.cloud.http.RequestCallback2;
import com.tormerex.cloud.utils.DialogUtil;
import com.tormerex.cloud.utils.HttpHelper;
import com.tormerex.cloud.utils.JsonUtil;
import com.tormerex.cloud.utils.LogUtil;
import com.tormerex.cloud.utils.ToastUtil;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * 设置考核项的审核人
 */
public class SetCheckManActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Lists work items that still lack a checker, lets the user pick checkers per item through
	 * ContactsActivity, then submits every item in one request.
	 */
	private Button confirmButton;
	private List<CheckInfo> checkInfos;
	private String currentCheckId;
	/**
	 * Check item id to comma-joined user ids. Its size is compared with checkInfos.size() to
	 * decide whether every item has a checker.
	 */
	private HashMap<String,String> checkManIdsByCheckId;
	private ArrayList<CheckInfoUpdate> checkInfoUpdates;
	/**
	 * "login" and "click" select the back and success behaviour. onCreate overwrites this with the
	 * "where" extra, and a missing extra gives null, which matches neither.
	 */
	private String fromWhere="login";
	private CommonAdapter checkInfoAdapter;
	private CheckInfo currentCheckInfo;
	private ListView listView;

	private void showHintDialog(){
		DialogUtil.createDialogBuilder(this).setMessage("请点击考核项选择对应的审核人").setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).show();
	}
	
	protected CommonAdapter createAdapter(){
		checkInfoAdapter = new CommonAdapter(this,checkInfos,R.layout.item_set_check_man) {
			
			public void bindCheckInfo(ViewHolder holder, CheckInfo item,final int postion){
				holder.setText(R.id.tv_content, item.Content+"");
				TextView textView = (TextView) holder.getView(R.id.tv_statu);
				LinearLayout ll = (LinearLayout) holder.getView(R.id.ll);
				holder.setVisibility(R.id.tv_check_man, View.VISIBLE);
				// tv_statu is shown only while an item has no checker. Check_man is shown as
				// stored, including any prefix added in onActivityResult.
				if(TextUtils.isEmpty(item.Check_man)){
					holder.setText(R.id.tv_check_man, "审核人:无");
					textView.setVisibility(View.VISIBLE);
				}else{
					holder.setText(R.id.tv_check_man, item.Check_man+"");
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
		HttpHelper.request(this, url,new RequestParams(BaseApp.commonParams), new ListResponseHandler<CheckInfo>(CheckInfo.class) {

			@Override
			public void onListLoaded(List<CheckInfo> list) {
				// Stored selections belong to the previous list, so they are dropped whenever
				// items are reloaded.
				checkManIdsByCheckId.clear();
				checkInfos = list;
				LogUtil.log("map@@@@@@@"+checkManIdsByCheckId.size());
				// The adapter is created on the first load only and refreshed on later loads.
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
			LogUtil.log("!!!!!!!!!!!!!!!!!!!!!!!!!ok");
		}
		// Only the returned user list matters. The result code is logged but does not gate the
		// update.
		if(data==null)return;
		ArrayList<SimpleUser> selectUsers = (ArrayList<SimpleUser>) data.getSerializableExtra("selectUsers");
		StringBuilder stringIds = new StringBuilder();
		StringBuilder stringName = new StringBuilder();
		// Ids and names each get a trailing comma that is cut off below. For example, ids 7 and 9
		// give "7,9," and then "7,9".
		for(SimpleUser simpleUser:selectUsers){
			stringIds = stringIds.append(simpleUser.Id+",");
			stringName = stringName.append(simpleUser.UserName+",");
		}
		LogUtil.log("stringName"+stringName);
		// An empty selection leaves both the row and any earlier mapping for this item unchanged.
		if(!TextUtils.isEmpty(stringName)){
			currentCheckInfo.Check_man = "审核人:"+stringName.substring(0, stringName.length()-1);
			checkInfoAdapter.notifyDataSetChanged();
			checkManIdsByCheckId.put(currentCheckId, stringIds.substring(0,stringIds.length()-1));
		}
		LogUtil.log("map"+checkManIdsByCheckId.size());
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	public void onBackPressed() {
		// Leaving is allowed only on the login path while MainActivity is not on the stack. In
		// every other case the user stays until checkers are set.
		if(TextUtils.equals("login", fromWhere)&&!ActivityStack.contains(MainActivity.class)){
			super.onBackPressed();
			ActivityStack.launch(StartAppActivity.class);
		}else{
			ToastUtil.show("您必须先设置审核人");
		}
		
	}
	
	

	@Override
	public void onClick(View v) {
		LogUtil.log("map"+checkManIdsByCheckId.size());
		LogUtil.log("checkInfos"+checkInfos.size());
		// One map entry per item is assumed. Fewer entries than items means some item has not been
		// set yet.
		if(checkManIdsByCheckId.size()<checkInfos.size()){
			ToastUtil.show("还有考核项未设置考核人");
		}else{
			checkInfoUpdates = new ArrayList<CheckInfoUpdate>();
			// Each entry becomes one CheckInfoUpdate. They are sent as a JSON array under
			// "workAndCheckors".
			for(String checkid:checkManIdsByCheckId.keySet()){
				CheckInfoUpdate cm = new CheckInfoUpdate(checkid, checkManIdsByCheckId.get(checkid));
				checkInfoUpdates.add(cm);
			}
			String json = JsonUtil.toJson(checkInfoUpdates);
			LogUtil.log("json"+json);
			RequestParams params = new RequestParams(BaseApp.commonParams);
			params.put("workAndCheckors", json);
			HttpHelper.request(SetCheckManActivity.this, "MyWork/SetCheckPerson", params, new RequestCallback2() {
				
				@Override
				public void onSuccess(String result) {
					ToastUtil.show("设置成功");
					// On the login path MainActivity is opened unless it already exists. On the
					// click path only user types 3 and 4 are sent on. This screen closes in every
					// case.
					if(TextUtils.equals("login", fromWhere)){
						if(!ActivityStack.contains(MainActivity.class)){
							jumpToActivity(MainActivity.class);
						}
					}else if(TextUtils.equals("click", fromWhere)){
						if(AppContext.getInstance().getCurrentUser().UserType==3){
							jumpToActivity(StaffMyWorkActivity.class);
						}else if(AppContext.getInstance().getCurrentUser().UserType==4){
							jumpToActivity(StaffMyWorkActivity.class);
						}
					}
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
				// The chosen item and its id are kept so that onActivityResult knows which row the
				// returned users belong to.
				currentCheckInfo = null;
				currentCheckInfo = (CheckInfo) parent.getItemAtPosition(position);
				LogUtil.log(currentCheckInfo.Check_man+"!!!!!!!!!!!!!!!!!!");
				currentCheckId = currentCheckInfo.Id;
				LogUtil.log(currentCheckId+"!!!!!!!!!!!!!!!");
				LogUtil.log(checkManIdsByCheckId.size()+"###########");
				
				Intent intent = new Intent(SetCheckManActivity.this,ContactsActivity.class);
				intent.putExtra("choose", true);
				intent.putExtra("chooseOther", false);
				intent.putExtra("hideBoss", true);
				intent.putExtra("hideStaff", true);
				//得到数据 转到activity
				if(checkManIdsByCheckId.containsKey(currentCheckId)){
					String str = checkManIdsByCheckId.get(currentCheckId);
					if(!TextUtils.isEmpty(str)){
						String[] selectIds = str.split(",");
						ArrayList<String> Ids = new ArrayList<String>(Arrays.asList(selectIds));
						if(Ids.size()>0){
							intent.putExtra("selectIds",Ids);
						}
					}
				}
				// The request code is not checked when the result comes back. Any result with data
				// is applied to currentCheckInfo.
				jumpToActivityForResult(intent, 11); 
				
			}
		});
		showHintDialog();
		loadCheckInfos("MyWork/GetUnCheckPersonWork");
		
	
	}

}
