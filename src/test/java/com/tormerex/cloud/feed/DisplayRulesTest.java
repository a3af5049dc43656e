package com.tormerex.cloud.feed;

import static org.junit.Assert.assertEquals;

import com.tormerex.cloud.R;
import com.tormerex.cloud.app.TimeManager;
import com.tormerex.cloud.util.DateUtil;
import com.tormerex.cloud.util.FileIcons;
import com.tormerex.cloud.util.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;

/** How the feed shows a post's time, and how files' sizes and types show (posts' and cloud files' attachments). */
@RunWith(RobolectricTestRunner.class)
public class DisplayRulesTest {

    @Test
    public void postTimeIsRelativeToday() throws Exception {
        // the app's best time: a location fix at 2026-06-15 15:00:00
        TimeManager.getInstance().initGpsTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2026-06-15 15:00:00").getTime(), 1);
        assertEquals("刚刚 ", DateUtil.relativeTimeFromString("2026-06-15 14:59:30"));
        assertEquals("12分钟前", DateUtil.relativeTimeFromString("2026-06-15 14:48:00"));
        assertEquals("3小时前", DateUtil.relativeTimeFromString("2026-06-15 11:40:00"));
        assertEquals("昨天21:05", DateUtil.relativeTimeFromString("2026-06-14 21:05:00"));
        assertEquals("06-10 08:30", DateUtil.relativeTimeFromString("2026-06-10 08:30:00"));
        assertEquals("2025-12-31 23:00", DateUtil.relativeTimeFromString("2025-12-31 23:00:00"));
    }

    @Test
    public void fileSizeAndTypeDisplay() {
        assertEquals("1023B", FileUtils.formatFileSize(1023));
        assertEquals("1.5KB", FileUtils.formatFileSize(1536));
        assertEquals("1.5M", FileUtils.formatFileSize(1572864));
        assertEquals("2.0G", FileUtils.formatFileSize(2147483648L));

        assertEquals(R.drawable.file_ic_pdf, FileIcons.getIcon("门店巡检报告.PDF"));
        assertEquals(R.drawable.file_ic_excel, FileIcons.getIcon("排班表.xlsx"));
        assertEquals(R.drawable.file_ic_zip, FileIcons.getIcon("图片.7z"));
        assertEquals(R.drawable.file_ic_unknow, FileIcons.getIcon("说明"));
        assertEquals(R.drawable.file_ic_folder, FileIcons.getIcon("合同.pdf", false));
        assertEquals(R.drawable.file_ic_unknow_small, FileIcons.getSmallIcon("index.htm"));
    }
}
