/*
 * Shows enterprise files in a ViewPager. With no "ComeId" extra it has two tabs, cloud files and
 * viewed files; otherwise it has one cloud-file page, hides the tab strip and divider, and uses
 * the passed title in the head bar. The cloud-file fragment reports its file list through a
 * listener into allFiles, which the search button hands to CloudFileSearchActivity. Successful
 * activity results go to the cloud-file fragment and reload the viewed-files list. The back key
 * and the head bar's left button both let the cloud fragment finish with its result before the
 * activity closes.
 */
package com.tormerex.cloud.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.tormerex.cloud.R;
import com.tormerex.cloud.bean.CloudFile;
import com.tormerex.cloud.fragment.DownloadListFragment;
import com.tormerex.cloud.fragment.EnterpriseFileFragment;
import com.tormerex.cloud.util.LogManager;

import java.util.ArrayList;

/**
 * 企业文件--main界面
 */
public class EnterpriseFileMainActivity extends BaseActivity {
    private TabLayout tabLayout;
    private View lineView;
    private ViewPager viewPager;

    /**
     * When null or empty the screen runs in two-tab mode; any non-empty value switches to a single
     * page titled by comeTitle.
     */
    private String comeId;
    private String comeTitle;
    /**
     * Read from the intent with -1 when absent and only forwarded, unchanged, into the cloud
     * fragment's arguments.
     */
    private int position;
    /**
     * Both fragments are created lazily in getItem and kept here so result and back handling can
     * reach them; each stays null until the pager first asks for its page.
     */
    private EnterpriseFileFragment cloudFileFragment;
    private DownloadListFragment viewedFileFragment;
    /**
     * Last list reported by the cloud fragment; null until its first onFilesUpdated call, in which
     * case search receives a null extra.
     */
    private ArrayList<CloudFile> allFiles;
    /**
     * Set from outside through setPageSelectListener; every page selection is forwarded to it.
     */
    private PageSelectListener pageSelectListener;

    private void initHeadBar() {
        getHeadBar().applyInvertedTheme(getCustomTheme());
        getHeadBar().setLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fragment exists only once the pager has requested page 0, hence the null
                // check.
                if (cloudFileFragment != null) {
                    cloudFileFragment.finishWithResult();
                }
                destroyCurrentActivity();
            }
        });
        getHeadBar().setRight2Text("搜索");
        getHeadBar().setRight2Listener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(EnterpriseFileMainActivity.this, CloudFileSearchActivity.class);
                intent.putParcelableArrayListExtra("allFiles", allFiles);
                // Request code 186; the result returns through onActivityResult, which passes it
                // on to the cloud fragment.
                jumpToActivityForResult(intent, 186);
            }
        });
        getHeadBar().setTitleText(TextUtils.isEmpty(comeId) ? "我的文件" : comeTitle);
        getHeadBar().setRightVisible(false);
        getHeadBar().setRight2Visible(false);
    }

    private void initViews() {
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        lineView = findViewById(R.id.v_line);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        // Tab strip and divider are shown only in two-tab mode, matching the page count from
        // getCount.
        tabLayout.setVisibility(TextUtils.isEmpty(comeId) ? View.VISIBLE : View.GONE);
        lineView.setVisibility(TextUtils.isEmpty(comeId) ? View.VISIBLE : View.GONE);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                LogManager.debug("onPageSelected");
                if (pageSelectListener != null) {
                    pageSelectListener.selectPage(position);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public CharSequence getPageTitle(int position) {
                return position == 0 ? "网盘文件" : "已查看";
            }

            @Override
            public Fragment getItem(int position) {
                Fragment fragment;
                switch (position) {
                    case 0:
                        // FragmentPagerAdapter calls getItem only when the fragment manager has no
                        // fragment for the page yet, and the null checks keep one instance per
                        // page.
                        if (cloudFileFragment == null) {
                            cloudFileFragment = new EnterpriseFileFragment();
                            // The listener is attached before the fragment is added, so each list
                            // update lands in allFiles for later searches.
                            cloudFileFragment.setListener(new EnterpriseFileFragment.FileListListener() {
                                @Override
                                public void onFilesUpdated(ArrayList<CloudFile> files) {
                                    allFiles = files;
                                }
                            });
                            // Arguments must be set before the fragment is attached; they carry
                            // the three intent extras through unchanged.
                            Bundle bundle = new Bundle();
                            bundle.putString("ComeId", comeId);
                            bundle.putInt("position",EnterpriseFileMainActivity.this.position);
                            bundle.putString("ComeTitle",comeTitle);
                            cloudFileFragment.setArguments(bundle);
                        }
                        fragment = cloudFileFragment;
                        break;

                    case 1:
                        if (viewedFileFragment == null) {
                            viewedFileFragment = new DownloadListFragment();
                        }
                        fragment = viewedFileFragment;
                        break;

                    default:
                        if (cloudFileFragment == null) {
                            cloudFileFragment = new EnterpriseFileFragment();
                        }
                        fragment = cloudFileFragment;
                        break;
                }
                return fragment;
            }

            @Override
            public int getCount() {
                // For example, a null comeId gives 2 pages, while "abc" gives 1.
                return TextUtils.isEmpty(comeId) ? 2 : 1;
            }
        });
        // setupWithViewPager builds the tabs from getPageTitle, so it has to run after setAdapter.
        tabLayout.setupWithViewPager(viewPager);
    }

    public interface PageSelectListener{
        void selectPage(int position);
    }
    public void setPageSelectListener(PageSelectListener listener){
        pageSelectListener = listener;
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogManager.debug("onActivityResult");
        // Only RESULT_OK results are handled, and any of them, whatever the request code, reloads
        // the viewed-files list.
        if (RESULT_OK == resultCode) {
            if(cloudFileFragment != null){
                cloudFileFragment.onActivityResult(requestCode, resultCode, data);
            }
            if (viewedFileFragment != null) {
                LogManager.debug("下载完成");
                viewedFileFragment.reloadList();
            }
        }
    }

    @Override
    public void onBackPressed() {
        if(cloudFileFragment != null) {
            cloudFileFragment.finishWithResult();
        }
        destroyCurrentActivity();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enterprise_file_main);

        Intent intent = getIntent();
        comeId = intent.getStringExtra("ComeId");
        position = intent.getIntExtra("position",-1);
        comeTitle = intent.getStringExtra("ComeTitle");
        LogManager.debug("comeId" + "-----" + comeId);
        LogManager.debug("comeTitle" + "-----" + comeTitle);
        // Both init methods read comeId and comeTitle, so the extras must be read first.
        initHeadBar();
        initViews();
    }

}
