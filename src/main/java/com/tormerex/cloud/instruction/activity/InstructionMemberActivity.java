/*
 * Shows an instruction's helpers or CC users in a grid, or in choose mode a list of users to pick
 * from. The instruction's creator or executor can add more people, and tapping a user offers
 * contact actions. onCreate reads the intent extras, builds the adapter over the members list and
 * then calls loadCoOrganizers, which fetches both groups from the server and refills members in
 * place. Adding goes through ContactsActivity with request code 101. onActivityResult passes the
 * picks to submitCoOrganizers, and its success reloads with showResult true so the result intent
 * carries short name summaries of both groups.
 */
package com.tormerex.cloud.instruction.activity;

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

import com.tormerex.cloud.adapter.CommonAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.activity.ContactsActivity;
import com.tormerex.cloud.app.AppContext;
import com.tormerex.cloud.bean.Instruction;
import com.tormerex.cloud.bean.InstructionMember;
import com.tormerex.cloud.bean.InstructionUser;
import com.tormerex.cloud.bean.SimpleUser;
import com.tormerex.cloud.instruction.R;
import com.tormerex.cloud.http.JsonCallback;
import com.tormerex.cloud.http.RequestCallback2;
import com.tormerex.cloud.util.DialogUtil;
import com.tormerex.cloud.util.HttpHelper;
import com.tormerex.cloud.util.IntentFactory;
import com.tormerex.cloud.util.JsonUtil;
import com.tormerex.cloud.util.ProfileNavigator;
import com.tormerex.cloud.util.ToastUtil;
import com.tormerex.cloud.view.UserHeadView;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

public class InstructionMemberActivity extends BaseActivity {
	private Instruction instruction;
	/**
	 * Read from the "type" extra. It picks which instruction list seeds members, which server
	 * groups are shown, and which id parameter is sent when adding people.
	 */
	private int assistType; // 0：未指定 1:协办人 2:抄送人
	private CommonAdapter<InstructionUser> memberAdapter;
	/**
	 * Backing list of the adapter. It is assigned only in onCreate and afterwards changed in place
	 * by handleMembers, so the adapter keeps seeing the same list object.
	 */
	private List<InstructionUser> members; // 添加的协办人/抄送人
	/**
	 * helpers and ccUsers stay null until the first successful load, and they are filled whatever
	 * assistType is, so the contact picker can hide everyone already in either group.
	 */
	private List<InstructionUser> helpers; // 协办人
	private List<InstructionUser> ccUsers; // 抄送人
	private GridView gridAssist;
	private boolean canEditMembers;
	private boolean hideMe;// 添加隐藏自己选项
	private boolean chooseMode;// 添加选择用户功能
	/**
	 * Set on each grid tap and read again inside the dialog handlers, so each action targets the
	 * user tapped last.
	 */
	private InstructionUser selectedUser;// 选择的用户
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.instruction_activity_instruction_assist_layout);
		assistType = InstructionMemberActivity.this.getIntent().getIntExtra("type", 0);
		hideMe = getIntent().getBooleanExtra("hideMe", false);
		chooseMode = getIntent().getBooleanExtra("chooseMode", false);
		instruction = (Instruction) this.getIntent().getSerializableExtra("instruction");
		getHeadBar().setTitleText(chooseMode ? "选择" : (assistType == 1 ? "协办人" : "抄送人"));
		gridAssist = (GridView) this.findViewById(R.id.gv_assist);
		// With type 0, members starts as a new empty list and the load fills it with both groups.
		if(assistType==1) {
			members = instruction.Helpers;
		} else if(assistType==2) {
			members = instruction.CCUsers;
		}
		if (members == null) members = new ArrayList<InstructionUser>();
		// Editing needs choose mode off, RatingStatus 0, and the current user being the creator or
		// the executor. When it is on, the grid gets one extra add tile at the end.
		canEditMembers = !chooseMode && instruction.RatingStatus == 0 && (TextUtils.equals(instruction.Creator.Id, AppContext.getInstance().getUser().Id) || TextUtils.equals(instruction.Executor.Id, AppContext.getInstance().getUser().Id));
		memberAdapter = new CommonAdapter(mContext, members, R.layout.instruction_item_instruction_assist_layout) {
			// With editing on, the last position is the add tile and maps to null. For example, 3
			// members give positions 0 to 3, and position 3 returns null.
			public InstructionUser getUser(int position) {
				if(canEditMembers && position>=getCount()-1 ) {
					return null;
				} else {
					return (InstructionUser) super.getItem(position);
				}
			}
			public void bindUser(ViewHolder holder, final InstructionUser user, int position) {
				TextView tv_name = holder.findView(R.id.tv_assist_name);
				TextView tv_look = holder.findView(R.id.tv_look);
				tv_look.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
				tv_name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				UserHeadView iv_head = holder.findView(R.id.iv_assist_head);
				// Add tile: its head opens the contact picker, and the look marker is hidden.
				if(canEditMembers && position>=getCount()-1) {
					iv_head.setImageResource(R.drawable.add_touxiang);
					iv_head.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(mContext, ContactsActivity.class);
							//选择联系人时隐藏执行人及已有的协办人、抄送人
							ArrayList<String> hideIds = new ArrayList<String>(); 
							hideIds.add(instruction.Executor.Id);// 旨令执行人
							if(ccUsers != null) {
								for(InstructionUser ccUser : ccUsers) {
									hideIds.add(ccUser.Id);
								}
							}
							if(helpers != null) {
								for(InstructionUser helper : helpers) {
									hideIds.add(helper.Id);
								}
							}
							intent.putExtra("hideIds", hideIds);
							intent.putExtra("choose", true);
							intent.putExtra("title", assistType == 2 ? "添加抄送人" : "添加协办人");
							// Request code 101 is the one onActivityResult checks for the picked
							// contacts.
							jumpToActivityForResult(intent, 101);
						}
					});
					tv_look.setVisibility(View.GONE);
					tv_name.setText("添加");
				} else {
					iv_head.showUser(user.Id, user.HeadIcon, user.Name);
					// The not-looked marker shows only for other users whose IsLook is false. It
					// never shows for the current user.
					if (TextUtils.equals(user.Id, AppContext.getInstance().getUser().Id)) {
						tv_look.setVisibility(View.GONE);
					} else {
						if (user.IsLook) {
							tv_look.setVisibility(View.GONE);
						} else {
							tv_look.setVisibility(View.VISIBLE);
						}
					}
					tv_name.setText(user.Name);
					// A reused cell may still carry the add tile's listener, so it is cleared here
					// and the grid's item click handles member taps.
					iv_head.setOnClickListener(null);
					iv_head.setClickable(false);
				}
			}
			@Override
			public void bindData(ViewHolder holder, Object obj, int position) {
				bindUser(holder, (InstructionUser) obj, position);
			}
			@Override
			public int getCount() {
				// Adds one slot for the add tile only when editing is allowed.
				return canEditMembers ? super.getCount() + 1 : super.getCount();
			}
			@Override
			public Object getItem(int position) {
				return getUser(position);
			}
		};
		gridAssist.setAdapter(memberAdapter);
		gridAssist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The add tile yields null, so a tap on it here is ignored.
				selectedUser = (InstructionUser) memberAdapter.getItem(position);
				if(selectedUser!=null) {
					// Choose mode returns the tapped user in the result and closes the screen.
					if(chooseMode) {
						Intent intent = new Intent();
						intent.putExtra("user", selectedUser);
						setResult(RESULT_OK, intent);
						InstructionMemberActivity.this.destroyCurrentActivity();
 					} else {
 						// Only Type 2 instructions get the action dialog. Other types open the
 						// profile directly.
 						if (instruction.Type == 2) {
							if(selectedUser.IsLook) {
								// Users who have looked get three options. The not-looked list
								// below puts the SMS reminder first, so each later index there is
								// shifted by one.
								DialogUtil.create(mContext).setItems(new String[] { "电话提醒", "颁发勋章", "查看个人资料" }, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										switch(which) {
											case 0:
												// Without a phone number, the user only sees a toast
												// and no dialer opens.
												if (!TextUtils.isEmpty(selectedUser.TelNum)) {
													Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + selectedUser.TelNum));
													startActivity(intent);
												} else {
													ToastUtil.show("暂无联系方式");
												}
												break;
											case 1:
												// The medal screen gets a JSON array holding the
												// single user id as rangeIds, and that user's name
												// as rangeName.
												Intent addHonor = IntentFactory.create("AddHonorActivity");
												List<String> ids = new ArrayList<String>();
												ids.add(selectedUser.Id + "");
												addHonor.putExtra("rangeIds", JsonUtil.toJson(ids));
												addHonor.putExtra("rangeName", selectedUser.Name);
												jumpToActivity(addHonor);
												break;
											case 2:
												ProfileNavigator.open(mContext, selectedUser.Id);
												break;
										}
									}
								}).show();
							} else {
								DialogUtil.create(mContext).setItems(new String[] { "短信提醒", "电话提醒", "颁发勋章", "查看个人资料" }, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										switch(which) {
											case 0:
												List<String> userIdList = new ArrayList<String>();
												userIdList.add(selectedUser.Id);
												String json = JsonUtil.toJson(userIdList);
												
												// The SMS reminder posts Type "1", the instruction
												// id as BusinessId, and a JSON array with one target
												// user id.
												RequestParams params = new RequestParams(AppContext.defaultParams);
												params.put("Type", "1");
												params.put("BusinessId", instruction.Id);
												params.put("TargetUserIds", json);
												HttpHelper.post(mContext, "mCommon/sendShortMessage", params, new RequestCallback2(true, false) {
													@Override
													protected void handStart() {
														showMyDialog();
													}
													@Override
													protected void handFinish() {
														closeMyDialog();
													}
													@Override
													public void onSuccess(String msg) {
														ToastUtil.show("发送成功");
													}
												});
												break;
											case 1:
												if (!TextUtils.isEmpty(selectedUser.TelNum)) {
													Intent intent1 = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + selectedUser.TelNum));
													startActivity(intent1);
												} else {
													ToastUtil.show("暂无联系方式");
												}
												break;
											case 2:
												Intent addHonor = IntentFactory.create("AddHonorActivity");
												List<String> ids = new ArrayList<String>();
												ids.add(selectedUser.Id + "");
												addHonor.putExtra("rangeIds", JsonUtil.toJson(ids));
												addHonor.putExtra("rangeName", selectedUser.Name);
												jumpToActivity(addHonor);
												break;
											case 3:
												ProfileNavigator.open(mContext, selectedUser.Id);
												break;
										}
									}
								}).show();
							}
						} else {
							ProfileNavigator.open(mContext, selectedUser.Id);
						}
 					}
				}
			}
		});
		// The first load passes false, so it does not set an activity result.
		loadCoOrganizers(false);
	}

	/**
	 * Posts the instruction id, parses the reply as InstructionMember and rebuilds the grid. When
	 * showResult is true, it also sets a result intent with name summaries.
	 */
	private void loadCoOrganizers(final boolean showResult) {
		RequestParams params = new RequestParams(AppContext.defaultParams);
		params.put("instructionId", instruction.Id);
		HttpHelper.post(mContext, "mInstruction/GetCoOrganizer", params, new JsonCallback(InstructionMember.class) {
			@Override
			protected void handStart() {
				showMyDialog();
			}

			@Override
			protected void handFinish() {
				closeMyDialog();
			}

			@Override
			public void onSuccess(Object obj) {
				handleMembers((InstructionMember) obj);
			}
			
			public void handleMembers(InstructionMember member) {
				// A null reply leaves the grid unchanged.
				if (member != null) {
					// Cleared in place, not replaced, because the adapter holds this list. Choose
					// mode puts the creator and the executor first.
					members.clear();
					if(chooseMode) {
						members.add(instruction.Creator);
						members.add(instruction.Executor);
					}
					helpers = member.Helpers;
					if(assistType == 0 || assistType == 1) {
						if(member.Helpers != null) {
							members.addAll(member.Helpers);
						}
					}
					ccUsers = member.CCUsers;
					if(assistType == 0 || assistType == 2) {
						if(member.CCUsers != null) {
							members.addAll(member.CCUsers);
						}
					}
					// Removes at most one entry: the current user. The break right after remove
					// ends the for-each loop before its iterator can detect the change and throw.
					for (InstructionUser inst : members) {
						if (hideMe && TextUtils.equals(AppContext.getInstance().getUser().Id, inst.Id)) {
							members.remove(inst);
							break;
						}
					}
					memberAdapter.notifyDataSetChanged();
					// Only the reload after adding people reports summaries back to the caller.
					if (showResult) {
						StringBuffer sf = new StringBuffer();
						Intent intent = new Intent();
						// The summary lists at most three names, and a count is appended only when
						// there are more. For example, A, B, C, D gives "A,B,C等4人", three names
						// give "A,B,C", and two give "A,B".
						if(member.Helpers != null && member.Helpers.size() > 0) {
							for(int i = 0; i < member.Helpers.size(); i++) {
								if(i > 2) break;
								sf.append(member.Helpers.get(i).Name);
								if(i < member.Helpers.size() - 1) {
									if(i < 2) sf.append(",");
									else {
										sf.append("等" + member.Helpers.size() + "人");
									}
								}
							}
						}
						intent.putExtra("helpString", sf.toString());
						// The buffer is reused for the CC summary, so it is emptied first.
						sf.setLength(0);
						if(member.CCUsers != null && member.CCUsers.size() > 0) {
							for(int i = 0; i < member.CCUsers.size(); i++) {
								if(i > 2) break;
								sf.append(member.CCUsers.get(i).Name);
								if(i < member.CCUsers.size() - 1) {
									if(i < 2) sf.append(",");
									else {
										sf.append("等" + member.CCUsers.size() + "人");
									}
								}
							}
						}
						intent.putExtra("copyString", sf.toString());
						// Sets the result without finishing, so the caller receives it when this
						// screen closes.
						InstructionMemberActivity.this.setResult(RESULT_OK, intent);
					}
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a confirmed return from the contact picker opened by the add tile submits anything.
		if (requestCode == 101 && resultCode == RESULT_OK) {
			ArrayList<SimpleUser> coOrganizerUsers = (ArrayList<SimpleUser>) data.getSerializableExtra("selectUsers");
			if (coOrganizerUsers.size() > 0)
				submitCoOrganizers(coOrganizerUsers);
		}
	}

	// 提交创建协办人的请求(添加联系人之后点击确定调用)
	private void submitCoOrganizers(final List<SimpleUser> coOrganizers) {
		// Joins the picked ids with commas, for example 7 and 9 become "7,9".
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < coOrganizers.size(); i++) {
			if (sb.length() > 0)
				sb.append(",");
			sb.append(coOrganizers.get(i).Id);
		}
		RequestParams param = new RequestParams(AppContext.defaultParams);
		param.put("instructionId", instruction.Id);
		// Type 1 sends helperIds and type 2 sends ccUserIds. Type 0 sends neither.
		if (assistType == 1)
			param.put("helperIds", sb.toString());
		if (assistType == 2)
			param.put("ccUserIds", sb.toString());

		HttpHelper.post(mContext, "mInstruction/CreateCoOrganizer", param, new RequestCallback2() {
			@Override
			protected void handStart() {
				showMyDialog();
			}

			@Override
			protected void handFinish() {
				closeMyDialog();
			}

			@Override
			public void onSuccess(String msg) {
				// Reloads with showResult true so the grid updates and the caller gets new
				// summaries.
				loadCoOrganizers(true);
			}
		});
	}
}
