/*
 * Searches masters by keyword with the same TrainingTask/GetMasterFocus query as the master list,
 * adding the keyword to the range filters and sort order received from the intent. SearchActivity2
 * runs the requests through the SearchProxy built in createSearchProxy, whose parameters read
 * focusRange, orderType and searchKeyword at request time. Rows are bound by TrainingItemBinder
 * with this activity as listener, so onSelect records a master and a result with request code 122
 * awards it a medal through createMedal.
 */
package com.tormerex.cloud.module.training.activity;

import android.content.Intent;
import android.os.Bundle;

import com.tormerex.cloud.R;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.activity.SearchActivity2;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.adapter.ViewTypeProvider;
import com.tormerex.cloud.bean.honor.HonorBase;
import com.tormerex.cloud.bean.training.FocusRange;
import com.tormerex.cloud.bean.training.MasterFocus;
import com.tormerex.cloud.module.training.binding.TrainingItemBinder;
import com.tormerex.cloud.net.HttpResultHandler;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.refresh.ListRequest;
import com.tormerex.cloud.refresh.PageRequest2;
import com.tormerex.core.toast.ToastUtil;

import java.util.Map;

/**
 * 搜索师傅
 */
public class ManagerMastersSearchActivity extends SearchActivity2<MasterFocus> implements TrainingItemBinder.MasterSelectListener {

    /**
     * Sort code from the launching intent; 0 when the extra is absent.
     */
    int orderType;
    /**
     * Range filter passed in by the master list's search button; every request reads it.
     */
    FocusRange focusRange;
    private MasterFocus selectedFocus; // 当前发証书的师傅，用来回调刷新数据

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both values come from the extras the master list puts on its search intent.
        orderType = getIntent().getIntExtra("orderType", 0);
        focusRange = (FocusRange) getIntent().getSerializableExtra("focusRange");
    }

    /**
     * Same award as on the master list: one user target (targetType 0), and on success the row's
     * MedalCount rises by one and its MedalScore by the honor's Score before the adapter is
     * notified.
     */
    private void createMedal(final MasterFocus masterFocus, final HonorBase honor) {
        RequestParams params = new RequestParams(App.sessionParams);
        params.put("medalId", honor.Id);
        params.putInt("targetType", 0); // targetType 0: 单个用户(即：targetUserId)
        params.put("targetUserId", masterFocus.UserId);
        HttpUtil.request(this, "TrainingTask/CreateMedal", params, new HttpResultHandler(){
            @Override
            protected void handStart() {
                super.handStart();
                showMyDialog();
            }
            @Override
            protected void handFinish() {
                super.handFinish();
                closeMyDialog();
            }
            @Override
            public void onSuccess(String result) {
                masterFocus.MedalCount += 1;
                masterFocus.MedalScore += honor.Score;
                notifyDataSetChanged();
                ToastUtil.show(result);
            }
        });
    }

    @Override
    public void onSelect(MasterFocus item) {
        // Only remembers the row; the medal is given when the 122 result arrives.
        selectedFocus = item;
    }

    @Override
    protected SearchProxy<MasterFocus> createSearchProxy() {
        return new SearchProxy<MasterFocus>(this){

            @Override
            protected Class<MasterFocus> getItemClass() {
                return MasterFocus.class;
            }

            protected void bindMaster(ViewHolder holder, MasterFocus master, int position) {
                // Passes this activity as the select listener so a chosen row reaches onSelect.
                TrainingItemBinder.bindMaster(ManagerMastersSearchActivity.this.mContext, holder, master, position,
                        ManagerMastersSearchActivity.this.getCustomTheme(), ManagerMastersSearchActivity.this);
            }

            @Override
            protected void bindItemData(ViewHolder holder, Object item, int position) {
                bindMaster(holder, (MasterFocus) item, position);
            }

            @Override
            protected ViewTypeProvider<MasterFocus> initItemLayoutProvider() {
                // Same row layout as the master list.
                return new ViewTypeProvider.FixedViewTypeProvider<MasterFocus>(R.layout.training_item_manager_master_layout);
            }

            @Override
            protected PageRequest2<MasterFocus> initRefreshRequest() {
                return new ListRequest<MasterFocus>(this, "TrainingTask/GetMasterFocus", MasterFocus.class) {
                    @Override
                    protected void initRequestParams(Map params) {
                        // Same filters and order as the master list, plus the inherited
                        // searchKeyword.
                        super.initRequestParams(params);
                        params.put("nodeId", focusRange.nodeId);
                        params.put("beginTime", focusRange.startDate);
                        params.put("endTime", focusRange.endDate);
                        params.put("postId", focusRange.positionId);
                        params.put("specialTrainingId", focusRange.specialId);
                        params.put("brandId", focusRange.brandId);
                        // The order is sent as text, e.g. orderType 2 becomes "2".
                        params.put("order", String.valueOf(orderType));
                        params.put("keyword", searchKeyword);
                    }
                };
            }
        };
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null selectedFocus means no row was chosen, so the result is dropped.
        if(requestCode == 122 && resultCode == RESULT_OK && selectedFocus != null) {
            // 发徽章完成
            HonorBase base = new HonorBase();
            // The honor's Id becomes the medalId that createMedal sends; honorEffectType falls
            // back to 0.
            base.Id = data.getStringExtra("honorId");
            base.HonorName = data.getStringExtra("honorName");
            base.HonorPic = data.getStringExtra("honorUrl");
            base.EffectType = data.getIntExtra("honorEffectType", 0);
            createMedal(selectedFocus, base);
        }
    }
}
