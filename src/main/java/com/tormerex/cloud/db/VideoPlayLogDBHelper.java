package com.tormerex.cloud.db;

import android.text.TextUtils;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.tormerex.core.app.BaseApplication;
import com.tormerex.cloud.module.foundation.bean.VideoPlayLogEntry;
import com.tormerex.cloud.util.LogManager;

import java.util.List;

/**
 * The video play log (where each video was left off), one row per video address.
 */
public class VideoPlayLogDBHelper {

    private static VideoPlayLogDBHelper instance;

    private final DbUtils dbUtils;

    private VideoPlayLogDBHelper() {
        dbUtils = DbUtils.create(BaseApplication.getInstance());
    }

    public static synchronized VideoPlayLogDBHelper getInstance() {
        if (instance == null) {
            instance = new VideoPlayLogDBHelper();
        }
        return instance;
    }

    /** Stores or replaces the video's entry; the row key is the video address. */
    public void save(VideoPlayLogEntry entry) {
        if (TextUtils.isEmpty(entry.mId)) {
            entry.mId = entry.Url;
        }
        try {
            dbUtils.saveOrUpdate(entry);
        } catch (DbException e) {
            LogManager.warn("VideoPlayLogDBHelper save " + e);
        }
    }

    public void saveAll(List<VideoPlayLogEntry> entries) {
        for (VideoPlayLogEntry entry : entries) {
            save(entry);
        }
    }

    public VideoPlayLogEntry findByUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        try {
            return dbUtils.findFirst(Selector.from(VideoPlayLogEntry.class).where("Url", "=", url));
        } catch (DbException e) {
            LogManager.warn("VideoPlayLogDBHelper find " + e);
            return null;
        }
    }
}
