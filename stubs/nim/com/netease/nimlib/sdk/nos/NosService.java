// Stand-in for the NIM SDK class: the file "upload" keeps the file where it is and answers its file: URI.
package com.netease.nimlib.sdk.nos;

import android.net.Uri;

import com.netease.nimlib.local.NimFuture;
import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.ResponseCode;

import java.io.File;

public class NosService {

    /** An absent file answers code 404. */
    public AbortableFuture<String> upload(File file, String mimeType) {
        if (file == null || !file.exists()) {
            return NimFuture.failed(ResponseCode.RES_ENONEXIST);
        }
        return NimFuture.success(Uri.fromFile(file).toString());
    }
}
