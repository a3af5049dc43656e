package com.tormerex.cloud.inspection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;
import com.tormerex.cloud.cache.UserCache;
import com.tormerex.cloud.module.inspection.activity.InspectionTendencyAnalysisActivity;
import com.tormerex.cloud.module.inspection.activity.QSCInspectionMainActivity;
import com.tormerex.cloud.start.StartSupport;
import com.tormerex.stub.server.State;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** The focus tab's tendency analysis: the page of the company's inspections month by month, from the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class InspectionTendencyTest {

    @BeforeClass
    public static void server() throws Exception {
        StartSupport.startServer();
    }

    @After
    public void logOut() {
        StartSupport.stopServices();
        UserCache.clear();
    }

    private static WebView webView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = webView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void theMonthsInspectionsShowOnThePage() throws Exception {
        // 一号店 was inspected in January 2020 with 开店检查表 and failed one item of three
        State state = StartSupport.startServer().state();
        state.insert("inspectionReports", JSONObject.parseObject("{\"TemplateId\": \"i1\", \"TenantId\": \"f0000000-0000-0000-0000-000000000002\", \"Date\": \"2020-01-15\","
                + " \"PassScore\": 80, \"Points\": [{\"PointId\": \"p1\", \"Items\": [{\"ItemId\": \"t1\", \"IsOk\": 1, \"Score\": 10}, {\"ItemId\": \"t2\", \"IsOk\": 0, \"Score\": 0}]},"
                + " {\"PointId\": \"p2\", \"Items\": [{\"ItemId\": \"t3\", \"IsOk\": 1, \"Score\": 10}]}]}"));

        QSCInspectionMainActivity main = InspectionSupport.openToday("13800000001");
        String entry = InspectionSupport.withText(main.getWindow().getDecorView(), "闭店趋势分析") != null ? "闭店趋势分析" : "巡检趋势分析";
        InspectionSupport.tap(InspectionSupport.shown(main, entry));
        InspectionTendencyAnalysisActivity tendency = InspectionSupport.open(main, InspectionTendencyAnalysisActivity.class);
        InspectionSupport.shown(tendency, "趋势分析");
        String url = shadowOf(webView(tendency.getWindow().getDecorView())).getLastLoadedUrl();
        assertTrue(url, url.contains("UserId=a0000000-0000-0000-0000-000000000001"));

        // what the page the view loads shows
        HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, page.getResponseCode());
        try (InputStream in = page.getInputStream()) {
            String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(html, html.contains("<tr><td>2020-01</td><td>1</td><td>0%</td><td>1</td><td>33%</td></tr>"));
        }
    }
}
