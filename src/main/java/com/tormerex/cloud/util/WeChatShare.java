package com.tormerex.cloud.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.tormerex.cloud.bean.ShareType;
import com.tormerex.core.app.DialogBuilderFactory;

/**
 * Shares a link (title, description, address) to WeChat or another app. The WeChat SDK is not part
 * of this build: the link goes out as text through the system's send intent, addressed to the
 * WeChat app when it is installed and to the system chooser otherwise; thumbnails are not sent.
 */
public class WeChatShare {

    public interface ShareTypeListener {
        void onShareTypeChoose(ShareType type);
    }

    static final String WECHAT_PACKAGE = "com.tencent.mm";

    private final Context context;

    private WeChatShare(Context context) {
        this.context = context;
    }

    public static WeChatShare getInstance(Context context) {
        return new WeChatShare(context);
    }

    /** Lets the user pick where to share (WeChat contact, WeChat moments, other apps). */
    public static void chooseShareType(Context context, final ShareTypeListener listener) {
        final ShareType[] types = ShareType.values();
        CharSequence[] items = new CharSequence[types.length];
        for (int i = 0; i < types.length; i++) {
            items[i] = types[i].getText();
        }
        DialogBuilderFactory.createBuilder(context).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onShareTypeChoose(types[which]);
            }
        }).show();
    }

    public static void showShareTypeDialog(Context context, ShareTypeListener listener) {
        chooseShareType(context, listener);
    }

    public static void showShareDialog(Context context, ShareTypeListener listener) {
        chooseShareType(context, listener);
    }

    public void share(ShareType type, String title, String description, int iconRes, String url) {
        send(type, title, description, url);
    }

    public void share(ShareType type, String title, String description, Bitmap thumb, String url) {
        send(type, title, description, url);
    }

    public void shareWithUrl(ShareType type, String title, String description, String imageUrl, String url) {
        send(type, title, description, url);
    }

    public void shareWithUrl(ShareType type, String title, String description, int iconRes, String url) {
        send(type, title, description, url);
    }

    private void send(ShareType type, String title, String description, String url) {
        StringBuilder text = new StringBuilder();
        for (String part : new String[]{title, description, url}) {
            if (!TextUtils.isEmpty(part)) {
                if (text.length() > 0) {
                    text.append('\n');
                }
                text.append(part);
            }
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        if (!TextUtils.isEmpty(title)) {
            intent.putExtra(Intent.EXTRA_SUBJECT, title);
        }
        intent.putExtra(Intent.EXTRA_TEXT, text.toString());
        if (type != ShareType.OTHERS) {
            intent.setPackage(WECHAT_PACKAGE);
            if (intent.resolveActivity(context.getPackageManager()) == null) {
                intent.setPackage(null);
            }
        }
        Intent start = intent.getPackage() != null ? intent : Intent.createChooser(intent, type.getText());
        start.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(start);
    }
}
