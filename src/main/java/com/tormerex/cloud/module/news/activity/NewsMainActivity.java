/*
 * Shows a news home screen with one tab page per news category. Categories come from the cache
 * first and are replaced by a server list when the network is available. The adapter is attached
 * and the tabs are built only after that request finishes, or at once when offline. Each page is a
 * list fragment, created lazily and cached by category Id. Page 0 loads itself, and other pages
 * load on their first selection, which loadedPages records. Listeners enlarge the selected tab,
 * pause video on the page being left and refresh pages on tab taps and reselects.
 */
package com.tormerex.cloud.module.news.activity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.news.DuduNewsClass;
import com.tormerex.cloud.cache.CacheStore;
import com.tormerex.cloud.module.news.list.NewsListFragment;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ListResponseHandler;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.util.SystemUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 新闻首页界面
 */
public class NewsMainActivity extends BaseActivity {

    public static HashMap<String, Boolean> classStateMap = new HashMap<String, Boolean>();
    public static HashMap<String,Boolean> classCheckMap = new HashMap<String,Boolean>();
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private NewsPagerAdapter pagerAdapter;
    private List<DuduNewsClass> newsClasses;
    /**
     * Last ViewPager scroll state, read in onTabUnselected to tell whether the pager was still
     * when the tab changed.
     */
    private int scrollState;
    /**
     * Positions already refreshed on first selection; a null entry means not yet loaded. Position
     * 0 is never stored because its fragment auto-loads.
     */
    private SparseArray<Boolean> loadedPages = new SparseArray<Boolean>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_activity_news_main_layout);
        setupViews();
    }

    private void setupViews() {
        ImageView imageView = new ImageView(this);
        imageView.setImageResource(R.drawable.news_ic_title);
        imageView.setScaleType(ImageView.ScaleType.CENTER);
        getHeadBar().setCustomView(imageView);
        getHeadBar().setCustomLayoutShown(true);
        getHeadBar().applyCustomTheme(getCustomTheme());
        getHeadBar().setRightIcon(R.drawable.icon_headbar_search);
        getHeadBar().setRightVisible(true);
        getHeadBar().setRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpToActivity(NewsSearchActivity.class);
            }
        });

        // 获取缓存的新闻分类，没有则新建
        newsClasses = CacheStore.getList(CacheStore.CacheKey.NEWS_CLASS, DuduNewsClass.class);
        // A cache miss gives null, so an empty list is used instead. The adapter is given this
        // same list instance, so the later clear/addAll in onSuccess changes the pages it serves.
        if (newsClasses == null) {
            newsClasses = new ArrayList<DuduNewsClass>();
        }

        // 页面内容
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        // Keeps up to 10 pages on each side alive, so swiping does not destroy fragments that have
        // already loaded data.
        viewPager.setOffscreenPageLimit(10);
        pagerAdapter = new NewsPagerAdapter(getSupportFragmentManager(), newsClasses);

        // 顶部tab
        tabLayout = (TabLayout) findViewById(R.id.tabView);
        if (newsClasses.size() > 0) {
            // For example, 5 categories give scrollable tabs and 4 give fixed ones. With no cached
            // categories the mode is left unchanged until the server list arrives.
            tabLayout.setTabMode(newsClasses.size() > 4 ? TabLayout.MODE_SCROLLABLE : TabLayout.MODE_FIXED);
        }

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Remembered across callbacks so the old tab can be shrunk back to normal size.
            TabLayout.Tab previousTab;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                final TabLayout.Tab currentTab = tabLayout.getTabAt(position);
                scaleTab(currentTab, 1.1f);
                // On the first change away from page 0 there is no previous tab yet. Tab 0, which
                // was enlarged when the tabs were built, is taken as the previous tab so it
                // shrinks back.
                if (position != 0 && previousTab == null) {
                    previousTab = tabLayout.getTabAt(0);
                }
                if (previousTab != null){
                    scaleTab(previousTab, 1f);
                }
                previousTab = currentTab;

                // For example, the first visit to position 2 finds no entry, refreshes that
                // fragment and marks it. Later visits to position 2 skip the refresh.
                if (position != 0 && loadedPages.get(position) == null) {
                    // 首次切换到该页时加载数据
                    pagerAdapter.getOrCreateFragment(position).refreshData();
                    loadedPages.put(position, true);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                scrollState = state;
            }
        });

        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            // 上一个tab取消选中时ViewPager是否处于静止状态
            boolean idle;

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int position = tab.getPosition();
                // The refresh runs only if the pager was idle when the old tab was unselected.
                // Even then, only page 0 or an already loaded page is refreshed; first loads are
                // left to onPageSelected.
                if (idle) {
                    if (position == 0 || loadedPages.get(position) != null) {
                        NewsListFragment fragment = pagerAdapter.getOrCreateFragment(position);
                        DuduNewsClass newsClass = pagerAdapter.getNewsClass(position);
                        // Only category types 0 to 3 are refreshed here; any other type is left as
                        // it is.
                        if (newsClass.Type == 0 || newsClass.Type == 1 || newsClass.Type == 2 || newsClass.Type == 3) {
                            fragment.refreshData();
                        }
                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // May create the fragment if it is not cached yet. scrollState is then read after
                // the pause.
                pagerAdapter.getOrCreateFragment(tab.getPosition()).pauseVideo();
                idle = scrollState == ViewPager.SCROLL_STATE_IDLE;
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                int position = tab.getPosition();

                NewsListFragment fragment = pagerAdapter.getOrCreateFragment(position);
                DuduNewsClass newsClass = pagerAdapter.getNewsClass(position);
                // Types 0 and 1 are refreshed once and types 2 and 3 twice. Other types do nothing
                // on reselect.
                if (newsClass.Type == 0 || newsClass.Type == 1) {
                    fragment.refreshData();
                } else if (newsClass.Type == 2 || newsClass.Type == 3) {
                    fragment.refreshData();
                    fragment.refreshData();
                }
            }
        });

        loadNewsClasses();
    }

    private void scaleTab(final TabLayout.Tab tab, float scale) {
        try {
            // Reads TabLayout.Tab's private "mView" field by reflection. Any failure, such as a
            // missing field or a null tab, is caught and printed, and the tab simply stays
            // unscaled.
            Field field = tab.getClass().getDeclaredField("mView");
            field.setAccessible(true);
            final View view = (View) field.get(tab);

            AnimatorSet animatorSet = new AnimatorSet();
            // Each axis animates from its current scale to the target over 200 ms, so a call made
            // mid-animation continues from wherever the view is.
            animatorSet.playTogether(
                    ObjectAnimator.ofFloat(view, "scaleX", view.getScaleX(), scale),
                    ObjectAnimator.ofFloat(view, "scaleY", view.getScaleY(), scale)
            );
            animatorSet.setDuration(200);
            animatorSet.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadNewsClasses() {
        // When offline, no request is made and the cached categories are shown as they are.
        if (SystemUtil.isNetworkAvailable(mContext)) {
            RequestParams params = new RequestParams(App.sessionParams);

            HttpUtil.request(mContext, "mDuduNews/GetNewDuduNewsClasses", params, new ListResponseHandler<DuduNewsClass>(DuduNewsClass.class, false, false) {
                @Override
                protected void handStart() {
                    showMyDialog();
                }

                @Override
                public void onSuccess(List<DuduNewsClass> result) {
                    // A null result keeps the cached categories. Otherwise the shared list is
                    // replaced in place, the tab mode is recomputed and the new list is cached.
                    if (result != null) {
                        newsClasses.clear();
                        newsClasses.addAll(result);
                        tabLayout.setTabMode(newsClasses.size() > 4 ? TabLayout.MODE_SCROLLABLE : TabLayout.MODE_FIXED);
                        CacheStore.put(CacheStore.CacheKey.NEWS_CLASS, result);
                    }
                }

                @Override
                protected void handFinish() {
                    closeMyDialog();
                    // The adapter is attached here, after onSuccess has updated the list, so the
                    // pager's first page count reflects the server categories rather than only the
                    // cache.
                    viewPager.setAdapter(pagerAdapter);
                    tabLayout.setupWithViewPager(viewPager);
                    // With no categories there are no tabs, and getTabAt would return null.
                    if (tabLayout.getTabCount() > 0) {
                        scaleTab(tabLayout.getTabAt(tabLayout.getSelectedTabPosition()), 1.1f);
                    }
                }
            });
        } else {
            // 没有网络也设置adapter
            viewPager.setAdapter(pagerAdapter);
            tabLayout.setupWithViewPager(viewPager);
            if (tabLayout.getTabCount() > 0) {
                scaleTab(tabLayout.getTabAt(tabLayout.getSelectedTabPosition()), 1.1f);
            }
        }
    }

    /**
     * Pages backed by the shared category list, with one cached NewsListFragment per category Id.
     */
    class NewsPagerAdapter extends FragmentPagerAdapter {
        private List<DuduNewsClass> classes;
        /**
         * Keyed by category Id rather than by position, so categories sharing an Id also share one
         * fragment.
         */
        private Map<String, NewsListFragment> fragmentCache = new HashMap<String, NewsListFragment>();

        public NewsPagerAdapter(FragmentManager fm, List<DuduNewsClass> classes) {
            super(fm);
            this.classes = classes;
        }

        /**
         * 获取或者创建某个位置的news list fragment
         */
        public NewsListFragment getOrCreateFragment(int position) {
            DuduNewsClass newsClass = getNewsClass(position);
            // A fragment is built only once per Id. Its arguments carry the type, the class Id and
            // whether it loads on its own.
            if (!fragmentCache.containsKey(newsClass.Id)) {
                NewsListFragment fragment = new NewsListFragment();
                Bundle arguments = new Bundle();
                arguments.putInt("type", newsClass.Type);
                arguments.putString("classId", newsClass.Id);
                arguments.putBoolean("autoLoad", position == 0);  // 只有第一页自动加载
                if (newsClass.Type == 0) {
                    // 类型0需要传递ids参数
                    arguments.putSerializable("ids", getIntent().getSerializableExtra("ids"));
                }
                // The arguments are fixed when the fragment is created. A category list replaced
                // later does not change fragments that are already cached.
                fragment.setArguments(arguments);
                fragmentCache.put(newsClass.Id, fragment);
            }
            return fragmentCache.get(newsClass.Id);
        }

        public DuduNewsClass getNewsClass(int position) {
            // Throws IndexOutOfBoundsException for a position outside the current list, as
            // List.get does.
            return classes.get(position);
        }

        @Override
        public int getCount() {
            return classes.size();
        }

        @Override
        public Fragment getItem(int position) {
            // Returning the cached instance keeps the fragment shown by the pager and the one
            // refreshed or paused by the listeners the same object.
            return getOrCreateFragment(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The category Name becomes the tab text when setupWithViewPager builds the tabs.
            return classes.get(position).Name;
        }
    }

    @Override
    protected boolean isModuleMain() {
        return true;
    }

    @Override
    protected boolean darkStatusBar() {
        return false;
    }

    @Override
    public CustomTheme initCustomTheme() {
        // The theme returned here is the one that setupViews applies to the head bar through
        // getCustomTheme().
        return CustomTheme.BLUE;
    }
}
