package com.tormerex.cloud.main;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.MainActivity;
import com.tormerex.cloud.activity.SearchActivity;
import com.tormerex.cloud.activity.UserInfoActivity;
import com.tormerex.cloud.start.StartSupport;
import com.tormerex.core.view.SearchView;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The work tab's search: a colleague found by name, whose profile the result opens. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @BeforeClass
    public static void server() throws Exception {
        StartSupport.startServer();
    }

    @After
    public void logOut() {
        MainSupport.logOut();
    }

    @Test
    public void searchFindsAColleagueAndOpensTheProfile() throws Exception {
        MainActivity main = MainSupport.openMain().get();
        MainSupport.home(main).getView().findViewById(R.id.searchView).performClick();
        SearchActivity search = MainSupport.open(SearchActivity.class, MainSupport.started(main, SearchActivity.class));

        ((SearchView) search.findViewById(R.id.searchView)).setText("李经理");
        search.findViewById(R.id.searchCommitView).performClick();
        ListView results = search.findViewById(R.id.listView);
        StartSupport.idleUntil(() -> results.getCount() > 0);
        List<String> found = MainSupport.texts(results);
        assertTrue(found.toString(), found.contains("李经理") && found.contains("联系人"));

        results.performItemClick(results.getAdapter().getView(0, null, results), 0, 0);
        assertNotNull(MainSupport.started(search, UserInfoActivity.class));
    }
}
