package com.tormerex.cloud.inspection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.alibaba.fastjson.JSONObject;
import com.tormerex.cloud.R;
import com.tormerex.cloud.bean.Picture;
import com.tormerex.cloud.cache.UserCache;
import com.tormerex.cloud.module.inspection.activity.CreateInspectionPostsActivity;
import com.tormerex.cloud.module.inspection.activity.InspectionForumSearchActivity;
import com.tormerex.cloud.module.inspection.activity.QSCInspectionMainActivity;
import com.tormerex.cloud.start.StartSupport;
import com.tormerex.cloud.view.ImageGridView;
import com.tormerex.stub.server.State;
import com.tormerex.cloud.wallet.JobSupport;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;

/** The forum tab (公示栏): a post of a problem is published and listed, then its writer deletes it; its search lists the posts of a word or a type. */
@RunWith(RobolectricTestRunner.class)
public class InspectionForumTest {

    @BeforeClass
    public static void server() throws Exception {
        StartSupport.startServer();
    }

    @After
    public void logOut() {
        StartSupport.stopServices();
        UserCache.clear();
    }

    @Test
    public void aPostIsPublishedListedAndDeleted() throws Exception {
        QSCInspectionMainActivity main = InspectionSupport.openToday("13800000003");
        InspectionSupport.tap(InspectionSupport.shown(main, "发布"));
        Intent toPost = InspectionSupport.started(main, CreateInspectionPostsActivity.class);
        CreateInspectionPostsActivity post = Robolectric.buildActivity(CreateInspectionPostsActivity.class, toPost).setup().get();
        ((EditText) post.findViewById(R.id.et_content)).setText("一号店后厨排风扇积油");
        post.findViewById(R.id.question).performClick();
        // 选择提醒人: a finger's tap on its row opens the people picker, which hands back 张总
        JobSupport.touch(post.findViewById(R.id.ll_warn));
        shadowOf(post).receiveResult(shadowOf(post).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("selectIds", new java.util.ArrayList<>(List.of("a0000000-0000-0000-0000-000000000001"))));
        // with a photo of the test's own, from 拍照: the picture strip shows once it holds one
        File photo = StartSupport.picture(post, "fan.png");
        assertEquals(List.of("添加图片"), JobSupport.words(post.getWindow().getDecorView(), R.id.iv_picture));
        assertFalse(post.findViewById(R.id.fragment_select_pic).isShown());
        post.findViewById(R.id.iv_picture).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        shadowOf(post).receiveResult(shadowOf(post).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("path", photo.getPath()));
        assertTrue(post.findViewById(R.id.fragment_select_pic).isShown());
        post.getHeadBar().findViewById(R.id.rightView).performClick();
        assertTrue(post.isFinishing());

        State state = StartSupport.startServer().state();
        StartSupport.idleUntil(() -> state.find("inspectionPosts", "Content", "一号店后厨排风扇积油") != null);
        assertEquals(2, state.find("inspectionPosts", "Content", "一号店后厨排风扇积油").getIntValue("Type"));
        shadowOf(main).receiveResult(toPost, shadowOf(post).getResultCode(), shadowOf(post).getResultIntent());
        JSONObject posted = state.find("inspectionPosts", "Content", "一号店后厨排风扇积油");
        // it reminds 张总, and is listed with him
        assertEquals("张总", posted.getJSONArray("AtUsers").getJSONObject(0).getString("Name"));
        String listed = "一号店后厨排风扇积油@张总\u2000";
        InspectionSupport.shown(main, listed);
        // the post's row offers 删除 once the list holds it as sent (a post still being sent has no Id)
        StartSupport.idleUntil(() -> {
            InspectionSupport.near(InspectionSupport.withText(main.getWindow().getDecorView(), listed), R.id.deleteView).performClick();
            return ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing();
        });
        // its photo shows from its address on the server
        ImageGridView photos = (ImageGridView) InspectionSupport.near(InspectionSupport.withText(main.getWindow().getDecorView(), listed), R.id.gv_img);
        String url = ((Picture) photos.getAdapter().getItem(0)).PicUrl;
        StartSupport.servesItsUpload(url);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartSupport.idleUntil(() -> InspectionSupport.withText(main.getWindow().getDecorView(), listed) == null);
        assertNull(InspectionSupport.withText(main.getWindow().getDecorView(), listed));
        assertFalse(state.table("inspectionPosts").contains(posted));
    }

    @Test
    public void aPostLeftUnsentKeepsItsPhotoInTheDraft() throws Exception {
        QSCInspectionMainActivity main = InspectionSupport.openToday("13800000004");
        InspectionSupport.tap(InspectionSupport.shown(main, "发布"));
        Intent toPost = InspectionSupport.started(main, CreateInspectionPostsActivity.class);
        CreateInspectionPostsActivity post = Robolectric.buildActivity(CreateInspectionPostsActivity.class, toPost).setup().get();
        File photo = StartSupport.picture(post, "mat.png");
        post.findViewById(R.id.iv_picture).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        shadowOf(post).receiveResult(shadowOf(post).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("path", photo.getPath()));
        post.onBackPressed();
        // opened again, the unsent post still holds its photo
        CreateInspectionPostsActivity again = Robolectric.buildActivity(CreateInspectionPostsActivity.class, toPost).setup().get();
        assertTrue(again.findViewById(R.id.fragment_select_pic).isShown());
    }

    @Test
    public void theSearchListsThePostsOfTheWordOrTheType() throws Exception {
        State state = StartSupport.startServer().state();
        state.insert("inspectionPosts", JSONObject.parseObject("{\"UserName\": \"李经理\", \"Type\": 2, \"Content\": \"三号店门口地垫卷边\", \"LastTime\": \"2026-05-06 10:00:00\", \"Imgs\": []}"));
        state.insert("inspectionPosts", JSONObject.parseObject("{\"UserName\": \"李经理\", \"Type\": 1, \"Content\": \"五号店店员帮顾客搬水\", \"LastTime\": \"2026-05-06 10:00:00\", \"Imgs\": []}"));
        QSCInspectionMainActivity main = InspectionSupport.openToday("13800000003");
        InspectionSupport.tap(InspectionSupport.shown(main, "搜索"));
        InspectionForumSearchActivity search = InspectionSupport.open(main, InspectionForumSearchActivity.class);
        View shown = search.getWindow().getDecorView();
        ((EditText) search.findViewById(R.id.searchInputView)).setText("地垫");
        InspectionSupport.tap(search.findViewById(R.id.searchCommitView));
        InspectionSupport.shown(search, "三号店门口地垫卷边");
        assertNull(InspectionSupport.withText(shown, "五号店店员帮顾客搬水"));
        ((EditText) search.findViewById(R.id.searchInputView)).setText("冰柜");
        InspectionSupport.tap(search.findViewById(R.id.searchCommitView));
        InspectionSupport.idle(10);
        assertNull(InspectionSupport.withText(shown, "三号店门口地垫卷边"));
        // nothing found reads 搜索不到相关结果 below the tiles, within the window
        View none = InspectionSupport.shown(search, "搜索不到相关结果");
        assertTrue(JobSupport.inWindow(none));
        // the tile 表扬, shown while nothing is found: the praise, not the problem
        InspectionSupport.tap(InspectionSupport.shown(search, "表扬"));
        InspectionSupport.shown(search, "五号店店员帮顾客搬水");
        assertNull(InspectionSupport.withText(shown, "三号店门口地垫卷边"));
    }
}
