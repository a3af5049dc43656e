/*
 * Acts on a scanned QR result passed in an Intent's extras. resultKey picks the action and
 * resultId names the target item. CompanyId is checked against the logged-in user's company for
 * business cards and approval forms. Branches that start a request, dialog or activity return
 * early; every other outcome falls through to one toast with the message its branch set. A null
 * intent is ignored.
 */
package com.tormerex.cloud.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import com.tormerex.cloud.app.App;
import com.tormerex.cloud.module.exam.activity.ExamMainActivity;
import com.tormerex.cloud.net.HttpResultHandler;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.core.app.DialogBuilderFactory;
import com.tormerex.core.toast.ToastUtil;

import java.text.SimpleDateFormat;

public class QrCodeHandler {

    public static void handleScanResult(final Context context, Intent tent) {
        if (tent != null) {
            String resultKey = tent.getStringExtra("resultKey");
            String resultId = tent.getStringExtra("resultId");
            String companyId = tent.getStringExtra("CompanyId");
            String msg = "";
            if (TextUtils.equals(resultKey, "Q100040000")) {
                //培训通知
                if (!DateUtil.isBeforeNow(companyId, (SimpleDateFormat) null)) {
                    signTrainingNotice(context, resultId);
                    return;
                } else {
                    msg = "二维码已过期！";
                }
            } else if (TextUtils.equals(resultKey, "Q100050000")) {
                //考试
                openExamByQrCode(context, resultId);
                return;
            } else if (TextUtils.equals(resultKey, "Q100020000")) {
                //名片
                if (TextUtils.equals(App.getInstance().getLoginInfo().CompanyId, companyId)) {
                    UserProfileLauncher.openUserInfo(context, resultId);
                    return;
                } else {
                    msg = "请扫描本公司二维码名片！";
                }
            } else if (TextUtils.equals(resultKey, "Q100010000")) {
                //登录
                final String resultType = tent.getStringExtra("resultType");
                // Nothing is sent until the user confirms, and cancel just closes the dialog.
                DialogBuilderFactory.createBuilder(context).setTitle("登录提示").setMessage("确认登录?").setNegativeButton("取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String path="sao/login";
                        if (TextUtils.equals(resultType, "2")){
                            path="new/main/login";
                        }
                        RequestParams params = new RequestParams(App.sessionParams);
                        params.put("UserName", App.getInstance().getLoginInfo().LoginName);
                        // The stored password is decrypted with DesCipher, keyed by the app's
                        // signature hash, and sent to the secondary base URL along with the login
                        // name and the scanned resultId as ClientId.
                        params.put("Password", DesCipher.decryptDes(App.getInstance().getSignatureHash(), App.getInstance().getLoginInfo().PassWord));
                        params.put("ClientId", resultId + "");
                        HttpUtil.requestWithName(context, HttpUtil.getSecondaryBaseUrl(), path, params, new HttpResultHandler() {
                            @Override
                            public void onSuccess(String data) {
                                // Shows the server's reply text as it comes back.
                                ToastUtil.show(data + "");
                            }
                        }, true);
                    }
                }).show();
                return;
            } else if (TextUtils.equals(resultKey, "Q100030000")) {
                //审批单二维码
                if (TextUtils.equals(companyId, App.getInstance().getLoginInfo().CompanyId)) {
                    // A failure to start the activity is only printed, and no toast follows
                    // because the method returns.
                    Intent intent = AppIntents.createActionIntent("ApprovalDetailActivity");
                    intent.putExtra("Id", resultId);
                    intent.putExtra("CompanyId", companyId);
                    try {
                        context.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                } else {
                    msg = "请扫描本公司的审批单二维码！";
                }
            } else {
                msg = "请扫描嘟嘟内部二维码";
            }
            // Reached only for a rejected card or approval form, an expired training notice, or an
            // unknown key.
            ToastUtil.show(msg);
        }
    }

    /**
     * Posts the notice id to sign the user in for the training, then confirms with a toast on
     * success.
     */
    private static void signTrainingNotice(final Context context, String noticeId) {
        RequestParams params = new RequestParams(App.sessionParams);
        params.put("tNoticeId", noticeId);
        HttpUtil.request(context, "TrainNotice/SignTrainingNotice", params, new HttpResultHandler() {
            @Override
            public void onSuccess(String data) {
                ToastUtil.show("签到成功");
            }
        });
    }

    /**
     * Asks the server to start an exam run for the scanned exam id. The response text becomes the
     * dialog title, and "是" opens ExamMainActivity with no extras.
     */
    private static void openExamByQrCode(final Context context, String examId) {
        RequestParams params = new RequestParams(App.sessionParams);
        params.put("ExaminationId", examId);
        HttpUtil.request(context, "mExam/CreateExaminationExecuteByQRCode", params, new HttpResultHandler() {

            @Override
            public void onSuccess(String data) {
                DialogBuilderFactory.createBuilder(context).setTitle(data).setMessage("是否进入考试？").setNegativeButton("否", null).setPositiveButton("是", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        context.startActivity(new Intent(context, ExamMainActivity.class));
                    }
                }).show();
            }
        });
    }
}
