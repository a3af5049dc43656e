/*
 * Shows one store's rectification analysis for a date range in three tabs: all points, key points
 * and non-key points. onCreate reads the filters from the launching Intent and builds the views,
 * then loadData asks the server for the point list. The success callback splits each point's items
 * by their KeyPoint flag into the three list fields and builds the tab titles with item counts.
 * Only after that does it attach RectifyPagerAdapter, which gives each tab a RectifyStoreFragment
 * carrying its list. On failure the EmptyView shows an error, and for retryable errors it offers a
 * retry that calls loadData again.
 */
package com.tormerex.cloud.module.inspection.activity;

import android.os.Bundle;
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
import com.tormerex.cloud.bean.inspection.RectifyPoint;
import com.tormerex.cloud.fragment.BaseFragment;
import com.tormerex.cloud.module.inspection.fragment.RectifyStoreFragment;
import com.tormerex.cloud.net.ErrorInfo;
import com.tormerex.cloud.net.ErrorType;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ListResponseHandler;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.view.EmptyView;

import java.util.ArrayList;
import java.util.List;

public class InspectionRectifyAnalysisStoreActivity extends BaseActivity {
    
    /**
     * Made visible in onSuccess, after the pager has been set up.
     */
    private View contentLayout;
    
    private EmptyView emptyView;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private RectifyPagerAdapter pagerAdapter;
    
    private RectifyStoreFragment allPointsFragment;
    private RectifyStoreFragment keyPointsFragment;
    private RectifyStoreFragment nonKeyPointsFragment;
    
    /**
     * These filters come from Intent extras in onCreate and go out unchanged as request
     * parameters. The type defaults to 0 when the extra is absent.
     */
    private int inspectionType;
    private String targetUserId;
    private String targetTenantId;
    private String startDate;
    private String endDate;
    
    /**
     * Built in onSuccess. getCount and getPageTitle read it, so the adapter can only be attached
     * after it exists.
     */
    private String[] tabTitles;
    
    /**
     * onSuccess fills these lists and hands them to the tab fragments as the "data" argument. Only
     * allPoints is cleared before it is refilled.
     */
    private ArrayList<RectifyPoint> allPoints = new ArrayList<>();
    private ArrayList<RectifyPoint> keyPoints = new ArrayList<>();
    private ArrayList<RectifyPoint> nonKeyPoints = new ArrayList<>();
    
    @Override
    public CustomTheme initCustomTheme() {
        return CustomTheme.PURPLE;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inspectionType = getIntent().getIntExtra("type", 0);
        targetUserId = getIntent().getStringExtra("targetUserId");
        targetTenantId = getIntent().getStringExtra("targetTenantId");
        startDate = getIntent().getStringExtra("startDate");
        endDate = getIntent().getStringExtra("endDate");
        // The layout has to be set before initViews, because its findViewById calls look up views
        // in this layout.
        setContentView(R.layout.inspection_activity_rectify_analysis_store_layout);
        initViews();
        loadData();
    }
    
    private void initViews() {
        getHeadBar().applyCustomTheme(CustomTheme.PURPLE);
        getHeadBar().setTitleText(getIntent().getStringExtra("storeName"));
        contentLayout = findViewById(R.id.contentLayout);
        emptyView = findViewById(R.id.emptyView);
        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewPager);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        // A limit of 2 keeps both neighbours of the current page alive, so none of the three pages
        // is torn down while the user switches tabs.
        viewPager.setOffscreenPageLimit(2);
    }
    
    private void loadData() {
        // Starts from the shared session parameters and adds the filters. qsc is always sent as
        // "1".
        RequestParams params = new RequestParams(App.sessionParams);
        params.put("qsc", "1");
        params.putInt("type", inspectionType);
        params.put("beginTime", startDate);
        params.put("endTime", endDate);
        params.put("targetTenantId", targetTenantId);
        params.put("targetUserId", targetUserId);
        HttpUtil.request(mContext, "Inspection/GetNewAnalysisDetailForTenantId", params, new ListResponseHandler<RectifyPoint>(RectifyPoint.class) {

            @Override
            protected void handFinish() {
                super.handFinish();
                // Closes the progress dialog that handStart opened. This runs after the request
                // ends, whether it succeeded or failed.
                InspectionRectifyAnalysisStoreActivity.this.closeMyDialog();
            }
            
            @Override
            protected void handStart() {
                super.handStart();
                InspectionRectifyAnalysisStoreActivity.this.showMyDialog();
            }

            @Override
            public void onError(ErrorInfo errorInfo, String error) {
                super.onError(errorInfo, error);
                // A retryable error offers a retry button that hides the empty view and requests
                // again. A server error shows the server's own message. Any other error shows the
                // generic server-error view. In all three cases the view is made visible
                // afterwards.
                if (errorInfo.isRetryable())
                    emptyView.showNetError(true, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            emptyView.setVisibility(View.GONE);
                            loadData();
                        }
                    });
                else if (errorInfo.getErrorType() == ErrorType.SERVER_ERROR)
                    emptyView.showError(0, errorInfo.getMessage());
                else
                    emptyView.showServerError();
                emptyView.setVisibility(View.VISIBLE);
            }
            
            @Override
            public void onSuccess(List<RectifyPoint> pointList) {
                allPoints.clear();
                allPoints.addAll(pointList);
                // Each tab title shows the sum of RestructuredCount over its items, not the number
                // of points.
                int total = 0;
                int keyTotal = 0;
                int nonKeyTotal = 0;
                // Split each point's items into key and non-key copies of the point
                for(RectifyPoint point : pointList) {
                    // Copies are made lazily, so a point without key items adds nothing to
                    // keyPoints, and likewise for non-key items.
                    RectifyPoint keyPoint = null;
                    RectifyPoint nonKeyPoint = null;
                    for(RectifyPoint.RectifyItem item : point.Items) {
                        total += item.RestructuredCount;
                        // Any KeyPoint value other than 1 counts as non-key.
                        if(item.KeyPoint == 1) {
                            if(keyPoint == null) {
                                keyPoint = point.clone();
                            }
                            keyPoint.Items.add(item);
                            keyTotal += item.RestructuredCount;
                        }else {
                            if(nonKeyPoint == null) {
                                nonKeyPoint = point.clone();
                            }
                            nonKeyPoint.Items.add(item);
                            nonKeyTotal += item.RestructuredCount;
                        }
                    }
                    if(keyPoint != null) {
                        keyPoints.add(keyPoint);
                    }
                    if(nonKeyPoint != null) {
                        nonKeyPoints.add(nonKeyPoint);
                    }
                }
                // For example, one point with a key item of count 3 and a non-key item of count 2
                // gives total 5, keyTotal 3 and nonKeyTotal 2. The titles then read 全部(5), 重点(3)
                // and 非重点(2).
                tabTitles = new String[] {"全部(" + total + ")", "重点(" + keyTotal + ")", "非重点(" + nonKeyTotal + ")"};
                contentLayout.setVisibility(View.VISIBLE);
                // A new adapter is created for every successful response, using the freshly built
                // titles and lists.
                pagerAdapter = new RectifyPagerAdapter(getSupportFragmentManager());
                viewPager.setAdapter(pagerAdapter);
                // Linking the tabs to the pager makes them take their labels from getPageTitle.
                tabLayout.setupWithViewPager(viewPager);
            }
        });
    }
    
    /**
     * Serves the three tab pages. It reads the activity's list fields and caches the fragments in
     * the activity's fields.
     */
    class RectifyPagerAdapter extends FragmentPagerAdapter {

        public RectifyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        // Page 1 shows key points, page 2 non-key points, any other page all points
        public BaseFragment getPageFragment(int position) {
            // Each fragment is created only on its first request and then reused from its field,
            // so its arguments are set once with the list as it was at that moment.
            BaseFragment fragment = null;
            switch (position) {
                case 1:
                    if(keyPointsFragment == null) {
                        keyPointsFragment = new RectifyStoreFragment();
                        Bundle arg = new Bundle();
                        arg.putSerializable("data", keyPoints);
                        keyPointsFragment.setArguments(arg);
                    }
                    fragment = keyPointsFragment;
                break;
                case 2:
                    if(nonKeyPointsFragment == null) {
                        nonKeyPointsFragment = new RectifyStoreFragment();
                        Bundle arg = new Bundle();
                        arg.putSerializable("data", nonKeyPoints);
                        nonKeyPointsFragment.setArguments(arg);
                    }
                    fragment = nonKeyPointsFragment;
                break;
            default:
                if(allPointsFragment == null) {
                    allPointsFragment = new RectifyStoreFragment();
                    Bundle arg = new Bundle();
                    arg.putSerializable("data", allPoints);
                    allPointsFragment.setArguments(arg);
                }
                fragment = allPointsFragment;
                break;
            }
            return fragment;
        }
        
        @Override
        public Fragment getItem(int position) {
            return getPageFragment(position);
        }
        
        @Override
        public int getCount() {
            // The count is always 3, since tabTitles always holds three entries once it has been
            // set.
            return tabTitles.length;
        }
        
        
        @Override
        public CharSequence getPageTitle(int position) {
            // The position is in the range 0 to 2 because getCount limits it, so the array index
            // stays in bounds.
            return tabTitles[position];
        }
        
    }
}
