package com.tormerex.cloud.foundation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.android.material.tabs.TabLayout;
import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.MediaProvideActivity;
import com.tormerex.cloud.bean.foundation.DishMain;
import com.tormerex.cloud.email.PartSupport;
import com.tormerex.cloud.module.foundation.activity.CreateDishesActivity;
import com.tormerex.cloud.module.foundation.activity.DishesRecommendActivity;
import com.tormerex.cloud.module.foundation.activity.FoundationUpgradeMainActivity;
import com.tormerex.cloud.start.StartSupport;
import com.tormerex.cloud.wallet.JobSupport;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The dish folder shows the company's dishes by class; a manager deletes a dish of his own and adds one. */
@RunWith(RobolectricTestRunner.class)
public class DishesTest {

    @BeforeClass
    public static void server() throws Exception {
        PartSupport.state();
    }

    @After
    public void logOut() {
        PartSupport.logOut();
    }

    @Test
    public void dishesShowByClassAndAManagerDeletesAndAddsOne() throws Exception {
        JSONObject folder = FoundationSupport.file("菜品推荐", "", 1, "");
        folder.put("ItemCode", "CLOUDDISKCPTJ");
        String hot = dishClass(folder, "热菜");
        String cold = dishClass(folder, "凉菜");
        JSONObject chicken = dish("宫保鸡丁", hot, 38, "a0000000-0000-0000-0000-000000000002", "2026-01-02 10:00:00");
        dish("拍黄瓜", cold, 12, "a0000000-0000-0000-0000-000000000001", "2026-01-01 10:00:00");
        PartSupport.logIn("13800000002");
        FoundationUpgradeMainActivity main = PartSupport.openMenu("Foundation", FoundationUpgradeMainActivity.class);
        FoundationSupport.tap((RecyclerView) main.findViewById(R.id.recyclerView), "菜品推荐");
        DishesRecommendActivity dishes = PartSupport.next(main, DishesRecommendActivity.class);
        ListView list = PartSupport.find(dishes.findViewById(R.id.refreshLayout), ListView.class);
        assertTrue(PartSupport.texts(list).containsAll(List.of("宫保鸡丁", "拍黄瓜", "38份")));

        TabLayout classes = dishes.findViewById(R.id.tabLayout);
        classes.getTabAt(2).select();
        PartSupport.idle(15);
        assertTrue(PartSupport.texts(list).contains("拍黄瓜"));
        assertFalse(PartSupport.texts(list).contains("宫保鸡丁"));

        classes.getTabAt(0).select();
        PartSupport.idle(15);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(View.GONE, row.findViewById(R.id.iv_edit_r).getVisibility());
        assertEquals(List.of("操作", "操作"), JobSupport.words(row, R.id.iv_edit_l, R.id.iv_edit_r));
        row.findViewById(R.id.iv_edit_l).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_op2).performClick();
        PartSupport.idle(15);
        assertNull(PartSupport.state().find("dishes", "Id", chicken.getString("Id")));
        assertFalse(PartSupport.texts(list).contains("宫保鸡丁"));

        dishes.getHeadBar().findViewById(R.id.rightView).performClick();
        CreateDishesActivity create = PartSupport.open(CreateDishesActivity.class, shadowOf(dishes).getNextStartedActivityForResult().intent);
        create.findViewById(R.id.ll_class).performClick();
        Intent toClasses = shadowOf(create).getNextStartedActivityForResult().intent;
        DishMain.DishType hotClass = new DishMain.DishType();
        hotClass.Id = hot;
        hotClass.Name = "热菜";
        shadowOf(create).receiveResult(toClasses, Activity.RESULT_OK, new Intent().putExtra("dishType", hotClass));
        assertEquals(List.of("添加图片"), JobSupport.words(create.getWindow().getDecorView(), R.id.iv_add));
        ((TextView) create.findViewById(R.id.et_name)).setText("鱼香肉丝");
        ((TextView) create.findViewById(R.id.et_unit)).setText("28元/份");
        File photo = StartSupport.picture(create, "dish.png");
        JobSupport.touch(create.findViewById(R.id.iv_add));
        FoundationSupport.choose(1);
        com.tormerex.cloud.feed.PartSupport.answer(create, MediaProvideActivity.class, new Intent().putStringArrayListExtra("paths", new ArrayList<>(List.of(photo.getPath()))));
        create.getHeadBar().findViewById(R.id.rightView).performClick();
        PartSupport.idle(40);
        JSONObject created = PartSupport.state().find("dishes", "Name", "鱼香肉丝");
        assertEquals("28", created.getString("Sale"));
        assertEquals(hot, created.getString("ClassId"));
        assertTrue(PartSupport.texts(list).contains("28元/份"));
        // the list binds the picture at an address that serves the upload, and an edit keeps it
        byte[] picture = StartSupport.servesItsUpload(((DishMain.Dish) list.getAdapter().getItem(0)).img);
        JobSupport.touch(list.getChildAt(0).findViewById(R.id.iv_edit_l));
        JobSupport.touch(ShadowDialog.getLatestDialog().findViewById(R.id.tv_op1));
        CreateDishesActivity edit = PartSupport.open(CreateDishesActivity.class, shadowOf(dishes).getNextStartedActivityForResult().intent);
        ((TextView) edit.findViewById(R.id.et_unit)).setText("32元/份");
        JobSupport.touch(edit.getHeadBar().findViewById(R.id.rightView));
        PartSupport.idle(40);
        assertEquals("32", created.getString("Sale"));
        assertEquals(1, created.getJSONArray("Images").size());
        assertArrayEquals(picture, StartSupport.servesItsUpload(((DishMain.Dish) list.getAdapter().getItem(0)).img));
    }

    private static String dishClass(JSONObject folder, String name) throws Exception {
        JSONObject type = new JSONObject();
        type.put("ParentId", folder.getString("Id"));
        type.put("Name", name);
        return PartSupport.state().insert("dishClasses", type).getString("Id");
    }

    private static JSONObject dish(String name, String classId, int sale, String creator, String time) throws Exception {
        JSONObject dish = new JSONObject();
        dish.put("CompanyId", FoundationSupport.COMPANY);
        dish.put("ClassId", classId);
        dish.put("Name", name);
        dish.put("Sale", sale);
        dish.put("Unit", "份");
        dish.put("Images", new JSONArray());
        dish.put("CreatorId", creator);
        dish.put("CreateTime", time);
        return PartSupport.state().insert("dishes", dish);
    }
}
