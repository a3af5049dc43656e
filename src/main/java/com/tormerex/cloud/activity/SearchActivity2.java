/*
 * Search screen on top of the list base: the subclass supplies a SearchProxy whose config uses the
 * search layout and bottom refresh mode. A committed keyword is stored and the list is cleared. A
 * non-empty keyword shows the list and progress panels and asks the proxy to refresh. The progress
 * panel is hidden again when the request finishes or the empty view is shown, and committing with
 * empty text closes the screen.
 */
package com.tormerex.cloud.activity;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;

import com.tormerex.cloud.R;
import com.tormerex.cloud.net.ErrorInfo;
import com.tormerex.cloud.refresh.ListPage;
import com.tormerex.cloud.refresh.RefreshConfig;
import com.tormerex.cloud.refresh.RefreshListConfig;
import com.tormerex.cloud.refresh.RefreshProxy;
import com.tormerex.cloud.view.EmptyView;
import com.tormerex.cloud.view.MaterialProgressView;
import com.tormerex.cloud.view.refresh.RefreshMode;
import com.tormerex.core.view.SearchView;

public abstract class SearchActivity2<T> extends RefreshListActivity {

    /**
     * 搜索的Proxy
     */
    public abstract class SearchProxy<T> extends ListPage {

        public SearchProxy(BaseActivity activity) {
            super(activity);
        }

        protected int getSearchLayoutId() {
            return R.layout.activity_base_search_layout;
        }

        protected RefreshListConfig createRefreshConfig() {
            return new RefreshListConfig(RefreshMode.BOTTOM, null, getItemClass(),
                    getSearchLayoutId(), R.id.refreshLayout, R.id.emptyView);
        }

        /**
         * The base proxy takes its config from here, so a subclass changes the layout or item type
         * through getSearchLayoutId and getItemClass.
         */
        @Override
        protected RefreshConfig initRefreshConfig() {
            return createRefreshConfig();
        }

        protected abstract Class<T> getItemClass();

        @Override
        protected void onRequestFinish(ErrorInfo error, int actionId) {
            super.onRequestFinish(error, actionId);
            // Hides the spinner shown by search or by the empty-view retry, whatever error value
            // is passed.
            progressLayout.setVisibility(View.GONE);
        }
    }


    //=====成员变量===========
    protected SearchView searchView;
    private View progressLayout;
    private View listLayout;
    public String searchKeyword;

    @Override
    protected RefreshProxy createRefreshProxy() {
        // Each call builds a new proxy through createSearchProxy; the base keeps the one made in
        // onCreate.
        return getSearchProxy();
    }

    protected abstract SearchProxy<T> createSearchProxy();

    protected final ListPage<T> getSearchProxy() {
        return createSearchProxy();
    }

    @Override
    protected boolean userDefaultEmptyViewController() {
        // Off so the base does not replace the controller set in initViews below.
        return false;
    }

    @Override
    protected boolean showHeadBar() {
        return false;
    }

    @Override
    protected boolean finishWithAnimation() {
        return false;
    }

    @Override
    protected boolean startWithAnimation() {
        return false;
    }

    @Override
    protected void initViews() {
        searchView = (SearchView) findViewById(R.id.searchView);
        searchView.setSearchMode(SearchView.SearchMode.TEXT_COMMIT);
        searchView.setClearCommit(true);
        MaterialProgressView progress = (MaterialProgressView) findViewById(R.id.progressBar);
        // Reads the theme's accent colour for the spinner, falling back to black; the TypedArray
        // is recycled once read.
        TypedArray t = getTheme().obtainStyledAttributes(new int[]{R.attr.colorAccent});
        progress.setColorSchemeColors(t.getColor(0, Color.BLACK));
        t.recycle();
        progress.setProgressStyle(0b1);
        listLayout = findViewById(R.id.listLayout);
        progressLayout = findViewById(R.id.progressLayout);
        // Both panels start hidden until a non-empty keyword is searched.
        listLayout.setVisibility(View.GONE);
        progressLayout.setVisibility(View.GONE);

        searchView.setOnSearchListener(new SearchView.OnSearchListener() {

            @Override
            public void onSearch(String text) {
                // Stored before search(), which reads the field rather than the argument.
                searchKeyword = text;
                search();
                onSearchTextChanged(searchKeyword);
            }
        });

        searchView.setOnEmptyCommitController(new SearchView.EmptyCommitController() {

            @Override
            public void onEmptyCommit() {

                searchView.hideKeyboard();
                SearchActivity2.this.destroyCurrentActivity();
            }

            @Override
            public String getCommitText() {
                return "取消";
            }

            @Override
            public boolean isCommitEnabled() {
                return true;
            }
        });
        // The retry click shows the spinner before refreshing. showEmpty is overridden so the
        // spinner hides again when the empty state appears.
        setEmptyViewController(new EmptyView.EmptyViewStateHandler(true, true, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                progressLayout.setVisibility(View.VISIBLE);
                ((ListPage) getRefreshProxy()).doRefresh();
            }
        }) {

            @Override
            public void showEmpty(View emptyView, ErrorInfo errorInfo) {
                super.showEmpty(emptyView, errorInfo);
                progressLayout.setVisibility(View.GONE);
            }
        });
        // The keyboard is opened after a 300 ms delay, not at once in initViews.
        post(new Runnable() {

            @Override
            public void run() {
                searchView.showKeyboard();
            }
        }, 300);
    }

    /**
     * Clears old results and redraws first, so rows from the previous keyword never stay under a
     * new one. For example, an empty keyword leaves the list empty with both panels hidden and
     * sends no request.
     */
    protected void search() {
        ((ListPage) getRefreshProxy()).getList().clear();
        ((ListPage) getRefreshProxy()).notifyDataSetChanged();
        if (!TextUtils.isEmpty(searchKeyword)) {
            listLayout.setVisibility(View.VISIBLE);
            progressLayout.setVisibility(View.VISIBLE);
            ((ListPage) getRefreshProxy()).doRefresh();
            searchView.hideKeyboard();
        } else {
            listLayout.setVisibility(View.GONE);
            progressLayout.setVisibility(View.GONE);
        }

    }

    protected void onSearchTextChanged(String text) {

    }

}
