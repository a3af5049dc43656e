/*
 * Shows two money-record lists, switched by a radio group, inside one container. Each list is a
 * MoneyRecorderFragment whose "type" argument is "1" for the left list and "2" for the right. The
 * left list is added in onViewCreated. The right list is created the first time its button is
 * checked, and switching afterwards only shows one list and hides the other. Each list pages
 * through the CompnayAmount/GetCompanyAmountRecords endpoint, passing its type as a parameter.
 */
package com.tormerex.cloud.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.tormerex.cloud.R;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.adapter.ViewTypeProvider;
import com.tormerex.cloud.bean.MoneyRecorder;
import com.tormerex.cloud.refresh.ListPage;
import com.tormerex.cloud.refresh.ListRequest;
import com.tormerex.cloud.refresh.PageRequest2;
import com.tormerex.cloud.refresh.RefreshConfig;
import com.tormerex.cloud.refresh.RefreshListConfig;
import com.tormerex.cloud.refresh.RefreshProxy;
import com.tormerex.cloud.util.DateUtil;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.view.refresh.RefreshMode;

import java.util.Map;

/**
 * 收支记录
 */
public class IoRecorderFragment extends BaseFragment implements RadioGroup.OnCheckedChangeListener {

    private RadioGroup radioGroup;

    private MoneyRecorderFragment leftFragment;
    private MoneyRecorderFragment rightFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_io_recorder, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        radioGroup = view.findViewById(R.id.rg_io_money);
        radioGroup.setOnCheckedChangeListener(this);
        leftFragment = new MoneyRecorderFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type", "1");
        leftFragment.setArguments(bundle);
        baseActivity.addFragment(R.id.ll_content, leftFragment);
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        switch (checkedId) {
            case R.id.rb_left:
                LogManager.debug("点击rb_left");
                baseActivity.showFragment(leftFragment);
                // Before the right list has ever been created there is nothing to hide.
                if (rightFragment == null)
                    return;
                baseActivity.hideFragment(rightFragment);
                break;
            case R.id.rb_right:
                LogManager.debug("点击rb_right");
                // Created and added only once; later taps reuse the same instance, so its loaded
                // pages stay in place.
                if (rightFragment == null) {
                    rightFragment = new MoneyRecorderFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("type", "2");
                    rightFragment.setArguments(bundle);
                    baseActivity.addFragment(R.id.ll_content, rightFragment);
                }
                baseActivity.showFragment(rightFragment);
                baseActivity.hideFragment(leftFragment);
                break;
        }
    }

    /**
     * One paged list of money records, filtered by the "type" argument it was given.
     */
    public static class MoneyRecorderFragment extends BaseListFragment {
        private String recordType;// 记录类型

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            // recordType must be read before refreshData, because the request reads it when
            // building its params.
            recordType = getArguments().getString("type");
            refreshData();
        }

        @Override
        protected RefreshProxy createPresenter() {
            return createRecordList();
        }


        //收支记录列表
        protected ListPage<MoneyRecorder> createRecordList() {
            // Supplies the list's refresh config, row layout, binding and request.
            // RefreshMode.BOTH and the empty-state layout come from createListConfig.
            return new ListPage(baseActivity) {
                public RefreshListConfig createListConfig() {
                    return new RefreshListConfig(RefreshMode.BOTH, null, MoneyRecorder.class, R.layout.view_include_empty_layout);
                }

                @Override
                protected void bindItemData(ViewHolder holder, Object value, int position) {
                    bindRecord(holder, (MoneyRecorder) value, position);
                }

                @Override
                protected ViewTypeProvider<MoneyRecorder> initItemLayoutProvider() {
                    return new ViewTypeProvider.FixedViewTypeProvider<MoneyRecorder>(R.layout.item_money_recorder);
                }

                protected void bindRecord(ViewHolder holder, MoneyRecorder moneyRecorder, int position) {
                    holder.setText2(R.id.tv_content, moneyRecorder.Remark + "");
                    holder.setText2(R.id.tv_num, moneyRecorder.Amount + "");
                    // Smart date formatting is applied only when CreateTime is non-empty.
                    holder.setText2(R.id.tv_time, "" + (TextUtils.isEmpty(moneyRecorder.CreateTime) ? moneyRecorder.CreateTime : DateUtil.formatSmartDateDefault(moneyRecorder.CreateTime)));
                    ImageView iv_tip = (ImageView) holder.findView(R.id.iv_tip);
                    // Every row gets the same money_add icon, whichever type the list shows.
                    iv_tip.setBackgroundResource(R.drawable.money_add);
                }

                @Override
                public RefreshConfig initRefreshConfig() {
                    return createListConfig();
                }

                @Override
                protected PageRequest2<MoneyRecorder> initRefreshRequest() {
                    return new ListRequest<MoneyRecorder>(this, "CompnayAmount/GetCompanyAmountRecords", MoneyRecorder.class) {
                        @Override
                        protected void initRequestParams(Map<String, String> params) {
                            // recordType is read when the request builds its params, so it must
                            // already be set by onViewCreated.
                            params.put("type", recordType);
                        }
                    };
                }
            };
        }
    }

}
