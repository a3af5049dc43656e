package com.tormerex.cloud.view.video;

/**
 * What screens call on the inline players as a whole.
 */
public class VideoPlayerManager {

    /** Stops any inline video; its player shows its idle state again. */
    public static void releaseAllVideos() {
        PlayerManager.getInstance().release();
    }
}
