package com.tormerex.cloud.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.CreateMenuActivity;
import com.tormerex.cloud.activity.InviteWorkMatesActivity;
import com.tormerex.cloud.activity.LocalContactActivity;
import com.tormerex.cloud.activity.MainActivity;
import com.tormerex.cloud.activity.QrCodeCardForStoreActivity;
import com.tormerex.cloud.activity.ShareWorkMatesActivity;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.feed.PartSupport;
import com.tormerex.cloud.start.StartSupport;
import com.tormerex.cloud.util.AppIntents;
import com.tormerex.stub.server.Server;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Quick menu → 邀请同事: the store's QR card shows; phone contacts: a colleague shows as registered, another gets the SMS invitation; the store's invite page. */
@RunWith(RobolectricTestRunner.class)
public class InviteTest {
    private static Server server;

    /** The phone's address book: the contacts the test puts in. */
    public static class Phones extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor rows = new MatrixCursor(projection);
            rows.addRow(new Object[]{1, "周采购", "+86 139-1234-5678"});
            rows.addRow(new Object[]{2, "李姐", "13800000002"});
            return rows;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @BeforeClass
    public static void server() throws Exception {
        server = StartSupport.startServer();
    }

    @After
    public void logOut() {
        PartSupport.logOut();
    }

    /** 邀请同事加入 at the head office, a store without an invite code: it is given one, and its invite page opens to be shared. */
    @Test
    public void theStoresInvitePageOpens() throws Exception {
        StartSupport.logIn("13800000001", "123456");
        ShareWorkMatesActivity share = PartSupport.open(ShareWorkMatesActivity.class, AppIntents.createActionIntent("ShareWorkMatesActivity"));
        assertTrue(StartSupport.idleUntil(() -> share.getHeadBar().findViewById(R.id.rightView).getVisibility() == View.VISIBLE));
        String code = server.state().tenant(App.getInstance().getLoginInfo().TenantId).getString("InviteCode");
        String page = shadowOf(PartSupport.find(share.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl();
        assertTrue(page, code != null && page.endsWith("code=" + code));
    }

    @Test
    public void inviteAPhoneContactBySms() throws Exception {
        Robolectric.buildContentProvider(Phones.class).create(ContactsContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        MainActivity main = PartSupport.openMain("13800000001", R.id.rb_footbar_my);
        main.findViewById(R.id.addView).performClick();
        android.content.Intent toMenu = PartSupport.started(main, CreateMenuActivity.class);
        CreateMenuActivity menu = PartSupport.open(CreateMenuActivity.class, toMenu);
        PartSupport.clickText(menu.getWindow().getDecorView(), "邀请同事", true);
        PartSupport.handBack(main, toMenu, menu);
        InviteWorkMatesActivity invite = PartSupport.open(InviteWorkMatesActivity.class, PartSupport.started(main, InviteWorkMatesActivity.class));
        invite.findViewById(R.id.tv_erweima).performClick();
        QrCodeCardForStoreActivity storeCard = PartSupport.open(QrCodeCardForStoreActivity.class, PartSupport.started(invite, QrCodeCardForStoreActivity.class));
        assertEquals(App.getInstance().getLoginInfo().TenantName, ((TextView) storeCard.findViewById(R.id.tv_store_name)).getText().toString());
        assertTrue(storeCard.findViewById(R.id.iv_coder).getHeight() > 0);
        invite.findViewById(R.id.tv_contact).performClick();
        LocalContactActivity contacts = PartSupport.open(LocalContactActivity.class, PartSupport.started(invite, LocalContactActivity.class));

        ListView list = contacts.findViewById(R.id.lv);
        assertTrue(StartSupport.idleUntil(() -> PartSupport.texts(list).contains("13912345678")));
        assertTrue(PartSupport.texts(PartSupport.row(list, "13800000002")).contains("已注册"));
        PartSupport.row(list, "13912345678").findViewById(R.id.bt_invite).performClick();
        assertTrue(StartSupport.idleUntil(() -> !server.state().where("smsInvites", "Mobile", "13912345678").isEmpty()));
        assertTrue(StartSupport.idleUntil(() -> "已邀请".equals(((android.widget.Button) PartSupport.row(list, "13912345678")
                .findViewById(R.id.bt_invite)).getText().toString())));
    }
}
