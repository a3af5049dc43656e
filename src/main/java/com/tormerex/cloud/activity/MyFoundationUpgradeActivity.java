/*
 * Hosts the user's upload list fragment and runs the upload flow. The header button opens the
 * media picker with request code 120, and a picked video goes to the info editing screen with code
 * 121. A successful edit then refreshes the list.
 */
package com.tormerex.cloud.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.tormerex.cloud.R;
import com.tormerex.cloud.fragment.MyUploadFragment;

/** 我的上传界面 */
public class MyFoundationUpgradeActivity extends BaseActivity {
    private MyUploadFragment uploadFragment;

    /** 初始化HeadBar */
    private void initHeadBar() {
        getHeadBar().setTitleText("我的上传");
        getHeadBar().setRightText("上传");
        getHeadBar().setRightVisible(true);
        getHeadBar().setRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 跳转到MediaProvideActivity界面去选择视频
                MediaProvideActivity.launch(mContext, 600000, 120);
            }
        });
        // The fragment is created and shown here, so onActivityResult can refresh it only after
        // initHeadBar has run.
        uploadFragment = new MyUploadFragment();
        addFragment(R.id.fragmentLayout, uploadFragment);
        showFragment(uploadFragment);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 120 && resultCode == RESULT_OK) {
            // The picked path and duration (0 when absent) are passed on to the editing screen,
            // with fromMy set.
            String path = data.getStringExtra("path");
            long duration = data.getLongExtra("duration", 0);
            Intent intent = new Intent(mContext, EditVideoInfoActivity.class);
            intent.putExtra("path", path);
            intent.putExtra("fromMy", true);
            intent.putExtra("duration", duration);
            jumpToActivityForResult(intent, 121);
        } else if (requestCode == 121 && resultCode == RESULT_OK) {
            if (uploadFragment != null) {
                // Runs only after the editing screen reports success, and only if the fragment
                // exists.
                uploadFragment.refresh(true);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_foundation_upgrade_layout);
        initHeadBar();
    }
}
