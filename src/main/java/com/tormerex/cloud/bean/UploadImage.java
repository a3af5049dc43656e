/*
 * Describes one image to upload: its local path, scaling flag, optional watermark text,
 * compression format and a server path derived at construction. Both constructors pass into an
 * init overload that fills the fields. That overload builds serverPath from the module code, the
 * given time and a random value, so the path is fixed once the object exists.
 */
package com.tormerex.cloud.bean;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.tormerex.cloud.app.App;
import com.tormerex.cloud.upload.UploadModule;
import com.tormerex.cloud.util.DateUtil;
import com.tormerex.cloud.util.BitmapUtils;
import com.tormerex.cloud.util.LogManager;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

public class UploadImage implements Serializable {

    public String watermark;
    public boolean scale;
    public String path;
    public String serverPath;
    public String attachInfo2;
    public Bitmap.CompressFormat compressFormat;

    public UploadImage(UploadModule um, SelectImage si, boolean scale, long nowTime, Bitmap.CompressFormat compressFormat) {
        init(um, si.path, scale, nowTime, si.randomValue, getWatermark(si), si.attachInfo2, compressFormat);
    }

    public UploadImage(UploadModule um, String path, boolean scale, long nowTime, long randomValue, String watermark, Bitmap.CompressFormat compressFormat) {
        init(um, path, scale, nowTime, randomValue, watermark, compressFormat);
    }

    /**
     * Builds the watermark text: the user name plus time when watermarkTime is positive, then
     * attachInfo on a new line if both exist. It returns null rather than an empty string when
     * neither applies.
     */
    private String getWatermark(SelectImage si) {
        LogManager.warn("水印 getWatermark");
        StringBuffer waterMark = new StringBuffer();
        if (si.watermarkTime > 0) {
            waterMark.append(App.getInstance().getLoginInfo().UserName + "  " + DateUtil.formatTime(si.watermarkTime, "yyyy-MM-dd HH:mm"));
        }
        
        if (!TextUtils.isEmpty(si.attachInfo)) {
            if (waterMark.length() > 0) {
                waterMark.append("\n");
            }
            waterMark.append(si.attachInfo);
        }
        if (waterMark.length() == 0) {
            return null;
        }
        return waterMark.toString();
    }

    private void init(UploadModule um, String path, boolean scale, long nowTime, long randomValue, String watermark, Bitmap.CompressFormat compressFormat) {
        this.path = path;
        this.scale = scale;
        this.watermark = watermark;
        this.compressFormat = compressFormat;
        // A null format falls back to BitmapUtils.defaultFormat.
        if (this.compressFormat == null) {
            this.compressFormat = BitmapUtils.defaultFormat;
        }
        // 服务器路径: 模块编码/年/月/日/时间戳 + 随机数 + 扩展名
        Date date = new Date(nowTime);
        // The pattern gives date folders followed by a 17-digit timestamp down to milliseconds.
        // For example, module code M with random value 42 gives M/yyyy/MM/dd/<17
        // digits>42<extension>. Formatting uses the device's default time zone.
        SimpleDateFormat format = new SimpleDateFormat("/yyyy/MM/dd/yyyyMMddHHmmssSSS");
        this.serverPath = um.getCode() + format.format(date) + randomValue + BitmapUtils.getImageExtension(compressFormat);
    }

    /**
     * Same as the other init but also stores attachInfo as attachInfo2; the SelectImage
     * constructor uses this overload.
     */
    private void init(UploadModule um, String path, boolean scale, long nowTime, long randomValue, String watermark, String attachInfo, Bitmap.CompressFormat compressFormat) {
        this.path = path;
        this.scale = scale;
        this.watermark = watermark;
        this.attachInfo2 = attachInfo;
        this.compressFormat = compressFormat;
        if (this.compressFormat == null) {
            this.compressFormat = BitmapUtils.defaultFormat;
        }
        // 服务器路径: 模块编码/年/月/日/时间戳 + 随机数 + 扩展名
        Date date = new Date(nowTime);
        SimpleDateFormat format = new SimpleDateFormat("/yyyy/MM/dd/yyyyMMddHHmmssSSS");
        this.serverPath = um.getCode() + format.format(date) + randomValue + BitmapUtils.getImageExtension(compressFormat);
    }

}
