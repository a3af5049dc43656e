/*
 * Shows the inspection template management screen. It first asks the server whether the user may
 * modify templates, and only on success builds a tabbed ViewPager of InspectionTemplateFragment
 * pages; the set of tabs depends on the login's tenant and store status. TemplatePagerAdapter
 * creates each fragment lazily and caches it in a field, so the page-change listener,
 * onBackPressed and addTemplate all reach the same instances. The first tab loads its templates on
 * its own, while the second loads on its first selection. On back, red dots whose template IDs
 * appear in no created fragment are cleared.
 */
package com.tormerex.cloud.module.inspection.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.DotType;
import com.tormerex.cloud.bean.inspection.QSCTenantTemplate;
import com.tormerex.cloud.cache.RedDotCache;
import com.tormerex.cloud.module.inspection.fragment.InspectionTemplateFragment;
import com.tormerex.cloud.net.ErrorInfo;
import com.tormerex.cloud.net.HttpResultHandler;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.view.EmptyView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/** 巡检模板管理 */
public class QSCInspectionTemManActivity extends BaseActivity {
    /**
     * Set by the permission request before initViews runs, so every fragment the adapter creates
     * receives the final value in its arguments.
     */
    private boolean canModify;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private TemplatePagerAdapter pagerAdapter;
    private InspectionTemplateFragment companyFragment;
    private InspectionTemplateFragment storeFragment;
    private InspectionTemplateFragment singleStoreFragment;
    private String[] tabTitles;
    private View detailLayout;
    private EmptyView emptyView;
    /**
     * Limits the second tab's load to one time; it is never reset, so later visits to that tab do
     * not reload.
     */
    private boolean pageLoaded;

    /**
     * These strings are both the visible tab titles and the keys getItem matches against, so
     * renaming one changes which fragment a tab gets.
     */
    private final String companyName = "公司", storeName = "门店", singleStoreName = "单店";

    class TemplatePagerAdapter extends FragmentPagerAdapter {

        public TemplatePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public Fragment getItem(int position) {
            // The fragment is chosen by tab title, not index, because the order of the company and
            // store tabs varies. The type argument is 1 for company, 2 for store and 3 for single
            // store. The first call for each kind builds the fragment and stores it; later calls
            // return that instance.
            String tag = getPageTitle(position).toString();
            if (tag.equals(companyName)) {
                if (companyFragment == null) {
                    companyFragment = new InspectionTemplateFragment();
                    Bundle bundle = new Bundle();
                    bundle.putInt("type", 1);
                    // True only for the kind at position 0. For example, with titles {storeName,
                    // companyName} the store fragment loads itself and the company fragment waits
                    // for the page-change listener.
                    bundle.putBoolean("autoLoad", position == 0);
                    bundle.putBoolean("canModify", canModify);
                    companyFragment.setArguments(bundle);
                }
                return companyFragment;
            } else if (tag.equals(storeName)) {
                if (storeFragment == null) {
                    storeFragment = new InspectionTemplateFragment();
                    Bundle bundle = new Bundle();
                    bundle.putInt("type", 2);
                    bundle.putBoolean("autoLoad", position == 0);
                    bundle.putBoolean("canModify", canModify);
                    storeFragment.setArguments(bundle);
                }
                return storeFragment;
            } else if (tag.equals(singleStoreName)) {
                if (singleStoreFragment == null) {
                    singleStoreFragment = new InspectionTemplateFragment();
                    Bundle bundle = new Bundle();
                    bundle.putInt("type", 3);
                    bundle.putBoolean("canModify", canModify);
                    singleStoreFragment.setArguments(bundle);
                }
                return singleStoreFragment;
            }
            return companyFragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the ViewPager treat every page as changed when the adapter
            // reports a data change, so pages are rebuilt rather than kept.
            return POSITION_NONE;
        }

    }

    @Override
    public CustomTheme initCustomTheme() {
        return CustomTheme.PURPLE;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.inspection_activity_inspection_qsc_tem_man);
        int color = getResources().getColor(R.color.defaultPurple);
        getHeadBar().applyCustomTheme(CustomTheme.PURPLE);
        getHeadBar().setTitleText("巡检设置");
        getHeadBar().setRightIconWithColor(R.drawable.icon_headbar_new, color);
        getHeadBar().setRight2IconWithColor(R.drawable.icon_headbar_search, color);
        // Opens the add screen for a result with request code 520; the tabs themselves are built
        // only after the permission request succeeds.
        getHeadBar().setRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, QSCAddAndModifyInspectionActivity.class);
                intent.putExtra("ModifyType", "add");
                jumpToActivityForResult(intent, 520);
            }
        });
        getHeadBar().setLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routing back through onBackPressed makes the head-bar arrow run the same red-dot
                // cleanup as the system back key.
                onBackPressed();
            }
        });
        getHeadBar().setRight2Listener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpToActivity(QSCInspectionSearchActivity.class);
            }
        });
        detailLayout = findViewById(R.id.detailLayout);
        emptyView = (EmptyView) findViewById(R.id.emptyView);
        loadUserPower();
    }

    private void loadUserPower() {
        // A progress dialog covers the request. A retryable error offers a retry that hides the
        // empty view and calls this method again; any other error shows a server error with no
        // retry.
        RequestParams params = new RequestParams(App.sessionParams);
        HttpUtil.request(mContext, "Inspection/GetTemplateUserPower", params, new HttpResultHandler(false, false) {
            @Override
            protected void handStart() {
                super.handStart();
                showMyDialog();
            }

            @Override
            protected void handFinish() {
                super.handFinish();
                closeMyDialog();
            }

            @Override
            public void onError(ErrorInfo error, String errorMsg) {
                super.onError(error, errorMsg);
                if (error.isRetryable()) {
                    emptyView.showNetError(true, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            emptyView.setVisibility(View.GONE);
                            loadUserPower();
                        }
                    });
                } else {
                    emptyView.showServerError();
                }
                emptyView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(String t) {
                // Only the exact body "1" grants modify rights; any other body hides the add
                // button, while search stays visible.
                canModify = TextUtils.equals(t, "1");
                getHeadBar().setRightVisible(canModify);
                getHeadBar().setRight2Visible(true);
                detailLayout.setVisibility(View.VISIBLE);
                initViews();
            }

        });

    }

    private void initViews() {
        // Multi-tenant users get two tabs: company first when isNotInStore() is true, store first
        // otherwise. Single-tenant users get one single-store tab.
        if (App.getInstance().getLoginInfo().IsMultiTenant()) {
            if (App.getInstance().getLoginInfo().isNotInStore()) {
                tabTitles = new String[] {companyName, storeName};
            } else {
                tabTitles = new String[] {storeName, companyName};
            }
        } else {
            tabTitles = new String[] {singleStoreName};
        }

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        // There are never more than two tabs, so a limit of 2 keeps every page alive while
        // switching.
        viewPager.setOffscreenPageLimit(2);
        pagerAdapter = new TemplatePagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        tabLayout = (TabLayout) findViewById(R.id.tabView);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.setVisibility(tabTitles.length > 1 ? View.VISIBLE : View.GONE);
        tabLayout.setupWithViewPager(viewPager);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Position 1 exists only with two tabs. getItem(1) returns the fragment already
                // cached in its field rather than a new one.
                if (position == 1 && !pageLoaded) {
                    pageLoaded = true;
                    ((InspectionTemplateFragment) pagerAdapter.getItem(1)).loadTemplates();
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onBackPressed() {
        // For example, dots {a, b} with loaded template IDs {a, c} remove only b. Fragments never
        // created contribute no IDs, so dots for their templates are removed as well.
        Set<String> dots = RedDotCache.getDots(DotType.USE_THE_QSCINSPECTION);
        if (dots != null && dots.size() > 0) {
            List<QSCTenantTemplate> list = new ArrayList<QSCTenantTemplate>();
            if (companyFragment != null) {
                list.addAll(companyFragment.getTemplates());
            }
            if (storeFragment != null) {
                list.addAll(storeFragment.getTemplates());
            }
            if (singleStoreFragment != null) {
                list.addAll(singleStoreFragment.getTemplates());
            }
            Set<String> ids = new HashSet<String>();
            for (QSCTenantTemplate item : list) {
                ids.add(item.Id);
            }
            // Walking a copy lets removeDot change the cache without disturbing this loop, even if
            // getDots returns the cache's own set.
            Iterator<String> ite = new ArrayList<String>(dots).iterator();
            while (ite.hasNext()) {
                String id = ite.next();
                if (!ids.contains(id)) {
                    RedDotCache.removeDot(DotType.USE_THE_QSCINSPECTION, id);
                }
            }
            LogManager.debug("dotSet.size()" + dots.size());
        }

        super.onBackPressed();
    }

    public void addTemplate(QSCTenantTemplate template) {
        // Uses the same rule that puts a kind at tab position 0. If that fragment has not been
        // created yet, the template is dropped.
        InspectionTemplateFragment fragment = null;
        if (App.getInstance().getLoginInfo().IsMultiTenant()) {
            if (App.getInstance().getLoginInfo().isNotInStore()) {
                fragment = companyFragment;
            } else {
                fragment = storeFragment;
            }
        } else {
            fragment = singleStoreFragment;
        }
        if (fragment == null) {
            return;
        }
        fragment.getTemplates().add(0, template);
        fragment.refreshList();
    }
}
