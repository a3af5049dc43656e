/*
 * Shows a list of approvers, each row with a head image, name, an optional honor badge, position
 * and tenant. Tapping a row opens that user's profile. When the intent flag "isApprovaling" is
 * true, each row also shows a reminder control. That control opens a dialog offering an in-app
 * message, a phone dial, or an SMS request sent to the server. The approver list, approval name
 * and business id are read once in onCreate and used later by the row and dialog callbacks.
 */
package com.tormerex.cloud.approval.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.tormerex.cloud.adapter.CommonAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.approval.R;
import com.tormerex.cloud.data.AccountUtil;
import com.tormerex.cloud.data.HonorCache;
import com.tormerex.cloud.bean.ApproverBean;
import com.tormerex.cloud.bean.ApproverDataHolder;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.UserHonor;
import com.tormerex.cloud.app.AppContext;
import com.tormerex.cloud.im.tool.NIMTool;
import com.tormerex.cloud.http.RequestCallback2;
import com.tormerex.cloud.utils.DialogUtil;
import com.tormerex.cloud.utils.HttpHelper;
import com.tormerex.cloud.utils.JsonUtil;
import com.tormerex.cloud.utils.ProfileNavigator;
import com.tormerex.cloud.utils.ToastUtil;
import com.tormerex.cloud.view.HonorImageView;
import com.tormerex.cloud.view.UserHeadView;
import com.loopj.android.http.RequestParams;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import java.util.ArrayList;
import java.util.List;

public class ApproversActivity extends BaseActivity {
    private ListView listView;
    public List<ApproverBean> approvers;
    /**
     * Read from the "isApprovaling" extra, defaulting to false; it decides whether rows show the
     * reminder control.
     */
    private boolean approvalMode;
    /**
     * Rebuilt each time the dialog opens; the click handler matches the tapped label against these
     * exact strings, so the array entries and the switch cases must stay identical.
     */
    private String[] reminderTypes;
    /**
     * Put into the in-app reminder text; it is null when the "ApprovalName" extra is absent.
     */
    private String approvalName;
    /**
     * Sent as BusinessId with the SMS request.
     */
    private String businessId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.approval_activity_approvers_layout);
        approvalMode = getIntent().getBooleanExtra("isApprovaling", false);
        businessId = getIntent().getStringExtra("BusinessId");
        approvalName = getIntent().getStringExtra("ApprovalName");
        getHeadBar().setTheme(getCustomTheme());
        getHeadBar().setTitleText("人员列表");
        listView = findViewById(R.id.listView);
        // The list comes from ApproverDataHolder rather than the intent, so the caller must fill
        // the holder before starting this screen.
        approvers = ApproverDataHolder.getList();
        if (approvers == null) {
            destroyCurrentActivity();
        }
        // The adapter calls bindData for each row, which casts the item and forwards it to
        // bindItem.
        listView.setAdapter(new CommonAdapter(mContext, approvers, R.layout.approval_item_approver_bean_item) {

            public void bindItem(ViewHolder holder, final ApproverBean approver, int position) {
                UserHeadView headView = (UserHeadView) holder.getView(R.id.headView);
                headView.setUserInfo(approver.UserId, approver.HeadAddr, approver.UserName);
                holder.setText(R.id.nameView, approver.UserName);

                UserHonor honor = HonorCache.getHonor(approver.UserId);
                HonorImageView honorImage = (HonorImageView) holder.getView(R.id.honorImage);
                // The badge is hidden with GONE when there is no cached honor or its picture is
                // empty, so it takes no space in the row.
                if (honor == null || TextUtils.isEmpty(honor.HonorPic)) {
                    honorImage.setVisibility(View.GONE);
                } else {
                    honorImage.setHonorImage(honor.HonorPic);
                    honorImage.setDynamic(honor.HasDynomic);
                    honorImage.setVisibility(View.VISIBLE);
                }

                holder.setText(R.id.positionView, approver.PositonName);
                holder.setText(R.id.infoView, approver.TenantName);
                View alterView = holder.getView(R.id.alterView);
                // Visibility is set in both branches so a row view never keeps the reminder state
                // of an earlier item.
                if (approvalMode) {
                    alterView.setVisibility(View.VISIBLE);
                    alterView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showRemindDialog(approver);
                        }
                    });
                } else {
                    alterView.setVisibility(View.GONE);
                }
            }

            @Override
            public void bindData(ViewHolder holder, Object item, int position) {
                bindItem(holder, (ApproverBean) item, position);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The position is used directly as an index into approvers, which holds only while
                // the list has no header views.
                ProfileNavigator.navigate(mContext, approvers.get(i).UserId);
            }
        });
    }

    private void showRemindDialog(final ApproverBean approver) {
        reminderTypes = new String[]{"嘟嘟消息提醒", "电话提醒", "短信提醒"};
        // setItems reports the index of the tapped entry, and the handler turns it back into a
        // label through reminderTypes.
        DialogUtil.builder(this).setTitle("提示").setItems(reminderTypes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int position) {
                switch (reminderTypes[position]) {
                    case "嘟嘟消息提醒":
                        // The recipient's chat account comes from AccountUtil for the approver's
                        // user id. The success toast follows the send call directly and does not
                        // wait for delivery.
                        NIMTool.sendTextMessage(AccountUtil.getNimAccount(approver.UserId), SessionTypeEnum.P2P, approvalName + "需要您的审批，还请您处理一下哦。");
                        ToastUtil.show("发送嘟嘟消息成功");
                        break;
                    case "电话提醒":
                        // ACTION_DIAL only opens the dialer with the number filled in, so the user
                        // still confirms the call.
                        if (!TextUtils.isEmpty(approver.Moblie)) {
                            Uri data = Uri.parse("tel:" + approver.Moblie);
                            Intent intent = new Intent(Intent.ACTION_DIAL, data);
                            startActivity(intent);
                        } else {
                            ToastUtil.show("暂无联系方式");
                        }
                        break;
                    case "短信提醒":
                        // Starts from a copy of the shared common parameters. It adds type "3",
                        // the business id, and a JSON array holding the one target id, for example
                        // ["u1"].
                        RequestParams params = new RequestParams(AppContext.getInstance().commonParams);
                        params.put("Type", "3");
                        params.put("BusinessId", businessId);
                        List<String> targetUserIds = new ArrayList<String>();
                        targetUserIds.add(approver.UserId);
                        params.put("TargetUserIds", JsonUtil.toJson(targetUserIds));
                        HttpHelper.post(mContext, "mCommon/sendShortMessage", params, new RequestCallback2() {

                            @Override
                            protected void handStart() {
                                // The progress dialog is shown when the request starts and closed
                                // in handFinish, whatever the result.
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
                    default:
                        break;
                }
                // The chooser is dismissed after any choice, including the SMS case, whose request
                // keeps running afterwards.
                dialog.dismiss();
            }
        }).setNegativeButton("取消", null).show();
    }

    @Override
    public CustomTheme initCustomTheme() {
        return CustomTheme.YELLOW;
    }
}
