/*
 * Shows the users attached to an instruction (helpers, CC users or both) in a grid, and lets the
 * user add members, pick one, or act on one. onCreate reads the intent extras and builds the
 * adapter, then calls loadCoOrganizers, which fetches the member lists and refills the shared
 * members list in place. Picking users in the contact chooser comes back through onActivityResult
 * with request code 101. From there addCoOrganizers posts the new ids and calls
 * loadCoOrganizers(true), which also sets the activity result with short name summaries. Tapping a
 * grid cell either returns that user (choose mode), opens a reminder/honor/profile menu, or opens
 * the profile.
 */
package com.tormerex.cloud.module.instruction.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.adapter.BaseListAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.SUser;
import com.tormerex.cloud.bean.instruction.Instruction;
import com.tormerex.cloud.bean.instruction.InstructionMember;
import com.tormerex.cloud.bean.instruction.InstructionUser;
import com.tormerex.cloud.module.organization.ContactsIntents;
import com.tormerex.cloud.net.ErrorInfo;
import com.tormerex.cloud.net.HttpResultHandler;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ObjectResponseHandler;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.util.AppIntents;
import com.tormerex.cloud.util.JsonUtils;
import com.tormerex.cloud.util.UserProfileLauncher;
import com.tormerex.cloud.view.EmptyView;
import com.tormerex.cloud.view.UserHeadView;
import com.tormerex.core.app.DialogBuilderFactory;
import com.tormerex.core.toast.ToastUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 协办人抄送人界面
 *
 */
public class InstructionMemberActivity extends BaseActivity {
	private EmptyView emptyView;
	private GridView gridView;
	/**
	 * Backing list of the adapter; it is only cleared and refilled, never reassigned after
	 * onCreate, so the adapter keeps showing this same list object.
	 */
	private List<InstructionUser> members;
	private BaseListAdapter<InstructionUser> adapter;
	private Instruction instruction;
	/**
	 * Filled only by loadCoOrganizers; together with ccUsers it builds the exclusion list for the
	 * add chooser, and both are null until the first load succeeds.
	 */
	private List<InstructionUser> helpers;
	private List<InstructionUser> ccUsers;
	private InstructionUser selectedUser;
	private boolean readOnly;
	private boolean hideMe;
	/**
	 * 0 shows helpers and CC users, 1 shows helpers only, 2 shows CC users only; it also picks the
	 * request parameter name in addCoOrganizers.
	 */
	private int type;
	private boolean chooseMode; // 选择模式，选择指令对象时
	
	/** 添加协办人或抄送人 */
	private void addCoOrganizers(List<SUser> users) {
		// Joins the chosen ids with commas, e.g. ids a, b, c become "a,b,c".
		StringBuffer sb = new StringBuffer();
		for(int i = 0; i< users.size(); i++){
			if(sb.length()>0){
				sb.append(",");
			}
			sb.append(users.get(i).Id);
		}
		RequestParams params = new RequestParams(App.sessionParams);
		params.put("instructionId", instruction.Id);
		// With type 0 neither id parameter is sent, only instructionId.
		if(type == 1){
			params.put("helperIds", sb.toString());
		}
		if(type == 2){
			params.put("ccUserIds", sb.toString());
		}
		HttpUtil.request(mContext, "mInstruction/CreateCoOrganizer", params, new HttpResultHandler(){
			@Override
			protected void handFinish() {
				closeMyDialog();
			}
			
			@Override
			protected void handStart() {
				showMyDialog();
			}
			
			@Override
			public void onSuccess(String result) {
				// Reloads with isAdd true so the caller receives updated helper and CC summaries.
				loadCoOrganizers(true);
			}
		});
	}

	/** 加载协办人 */
	private void loadCoOrganizers(final boolean isAdd) {
		RequestParams params = new RequestParams(App.sessionParams);
		params.put("instructionId", instruction.Id);
		HttpUtil.request(mContext, "mInstruction/GetCoOrganizer", params,
				new ObjectResponseHandler(InstructionMember.class) {
					public void handleMembers(InstructionMember member) {
						// For type 1 or 2 this list starts as the instruction's own Helpers or
						// CCUsers list, so clearing it also empties that list on the instruction.
						members.clear();
						helpers = member.Helpers;
						if(type==0||type==1){
							if(member.Helpers!=null){
								members.addAll(member.Helpers);
							}
						}
						ccUsers = member.CCUsers;
						if(type==0||type==2){
							if(member.CCUsers!=null){
								members.addAll(member.CCUsers);
							}
						}
						// Executor is inserted at index 0 first and Creator after it, so Creator
						// ends up first and Executor second; contains relies on InstructionUser's
						// equals to skip users already listed.
						if (chooseMode) {
							if(!members.contains(instruction.Executor)){
								members.add(0, instruction.Executor);
							}
							if(!members.contains(instruction.Creator)){
								members.add(0, instruction.Creator);
							}
						}
						// Iterator removal drops every entry whose Id equals the logged-in user's
						// Id without a ConcurrentModificationException.
						if (hideMe) {
							for (Iterator<InstructionUser> itr = members
									.iterator(); itr.hasNext();) {
								InstructionUser user = itr.next();
								if (TextUtils.equals(App.getInstance().getLoginInfo().Id,
										user.Id))
									itr.remove();
							}
						}
						adapter.notifyDataSetChanged();
						// 不能添加成员且没有成员时显示EmptyView，否则显示GridView
						if (!readOnly && members.size() == 0) {
							emptyView.showEmptyResult();
							emptyView.setVisibility(View.VISIBLE);
							gridView.setVisibility(View.GONE);
						} else {
							emptyView.setVisibility(View.GONE);
							gridView.setVisibility(View.VISIBLE);
						}
						if(isAdd){
							// Builds at most three names, then appends "等N人" after the third name
							// when more follow. For example, five helpers A–E give "A,B,C等5人" and
							// three give "A,B,C". Indices above 2 are skipped entirely.
							StringBuffer sb = new StringBuffer();
							Intent intent = new Intent();
							if(member.Helpers!=null&&member.Helpers.size()>0){
								for(int i = 0;i<member.Helpers.size();i++){
									if(i>2){
										continue;
									}
									sb.append(member.Helpers.get(i).Name);
									if(i<member.Helpers.size()-1){
										if(i<2){
											sb.append(",");
										}else{
											sb.append("等"+member.Helpers.size()+"人");
										}
									}
								}
							}
							intent.putExtra("helpString", sb.toString());
							// Reuses the same buffer for the CC summary, so it must be emptied
							// after the helper string is stored.
							sb.setLength(0);
							if(member.CCUsers!=null&&member.CCUsers.size()>0){
								for(int i = 0;i<member.CCUsers.size();i++){
									if(i>2){
										continue;
									}
									sb.append(member.CCUsers.get(i).Name);
									if(i<member.CCUsers.size()-1){
										if(i<2){
											sb.append(",");
										}else{
											sb.append("等"+member.CCUsers.size()+"人");
										}
									}
								}
							}
							intent.putExtra("copyString", sb.toString());
							setResult(RESULT_OK, intent);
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

					@Override
					public void onError(ErrorInfo error, String msg) {
						super.onError(error, msg);
						// A retryable error offers a retry that reloads with isAdd false, so a
						// retry never sets the activity result.
						if (error.isRetryable()) {
							emptyView.showNetError(true,
									new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											loadCoOrganizers(false);
										}
									});
						} else {
							emptyView.showServerError();
						}
						emptyView.setVisibility(View.VISIBLE);
						gridView.setVisibility(View.GONE);
					}

					@Override
					public void onSuccess(Object result) {
						handleMembers((InstructionMember) result);
					}
				});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 101 is the request code used when the add cell opens the multi-user chooser.
		if(requestCode == 101&&resultCode==RESULT_OK){
			@SuppressWarnings("unchecked")
			ArrayList<SUser> users = (ArrayList<SUser>) data.getSerializableExtra("selectUsers");
			// An empty selection sends no request.
			if(users.size()>0){
				addCoOrganizers(users);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.instruction_activity_instruction_assist_layout);
		type = getIntent().getIntExtra("type", 0);
		hideMe = getIntent().getBooleanExtra("hideMe", false);
		chooseMode = getIntent().getBooleanExtra("chooseMode", false);
		instruction = (Instruction) getIntent().getSerializableExtra(
				"instruction");
		//0 全部人  1协办人 2抄送人
		getHeadBar().setTitleText(chooseMode?"选择":(type==1?"协办人":"抄送人"));
		gridView = (GridView) findViewById(R.id.gv_assist);
		emptyView = (EmptyView) findViewById(R.id.emptyView);
		if(type==1){
			members=instruction.Helpers;
		}else if(type==2){
			members=instruction.CCUsers;
		}
		// Type 0, or an instruction without that list, starts from an empty list until the load
		// finishes.
		if (members == null)
			members = new ArrayList<InstructionUser>();
		// 为true时在末尾显示“添加”按钮
		readOnly = chooseMode ? false : !(instruction.RatingStatus != 0
				|| !(TextUtils.equals(instruction.Creator.Id, App.getInstance().getLoginInfo().Id) || TextUtils
						.equals(instruction.Executor.Id, App.getInstance().getLoginInfo().Id)));
		adapter = new BaseListAdapter<InstructionUser>(mContext, members,
				R.layout.instruction_item_instruction_assist_layout) {
			// The position after the last member is the add cell when readOnly is true; it maps to
			// null so onItemClick ignores it.
			public InstructionUser getUserAt(int position) {
				if (readOnly && position >= getCount() - 1)
					return null;
				return super.getItem(position);
			}

			public void bindView(ViewHolder holder, InstructionUser item,
					int position) {
				TextView tv_assist_name = (TextView) holder.findView(R.id.tv_assist_name);
				TextView tv_look = (TextView) holder.findView(R.id.tv_look);
				tv_look.setTextSize(TypedValue.COMPLEX_UNIT_DIP,9);
				tv_assist_name.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
				UserHeadView userHeadView = (UserHeadView) holder.findView(R.id.iv_assist_head);
				// The add cell is drawn in the last slot, and its click is handled on the head
				// view rather than through the grid's item click.
				if (readOnly && position >= getCount() - 1) {
					userHeadView.setImageResource(R.drawable.add_touxiang);
					userHeadView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Executor, current CC users and current helpers are passed to the
							// chooser as the id list, together with the fixed flags.
							ArrayList<String> list = new ArrayList<String>();
							list.add(instruction.Executor.Id);
							if(ccUsers!=null){
								for(InstructionUser user : ccUsers){
									list.add(user.Id);
								}
							}
							if(helpers!=null){
								for(InstructionUser user : helpers){
									list.add(user.Id);
								}
							}
							Intent intent = ContactsIntents.createMultiUserChooseIntent(
									mContext, type == 2 ? "添加抄送人" : "添加协办人", false, false, false, list,
									null);
							jumpToActivityForResult(intent, 101);
						}
					});
					tv_look.setVisibility(View.GONE);
					tv_assist_name.setText("添加");
				} else {
					userHeadView.setUser(item.Id, item.HeadIcon, item.Name);
					// The "look" marker is hidden for the logged-in user and for members who have
					// already viewed the instruction.
					if (TextUtils.equals(item.Id, App.getInstance().getLoginInfo().Id)
							|| item.IsLook) 
						tv_look.setVisibility(View.GONE);
					else
						tv_look.setVisibility(View.VISIBLE);
					tv_assist_name.setText(item.Name);
					// Cells are recycled, so a view that once showed the add cell would keep its
					// click listener without this reset.
					userHeadView.setOnClickListener(null);
					userHeadView.setClickable(false);
				}
			}

			@Override
			public void bindData(ViewHolder holder, InstructionUser item,
					int position) {
				bindView(holder, item, position);
			}

			@Override
			public int getCount() {
				// One extra row is reported beyond the backing list so the add cell can be drawn.
				return readOnly ? super.getCount() + 1 : super.getCount();
			}

			@Override
			public InstructionUser getItem(int position) {
				return getUserAt(position);
			}
		};
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Stored in a field because the dialog callbacks below read it later, when an
				// option is tapped.
				selectedUser = adapter.getItem(position);
				if (selectedUser != null) {
					// Choose mode returns the tapped user under the "user" extra and closes the
					// screen.
					if (chooseMode) {
						Intent data = new Intent();
						data.putExtra("user", selectedUser);
						setResult(RESULT_OK, data);
						destroyCurrentActivity();
					} else if (instruction.Type == 2) {
						if (selectedUser.IsLook) {
							// 已查看指令
							DialogBuilderFactory.createBuilder(mContext)
									.setItems(new String[]{"电话提醒","颁发勋章","查看个人资料"}, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// The option indices here match the three-item array: 0 dial,
									// 1 honor, 2 profile.
									switch (which) {
									case 0:
										// ACTION_DIAL only fills the dialer with the number; an
										// empty TelNum shows a toast instead.
										if (!TextUtils
												.isEmpty(selectedUser.TelNum)) {
											Intent intent = new Intent(
													Intent.ACTION_DIAL, Uri
															.parse("tel:"
																	+ selectedUser.TelNum));
											startActivity(intent);
										} else {
											ToastUtil.show("暂无联系方式");
										}
										break;
									case 1:
										Intent intent = AppIntents.createActionIntent("AddHonorActivity");
										intent.putExtra("targetUserId", selectedUser.Id);
										intent.putExtra("targetUserName", selectedUser.Name);
										intent.putExtra("source", "指令");
										jumpToActivity(intent);
										break;
									case 2:
										UserProfileLauncher.openUserInfo(mContext, selectedUser.Id);
										break;
									}
								}
							}).show();
						} else {
							// 未查看指令，可发送短信提醒
							DialogBuilderFactory.createBuilder(mContext)
									.setItems(new String[]{"短信提醒","电话提醒","颁发勋章","查看个人资料"}, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// This menu has "短信提醒" at index 0, so the dial, honor and
									// profile options are shifted up by one compared with the
									// viewed-user menu.
									switch (which) {
									case 0:
										List<String> targetIds = new ArrayList<String>();
										targetIds.add(selectedUser.Id);
										// TargetUserIds is sent as a JSON array holding the single
										// selected user's id.
										String targetUserIds = JsonUtils.toJson(targetIds);
										RequestParams entity = new RequestParams(App.sessionParams);
										// Type is sent as the string "1", and BusinessId carries
										// the instruction id.
										entity.put("Type", 1+"");
										entity.put("BusinessId", instruction.Id);
										entity.put("TargetUserIds", targetUserIds);
										HttpUtil.request(mContext, "mCommon/sendShortMessage", entity, new HttpResultHandler(true, false){
											@Override
											protected void handFinish() {
												closeMyDialog();
											}
											
											@Override
											protected void handStart() {
												showMyDialog();
											}
											
											@Override
											public void onSuccess(String result) {
												ToastUtil.show("发送成功");
											}
										});
										break;
									case 1:
										if (!TextUtils
												.isEmpty(selectedUser.TelNum)) {
											Intent intent2 = new Intent(
													Intent.ACTION_DIAL, Uri
															.parse("tel:"
																	+ selectedUser.TelNum));
											startActivity(intent2);
										} else {
											ToastUtil.show("暂无联系方式");
										}
										break;
									case 2:
										Intent intent = AppIntents.createActionIntent("AddHonorActivity");
										intent.putExtra("targetUserId", selectedUser.Id);
										intent.putExtra("targetUserName", selectedUser.Name);
										intent.putExtra("source", "指令");
										jumpToActivity(intent);
										break;
									case 3:
										UserProfileLauncher.openUserInfo(mContext, selectedUser.Id);
										break;
									}
								}
							}).show();
						}
					} else {
						// 其他指令类型直接跳转到个人信息页
						UserProfileLauncher.openUserInfo(mContext,
								selectedUser.Id);
					}
				}
			}
		});
		// The first load passes isAdd false, so opening the screen alone never sets a result.
		loadCoOrganizers(false);
	}
}
