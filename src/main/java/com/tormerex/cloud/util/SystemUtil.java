/*
 * Groups Android helpers: a random number, QR code bitmaps made with ZXing, a send intent for
 * sharing, and checks on network state, running services and notification listener access. Both
 * network checks go through getActiveNetworkInfo, which returns null for a null context, so each
 * of them reports false then. Sharing starts the ACTION_SEND intent from the application instance
 * and shows a toast when no app can handle it.
 */
package com.tormerex.cloud.util;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.tormerex.cloud.app.App;
import com.tormerex.core.toast.ToastUtil;

import java.util.Hashtable;
import java.util.List;
import java.util.Random;

/**
 * 系统工具类<br/>
 */
public class SystemUtil {

    //获取一个伪随机整数

    public static int randomInt(int bound) {
        // Creates a new Random on each call; bound must be positive or nextInt throws
        // IllegalArgumentException, and the result lies in 0 to bound minus 1.
        return new Random().nextInt(bound);
    }
    /**
     * 生成二维码
     *
     */

    public static final Bitmap createQrCode(String string, int wight, int height) {
        Bitmap mBitmap = null;
        try {
            // 内容为空时不生成
            if (string == null || "".equals(string) || string.length() < 1) {
                return null;
            }
            Hashtable<EncodeHintType, String> hst = new Hashtable<EncodeHintType, String>();
            // UTF-8 lets non-ASCII text be encoded.
            hst.put(EncodeHintType.CHARACTER_SET, "utf-8");
            // 图像数据转换，使用了矩阵转换
            BitMatrix bitMatrix = new QRCodeWriter().encode(string, BarcodeFormat.QR_CODE, wight, height, hst);
            // One int per pixel in row-major order, so pixel (x, y) sits at y * width + x; in a
            // 200-wide image, (3, 2) is index 403.
            int[] pixels = new int[wight * height];
            // 下面这里按照二维码的算法，逐个生成二维码的图片，
            // 两个for循环是图片横列扫描的结果
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < wight; x++) {
                    // Set matrix bits become black modules and the rest white background.
                    if (bitMatrix.get(x, y)) {
                        pixels[y * wight + x] = Color.BLACK;
                    } else {
                        pixels[y * wight + x] = Color.WHITE;
                    }
                }
            }
            // 生成二维码图片的格式，
            mBitmap =
                Bitmap.createBitmap(wight, height, Bitmap.Config.ARGB_8888);
            mBitmap.setPixels(pixels, 0, wight, 0, 0, wight, height);
        } catch (WriterException e) {
            // Encoding failure is only logged, and the null bitmap is returned.
            LogManager.debug("生成二维码错误" + e.getMessage());
        }
        return mBitmap;
    }

    /**
     * 分享消息或者图片<br/>
     */

    public static void shareContent(String content, Uri uri) {
        //分享消息或者图片
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        // The intent is started from the application object rather than an Activity, which Android
        // allows only with FLAG_ACTIVITY_NEW_TASK.
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (uri != null) {
            //如果存在图片
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            shareIntent.setType("image/*");
            // With an image, the text goes into sms_body as well as into EXTRA_TEXT below.
            shareIntent.putExtra("sms_body", content);
        } else {
            //设置文本格式
            shareIntent.setType("text/plain");
        }
        //设置分享内容
        shareIntent.putExtra(Intent.EXTRA_TEXT, content);
        //执行分享
        try {
            // When no app can handle ACTION_SEND, startActivity throws and a toast is shown
            // instead.
            App.getInstance().startActivity(shareIntent);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.show("未找到可分享的途径");
        }
    }

    /**
     * 网络是否可用
     *
     * @return true:网络正常的时候
     */

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo activeNetworkInfo = null;

        activeNetworkInfo = getActiveNetworkInfo(context);
        //网络可用
        return activeNetworkInfo != null && activeNetworkInfo.isAvailable();
    }

    /**
     * 判断对应的service是否在运行<br/>
     */

    public static boolean isServiceRunning(Context context, Class<?> service) {
        if (context == null) {
            return false;
        } else {
            try {
                // Integer.MAX_VALUE keeps any running service from being cut from the list;
                // services match by fully qualified class name, and any exception gives false.
                ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

                List<ActivityManager.RunningServiceInfo> serviceInfos = activityManager.getRunningServices(Integer.MAX_VALUE);
                if (null != serviceInfos) {
                    for (ActivityManager.RunningServiceInfo info : serviceInfos) {
                        if (TextUtils.equals(service.getName(), info.service.getClassName())) {
                            return true;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
    }

    /**
     * wifi是否可用<br/>
     */

    public static boolean isWifiConnected(Context context) {
        NetworkInfo activeNetInfo = getActiveNetworkInfo(context);
        //判断活动连接是否属于wifi
            //网络正常且是WiFi连接进
        return activeNetInfo != null && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI;
    }

    //是否打开通知读取权限

    public static boolean isNotificationListenerEnabled(Context context) {
        String pkgName = context.getPackageName();
        // The secure setting holds colon-separated flattened component names of enabled listeners,
        // and access counts as on if any of them belongs to this package.
        String flat = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");
        boolean enable = false;
        if (!TextUtils.isEmpty(flat)) {
            String[] apps = flat.split(":");
            for (int i = 0; i < apps.length; i++) {
                ComponentName cn = ComponentName.unflattenFromString(apps[i]);
                // Entries that cannot be unflattened give null and are skipped.
                if (cn != null) {
                    if (TextUtils.equals(pkgName, cn.getPackageName())) {
                        enable = true;
                    }
                }
            }
        }
        return enable;
    }

    //获取活动网络信息

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        NetworkInfo activeNetworkInfo = null;
        if (context != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        }
        return activeNetworkInfo;
    }
}
