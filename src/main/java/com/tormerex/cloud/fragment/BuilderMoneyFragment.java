/*
 * Screen that shows the company amount fetched from the server and offers two buttons. The add
 * button shares an invitation text built from the logged-in user's login name. The use button asks
 * the host activity to open DuDuStoreActivity. The amount is requested each time the view is
 * created and written into tvNum when the response arrives. The host must be an
 * EnterpriseBuilderActivity, whose reference is kept from onAttach for the use button.
 */
package com.tormerex.cloud.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.DuDuStoreActivity;
import com.tormerex.cloud.activity.EnterpriseBuilderActivity;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.net.HttpResultHandler;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.util.SystemUtil;

public class BuilderMoneyFragment extends BaseFragment {
    private Button addButton, useButton;
    private TextView tvNum;
    private EnterpriseBuilderActivity builderActivity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Casts the context, so attaching to any other activity type throws ClassCastException.
        this.builderActivity = (EnterpriseBuilderActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_builder_money, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tvNum = (TextView) view.findViewById(R.id.tv_num);
        useButton = (Button) view.findViewById(R.id.bt_use);
        addButton = (Button) view.findViewById(R.id.bt_add);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The shared text embeds the invite code written as DD followed by the login name,
                // the same form EnterprisePromotionFragment shows on screen.
                SystemUtil.shareContent("示例管家确实是一款不错的餐厅门店管理工具！这段时间里，可以明显感觉到整个门店的执行力有所提升，门店员工也更满意现在的绩效考核内容，整个门店的气氛也更积极活跃了！推荐大家一起使用。注册邀请码（DD" + App.getInstance().getLoginInfo().LoginName + "）https" +
                        "://promo.example/wxpromotion/index?Phone=DD" + App.getInstance().getLoginInfo().LoginName, null);
            }
        });
        useButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builderActivity.jumpToActivity(DuDuStoreActivity.class);
            }
        });
        loadCompanyAmount();
    }

    private void loadCompanyAmount() {
        RequestParams params = new RequestParams(App.sessionParams);
        // Sent once per view creation with the session parameters; onSuccess puts the raw response
        // string into tvNum without parsing, and the empty start and finish hooks show no
        // progress.
        HttpUtil.request(getActivity(), "CompnayAmount/GetCompanyAmount", params, new HttpResultHandler() {

            @Override
            public void onSuccess(String result) {
                LogManager.debug("result==" + result);
                tvNum.setText(result + "");
            }

            @Override
            protected void handStart() {

            }

            @Override
            protected void handFinish() {

            }
        });
    }
}
