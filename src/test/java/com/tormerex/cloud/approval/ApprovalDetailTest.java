package com.tormerex.cloud.approval;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.SignMainActivity;
import com.tormerex.cloud.module.approval.activity.ApprovalDetailActivity;
import com.tormerex.cloud.start.StartSupport;
import com.tormerex.cloud.util.AppIntents;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/** An approval's detail (job 3): its approver agrees with a signature and the flow moves on. */
@RunWith(RobolectricTestRunner.class)
public class ApprovalDetailTest {

    @BeforeClass
    public static void server() throws Exception {
        StartSupport.startServer();
    }

    @After
    public void logOut() {
        ApprovalSupport.logOut();
    }

    @Test
    public void theApproverAgreesAndTheNextNodeWaits() throws Exception {
        JSONObject approval = ApprovalSupport.waiting("报销差旅");
        StartSupport.logIn("13800000001", "123456");
        Intent intent = AppIntents.createActionIntent("ApprovalDetailActivity").putExtra("Id", approval.getString("Id"));
        assertEquals(ApprovalDetailActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        ApprovalDetailActivity detail = ApprovalSupport.open(ApprovalDetailActivity.class, intent);
        TextView status = detail.findViewById(R.id.tv_wait);
        ApprovalSupport.idle(() -> status.getText().length() > 0, 50);
        assertEquals("等待张总审批", status.getText().toString());
        assertTrue(ApprovalSupport.texts(detail).contains("报销差旅"));

        detail.findViewById(R.id.agreeView).performClick();
        Intent sign = shadowOf(detail).getNextStartedActivityForResult().intent;
        assertEquals(SignMainActivity.class.getName(), sign.getComponent().getClassName());
        File signature = new File(RuntimeEnvironment.getApplication().getCacheDir(), "sign.png");
        try (FileOutputStream out = new FileOutputStream(signature)) {
            android.graphics.Bitmap.createBitmap(20, 20, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(detail).receiveResult(sign, Activity.RESULT_OK, new Intent().putExtra("path", signature.getPath()));
        ApprovalSupport.idle(() -> "等待李经理审批".equals(status.getText().toString()), 100);

        assertEquals("等待李经理审批", status.getText().toString());
        assertEquals(List.of(ApprovalSupport.MANAGER), approval.getJSONArray("ApproverIds"));
        assertEquals(List.of(ApprovalSupport.BOSS), approval.getJSONArray("ApprovedBy"));
    }
}
