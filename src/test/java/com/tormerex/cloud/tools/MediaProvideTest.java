package com.tormerex.cloud.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.fragment.app.Fragment;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.AddInstantActivity;
import com.tormerex.cloud.activity.MainActivity;
import com.tormerex.cloud.activity.MediaChooseActivity;
import com.tormerex.cloud.activity.MediaProvideActivity;
import com.tormerex.cloud.bean.chooser.Media;
import com.tormerex.cloud.bean.chooser.MediaType;
import com.tormerex.cloud.feed.PartSupport;
import com.tormerex.cloud.fragment.SelectPicFragment;
import com.tormerex.cloud.start.StartSupport;
import com.tormerex.cloud.util.Permissions;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/** A post's album button: the picture picked in the gallery comes back to the form's picture grid. */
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
        PartSupport.answer(media, MediaChooseActivity.class, new Intent().putExtra("medias", picked));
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
}
