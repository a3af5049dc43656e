/*
 * Hosts two tabs of files for one task, documents at position 0 and videos at position 1, each a
 * TaskFileFragment built with the task id and its type. Only the document fragment is given
 * autoLoad, and the video list loads the first time its tab is selected. The head-bar search
 * button opens TrainingFileSearchActivity with the selected tab's type and that fragment's current
 * file list, so a search runs over what the tab already holds.
 */
package com.tormerex.cloud.module.training.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayout.OnTabSelectedListener;
import com.google.android.material.tabs.TabLayout.Tab;
import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.bean.training.TrainingFile;
import com.tormerex.cloud.module.training.fragment.TaskFileFragment;

import java.io.Serializable;

public class TrainingFileMainActivity extends BaseActivity {

    /**
     * Set by getItem when first created or by instantiateItem when the pager hands back an
     * existing fragment, so it refers to the instance actually shown.
     */
    private TaskFileFragment documentFragment;
    private TaskFileFragment videoFragment;

    private TabLayout tabLayout;
    private ViewPager viewPager;

    private String taskId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.training_activity_file_main_layout);

        taskId = getIntent().getStringExtra("taskId");

        getHeadBar().setTitleText("学习资料");
        getHeadBar().setRightVisible(true);
        getHeadBar().setRightIcon(R.drawable.icon_headbar_search);
        getHeadBar().setRightListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, TrainingFileSearchActivity.class);
                // The tab position doubles as the file type, 0 for documents and 1 for videos,
                // matching the "type" argument given to each fragment.
                intent.putExtra("type", tabLayout.getSelectedTabPosition());
                intent.putExtra("taskId", taskId);
                intent.putExtra("files", (tabLayout.getSelectedTabPosition() == 0 ? documentFragment : videoFragment).getFileList());
                intent.putExtra("file", (Serializable) new TrainingFile());
                jumpToActivity(intent);
            }
        });

        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public Fragment getItem(int position) {
                // Fragments are created lazily and then reused; the null checks keep a second call
                // for the same position from building another instance.
                if (position == 0) {
                    if (documentFragment == null) {
                        documentFragment = new TaskFileFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("taskId", taskId);
                        bundle.putInt("type", 0);
                        bundle.putBoolean("autoLoad", true);
                        documentFragment.setArguments(bundle);
                    }
                    return documentFragment;
                } else {
                    if (videoFragment == null) {
                        videoFragment = new TaskFileFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("taskId", taskId);
                        bundle.putInt("type", 1);
                        // No autoLoad is set here, so the video fragment waits for onTabSelected
                        // to call refreshData.
                        videoFragment.setArguments(bundle);
                    }
                    return videoFragment;
                }
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // The FragmentManager can return an already-added fragment instead of calling
                // getItem, for example after a configuration change; storing it keeps both fields
                // pointing at the live instance.
                TaskFileFragment fragment = (TaskFileFragment) super.instantiateItem(container, position);
                if (position == 0) {
                    documentFragment = fragment;
                } else {
                    videoFragment = fragment;
                }
                return fragment;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return position == 0 ? "文档教学" : "视频教学";
            }

        });
        // setupWithViewPager builds the tabs from getPageTitle, and the listener added next makes
        // tab selection drive the lazy video load.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.addOnTabSelectedListener(new OnTabSelectedListener() {

            @Override
            public void onTabUnselected(Tab tab) {

            }

            @Override
            public void onTabSelected(Tab tab) {
                // 加载视频列表
                if (tab.getPosition() == 1 && !videoFragment.isLoaded())
                    videoFragment.refreshData();
            }

            @Override
            public void onTabReselected(Tab tab) {

            }
        });
    }

}
