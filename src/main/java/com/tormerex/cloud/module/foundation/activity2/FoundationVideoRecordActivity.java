/*
 * Picks one of three video-record screens from the "fragment" intent extra and uses the
 * "ComeTitle" extra as the header title. For "down" it shows the download-list fragment plus a
 * line giving free storage in GB. For any other value it runs both the collect step and the
 * play-log step, and each fragment is built only when the type is "like" or "record". Fragments go
 * into the ll_parent container through BaseActivity's addFragment and showFragment.
 */
package com.tormerex.cloud.module.foundation.activity2;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.fragment.DownloadListFragment;
import com.tormerex.cloud.module.foundation.video.CollectVideoFragment;
import com.tormerex.cloud.module.foundation.video.VideoPlayLogFragment;
import com.tormerex.cloud.util2.FloatFormatter;
import com.tormerex.cloud.util2.StorageInfo;

public class FoundationVideoRecordActivity extends BaseActivity {
    String title;
    String fragmentType;
    LinearLayout parentLayout;


    private DownloadListFragment downloadFragment;
    private CollectVideoFragment collectFragment;
    private VideoPlayLogFragment playLogFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.foundation_video_record_activity);
        this.parentLayout = (LinearLayout) this.findViewById(R.id.ll_parent);
        Intent tv_storeMsg = this.getIntent();
        this.title = tv_storeMsg.getStringExtra("ComeTitle");
        this.fragmentType = tv_storeMsg.getStringExtra("fragment");
        this.getHeadBar().setTitleText(this.title);
        TextView tv_storeMsg1 = (TextView) this.findViewById(R.id.tv_storeMsg);
        // The storage line starts hidden and is made visible only on the "down" path.
        tv_storeMsg1.setVisibility(View.GONE);
        if("down".equals(this.fragmentType)) {
            // Repeats the "down" test; on a newly created activity downloadFragment is still null
            // at this point, so this branch builds the fragment.
            if("down".equals(this.fragmentType) && null == this.downloadFragment) {
                this.downloadFragment = new DownloadListFragment();
                this.addFragment(R.id.ll_parent, this.downloadFragment);
                this.showFragment(this.downloadFragment);
                tv_storeMsg1.setVisibility(View.VISIBLE);
                // Free space is requested with the "Available_GB" key, formatted by FloatFormatter
                // and prefixed with the "available" label.
                tv_storeMsg1.setText("可用" + FloatFormatter.formatFloat(StorageInfo.getStorageSize("Available_GB")) + "GB");
            } else {
                this.addFragment(R.id.ll_parent, this.downloadFragment);
                this.showFragment(this.downloadFragment);
                tv_storeMsg1.setVisibility(View.VISIBLE);
                tv_storeMsg1.setText("可用" + FloatFormatter.formatFloat(StorageInfo.getStorageSize("Available_GB")) + "GB");
            }
        } else {
            // Both add/show pairs below run for every non-"down" type; the type test only decides
            // which fragment gets constructed.
            if("like".equals(this.fragmentType) && null == this.collectFragment) {
                this.collectFragment = new CollectVideoFragment();
            }

            this.addFragment(R.id.ll_parent, this.collectFragment);
            this.showFragment(this.collectFragment);
            if("record".equals(this.fragmentType) && null == this.playLogFragment) {
                this.playLogFragment = new VideoPlayLogFragment();
            }

            this.addFragment(R.id.ll_parent, this.playLogFragment);
            this.showFragment(this.playLogFragment);
        }

    }

}
