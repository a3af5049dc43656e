/*
 * Keeps images per logged-in user in a folder named after the login Id under StoragePaths.signDir.
 * saveImage writes a bitmap there as a JPEG, and listUserImages returns the absolute paths of the
 * plain files found in that folder.
 */
package com.tormerex.cloud.cache;

import android.graphics.Bitmap;

import com.tormerex.cloud.app.App;
import com.tormerex.cloud.app.TimeManager;
import com.tormerex.cloud.config.StoragePaths;
import com.tormerex.cloud.util.BitmapUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImageCacheFiles {

    /**
     * Needs a logged-in user, since the login Id is read without a null check. A missing folder
     * gives an empty list, and subfolders are skipped.
     */
    public static List<String> listUserImages(){
        List<String> imagePaths = new ArrayList<String>();
        String dirPath = StoragePaths.signDir + App.getInstance().getLoginInfo().Id + "/";
        File dir= new File(dirPath);
        if(dir.exists()&&dir.isDirectory()){
            File[] files = dir.listFiles();
            if(files!=null){
                for (File f: files) {
                    if(f.isFile()){
                        imagePaths.add(f.getAbsolutePath());
                    }
                }
            }
        }
        return imagePaths;
    }

    public static void saveImage(Bitmap image) {
        if(image!=null){
            String dirPath = StoragePaths.signDir + App.getInstance().getLoginInfo().Id + "/";
            // Quality is 100, and each file is named after the current server time.
            BitmapUtils.writeBitmapToFile(image, Bitmap.CompressFormat.JPEG, 100, false, dirPath+TimeManager.getInstance().getServerTime()+".jpg");
        }
    }
}
