package com.tormerex.cloud.activity;

import android.content.Intent;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;

import com.tormerex.cloud.R;
import com.tormerex.cloud.bean.QrCode;
import com.tormerex.cloud.util.JsonUtils;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.core.toast.ToastUtil;
import com.tormerex.core.view.qrcode.QRCodeReaderView;

import java.io.UnsupportedEncodingException;

/**
 *
 * @ClassName: QrCodeScanActivity
 * @Description: 扫描二维码
 */
public class QrCodeScanActivity extends BaseActivity {
    private QRCodeReaderView qrReaderView;
    /**
     * Latest decoded payload; it is written only on the non-URL path.
     */
    private String decodedText;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_qr_scan_code);
        getHeadBar().setTitleText("扫描二维码");
        qrReaderView = (QRCodeReaderView) findViewById(R.id.qr);
        // 网址直接用浏览器打开，其余内容按Base64编码的内部二维码解析
        qrReaderView.setOnQRCodeReadListener(new QRCodeReaderView.OnQRCodeReadListener() {
            @Override
            public void onQRCodeNotFound() {
            }

            @Override
            public void onTorchOpened() {
            }

            @Override
            public void onQRCodeRead(final String text, PointF[] points) {
                LogManager.debug("text----\n" + text);
                if (TextUtils.isEmpty(text)) {
                    ToastUtil.show("二维码信息错误！");
                } else if(text.startsWith("http://")||text.startsWith("https://")) {
                    Uri uri = Uri.parse(text);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                } else {
                    try {
                        // Text that is not valid Base64 throws IllegalArgumentException, which is
                        // caught below with the same "scan an internal code" toast.
                        byte[] decode = Base64.decode(text, Base64.DEFAULT);
                        decodedText = new String(decode, "UTF-8");
                        LogManager.debug("decodeString-" + decodedText);
                        try {
                            // Any exception thrown while parsing the JSON is treated as a foreign
                            // code.
                            QrCode qrCode = JsonUtils.toObject(decodedText, QrCode.class);
                            if (qrCode != null) {
                                LogManager.debug("qrCode.Key-----------------"+qrCode.Key);
                                Intent intent = new Intent();
                                // The caller reads resultKey, resultId, resultType and CompanyId.
                                // The last three come from the decoded Value object.
                                intent.putExtra("resultKey", qrCode.Key);
                                intent.putExtra("resultId", qrCode.Value.Id);
                                intent.putExtra("resultType", qrCode.Value.Type);
                                intent.putExtra("CompanyId", qrCode.Value.CompanyId);
                                // This is the only place a result is set. Every other branch
                                // finishes with the default canceled result.
                                setResult(RESULT_OK, intent);
                            } else {
                                ToastUtil.show("请扫描云桥内部二维码");
                            }
                        } catch (Exception e) {
                            ToastUtil.show("请扫描云桥内部二维码");
                            e.printStackTrace();
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    } catch (IllegalArgumentException e) {
                        ToastUtil.show("请扫描云桥内部二维码");
                        e.printStackTrace();
                    }
                }
                // Runs on every branch, including after a browser launch.
                finish();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        qrReaderView.getCameraManager().stopPreview();
    }

    @Override
    protected void onResume() {
        super.onResume();
        qrReaderView.getCameraManager().startPreview();
    }
    
}
