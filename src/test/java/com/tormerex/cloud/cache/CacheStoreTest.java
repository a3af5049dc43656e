package com.tormerex.cloud.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.DuduMorning;
import com.tormerex.cloud.bean.LoginInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/** The cache table (DbUtils over SQLite) as the favourites keep it: per user, newest first. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class CacheStoreTest {

    private static DuduMorning morning(String id) {
        DuduMorning m = new DuduMorning();
        m.Id = id;
        return m;
    }

    private static void loginAs(String id) {
        LoginInfo user = new LoginInfo();
        user.Id = id;
        App.getInstance().setLoginInfo(user);
    }

    private static String ids() {
        StringBuilder sb = new StringBuilder();
        List<DuduMorning> list = CacheStore.getList(CacheStore.CacheKey.DUDUMORNING_FAVORITE, DuduMorning.class);
        if (list != null) {
            for (DuduMorning m : list) {
                sb.append(m.Id).append(' ');
            }
        }
        return sb.toString().trim();
    }

    @Test
    public void favouritesAreKeptPerUserNewestFirstAndRemovedById() {
        loginAs("u1");
        DuduMorning.addFavorite(morning("a"));
        DuduMorning.addFavorite(morning("b"));
        DuduMorning.addFavorite(morning("c"));
        assertEquals("c b a", ids());

        DuduMorning.delFavorite(morning("b"));
        assertEquals("c a", ids());

        loginAs("u2");
        assertTrue(ids().isEmpty());
        DuduMorning.addFavorite(morning("x"));
        assertEquals("x", ids());

        loginAs("u1");
        assertEquals("c a", ids());
    }
}
