/*
 * Shows inspection templates in a tabbed pager whose tabs depend on the tenant. A multi-tenant HQ
 * user sees HQ then store, another multi-tenant user sees store then HQ, and a single tenant sees
 * one single-store tab with the tab bar hidden. The head bar opens the add screen and the search
 * screen. The pager adapter builds one TemplateListFragment per tab title and stores it in a
 * field. addTemplate and onBackPressed reach the template lists through those fields. On leaving,
 * any dot whose template id is no longer in the loaded lists is removed.
 */
package com.tormerex.cloud.inspection.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.app.AppContext;
import com.tormerex.cloud.dot.DotHelper;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.DotType;
import com.tormerex.cloud.bean.QSCTenantTemplate;
import com.tormerex.cloud.inspection.R;
import com.tormerex.cloud.inspection.fragment.TemplateListFragment;
import com.tormerex.cloud.util.LogUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * 功能：QSC巡检模板管理界面
 */
public class QSCInspectionTemManActivity extends BaseActivity {
    /**
     * Its length and order drive the adapter: getCount returns its length and getPageTitle indexes
     * it, so it must be filled before the adapter is built.
     */
    private String[] tabTitles;//TabLayout下需要的title
    private ViewPager viewPager;//ViewPager
    private TabLayout tabLayout;//tab
    private TemplatePagerAdapter pagerAdapter;//适配器
    /**
     * Each of these three fields is set only by the adapter's getItem, so it stays null until the
     * pager asks for that page, and the null checks below skip it until then.
     */
    private TemplateListFragment singleFragment;//单店模板的fragment
    private TemplateListFragment storeFragment;//门店模板fragment
    private TemplateListFragment hqFragment;//总部模板fragment

    /**
     * getItem compares each tab title with these labels to choose the fragment and its type
     * argument: HQ 1, store 2, single 3.
     */
    private final String hqLabel = "总部";
    private final String storeLabel = "门店";
    private final String singleLabel = "单店";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inspection_qsc_tem_man);
        initHeadBar();
        // Must run before initViewPager, which reads tabTitles for the page count and to decide
        // whether the tab bar is shown.
        initTabTitles();
        initViewPager();
    }

    @Override
    public CustomTheme initCustomTheme() {
        return CustomTheme.PURPLE;
    }

    /**
     * 功能：初始化条目的标题
     */
    private void initTabTitles() {
        if (AppContext.getInstance().getTenantInfo().IsMultiTenant) {//多租户
            if (AppContext.getInstance().getTenantInfo().IsHQ) {//是总部
                // The user's own side comes first, so it is the tab at position 0 shown at start,
                // and the one addTemplate updates.
                tabTitles = new String[]{hqLabel, storeLabel};
            } else {//非总部
                tabTitles = new String[]{storeLabel, hqLabel};
            }
        } else {//单租户
            tabTitles = new String[]{singleLabel};
        }
    }

    /**
     * 功能：初始化界面头部
     */
    private void initHeadBar() {
        final int color = getResources().getColor(R.color.defaultPurple);
        getHeadBar().setCustomTheme(CustomTheme.PURPLE);
        getHeadBar().setTitleText("巡检设置");

        //添加
        getHeadBar().setRightIcon(R.drawable.icon_headbar_new, color);
        getHeadBar().setRightVisible(true);
        getHeadBar().setRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(QSCInspectionTemManActivity.this, QSCAddAndModifyInspectionActivity.class);
                // The extra ModifyType set to add selects the mode of the target screen, and its
                // result comes back under request code 520.
                intent.putExtra("ModifyType", "add");
                jumpToActivityForResult(intent, 520);
            }
        });

        //返回
        getHeadBar().setLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        //搜索
        getHeadBar().setRight2Icon(R.drawable.icon_headbar_search, color);
        getHeadBar().setRight2Visible(true);
        getHeadBar().setRight2Listener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpToActivity(QSCInspectionSearchActivity.class);
            }
        });
    }

    /**
     * 功能：初始化ViewPager加载模板列表
     */
    private void initViewPager() {
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        // A limit of 2 covers every page because there are at most two tabs, so both fragments are
        // created together and are not destroyed when the user swipes between them.
        viewPager.setOffscreenPageLimit(2);//预加载
        pagerAdapter = new TemplatePagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        tabLayout = (TabLayout) findViewById(R.id.tabView);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);//设置tab的模式
        tabLayout.setVisibility(tabTitles.length > 1 ? View.VISIBLE : View.GONE);//如果只有一个条目的时候隐藏tab
        // Builds the tabs from the adapter's page titles, so the tab labels come from tabTitles.
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 功能：创建巡检模板回调
     */
    public void addTemplate(QSCTenantTemplate model) {
        //为模板列表添加了一条数据对于存在多租户和单店的情况进行分别判断
        if (AppContext.getInstance().getTenantInfo().IsMultiTenant) {//多租户
            // The new template goes to index 0 of the list on the user's own first tab, so it
            // shows on top. If that fragment has not been created yet, the template is not added
            // anywhere.
            if (AppContext.getInstance().getTenantInfo().IsHQ) {//是总部
                if(hqFragment != null){
                    hqFragment.getTemplates().add(0, model);
                    hqFragment.refresh();
                }
            } else {//非总部
                if(storeFragment != null){
                    storeFragment.getTemplates().add(0, model);
                    storeFragment.refresh();
                }
            }
        } else {//单租户
            if(singleFragment != null){
                singleFragment.getTemplates().add(0, model);
                singleFragment.refresh();
            }
        }
    }

    /**
     * 功能：适配器
     */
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
            // The title, not the position, picks the fragment, so a label gets the same type
            // whether it sits at tab 0 or 1. For example, a non-HQ multi-tenant user's position 0
            // is the store label and gets type 2.
            String title = getPageTitle(position).toString();
            TemplateListFragment fragment;
            if (title.equals(hqLabel)) {
                // A new instance replaces the field each time getItem runs, so the field refers to
                // the most recently created HQ fragment.
                hqFragment = new TemplateListFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("type", 1);
                hqFragment.setArguments(bundle);
                fragment = hqFragment;
            } else if (title.equals(storeLabel)) {
                storeFragment = new TemplateListFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("type", 2);
                storeFragment.setArguments(bundle);
                fragment = storeFragment;
            } else if (title.equals(singleLabel)) {
                singleFragment = new TemplateListFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("type", 3);
                singleFragment.setArguments(bundle);
                fragment = singleFragment;
            } else {
                fragment = hqFragment;
            }
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;//这个方法用来告诉ViewPager数据源是这是一个新的数据源，需要重新加载显示。
        }
    }

    @Override
    public void onBackPressed() {
        // The ids in the dot set are template ids, and any id not found among the loaded templates
        // is treated as deleted and its dot removed. For example, dots {a, b} with loaded
        // templates {a, c} removes only b.
        Set<String> dotSet = DotHelper.getDots(DotType.USE_THE_QSCINSPECTION);

        if (dotSet != null && dotSet.size() > 0) {
            List<QSCTenantTemplate> updateModels = new ArrayList<>();
            // Templates from every created fragment are merged, so a dot survives if its id
            // appears on any tab.
            if (hqFragment != null)
                updateModels.addAll(hqFragment.getTemplates());
            if (storeFragment != null)
                updateModels.addAll(storeFragment.getTemplates());
            if (singleFragment != null)
                updateModels.addAll(singleFragment.getTemplates());
            //将新的模板的id存取起来，用于在点的库中进行删除。
            Set<String> models = new HashSet<>();
            for (QSCTenantTemplate m : updateModels) {
                models.add(m.Id);
            }
            //逐个检查小点点模板Id集合，模板在最新的数据当中没有找到，说明删除了，遂移除小点点。
            Iterator<String> iterator = new ArrayList<>(dotSet).iterator();
            while (iterator.hasNext()) {
                String id = iterator.next();
                if (!models.contains(id))
                    DotHelper.removeDot(DotType.USE_THE_QSCINSPECTION, id);
            }
            LogUtil.log("dotSet.size()" + dotSet.size());
        }
        // Runs after the dot cleanup, so the template lists are read before the activity finishes.
        super.onBackPressed();
    }
}
