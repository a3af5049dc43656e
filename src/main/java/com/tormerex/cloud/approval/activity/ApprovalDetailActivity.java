/*
 * Shows one approval request: onCreate reads the approval id from the launching intent, initViews
 * wires the screen, and loadDetail fetches the detail from the server and hands it to bindDetail.
 * bindDetail fills the header, the form items, the attachments, the copy recipients and the reply
 * timeline, and shows the action buttons that fit the approval state and the current user. Binding
 * also fills shared fields (approvalDetail, hideUserIds, isApprover, creatorReplyId, lastReplyId)
 * that the click handlers read later. Copy-recipient changes come back through onActivityResult,
 * are sent by updateCopyUsers and trigger a reload. A broadcast also triggers a reload and sets
 * the isChanged flag, which onBackPressed reports to the caller.
 */
package com.tormerex.cloud.approval.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tormerex.cloud.adapter.CommonAdapter;
import com.tormerex.cloud.adapter.ItemTypeProvider;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.activity.ContactsActivity;
import com.tormerex.cloud.app.AppContext;
import com.tormerex.cloud.approval.R;
import com.tormerex.cloud.cache.AccountUtil;
import com.tormerex.cloud.cache.HonorCache;
import com.tormerex.cloud.bean.ApprovalDetailBean;
import com.tormerex.cloud.bean.ApprovalReply;
import com.tormerex.cloud.bean.ApproverBean;
import com.tormerex.cloud.bean.ApproverDataHolder;
import com.tormerex.cloud.bean.CloudFile;
import com.tormerex.cloud.bean.CloudFileType;
import com.tormerex.cloud.bean.CopyPerson;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.RedDot;
import com.tormerex.cloud.bean.SimpleUser;
import com.tormerex.cloud.bean.TemplateItem;
import com.tormerex.cloud.bean.UserHonor;
import com.tormerex.cloud.reddot.RedDotManager;
import com.tormerex.cloud.im.tool.NIMTool;
import com.tormerex.cloud.http.HttpResponseHandler;
import com.tormerex.cloud.http.JsonCallback;
import com.tormerex.cloud.http.RequestCallback2;
import com.tormerex.cloud.util.DateUtils;
import com.tormerex.cloud.util.DialogUtil;
import com.tormerex.cloud.util.FileIconUtil;
import com.tormerex.cloud.util.HttpHelper;
import com.tormerex.cloud.util.IntentFactory;
import com.tormerex.cloud.util.JsonUtil;
import com.tormerex.cloud.util.LogUtil;
import com.tormerex.cloud.util.PrefUtil;
import com.tormerex.cloud.util.ProfileNavigator;
import com.tormerex.cloud.util.ToastUtil;
import com.tormerex.cloud.view.GridView;
import com.tormerex.cloud.view.HonorImageView;
import com.tormerex.cloud.view.ImageGridView;
import com.tormerex.cloud.view.ScrollListView;
import com.tormerex.cloud.view.UserHeadView;
import com.tormerex.cloud.view.UserNameView;
import com.loopj.android.http.RequestParams;
import com.netease.nim.uikit.common.util.file.FileUtil;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *      审批详情
 */
public class ApprovalDetailActivity extends BaseActivity implements View.OnClickListener{

    private UserHeadView userHeadView;

    private UserNameView userNameView;
    
    private HonorImageView honorImageView;

    private TextView positionView;

    private LinearLayout copyLayout;

    private TextView copyNameView;

    private TextView waitView;

    private GridView contentListView;

    private ImageGridView imageGridView;

    private ScrollListView fileListView;

    private GridView repliesListView;

    private TextView resubmitView;

    private TextView returnView;

    private View line2View;

    private View line3View;
    
    private View line4View;

    private TextView discussView;

    private TextView disagreeView;

    private TextView agreeView;

    /**
     * Id of the approval shown here, taken from the "Id" extra or from a RedDot item in onCreate;
     * it is sent in every detail and PDF request and is the key for the red-dot and busy-flag
     * lookups.
     */
    private String approvalId;

    /**
     * Last detail received from the server; null until the first successful load, so click
     * handlers that need it must wait for loadDetail to succeed.
     */
    private ApprovalDetailBean approvalDetail;

    /**
     * Backing list owned by the reply adapter; refreshReplies changes it in place so the adapter
     * keeps pointing at the same instance.
     */
    private List<ApprovalReply> replies = new ArrayList<>();

    /**
     * Created on the first refreshReplies call and reused afterwards, so later reloads only need
     * notifyDataSetChanged.
     */
    private CommonAdapter<ApprovalReply> replyAdapter;

    private LinearLayout nextLayout;

    private TextView nextApprovalView;

    /**
     * User ids passed to the signing screen on agree: the creator plus approvers whose replies are
     * of type 0 or 1, minus those with a type 2 reply, as gathered in bindDetail.
     */
    private ArrayList<String>hideUserIds=new ArrayList<>();
    private ScrollView scrollView;
    private TextView historyButton;

    //抄送列表
    private List<CopyPerson> selectedCopyUsers = new ArrayList<>();

    /**
     * Copy recipients keyed by lower-cased UserId, so the comma-separated ids in type 8 replies
     * can be matched to names whatever their case.
     */
    private Map<String, CopyPerson> copyUserMap = new HashMap<>();
    /**
     * Labels of the reminder dialog, kept in a field so the click listener can map the chosen
     * index back to its label.
     */
    private String remindOptions[];

    /**
     * Id of the bound reply with Statu 1 and Type 0 (shown as the application being filed);
     * compared with lastReplyId when the user refuses.
     */
    private String creatorReplyId;
    
    /**
     * LastReplyId of the most recently bound in-progress reply; differing from creatorReplyId
     * makes the refuse screen receive isHasLastUser true.
     */
    private String lastReplyId;
    
    /**
     * Set in bindDetail when any reply other than type 9 names the current user as approver; it
     * lets the user add copy recipients as well as view them.
     */
    private boolean isApprover;

    /**
     * Becomes true after a withdraw or a refresh broadcast; onBackPressed hands it to the caller
     * so the caller can tell whether to refresh.
     */
    private boolean isChanged;

    /**
     * Posts approvalId to the detail endpoint and parses the response into an ApprovalDetailBean;
     * a progress dialog is shown from start to finish of the request.
     */
    private void loadDetail() {
    	 RequestParams params = new RequestParams(AppContext.getInstance().commonParams);
         params.put("approvalId", approvalId);
    	HttpHelper.request(getBaseContext(), "mApproval/GetApprovalDetail", params, new JsonCallback(ApprovalDetailBean.class) {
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
            	ApprovalDetailBean t = (ApprovalDetailBean)obj;
            	
            	// A null result closes the screen rather than leaving empty views; on success the
            	// detail is stored before binding so click handlers see the same object.
            	if(t != null){
            		// Drops the red-dot entry for this approval under that key once its detail has
            		// been loaded.
            		RedDotManager.getInstance().remove("P100270000", approvalId);
                	approvalDetail = t;
                	bindDetail(t);
            	}else{
            		destroyCurrentActivity();
            	}
            	
            }
			@Override
			public void onError(HttpResponseHandler.ErrorType errorType, String errorMsg) {
				// The parent handler runs first, then the screen closes, so a failed load never
				// leaves a half-empty detail page open.
				super.onError(errorType, errorMsg);
				destroyCurrentActivity();
			}
        });
    }



    /**
     * Fills the whole screen from one detail. The reply loop first derives shared state (hidden
     * ids, next approver for workflows, whether the current user may approve), then the header,
     * copy recipients, buttons, form items, attachments and timeline are bound in that order.
     */
    public void bindDetail(ApprovalDetailBean detail) {
    	getHeadBar().setTitleText(detail.Name);
        // The creator is always hidden from the signer's choice list; approver ids are then added
        // or removed per reply below.
        hideUserIds.add(detail.UserId);
    	for (int i = 0; i < detail.Replys.size(); i++) {
    		ApprovalReply replay=detail.Replys.get(i);
    		// Types 0 and 1 add the approver once, type 2 removes them again; case 2 falls into
    		// default, which only breaks, so the result is the same as a break.
    		switch (replay.Type) {
			case 0:
			case 1:
				if (!hideUserIds.contains(detail.Replys.get(i).ApproverId)) {
					hideUserIds.add(detail.Replys.get(i).ApproverId);
				}
				break;
				case 2:
					if (hideUserIds.contains(detail.Replys.get(i).ApproverId)) {
						hideUserIds.remove(detail.Replys.get(i).ApproverId);
					}

			default:
				break;
			}
            // In a workflow, an in-progress reply of approver type 2 names a group, so the group
            // name becomes NextUserName; NextUserId is set to the current user only when the
            // group's Approvers contain them.
            if (detail.HasWorkFlow&&replay.Statu==0&&replay.ApproverType==2){
                detail.NextUserName=replay.ApproverName;
                ApproverBean approverBean=new ApproverBean();
                approverBean.UserId=AppContext.getInstance().getUser().Id;
                // contains relies on ApproverBean.equals, so the match depends on how that class
                // compares the UserId set here.
                if (replay.Approvers!=null&&replay.Approvers.contains(approverBean)){
                    detail.NextUserId=AppContext.getInstance().getUser().Id;
                }
            }
			// Type 1 approvers are matched by ApproverId, type 2 by membership in the Approvers
			// list; one match anywhere in the replies is enough to set isApprover.
			if (replay.Type!=9&&( (replay.ApproverType==1&&TextUtils.equals(replay.ApproverId,AppContext.getInstance().getUser().Id)) //判断我是否可以审批
					||(replay.ApproverType==2&&replay.Approvers!=null&&replay.Approvers.contains(new ApproverBean(AppContext.getInstance().getUser().Id)))) ){
					isApprover=true;
			}
		}
    	// The map is filled before refreshReplies runs, because type 8 reply rows look names up in
    	// it while they are bound.
    	if (detail.CopyUsers!=null&&detail.CopyUsers.size()>0) {
    		for (int i = 0; i < detail.CopyUsers.size(); i++) {
				// A null UserId in any copy user would throw here, since toLowerCase is called on
				// it directly.
				copyUserMap.put(detail.CopyUsers.get(i).UserId.toLowerCase(), detail.CopyUsers.get(i));
			}
		}
        // The last flag is true only when the creator id is non-empty; the head and name views
        // receive the same id and flag.
        userHeadView.bindUser(detail.UserId, detail.UserIcon, detail.UserName, !TextUtils.isEmpty(detail.UserId));
        userNameView.bindUser(detail.UserId, detail.UserName, !TextUtils.isEmpty(detail.UserId));
        
        // The honor badge is shown only when the cache holds an honor with a picture for the
        // creator; otherwise it is hidden so stale images from a previous bind disappear.
        UserHonor honor = HonorCache.getHonor(detail.UserId);
        if(honor != null && !TextUtils.isEmpty(honor.HonorPic)){
        	honorImageView.setHonorImage(honor.HonorPic);
        	honorImageView.setDynamic(honor.HasDynomic);
        	honorImageView.setVisibility(View.VISIBLE);
        }else{
        	honorImageView.setVisibility(View.GONE);
        }

        positionView.setText(detail.OrgName + "-" + detail.PositionName);

        // Must follow the loop above: showCopyUsers reads detail.CopyUsers, which the loop has
        // already indexed into copyUserMap.
        showCopyUsers(detail);

        //显示下一节点审批人
        if (detail.HasWorkFlow&&TextUtils.equals(AppContext.getInstance().getUser().Id,detail.NextUserId)&&!TextUtils.isEmpty(detail.NextNextUserName)){
            nextApprovalView.setText("下一审批人："+detail.NextNextUserName);
        nextLayout.setVisibility(View.VISIBLE);
            }else {
        nextLayout.setVisibility(View.GONE);
        }

        resubmitView.setOnClickListener(this);

        returnView.setOnClickListener(this);

        discussView.setOnClickListener(this);

        disagreeView.setOnClickListener(this);

        agreeView.setOnClickListener(this);
        
        // Every action button and divider is hidden first so that a reload after a state change
        // never leaves buttons from the earlier state visible; the switch below then turns on only
        // what applies.
        resubmitView.setVisibility(View.GONE);
        
        returnView.setVisibility(View.GONE);
        
        discussView.setVisibility(View.GONE);
        
        disagreeView.setVisibility(View.GONE);
        
        agreeView.setVisibility(View.GONE);
        
        // Commenting is available in every state, so the discuss button is the one action made
        // visible unconditionally.
        discussView.setVisibility(View.VISIBLE);
        
        line2View.setVisibility(View.GONE);
        
        line3View.setVisibility(View.GONE);
        
        line4View.setVisibility(View.GONE);

        // State 1 is pending, 2 approved, 3 rejected and 4 revoked, as the texts shown for each
        // case make clear; other values leave the status text unchanged.
        switch (detail.State) {
            case 1:
                // While pending, the next approver sees agree and disagree with three dividers;
                // else the creator alone gets the withdraw button; anyone else sees only the
                // status and comment.
                waitView.setText("等待" + detail.NextUserName + "审批");
                if(TextUtils.equals(AppContext.getInstance().getUser().Id, detail.NextUserId)){
                	line3View.setVisibility(View.VISIBLE);
                	line4View.setVisibility(View.VISIBLE);
                	line2View.setVisibility(View.VISIBLE);
                	agreeView.setVisibility(View.VISIBLE);
                	disagreeView.setVisibility(View.VISIBLE);
                }else{
                	// Reached only when the current user is not the next approver, so a creator
                	// who is also the next approver gets agree/disagree rather than withdraw.
                	if(TextUtils.equals(AppContext.getInstance().getUser().Id, detail.UserId)){
                		returnView.setVisibility(View.VISIBLE);
                		line2View.setVisibility(View.VISIBLE);
                	}
                }
                break;
            case 2:
                waitView.setText("审批已通过");
                break;
            // A rejected or revoked approval can be resubmitted, but only by its creator.
            case 3:
                waitView.setText("审批未通过");
                if(TextUtils.equals(AppContext.getInstance().getUser().Id, detail.UserId)){
                	line2View.setVisibility(View.VISIBLE);
                	resubmitView.setVisibility(View.VISIBLE);
                }
                break;
            case 4:
                if(TextUtils.equals(AppContext.getInstance().getUser().Id, detail.UserId)){
                	line2View.setVisibility(View.VISIBLE);
                	resubmitView.setVisibility(View.VISIBLE);
                }
                waitView.setText("审批已撤销");
                break;
            default:
                break;
        }

        // contentListView keeps its previous adapter when Items is null.
        if (detail.Items != null) {
            contentListView.setAdapter(1, 0, 0, new TemplateItemAdapter(getBaseContext(), detail.Items, null));
        }

        // Images and files hide their views when missing or empty, so no blank space is reserved
        // for them.
        if (detail.Images != null && !detail.Images.isEmpty()) {
            imageGridView.setVisibility(View.VISIBLE);
            imageGridView.setImages(detail.Images);
        } else {
            imageGridView.setVisibility(View.GONE);
        }
        if (detail.Files != null && !detail.Files.isEmpty()) {
            fileListView.setVisibility(View.VISIBLE);
            setupFileList(fileListView, detail.Files, false);
        } else {
            fileListView.setVisibility(View.GONE);
        }
        // The timeline is bound after copyUserMap and the header, then the scroll view is moved
        // back to the top so a reload starts from the beginning.
        refreshReplies(detail.Replys);
        scrollView.smoothScrollTo(0, 0);
    }

    /**
     * Binds a list of cloud files into lv; isDark picks the row background, which is false for the
     * request's own files and true for files inside reply rows.
     */
    private void setupFileList(ScrollListView lv, List<CloudFile> files, final boolean isDark) {
        lv.setAdapter(new CommonAdapter<CloudFile>(getBaseContext(), files, R.layout.approval_item_cloud_file_item) {
            @Override
            public void bindData(ViewHolder holder, CloudFile obj, int position) {
                bindFileItem(holder, obj, position);
            }

            private void bindFileItem(ViewHolder vh, final CloudFile cloudFile, int position) {
                // The icon and the shown name both use name and extension joined with no
                // separator.
                int rid = FileIconUtil.getIconRes(cloudFile.name+cloudFile.extension);

                ((ImageView) vh.getView(R.id.iv_file_pic)).setBackgroundResource(rid);

                vh.setText(R.id.tv_file_name, cloudFile.name+cloudFile.extension);

                // size is multiplied by 1024 before formatting, so a size of 2048 becomes
                // 2,097,152 bytes, about 2 MB; the L suffix makes the product a long.
                vh.setText(R.id.tv_file_size, FileUtil.formatFileSize(cloudFile.size*1024L));
                vh.getView(R.id.deleteView).setVisibility(View.GONE);
                View rl = vh.getView(R.id.rl_file);
                rl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping a file opens the file viewer with the file and the MYFILE type,
                        // keeping the current theme.
                        if (cloudFile!=null) {//跳转
                            Intent toShow = IntentFactory.create("CloudFileShowActivity");
                            // The cast picks the Parcelable overload of putExtra; it throws
                            // ClassCastException if CloudFile does not implement Parcelable.
                            toShow.putExtra("cloudFile", (Parcelable) cloudFile);
                            toShow.putExtra("cloudFileType", CloudFileType.MYFILE);
                            jumpToActivity(toShow, getCustomTheme());
                        }
                    }
                });
                // With isDark true rows get #f6f6f6, otherwise #f0f0f0.
                if (isDark) {
                    rl.setBackgroundColor(Color.parseColor("#f6f6f6"));
                } else {
                    rl.setBackgroundColor(Color.parseColor("#f0f0f0"));
                }
            }
        });
    }

    /**
     * Offers three ways to remind the approver of an in-progress reply: an instant message, the
     * phone dialer, or a text message sent by the server.
     */
    private void showRemindDialog(final ApprovalReply replay) {
        remindOptions = new String[]{"嘟嘟消息提醒", "电话提醒", "短信提醒"};
        DialogUtil.createBuilder(this).setTitle("提示").setItems(remindOptions, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The switch matches on the chosen label, so the strings in remindOptions and the
                // case labels must stay identical or a choice does nothing.
                switch (remindOptions[which]) {
                    case "嘟嘟消息提醒":
                        // Sends a point-to-point text to the account mapped from the approver id;
                        // the toast is shown right after the send call returns.
                        NIMTool.sendTextMessage(AccountUtil.getAccount(replay.ApproverId), SessionTypeEnum.P2P, approvalDetail.Name+"需要您的审批，还请您处理一下哦。");
                        ToastUtil.show("发送嘟嘟消息成功");
                        break;
                    case "电话提醒":
                        if (!TextUtils.isEmpty(replay.UserMobile)){
                        // ACTION_DIAL only opens the dialer with the number filled in, so no call
                        // permission is needed; without a mobile number a toast is shown.
                        Uri uri = Uri.parse("tel:" + replay.UserMobile);
                        Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                        startActivity(intent);
                        }else {
                        	ToastUtil.show("暂无联系方式");
                        }
                        break;
                    case "短信提醒":
                        // The server sends the text message; the target ids go as a JSON array
                        // holding the single approver id, and BusinessId is the approval's Id.
                        RequestParams params = new RequestParams(AppContext.getInstance().commonParams);
                        params.put("Type", "3");
                        params.put("BusinessId",approvalDetail.Id);
                        List<String>ids=new ArrayList<>();
                        ids.add(replay.ApproverId);
                        params.put("TargetUserIds",JsonUtil.toJson(ids));
                        HttpHelper.request(getBaseContext(), "mCommon/sendShortMessage", params, new RequestCallback2() {
                            @Override
                            protected void handStart() {
                                showMyDialog();
                            }

                            @Override
                            protected void handFinish() {
                                closeMyDialog();
                            }

                            @Override
                            public void onSuccess(String result) {
                                ToastUtil.show("发送成功");
                            }

                        });
                        break;
                }
                // The dialog is dismissed after any choice, including while the text-message
                // request is still running.
                dialog.dismiss();
            }
        }).setNegativeButton("取消", null).show();
    }

    /**
     * Replaces the adapter's data with the given replies; null is treated as an empty list. The
     * parameter shadows the field, hence the explicit this.replies.
     */
    private void refreshReplies(List<ApprovalReply> replies) {
        this.replies.clear();
        if (replies != null) {
            this.replies.addAll(replies);
        }

        // The adapter is built once and bound to the list view; later calls reuse it, so the
        // ItemTypeProvider and bind logic below are fixed for the screen's lifetime.
        if (replyAdapter == null) {
            replyAdapter = new CommonAdapter<ApprovalReply>(getBaseContext(), this.replies, new ItemTypeProvider<ApprovalReply>() {
                @Override
                public int getViewTypeCount() {
                    return 2;
                }

                @Override
                public int getLayoutId(int position) {
                    return position == 1 ? R.layout.approval_item_approval_detail_copy_person : R.layout.approval_item_approval_detail_replys_item;
                }

                @Override
                public int getItemViewType(int position, ApprovalReply obj) {
                    // Type 8 replies (copy recipients added) get view type 1 and their own layout;
                    // every other reply uses view type 0.
                    return obj.Type == 8 ? 1 : 0;
                }
            }) {
                @Override
                public void bindData(ViewHolder holder, ApprovalReply obj, int position) {
                    bindReply(holder, obj, position);
                }

                // Binds one timeline row. Type 8 rows list added copy recipients; the rest show
                // the approver, a state chosen from Type and Statu, and any comment, files and
                // images. Binding also records creatorReplyId and lastReplyId as a side effect, so
                // those fields reflect the rows bound so far.
                public void bindReply(ViewHolder vh, final ApprovalReply reply, int position) {
                	if (reply.Type==8) {
                		TextView tv_time=(TextView) vh.getView(R.id.tv_time);
                		tv_time.setText(DateUtils.format(reply.ReplyTime, "yyyy-MM-dd HH:mm", "MM-dd HH:mm"));
                		tv_time.setVisibility(View.VISIBLE);
                		TextView contentView=(TextView) vh.getView(R.id.contentView);
                		TextView copyNameView=(TextView) vh.getView(R.id.copyNameView);
                		// Content holds comma-separated user ids; an empty Content leaves the list
                		// empty and the count at 0.
                		List<String> list=new ArrayList<>();
                		if (!TextUtils.isEmpty(reply.Content)) {
							list=Arrays.asList(reply.Content.split(","));
						}
                		String copyNames="";
                		// Names are joined with a full-width comma and none after the last, so ids
                		// "a,b" for Ann and Bob give "Ann，Bob"; each id must be present in
                		// copyUserMap.
                		for (int i = 0; i < list.size(); i++) {
                			if (i==list.size()-1) {
								copyNames+=""+copyUserMap.get(list.get(i).toLowerCase()).UserName;
							}else {
								copyNames+=copyUserMap.get(list.get(i).toLowerCase()).UserName+"，";
							}
						}
                		// The label says the creator or an approver added the people, depending on
                		// whether the reply's UserId equals the approval's creator, followed by
                		// the count.
                		contentView.setText(TextUtils.equals(approvalDetail.UserId,reply.UserId)?"创建人"+reply.UserName+"增加了"+list.size()+"名抄送人：":"审批人"+reply.UserName+"增加了"+list.size()+"名抄送人：");
                		copyNameView.setText(copyNames);
					}else {
						 // Each view is looked up and its visibility set on every bind, because a
						 // row view may be reused for another reply.
						 TextView tv_time=(TextView) vh.getView(R.id.tv_time);
	                	tv_time.setText(DateUtils.format(reply.ReplyTime, "yyyy-MM-dd HH:mm", "MM-dd HH:mm"));
	                	tv_time.setVisibility(View.VISIBLE);
	                    UserHeadView userHeadView = (UserHeadView) vh.getView(R.id.iv_head);
	                    userHeadView.bindUser(reply.ApproverId, reply.UserIcon, reply.UserName);
	                    UserNameView userNameView = (UserNameView) vh.getView(R.id.tv_name);
	                    userNameView.bindUser(reply.ApproverId, reply.UserName);
	                    
	                    UserHonor honor = HonorCache.getHonor(reply.UserId);
	                    HonorImageView honorView = ((HonorImageView) vh.getView(R.id.honorImage));
	                    if(honor != null && !TextUtils.isEmpty(honor.HonorPic)){
	                    	honorView.setHonorImage(honor.HonorPic);
	                    	honorView.setDynamic(honor.HasDynomic);
	                    	honorView.setVisibility(View.VISIBLE);
	                    }else{
	                    	honorView.setVisibility(View.GONE);
	                    }
	                    vh.setText(R.id.tv_position, reply.OrgName + "-" + reply.PositionName);
	                    final View clockView=vh.getView(R.id.clockView);
	                    View stateIcon = vh.getView(R.id.iv_state);
	
	                    RelativeLayout rootView = (RelativeLayout) vh.getView(R.id.rl_content);
	                    TextView stateView = (TextView) vh.getView(R.id.tv_state);
	                    TextView statuView1 = (TextView) vh.getView(R.id.tv_state1);
	
	                    TextView discussView = (TextView) vh.getView(R.id.tv_discuss);
	                    ImageGridView gridView = (ImageGridView) vh.getView(R.id.gridview);
	                    ScrollListView fileListView = (ScrollListView) vh.getView(R.id.fileListView);
	                    // Clock and comment views start hidden for each bind; only the branches
	                    // below that need them turn them on.
	                    clockView.setVisibility(View.GONE);
	                    discussView.setVisibility(View.GONE);
	                   
	                    // Type 9 rows carry no state: icon and state text are hidden and only
	                    // Content is shown, if present.
	                    if (reply.Type == 9) {
	                        stateIcon.setVisibility(View.GONE);
	                        rootView.setBackgroundResource(R.drawable.search_white);
	                        stateView.setText("");
	                        stateView.setVisibility(View.GONE);
	                        if (!TextUtils.isEmpty(reply.Content)) {
	                            discussView.setText(reply.Content);
	                            discussView.setVisibility(View.VISIBLE);
	                        } else {
	                            discussView.setVisibility(View.GONE);
	                            discussView.setText("");
	                        }
	                    } else {
	                        stateIcon.setVisibility(View.VISIBLE);
	                        stateView.setVisibility(View.VISIBLE);
	                        // Statu 0 means the step is in progress; other users can send a
	                        // reminder from the clock icon.
	                        if (reply.Statu==0) { //他人可以催办 审批中
	                        	// Overwritten by each in-progress row bound, so with several such
	                        	// rows the last one bound wins.
	                        	lastReplyId=reply.LastReplyId;
	                        	stateIcon.setBackgroundResource(R.drawable.approval_icon_process);
                                    rootView.setBackgroundResource(R.drawable.approval_bg);
                                    stateView.setText("审批中");
                                    statuView1.setText("审批中");
	                       	    // INVISIBLE rather than GONE hides the time but keeps its space in
	                       	    // the layout.
	                       	    tv_time.setVisibility(View.INVISIBLE);
		                      	stateView.setTextColor(Color.parseColor("#ffb359"));
		                        statuView1.setTextColor(Color.parseColor("#ffb359"));
		                        // The clock is hidden on the current user's own pending step; its
		                        // listener is still attached below but cannot be tapped while
		                        // hidden.
		                        if (TextUtils.equals(AppContext.getInstance().getUser().Id, reply.ApproverId)) {//自己
		                        	clockView.setVisibility(View.GONE);
								}else {//他人
									clockView.setVisibility(View.VISIBLE);
								}
		                      // For a group approver the clock opens the group member list with
		                      // the approval name and id, so a member can be reminded from there;
		                      // for a single approver it opens the reminder dialog.
		                      clockView.setOnClickListener(new View.OnClickListener() {
		                          @Override
		                          public void onClick(View view) {
		                          	if (reply.ApproverType==2) {
		      						if (reply.Approvers!=null&&reply.Approvers.size()>0) {
		      							Intent intent = new Intent(mContext, ApproversActivity.class);
		      							// The approver list is handed over through
		      							// ApproverDataHolder instead of the intent.
		      							ApproverDataHolder.setList(reply.Approvers);
		      							intent.putExtra("isApprovaling", true);
		      							intent.putExtra("ApprovalName", approvalDetail.Name);
		      							intent.putExtra("BusinessId", approvalDetail.Id);
		      							jumpToActivity(intent);
		      						}else {
		      						    ToastUtil.show("管理员未在"+reply.ApproverName+"下添加人员");
		      						}
		      					}else {
		      						showRemindDialog(reply);
		      					}
		                          }
		                      });
						} else if (reply.Statu==1) {
							// Statu 1 means the step is done; Type picks the text and colour: 0
							// filed, 1 agreed, 2 and 3 refused, 4 revoked.
							switch (reply.Type) {
	                            case 0:
	                            	// Remembered so the refuse action can compare it with
	                            	// lastReplyId.
	                            	creatorReplyId=reply.Id;
	                                stateIcon.setBackgroundResource(R.drawable.approval_icon_agree);
	                                rootView.setBackgroundResource(R.drawable.approval_bg);
	                                stateView.setText("发起申请");
	                                stateView.setTextColor(Color.parseColor("#36bc99"));
	                                statuView1.setText("发起申请");
	                                statuView1.setTextColor(Color.parseColor("#36bc99"));
	                                break;
	                            case 1:
	                                stateIcon.setBackgroundResource(R.drawable.approval_icon_agree);
	                                rootView.setBackgroundResource(R.drawable.approval_bg);
	                                stateView.setText("已同意");
	                                stateView.setTextColor(Color.parseColor("#36bc99"));
	                                statuView1.setText("已同意");
	                                statuView1.setTextColor(Color.parseColor("#36bc99"));
	                                break;
	                            case 2:
	                                stateIcon.setBackgroundResource(R.drawable.approval_icon_refuse);
	                                rootView.setBackgroundResource(R.drawable.approval_bg);
	                                stateView.setText("已拒绝");
	                                stateView.setTextColor(Color.parseColor("#f96268"));
	                                statuView1.setText("已拒绝");
	                                statuView1.setTextColor(Color.parseColor("#f96268"));
	                                // Refused steps show the reason from Content; an empty Content
	                                // hides and clears the comment view.
	                                if (!TextUtils.isEmpty(reply.Content)) {
	                                    discussView.setText(reply.Content);
	                                    discussView.setVisibility(View.VISIBLE);
	                                } else {
	                                    discussView.setVisibility(View.GONE);
	                                    discussView.setText("");
	                                }
	                                break;
	                            case 3:
	                                stateIcon.setBackgroundResource(R.drawable.approval_icon_refuse);
	                                rootView.setBackgroundResource(R.drawable.approval_bg);
	                                stateView.setText("已拒绝");
	                                stateView.setTextColor(Color.parseColor("#f96268"));
	                                statuView1.setText("已拒绝");
	                                statuView1.setTextColor(Color.parseColor("#f96268"));
	                                if (!TextUtils.isEmpty(reply.Content)) {
	                                    discussView.setText(reply.Content);
	                                    discussView.setVisibility(View.VISIBLE);
	                                } else {
	                                    discussView.setVisibility(View.GONE);
	                                    discussView.setText("");
	                                }
	                                break;
	                            case 4:
	                                stateIcon.setBackgroundResource(R.drawable.approval_icon_backout);
	                                rootView.setBackgroundResource(R.drawable.approval_bg);
	                                stateView.setText("已撤销");
	                                stateView.setTextColor(Color.parseColor("#f96268"));
	                                statuView1.setText("已撤销");
	                                statuView1.setTextColor(Color.parseColor("#f96268"));
	                                break;
	                            default:
	                                break;
	                        }
						} else {
	                            // Any Statu other than 0 or 1 is shown as not started, in the grey
	                            // default text colour.
	                            stateIcon.setBackgroundResource(R.drawable.approval_icon_process);
	                            rootView.setBackgroundResource(R.drawable.approval_bg);
	                            stateView.setText("未开始");
	                            stateView.setTextColor(getResources().getColor(R.color.defaultTextColor_99));
	                            statuView1.setText("未开始");
	                            statuView1.setTextColor(getResources().getColor(R.color.defaultTextColor_99));
	
	                        }
	                    }
	                    
	                    // Approver type 2 is a group: the head shows a generic icon and the group
	                    // name, and tapping either opens the member list or shows a toast when the
	                    // group has no members.
	                    if (reply.ApproverType==2) {
	                    	// reset clears whatever user the reused head view was bound to before
	                    	// the group icon is set.
	                    	userHeadView.reset();
	                    	userHeadView.setImageResource(R.drawable.approval_icon_position_type);
	                   	 userHeadView.setOnClickListener(new View.OnClickListener() {
	                            @Override
	                            public void onClick(View v) {
	                            	if (reply.Approvers!=null&&reply.Approvers.size()>0) {
	    							Intent intent = new Intent(mContext, ApproversActivity.class);
	    							ApproverDataHolder.setList(reply.Approvers);
	                                jumpToActivity(intent);
	    						}else {
	    						    ToastUtil.show("管理员未在"+reply.ApproverName+"下添加人员");
	    						}
	                            }
	                        });
	                    	 // Groups have no single position, so the position text is cleared;
	                    	 // clearUser drops the bound user before the group name is set.
	                    	 vh.setText(R.id.tv_position, "");
	                    	 userNameView.clearUser();
	                    	 userNameView.setText(reply.ApproverName);
	                    	 userNameView.setOnClickListener(new View.OnClickListener() {
		                            @Override
		                            public void onClick(View v) {
		                            	if (reply.Approvers!=null&&reply.Approvers.size()>0) {
		    							Intent intent = new Intent(mContext, ApproversActivity.class);
		    							ApproverDataHolder.setList(reply.Approvers);
		    							jumpToActivity(intent);
		    						}else {
		    						    ToastUtil.show("管理员未在"+reply.ApproverName+"下添加人员");
		    						}
		                            }
		                    });
							// Until the step is done the acting-user block is hidden and Content
							// is shown; this overrides the discuss visibility set earlier for this
							// row.
							if (reply.Statu!=1) {
							    vh.getView(R.id.ll_target).setVisibility(View.GONE);
								discussView.setText(reply.Content);
								discussView.setVisibility(View.VISIBLE);
							}else {
								// Once a group step is done, the ll_target block shows the member
								// who acted (UserId), next to the group shown as approver.
								vh.getView(R.id.ll_target).setVisibility(View.VISIBLE);
	                    	 UserHeadView aheadView=(UserHeadView)vh.getView(R.id.headView);
	                    	 aheadView.bindUser(reply.UserId, reply.UserIcon, reply.UserName,true);
	                    	 UserNameView nameView=(UserNameView)vh.getView(R.id.nameView);
	                    	 nameView.bindUser(reply.UserId, reply.UserName,true);
	                    	vh.setText(R.id.positionView, reply.OrgName + "-" + reply.PositionName);
	                    	
							}
						}else {
							// Single approvers need no acting-user block; tapping the head opens
							// the approver's profile.
							vh.getView(R.id.ll_target).setVisibility(View.GONE);
	                    	  userHeadView.setOnClickListener(new View.OnClickListener() {
	                              @Override
	                              public void onClick(View v) {
	                              	ProfileNavigator.open(ApprovalDetailActivity.this, reply.ApproverId);
	
	                              }
	                          });
						}
	                    
	                    // Reply files use the darker row style to stand apart from the request's
	                    // own attachments.
	                    if (reply.Files!=null&&reply.Files.size()>0) {
	                        LogUtil.log("Files-----"+reply.Files.size());
	                        fileListView.setVisibility(View.VISIBLE);
	                        setupFileList(fileListView, reply.Files, true);
	                    }else {
	                        fileListView.setVisibility(View.GONE);
	                    }
	
	                    if (reply.Images!=null&&!reply.Images.isEmpty()) {
	                        gridView.setVisibility(View.VISIBLE);
	                        // Images of type 1 replies are fitted whole (CENTER_INSIDE); others
	                        // are cropped to fill (CENTER_CROP).
	                        if (reply.Type == 1) {
	                            gridView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
	                        } else {
	                            gridView.setScaleType(ImageView.ScaleType.CENTER_CROP);
	                        }
	                        gridView.setImages(reply.Images);
	                    }else {
	                        gridView.setVisibility(View.GONE);
	                    }
	                    View lineView=vh.getView(R.id.lineView);
	                    // The divider is hidden on the last row only, compared against the size of
	                    // the adapter's list.
	                    if (position==ApprovalDetailActivity.this.replies.size()-1) {
	                    	lineView.setVisibility(View.GONE);
						}else {
							lineView.setVisibility(View.VISIBLE);
						}
					}
                }
            };
            // setAdapter is used only the first time; on later calls the same adapter is told its
            // data changed.
            repliesListView.setAdapter(1, 0, 0, replyAdapter);
        } else {
            replyAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Looks up all views and sets listeners that do not depend on loaded data; onCreate calls it
     * before loadDetail, since bindDetail uses these views.
     */
    private void initViews() {
        getHeadBar().applyTheme(CustomTheme.YELLOW);
        // The header's right button asks the server to build a printable PDF of this approval.
        getHeadBar().setRightText("生成打印文件");
        getHeadBar().setRightVisible(true);
        getHeadBar().setRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createPdf();
            }
        });
        scrollView=(ScrollView)findViewById(R.id.sc_all);
        userHeadView = (UserHeadView) findViewById(R.id.iv_head);
        userNameView = (UserNameView) findViewById(R.id.tv_name);
        historyButton=(TextView)findViewById(R.id.bt_history);
        honorImageView = (HonorImageView) findViewById(R.id.honorImage);
        positionView = (TextView) findViewById(R.id.tv_position);
        copyLayout = (LinearLayout) findViewById(R.id.ll_copyView);
        copyNameView = (TextView) findViewById(R.id.copyNameView);
        waitView = (TextView) findViewById(R.id.tv_wait);
        contentListView = (GridView) findViewById(R.id.contentListView);
        imageGridView = (ImageGridView) findViewById(R.id.gridview);
        fileListView = (ScrollListView) findViewById(R.id.fileListView);
        repliesListView = (GridView) findViewById(R.id.listView);

        nextLayout = (LinearLayout) findViewById(R.id.ll_next);

        nextLayout.setVisibility(View.GONE);

        nextApprovalView = (TextView) findViewById(R.id.tv_next_approval);

        resubmitView = (TextView) findViewById(R.id.resubmitView);

        returnView = (TextView) findViewById(R.id.returnView);

        discussView = (TextView) findViewById(R.id.discussView);

        disagreeView = (TextView) findViewById(R.id.disagreeView);

        agreeView = (TextView) findViewById(R.id.agreeView);
        line2View=findViewById(R.id.line2);
        line3View=findViewById(R.id.line3);	
        line4View=findViewById(R.id.line4);	

        // Tapping the copy row does nothing until the detail has loaded. Creators and approvers
        // can view and add recipients, or pick from contacts when there are none; other users can
        // only view an existing list.
        copyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (approvalDetail != null) {
                    if (isApprover||TextUtils.equals(approvalDetail.UserId,AppContext.getInstance().getUser().Id)){
                        // Result code 497 means people were added to an existing list, so
                        // onActivityResult appends them.
                        if (approvalDetail.CopyUsers != null&&approvalDetail.CopyUsers.size()>0) {
                            Intent intent = new Intent(mContext, ApprovalCopyPersonActivity.class);
                            intent.putExtra("copyUsers", new ArrayList<>(approvalDetail.CopyUsers));
                            startActivityForResult(intent, 497);
                        } else {
                            // Result code 496 means a first selection from contacts: up to 50
                            // people, the current user hidden, and onActivityResult replaces the
                            // list with it.
                            Intent intent = new Intent(mContext, ContactsActivity.class);
                            intent.putExtra("chooseOther", true);
                            intent.putExtra("maxCount", 50);
                            intent.putExtra("choose", true);
                            intent.putExtra("requestId", false);
                            intent.putExtra("hideSelf", true);
                            jumpToActivityForResult(intent, CustomTheme.YELLOW, 496);
                        }
                    }else {
                        // With canAdd false the list is view-only; when a viewer opens an approval
                        // with no copy users, nothing happens.
                        if (approvalDetail.CopyUsers != null&&approvalDetail.CopyUsers.size()>0) {
                            Intent intent = new Intent(mContext, ApprovalCopyPersonActivity.class);
                            intent.putExtra("copyUsers", new ArrayList<>(approvalDetail.CopyUsers));
                            intent.putExtra("canAdd", false);
                            jumpToActivityForResult(intent, 497);
                        }
                    }


                }
            }
        });
        historyButton.setVisibility(View.VISIBLE);
        // Opens the creator's earlier approvals for the same template; ignored until the detail
        // has loaded.
        historyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (approvalDetail!=null) {
                    Intent intent=new Intent(mContext,ApprovalHistoryRecordActivity.class);
                    intent.putExtra("TemplateId",approvalDetail.TemplateId);
                    intent.putExtra("CreatorId",approvalDetail.UserId);
                    intent.putExtra("CreatorName",approvalDetail.UserName);
                    jumpToActivity(intent);
                }
            }
        });
    }

    /**
     * Shows up to three names and a total: 1 user gives "A", 2 give "A,B", and 5 give "A,B,C"
     * followed by 等5人; null or empty shows the none-selected text.
     */
    private void showCopyUsers(ApprovalDetailBean detail) {
        if (detail.CopyUsers != null&&detail.CopyUsers.size()>0) {
            String text = "";
            if (detail.CopyUsers.size() == 1) {
                text += detail.CopyUsers.get(0).UserName;

            } else if (detail.CopyUsers.size() == 2) {
                text += detail.CopyUsers.get(0).UserName + "," + detail.CopyUsers.get(1).UserName;
            } else {
                text += detail.CopyUsers.get(0).UserName + "," + detail.CopyUsers.get(1).UserName + "," + detail.CopyUsers.get(2).UserName + "等" + detail.CopyUsers.size() + "人";
            }
            copyNameView.setText(text);
        } else {
            copyNameView.setText("未选择抄送人");
        }

    }
    /**
     * Asks the server to create a PDF for approvalId and toasts whatever text the server returns.
     */
    private void createPdf(){
    	RequestParams params = new RequestParams(AppContext.getInstance().commonParams);
        params.put("approvalId", approvalId);
    	HttpHelper.request(getBaseContext(), "mApproval/CreateApprovalPdf", params, new RequestCallback2() {
    		@Override
    		protected void handStart() {
    			showMyDialog();
    		}
    		@Override
    		protected void handFinish() {
    			closeMyDialog();
    		}
    		@Override
    		public void onSuccess(String result) {
    			ToastUtil.show(result);
    		}
    }
    );
    }
    /**
     * Sends the ids in selectedCopyUsers, which onActivityResult fills with only the newly chosen
     * people, as a JSON array with the approval's Id as RequestId; on success it reloads so the
     * server's list replaces the local one.
     */
    private void updateCopyUsers() {
    	LogUtil.log("updateCopeUser--------");
    	RequestParams params = new RequestParams(AppContext.getInstance().commonParams);
        params.put("RequestId", approvalDetail.Id);
        List<String> copyUserIds = new ArrayList<>();
        for (CopyPerson obj : selectedCopyUsers) {
            copyUserIds.add(obj.UserId);
        }
        params.put("CopyUserIds",JsonUtil.toJson(copyUserIds));
        HttpHelper.request(mContext, "mApproval/AddCopyUser", params, new RequestCallback2() {        	
    		@Override
    		protected void handStart() {
    			showMyDialog();
    		}
    		@Override
    		protected void handFinish() {
    			closeMyDialog();
    		}
    		@Override
    		public void onSuccess(String result) {
    			ToastUtil.show(result);
                loadDetail();
    		}
    });
    }
    /**
     * Fired under the action "ApprovalAddCommentActivity"; reloads the detail and marks the screen
     * as changed. Registered in onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadDetail();
            isChanged=true;
        }
    };

    @Override
    public CustomTheme initCustomTheme() {
        return CustomTheme.YELLOW;
    }

    /**
     * Handles the copy-recipient pickers; only RESULT_OK with a non-empty selection changes
     * anything and calls the server.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (RESULT_OK == resultCode) {
            if (requestCode == 497) {
                List<CopyPerson> selectUsers = (List<CopyPerson>) data.getSerializableExtra("selectUsers");
                // Cleared first so a selection is never sent together with people chosen earlier.
                selectedCopyUsers.clear();
                if (selectUsers != null&&selectUsers.size()>0) {
                    // 497 appends to the existing list; the copy text is updated at once, before
                    // the server call and reload.
                    approvalDetail.CopyUsers.addAll(selectUsers);
                    showCopyUsers(approvalDetail);
                    selectedCopyUsers.addAll(selectUsers);
                    updateCopyUsers();
                }
            }else if (requestCode == 496) {
                // 496 replaces CopyUsers with a new list of CopyPerson built from the chosen
                // contacts, and the same people are queued to be sent.
                List<SimpleUser> selectUsers = (List<SimpleUser>) data.getSerializableExtra("selectUsers");
                selectedCopyUsers.clear();
                if (selectUsers != null&&selectUsers.size()>0) {
                    approvalDetail.CopyUsers = new ArrayList<>();
                    for (int i = 0; i < selectUsers.size(); i++) {
                    CopyPerson cPerson=new CopyPerson(selectUsers.get(i));
                    approvalDetail.CopyUsers.add(cPerson);
                    selectedCopyUsers.add(cPerson);
                    }
                    showCopyUsers(approvalDetail);
                    updateCopyUsers();
                }
            }
        }
    }
    /**
     * Always returns RESULT_OK with the isChange flag, so the caller can decide whether to
     * refresh; the header's back button calls this method too, so both exits report the flag.
     */
    @Override
    public void onBackPressed() {

        Intent intentResult=new Intent();
        LogUtil.log("isChange----detail"+isChanged);
        intentResult.putExtra("isChange",isChanged);
    	setResult(RESULT_OK,intentResult);
    	super.onBackPressed();
    }
    /**
     * Handles the bottom action buttons; bindDetail sets this listener only after a detail has
     * loaded, so approvalDetail is non-null here.
     */
    @Override
    public void onClick(View v) {
        // Resubmit opens the create screen with the old detail, its name and template id, then
        // closes this screen.
        if(v.getId() == R.id.resubmitView){//重新提交
        	Intent intent = new Intent(getBaseContext(), CreateNewApprovalActivity.class);
        	intent.putExtra("ApprovalDetailBean", approvalDetail);
            intent.putExtra("title",approvalDetail.Name);
            intent.putExtra("Id",approvalDetail.TemplateId);
    		jumpToActivity(intent);
    		destroyCurrentActivity();
    	}
        else if(v.getId() == R.id.returnView){//撤回
        	// Withdraw posts a DoApproval with type "4"; on a non-null result the detail is
        	// reloaded and the screen marked changed.
        	RequestParams params = new RequestParams(AppContext.getInstance().commonParams);
            params.put("approvalId", approvalDetail.Id);
            params.put("type", "4");
        	HttpHelper.request(getBaseContext(), "mApproval/DoApproval", params, new RequestCallback2() {
        		@Override
        		protected void handStart() {
        			showMyDialog();
        		}
        		@Override
        		protected void handFinish() {
        			closeMyDialog();
        		}
        		@Override
        		public void onSuccess(String result) {
        			if(result != null){
        				ToastUtil.show("审批已撤回");
        				loadDetail();
                        isChanged=true;
        			}
        		}
			});
    	}
        else if(v.getId() == R.id.discussView){//评论
    			// Comment opens the comment screen in "comment" mode; new comments come back
    			// through the refresh broadcast.
    			Intent intent = new Intent(getBaseContext(), ApprovalAddCommentActivity.class);
    			intent.putExtra("approvalId", approvalDetail.Id);
    			intent.putExtra("type", "comment");
    			intent.putExtra("title", "评论");
        		jumpToActivity(intent);
    	}
        else if(v.getId() == R.id.agreeView){//同意
    		// A stored true flag under this approval's id blocks agree and refuse with a
    		// please-wait toast instead of opening the next screen.
    		if (PrefUtil.getBoolean(mContext,approvalId, false)){
    			ToastUtil.show("后台正在处理中，请稍等");
    		}else {
    			Intent intent = new Intent(getBaseContext(), SignMainActivity.class);
    			intent.putExtra("approvalId", approvalDetail.Id);
    			intent.putExtra("HasWorkFlow", approvalDetail.HasWorkFlow);
    			LogUtil.log("HasWorkFlow-----"+approvalDetail.HasWorkFlow);
    			// The signing screen receives hideUserIds built in bindDetail, together with the
    			// workflow flag and approval name.
    			intent.putStringArrayListExtra("hideUserIds", hideUserIds);
    			intent.putExtra("name",approvalDetail.Name);
        		jumpToActivity(intent);
			}
    	}
        else if(v.getId() == R.id.disagreeView){//拒绝
    		if (PrefUtil.getBoolean(mContext,approvalId, false)){
    			ToastUtil.show("后台正在处理中，请稍等");
    		}else {
				Intent intent = new Intent(getBaseContext(), ApprovalAddCommentActivity.class);
				intent.putExtra("approvalId", approvalDetail.Id);
				// isHasLastUser is true when the last in-progress reply's LastReplyId differs from
				// the filing reply's id, as both were recorded while binding the timeline.
				intent.putExtra("isHasLastUser",!TextUtils.equals(creatorReplyId, lastReplyId));
				intent.putExtra("type", "refuse");
				intent.putExtra("HasWorkFlow", approvalDetail.HasWorkFlow);
    			LogUtil.log("HasWorkFlow-----"+approvalDetail.HasWorkFlow);
				intent.putExtra("title", "拒绝理由");
        		jumpToActivity(intent);
			}
    	}
    }
    /**
     * Order matters: views are found before loading, the id is read before loadDetail uses it, and
     * the receiver is registered so later comment changes trigger reloads.
     */
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.approval_activity_approval_detail);
        initViews();

        Intent intent = getIntent();

        approvalId = intent.getStringExtra("Id");

        // A RedDot passed under "serializable" overrides the plain "Id" extra with its item id.
        RedDot redDot=(RedDot) intent.getSerializableExtra("serializable");
        if (redDot!=null) {
        	approvalId=redDot.getItemId();
		}
        loadDetail();

        IntentFilter filter = new IntentFilter();
        filter.addAction("ApprovalAddCommentActivity");
        registerReceiver(refreshReceiver, filter);


        // The header's back arrow goes through onBackPressed so the isChange result is set there
        // as well.
        getHeadBar().setLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	ApprovalDetailActivity.this.onBackPressed();
            }
        });
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate; the receiver must be unregistered before the
		// activity goes away.
		unregisterReceiver(refreshReceiver);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The red dot for this approval is cleared every time the screen comes to the front, not
		// only on first load.
		AppContext.getInstance().clearRedDot(approvalId);
	}


    /**
     * Adapter for the request's form fields. Plain fields show a label and value; a type 9 field
     * is a composite whose groups are flattened into a nested list with numbered headers.
     */
    class TemplateItemAdapter extends CommonAdapter<TemplateItem> {

        public TemplateItemAdapter(Context context, List<TemplateItem> items, ItemTypeProvider<TemplateItem> typeProvider) {
            // Type 9 items get view type 1 and the nested-list layout; the typeProvider argument
            // is not passed on, this inline provider is used instead.
            super(context, items, new ItemTypeProvider<TemplateItem>() {
                @Override
                public int getViewTypeCount() {
                    return 2;
                }

                @Override
                public int getLayoutId(int position) {
                    return position == 1 ? R.layout.approval_item_approval_content_detail_item : R.layout.approval_item_approval_detail_content_item;
                }

                @Override
                public int getItemViewType(int position, TemplateItem obj) {
                    return obj.Type == 9 ? 1 : 0;
                }
            });
        }

        @Override
        public void bindData(ViewHolder holder, TemplateItem obj, int position) {
            bindItem(holder, obj, position);
        }

        /**
         * A plain field shows Name with a full-width colon and Value, with Unit appended when
         * non-empty: Name "Amount", Value "100", Unit "kg" give "Amount：" and "100kg".
         */
        public void bindItem(ViewHolder holder, final TemplateItem obj, int position) {
            if (obj.Type!=9) {
                holder.setText(R.id.tv_name, obj.Name+"：");
                if (!TextUtils.isEmpty(obj.Unit)) {
                    holder.setText(R.id.tv_value, obj.Value+obj.Unit);
                }else{
                holder.setText(R.id.tv_value, obj.Value);
                }
			}else {
				// The composite's children are flattened: each group is marked IsCombine with its
				// index, and its own Items follow it; two groups with two fields each give six
				// rows.
				GridView listView=(GridView) holder.getView(R.id.listView);
	            List<TemplateItem>items=new ArrayList<>();
	            for (int i = 0; i <obj.Items.size(); i++) {
					TemplateItem item=obj.Items.get(i);
					item.IsCombine=true;
					item.index=i;
					items.add(item);
					// The flags are written onto the model objects themselves, so each rebind sets
					// them again with the same values.
					items.addAll(item.Items);
				}			
	            // Nested rows are all bound with the plain field layout and reported as disabled,
	            // so they are display-only.
	            listView.setAdapter(1, 0, 0, new CommonAdapter<TemplateItem>(mContext,items, R.layout.approval_item_approval_detail_content_item) {
	
	                @Override
	                public void bindData(ViewHolder holder,final TemplateItem item, int position) {
	                bindItem(holder, item, position);
	                }
	                
	                @Override
	                public boolean areAllItemsEnabled() {
	                    return false;
	                }

	                @Override
	                public boolean isEnabled(int position) {
	                    return false;
	                }
	                
	                public void bindItem(ViewHolder holder, TemplateItem item, int position) {
	                		if(item.IsCombine
	                				){
	                			// A group header reads index+1, a dot, then the outer composite's
	                			// Name; for index 0 and Name "Trip" it is "1.Trip", with "1" in
	                			// #ffb359 and ".Trip" in #333333.
	                			SpannableStringBuilder text=new SpannableStringBuilder(item.index+1+"");
	                			int index=text.length();
	                			text.append("."+obj.Name);
	                			text.setSpan(new ForegroundColorSpan(Color.parseColor("#ffb359")), 0, index,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	                			text.setSpan(new ForegroundColorSpan(Color.parseColor("#333333")), index,text.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	                			((TextView)holder.getView(R.id.tv_name)).setText(text);
	                		}else{
	
	                    holder.setText(R.id.tv_name, item.Name+"：");
	                    if (!TextUtils.isEmpty(item.Unit)) {
	                        holder.setText(R.id.tv_value, item.Value+item.Unit);
	                    }else {
	                    holder.setText(R.id.tv_value, item.Value);
	                		}
	                }
	            }
			});
        }
      }

        /**
         * Every form row is reported as disabled, so the adapter view treats the rows as not
         * selectable.
         */
        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            return false;
        }
    }

}
