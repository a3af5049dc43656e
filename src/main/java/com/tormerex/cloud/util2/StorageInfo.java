package com.tormerex.cloud.util2;

import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.tormerex.cloud.util.LogManager;

import java.io.File;

/**
 * 获取手机存储空间信息
 */

public class StorageInfo {

    /**
     * 获取手机存储空间信息
     */
    public static float getStorageSize(String str)
    {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSize();
            long blockSum = stat.getBlockCount();                 //总的块数
            long availableSum = stat.getAvailableBlocks();        //可用的块数
            long availableSumSize = availableSum * blockSize;     //剩余空间的大小(单位为B)


            float availableB = availableSumSize;                  //剩余B
            float availableKB = availableB / 1024;                //剩余KB
            float availableMB = availableKB / 1024;               //剩余M
            float availableGB = availableMB / 1024;               //剩余G

            long alllSumSize = blockSize * blockSum;
            float allB = alllSumSize;                            //总B
            float allKB = allB / 1024;                           //总KB
            float allMB = allKB / 1024;                          //总M


            LogManager.warn("block大小:" + blockSize + ",block数目:" + blockSum + ",总大小:" + alllSumSize / 1024 + "KB");
            LogManager.warn("可用的block数目：:" + availableSum + ",剩余空间:" + availableSumSize / 1024 + "KB");

            if (!TextUtils.isEmpty(str)) {
                if (str.equals("Available_B")) {
                    return availableB;
                } else if (str.equals("Available_KB")) {
                    return availableKB;
                } else if (str.equals("Available_MB")) {
                    return availableMB;
                } else if (str.equals("Available_GB")) {
                    return availableGB;
                } else if (str.equals("All_B")) {
                    return allB;
                } else if (str.equals("All_KB")) {
                    return allKB;
                } else if (str.equals("All_MB")) {
                    return allMB;
                }
            }
        }
        return 0;
    }

}
