package com.tormerex.cloud.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.PointF;
import android.util.Base64;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.MainActivity;
import com.tormerex.cloud.activity.QrCodeScanActivity;
import com.tormerex.cloud.activity.UserInfoActivity;
import com.tormerex.cloud.start.StartSupport;
import com.tormerex.core.view.qrcode.QRCodeReaderView;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;

/** Scanning a colleague's QR business card from the work tab opens the colleague's profile. */
@RunWith(RobolectricTestRunner.class)
public class QrScanTest {

    @BeforeClass
    public static void server() throws Exception {
        StartSupport.startServer();
    }

    @After
    public void logOut() {
        MainSupport.logOut();
    }

    @Test
    public void aScannedBusinessCardOpensTheProfile() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MainActivity main = MainSupport.openMain().get();
        MainSupport.home(main).getView().findViewById(R.id.scanView).performClick();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(QrCodeScanActivity.class.getName(), request.intent.getComponent().getClassName());
        QrCodeScanActivity scan = MainSupport.open(QrCodeScanActivity.class, request.intent);

        // The camera is a device: the test hands the decoder's text to the reader's listener.
        String card = "{\"Key\":\"Q100020000\",\"Value\":{\"Id\":\"a0000000-0000-0000-0000-000000000002\","
                + "\"CompanyId\":\"c0000000-0000-0000-0000-000000000001\"}}";
        QRCodeReaderView.OnQRCodeReadListener reader = ReflectionHelpers.getField(scan.findViewById(R.id.qr), "listener");
        reader.onQRCodeRead(Base64.encodeToString(card.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP), new PointF[0]);
        assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());

        shadowOf(main).receiveResult(request.intent, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
        assertNotNull(MainSupport.started(main, UserInfoActivity.class));
    }

    @Test
    public void aPlainTextCodeShowsTheToastAndCloses() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MainActivity main = MainSupport.openMain().get();
        MainSupport.home(main).getView().findViewById(R.id.scanView).performClick();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        QrCodeScanActivity scan = MainSupport.open(QrCodeScanActivity.class, request.intent);

        QRCodeReaderView.OnQRCodeReadListener reader = ReflectionHelpers.getField(scan.findViewById(R.id.qr), "listener");
        reader.onQRCodeRead("Hello", new PointF[0]);
        assertEquals("请扫描云桥内部二维码", ShadowToast.getTextOfLatestToast());
        assertTrue(scan.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(scan).getResultCode());
    }
}
