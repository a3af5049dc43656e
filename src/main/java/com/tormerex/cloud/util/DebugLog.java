/*
 * Writes debug messages to the Android log only while level is DEBUG. Messages longer than 3000
 * characters are split into 3000-character chunks, and each chunk is logged under the tag plus its
 * start offset.
 */
package com.tormerex.cloud.util;

import android.util.Log;

public class DebugLog {

    private static int maxChunkLength = 3 *1000;

    public static LogLevel level = LogLevel.DEBUG;

    public static void print(String tag, String msg) {
        if (level == LogLevel.DEBUG) {
            // A 7000-character message with tag "T" is logged as T0, T3000 and T6000, holding
            // 3000, 3000 and 1000 characters.
            if (msg.length() > maxChunkLength) {
                int offset = 0;
                while (offset < msg.length()) {
                    String chunk = "";
                    String chunkTag;
                    if (offset + maxChunkLength < msg.length()) {
                        chunk = msg.substring(offset, offset + maxChunkLength);
                        chunkTag = tag + offset;
                    } else {
                        chunk = msg.substring(offset, msg.length());
                        chunkTag = tag + offset;
                    }
                    offset += maxChunkLength;
                    Log.d(chunkTag, chunk);
                }
            } else {
                Log.d(tag, msg);
            }
        }
    }

    public enum LogLevel {
        DEBUG, RELEASE
    }

}
