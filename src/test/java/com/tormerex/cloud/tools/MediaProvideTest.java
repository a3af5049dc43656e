package com.tormerex.cloud.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.fragment.app.Fragment;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.AddInstantActivity;
import com.tormerex.cloud.activity.GraffitiActivity;
import com.tormerex.cloud.activity.MainActivity;
import com.tormerex.cloud.activity.MediaChooseActivity;
import com.tormerex.cloud.activity.MediaProvideActivity;
import com.tormerex.cloud.bean.chooser.Media;
import com.tormerex.cloud.bean.chooser.MediaType;
import com.tormerex.cloud.feed.PartSupport;
import com.tormerex.cloud.fragment.SelectPicFragment;
import com.tormerex.cloud.module.inspection.activity.AddInspectionCommentActivity;
import com.tormerex.cloud.start.StartSupport;
import com.tormerex.cloud.util.Permissions;
import com.tormerex.cloud.wallet.JobSupport;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/** A post's album button: the album screen opens, and the picture picked in the gallery comes back to the form's picture grid; an inspection finding's camera: the photo, doodled on, comes back to its grid. */
@RunWith(RobolectricTestRunner.class)
public class MediaProvideTest {

    @BeforeClass
    public static void server() throws Exception {
        StartSupport.startServer();
    }

    @After
    public void logOut() {
        PartSupport.logOut();
    }

    @Test
    public void pickAPhotoForAPost() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Permissions.storagePermissions);
        MainActivity main = PartSupport.openMain("13800000003", R.id.rb_footbar_dynamic);
        PartSupport.shownTab(main).getView().findViewById(R.id.headBar).findViewById(R.id.rightView).performClick();
        PartSupport.choose(0);
        AddInstantActivity add = PartSupport.open(AddInstantActivity.class, PartSupport.started(main, AddInstantActivity.class));
        add.findViewById(R.id.addImage).performClick();
        Intent toMedia = PartSupport.started(add, MediaProvideActivity.class);
        MediaProvideActivity media = PartSupport.open(MediaProvideActivity.class, toMedia);

        // the gallery's part: the picture the user picks there
        File photo = new File(media.getCacheDir(), "shelf.png");
        try (OutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ArrayList<Media> picked = new ArrayList<>();
        picked.add(new Media(MediaType.IMAGE, photo.getPath(), "shelf.png", System.currentTimeMillis()));
        Intent toAlbum = PartSupport.started(media, MediaChooseActivity.class);
        MediaChooseActivity album = PartSupport.open(MediaChooseActivity.class, toAlbum);
        assertTrue(PartSupport.texts(album.getWindow().getDecorView()).contains("所有图片"));
        shadowOf(media).receiveResult(toAlbum, Activity.RESULT_OK, new Intent().putExtra("medias", picked));
        assertTrue(StartSupport.idleUntil(media::isFinishing));
        String path = shadowOf(media).getResultIntent().getStringArrayListExtra("paths").get(0);
        assertNotNull(BitmapFactory.decodeFile(path));
        PartSupport.handBack(add, toMedia, media);
        for (Fragment f : add.getSupportFragmentManager().getFragments()) {
            if (f instanceof SelectPicFragment) {
                assertEquals(path, ((SelectPicFragment) f).getSelectedImages().get(0).path);
            }
        }
    }

    @Test
    public void takeAPhotoAndDoodleOnIt() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Permissions.cameraPermissions);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Permissions.storagePermissions);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        StartSupport.logIn("13800000003", "123456");
        AddInspectionCommentActivity comment = PartSupport.open(AddInspectionCommentActivity.class, new Intent().putExtra("itemName", "地面无水渍"));
        View cameraButton = new View(comment); // its layout's camera button (android:onClick) is the inspection part's
        cameraButton.setId(R.id.addCamera);
        comment.onClick(cameraButton);
        Intent toMedia = PartSupport.started(comment, MediaProvideActivity.class);
        MediaProvideActivity media = Robolectric.buildActivity(MediaProvideActivity.class, toMedia).setup().pause().get(); // the camera covers it

        // the camera's part: the photo written to the output URI that the FileProvider gave
        Intent camera = shadowOf(media).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme());
        File photo = new File(media.getExternalFilesDir(null), output.getPath().substring("/external_files/".length()));
        try (OutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(media).receiveResult(camera, Activity.RESULT_OK, null);
        Intent toDoodle = PartSupport.started(media, GraffitiActivity.class);
        GraffitiActivity doodle = PartSupport.open(GraffitiActivity.class, toDoodle);
        // the first doodle's guide dims the screen with its word over the tool bar; a tap closes it
        assertTrue(PartSupport.texts(doodle.getGuideView()).contains("选好颜色后绘画、添加文字，完成后点发送\n点击任意处关闭"));
        JobSupport.touch(doodle.getGuideView());
        assertEquals(View.INVISIBLE, doodle.getGuideView().getVisibility());
        View pad = doodle.findViewById(R.id.iv_draw);
        float[][] stroke = {{20, 20}, {60, 40}, {100, 30}};
        for (int i = 0; i < stroke.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == stroke.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            pad.dispatchTouchEvent(MotionEvent.obtain(0, i * 20, action, stroke[i][0], stroke[i][1], 0));
        }
        doodle.findViewById(R.id.bt_send).performClick();
        assertTrue(StartSupport.idleUntil(doodle::isFinishing));
        String drawn = shadowOf(doodle).getResultIntent().getStringExtra("path");
        View picture = doodle.findViewById(R.id.fl_layout); // the photo's area, 200 x 150 fit to the screen's width
        assertEquals(picture.getWidth() * 150 / 200, picture.getHeight());
        assertEquals(picture.getHeight(), BitmapFactory.decodeFile(drawn).getHeight());

        PartSupport.handBack(media, toDoodle, doodle);
        assertTrue(StartSupport.idleUntil(media::isFinishing));
        PartSupport.handBack(comment, toMedia, media);
        for (Fragment f : comment.getSupportFragmentManager().getFragments()) {
            if (f instanceof SelectPicFragment) {
                assertEquals(drawn, ((SelectPicFragment) f).getSelectedImages().get(0).path);
            }
        }
    }
}
