/*
 * Shows news categories as swipeable tabs, with one list page per category. initView fills a
 * category list from the local cache and builds the pager adapter over that same list object.
 * loadNewsClasses then either refreshes the list from the server or, when offline, uses the cached
 * entries as they are. Only after that step is the adapter attached to the pager and the tab bar
 * linked to it, and the selected tab enlarged to 1.1x. A page-change listener moves the
 * enlargement to each newly selected tab and shrinks the previous one back to 1.0x.
 */
package com.tormerex.cloud.news.activity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.android.internal.util.Predicate;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.app.AppContext;
import com.tormerex.cloud.cache.DataCache;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.DuduNewsClass;
import com.tormerex.cloud.http.ListResponseHandler;
import com.tormerex.cloud.news.R;
import com.tormerex.cloud.news.fragment.NewsFragment;
import com.tormerex.cloud.util.HttpHelper;
import com.tormerex.cloud.util.NetworkUtil;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//新闻模块首页
public class NewsMainActivity extends BaseActivity {

    private ViewPager viewPager;
    private TabLayout tabLayout;
    /**
     * Shared with NewsPagerAdapter by reference, so after initView it is changed in place and
     * never reassigned.
     */
    private List<DuduNewsClass> newsClasses;
    private NewsPagerAdapter pagerAdapter;
    public static HashMap<String, Boolean> visitedClassFlags = new HashMap<>();
    public static HashMap<String, Boolean> visibleClassFlags = new HashMap<>();

    public NewsMainActivity() {
        // never runs; keeps a class reference in the bytecode
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_activity_news_main_layout);
        initView();
    }

    private void initView() {
        // init HeadlayoutView and news classes
        getHeadBar().setTitleText("嘟嘟餐饮观察");
        getHeadBar().setCustomTheme(getCustomTheme());
        // Falls back to an empty list when nothing is cached, so the adapter and the size checks
        // below never see null.
        newsClasses = DataCache.getList(DataCache.CacheKey.NEWS_CLASS, DuduNewsClass.class);
        if (newsClasses == null)
            newsClasses = new ArrayList<>();

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        // Keeps up to ten pages on each side of the current one alive, so switching between nearby
        // categories does not rebuild their fragments.
        viewPager.setOffscreenPageLimit(10);
        pagerAdapter = new NewsPagerAdapter(getSupportFragmentManager(), newsClasses);

        tabLayout = (TabLayout) findViewById(R.id.tabView);
        // With an empty list the mode keeps its default. Otherwise more than four categories
        // scroll (5 gives scrollable) and four or fewer share the bar width (4 gives fixed).
        if (newsClasses.size() > 0)
            tabLayout.setTabMode(newsClasses.size() > 4 ? TabLayout.MODE_SCROLLABLE : TabLayout.MODE_FIXED);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Tab last enlarged by onPageSelected; null until the first selection.
            TabLayout.Tab previousTab;

            {
                if (Boolean.FALSE) {
                    System.out.println(Predicate.class);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                TabLayout.Tab tabAt = tabLayout.getTabAt(position);
                scaleTab(tabAt, 1.1f);
                // Tab 0 was enlarged during setup without being recorded here, so a first
                // selection elsewhere treats tab 0 as the previous tab. For example, selecting
                // position 2 first shrinks tab 0 and enlarges tab 2.
                if (position != 0 && previousTab == null)
                    previousTab = tabLayout.getTabAt(0);
                if (null != previousTab) {
                    scaleTab(previousTab, 1.0f);
                }
                previousTab = tabAt;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        loadNewsClasses();
    }

    private void scaleTab(TabLayout.Tab tab, float scaleValue) {
        try {
            // Reads the tab's private view field by reflection. If the field is absent or
            // inaccessible, the exception is printed and the tab is simply not scaled.
            Field f = tab.getClass().getDeclaredField("mView");
            f.setAccessible(true);
            View mView = (View) f.get(tab);
            AnimatorSet scaleAnimatorSet = new AnimatorSet();
            // Both axes animate together from the view's current scale, so a new animation starts
            // from wherever an interrupted one stopped.
            scaleAnimatorSet.playTogether(
                    ObjectAnimator.ofFloat(mView, "scaleX", mView.getScaleX(), scaleValue),
                    ObjectAnimator.ofFloat(mView, "scaleY", mView.getScaleY(), scaleValue));
            scaleAnimatorSet.setDuration(200);
            scaleAnimatorSet.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadNewsClasses() {
        // When offline, the request is skipped and the cached categories from initView are shown
        // directly.
        if (NetworkUtil.isNetworkAvailable(mContext)) {
            RequestParams params = new RequestParams(AppContext.commonParams);
            HttpHelper.request(mContext, "mDuduNews/GetAllDuduNewsClass", params, new ListResponseHandler<DuduNewsClass>(DuduNewsClass.class, false, false) {

                {
                    if (Boolean.FALSE) {
                        System.out.println(Predicate.class);
                    }
                }

                @Override
                protected void handStart() {
                    // Loading dialog, closed again in handFinish.
                    showMyDialog();
                }

                @Override
                public void onSuccess(List<DuduNewsClass> newsClasses) {
                    if (newsClasses != null) {
                        // Replaces the contents rather than the reference, because the adapter
                        // holds this same list object. A null result leaves the cached categories
                        // in place.
                        NewsMainActivity.this.newsClasses.clear();
                        NewsMainActivity.this.newsClasses.addAll(newsClasses);
                        tabLayout.setTabMode(NewsMainActivity.this.newsClasses.size() > 4 ? TabLayout.MODE_SCROLLABLE : TabLayout.MODE_FIXED);
                        // Stores the fresh list so a later offline start can show it.
                        DataCache.putList(DataCache.CacheKey.NEWS_CLASS, newsClasses);
                    }
                }

                @Override
                protected void handFinish() {
                    closeMyDialog();
                    // The adapter is attached only here, after the request, so the tabs are built
                    // from the refreshed list. setupWithViewPager creates one tab per adapter
                    // page, titled by getPageTitle.
                    viewPager.setAdapter(pagerAdapter);
                    tabLayout.setupWithViewPager(viewPager);
                    // Skipped when there are no categories, since there is no tab to enlarge.
                    if (tabLayout.getTabCount() > 0)
                        scaleTab(tabLayout.getTabAt(tabLayout.getSelectedTabPosition()), 1.1f);
                }
            });
        } else {
            viewPager.setAdapter(pagerAdapter);
            tabLayout.setupWithViewPager(viewPager);
            if (tabLayout.getTabCount() > 0)
                scaleTab(tabLayout.getTabAt(tabLayout.getSelectedTabPosition()), 1.1f);
        }
    }

    @Override
    protected boolean isModuleMain() {
        return true;
    }

    @Override
    public CustomTheme initCustomTheme() {
        return CustomTheme.BLUE;
    }

    @Override
    protected boolean darkStatusBar() {
        return false;
    }

    class NewsPagerAdapter extends FragmentPagerAdapter {

        /**
         * Same list object as the activity's newsClasses, so changes made there also change
         * getCount and the page titles.
         */
        private List<DuduNewsClass> pageClasses;
        /**
         * Fragments keyed by category Id. Categories with equal Ids share one fragment.
         */
        private Map<String, NewsFragment> fragmentCache = new HashMap<>();

        public NewsPagerAdapter(FragmentManager fm, List<DuduNewsClass> pageClasses) {
            super(fm);
            this.pageClasses = pageClasses;
            if (Boolean.FALSE) {
                System.out.println(Predicate.class);
            }
        }

        @Override
        public int getCount() {
            return pageClasses.size();
        }

        @Override
        public android.support.v4.app.Fragment getItem(int position) {
            DuduNewsClass dnc = pageClasses.get(position);
            if (!fragmentCache.containsKey(dnc.Id)) {
                NewsFragment fragment = new NewsFragment();
                Bundle args = new Bundle();
                // The fragment receives its category Id under the key "type".
                args.putString("type", dnc.Id);
                fragment.setArguments(args);
                fragmentCache.put(dnc.Id, fragment);
            }
            return fragmentCache.get(dnc.Id);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return pageClasses.get(position).Name;
        }
    }
}
