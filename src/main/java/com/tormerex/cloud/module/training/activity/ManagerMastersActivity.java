/*
 * Shows a pull-to-refresh, paged list of masters from TrainingTask/GetMasterFocus, filtered by a
 * FocusRange taken from the launching intent and sorted by a selectable order. The request built
 * in createRefreshHelper reads the fields focusRange and orderType each time it fills its
 * parameters, so changing either and calling startRefreshing reloads the list with the new values.
 * The header title toggles a sort panel, the right text opens a range picker under request code
 * 100, and the search icon hands the current range and order to the search screen. Row binding
 * reports a chosen master through onSelect, and a later result with request code 122 awards that
 * master a medal via createMedal.
 */
package com.tormerex.cloud.module.training.activity;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.RefreshListActivity;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.adapter.ViewTypeProvider;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.background.BubbleDrawable2;
import com.tormerex.cloud.bean.honor.HonorBase;
import com.tormerex.cloud.bean.training.FocusRange;
import com.tormerex.cloud.bean.training.MasterFocus;
import com.tormerex.cloud.module.training.binding.TrainingItemBinder;
import com.tormerex.cloud.net.HttpResultHandler;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.refresh.ListPage;
import com.tormerex.cloud.refresh.ListRequest;
import com.tormerex.cloud.refresh.PageRequest2;
import com.tormerex.cloud.refresh.RefreshConfig;
import com.tormerex.cloud.refresh.RefreshListConfig;
import com.tormerex.cloud.refresh.RefreshProxy;
import com.tormerex.cloud.view.refresh.RefreshMode;
import com.tormerex.core.toast.ToastUtil;

import java.util.Map;

/**
 * 培训管理师傅
 */
public class ManagerMastersActivity extends RefreshListActivity implements TrainingItemBinder.MasterSelectListener {

    /**
     * Overlay holding the sort choices; its visibility always follows the title view's selected
     * state.
     */
    private View sortLayout;
    private RadioGroup sortContentLayout;

    /**
     * Sort code sent as the order parameter; it is 0 until a sort button is picked, then one of 0
     * to 6.
     */
    private int orderType;
    /**
     * Filter for every master query; it is read in createRefreshHelper and replaced when the range
     * picker returns.
     */
    private FocusRange focusRange;
    /**
     * Set only through onSelect and null until then, in which case a 122 result is ignored.
     */
    private MasterFocus selectedFocus; // 当前发証书的师傅，用来回调刷新数据



    /**
     * Posts TrainingTask/CreateMedal with the honor's Id as medalId, aimed at a single user
     * (targetType 0), and keeps a progress dialog open from the start of the request to its
     * finish.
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
                // On success the row object is updated in place rather than reloaded; e.g. a
                // master with 2 medals and a score of 30 who gets an honor worth 5 shows 3 medals
                // and 35 after notifyDataSetChanged.
                masterFocus.MedalCount += 1;
                masterFocus.MedalScore += honor.Score;
                notifyDataSetChanged();
                // The server's response string is shown as the toast text.
                ToastUtil.show(result);
            }
        });
    }

    /**
     * Builds the list proxy; focusRange is read first because initRequestParams dereferences it
     * for every page request.
     */
    protected ListPage<MasterFocus> createRefreshHelper() {
        focusRange = (FocusRange) getIntent().getSerializableExtra("focusRange");

        return new ListPage(this) {

            // Loads in both directions with MasterFocus items, using the activity layout's
            // refreshLayout and emptyView.
            protected RefreshListConfig createRefreshConfig() {
                return new RefreshListConfig(RefreshMode.BOTH, null, MasterFocus.class,
                        R.layout.training_activity_manager_master_layout, R.id.refreshLayout, R.id.emptyView);
            }

            // Delegates to TrainingItemBinder and passes the activity as MasterSelectListener, so
            // a chosen row reaches onSelect.
            protected void bindMaster(ViewHolder holder, MasterFocus master, int position) {
                TrainingItemBinder.bindMaster(ManagerMastersActivity.this.mContext, holder, master, position,
                        ManagerMastersActivity.this.getCustomTheme(), ManagerMastersActivity.this);
            }

            @Override
            protected void bindItemData(ViewHolder holder, Object item, int position) {
                bindMaster(holder, (MasterFocus) item, position);
            }

            @Override
            protected ViewTypeProvider<MasterFocus> initItemLayoutProvider() {
                // Every row uses the same item layout.
                return new ViewTypeProvider.FixedViewTypeProvider<MasterFocus>(R.layout.training_item_manager_master_layout);
            }

            @Override
            protected RefreshConfig initRefreshConfig() {
                return createRefreshConfig();
            }

            @Override
            protected PageRequest2<MasterFocus> initRefreshRequest() {
                return new ListRequest<MasterFocus>(this, "TrainingTask/GetMasterFocus", MasterFocus.class) {
                    @Override
                    protected void initRequestParams(Map params) {
                        // Base paging parameters go in first, then the range filters and sort; the
                        // values are read at request time, so the latest focusRange and orderType
                        // always apply.
                        super.initRequestParams(params);
                        params.put("nodeId", focusRange.nodeId);
                        params.put("beginTime", focusRange.startDate);
                        params.put("endTime", focusRange.endDate);
                        params.put("postId", focusRange.positionId);
                        params.put("specialTrainingId", focusRange.specialId);
                        params.put("brandId", focusRange.brandId);
                        // The order is sent as text, e.g. orderType 3 becomes "3".
                        params.put("order", String.valueOf(orderType));
                    }
                };
            }
        };
    }

    @Override
    public void onSelect(MasterFocus item) {
        selectedFocus = item;
    }

    @Override
    protected RefreshProxy createRefreshProxy() {
        // RefreshListActivity gets its proxy here, which is the page built by createRefreshHelper.
        return createRefreshHelper();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 100 is the range picker opened from the right header text; the returned range
        // replaces the filter and startRefreshing reloads with it.
        if(requestCode == 100 && resultCode == RESULT_OK) {
            // 选择范围完成
            focusRange = (FocusRange) data.getSerializableExtra("focusRange");
            startRefreshing();  // 刷新数据
        } else if(requestCode == 122 && resultCode == RESULT_OK && selectedFocus != null) {
            // 发徽章完成
            HonorBase base = new HonorBase();
            // Rebuilds the chosen honor from the result extras; honorEffectType falls back to 0
            // when absent.
            base.Id = data.getStringExtra("honorId");
            base.HonorName = data.getStringExtra("honorName");
            base.HonorPic = data.getStringExtra("honorUrl");
            base.EffectType = data.getIntExtra("honorEffectType", 0);
            // The medal goes to the master most recently recorded by onSelect.
            createMedal(selectedFocus, base);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The title carries a blue-tinted arrow on its right and doubles as the sort toggle.
        getHeadBar().setTitleText("师傅");
        Drawable drawable = mContext.getResources().getDrawable(R.drawable.vertical_arrow_black);
        // setCompoundDrawables draws nothing without bounds, so the drawable is sized to its
        // minimum width and height.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(),drawable.getMinimumHeight());
        // SRC_IN keeps the arrow's shape and paints it with the default blue.
        drawable.setColorFilter(getResources().getColor(R.color.defaultBlue), PorterDuff.Mode.SRC_IN);
        getHeadBar().getTitleView().setCompoundDrawables(null, null, drawable, null);
        // Starts unselected to match the hidden sort panel.
        getHeadBar().getTitleView().setSelected(false);
        getHeadBar().setTitleListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the title's selected state and copies it to the sort panel's visibility.
                getHeadBar().getTitleView().setSelected(!getHeadBar().getTitleView().isSelected());
                sortLayout.setVisibility(getHeadBar().getTitleView().isSelected() ? View.VISIBLE : View.GONE);
            }
        });
        getHeadBar().setRightText("选择范围");
        getHeadBar().setRightVisible(true);
        getHeadBar().setRight2Icon(R.drawable.icon_headbar_search);
        getHeadBar().setRight2Visible(true);
        getHeadBar().setRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the current range so the picker starts from it; the answer comes back
                // under code 100.
                Intent intent = new Intent(mContext, ManagerRangeActivity.class);
                intent.putExtra("focusRange", focusRange);
                jumpToActivityForResult(intent, 100);
            }
        });
        getHeadBar().setRight2Listener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The search screen gets the current range and sort, but it is started without a
                // request code, so nothing flows back into this list.
                Intent intent = new Intent(mContext, ManagerMastersSearchActivity.class);
                intent.putExtra("focusRange", focusRange);
                intent.putExtra("orderType", orderType);
                jumpToActivity(intent);
            }
        });

        sortLayout = findViewById(R.id.sortLayout);
        // Tapping the panel outside the choices closes it and clears the title's selected state.
        sortLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sortLayout.setVisibility(View.GONE);
                getHeadBar().getTitleView().setSelected(false);
            }
        });
        sortContentLayout = (RadioGroup) findViewById(R.id.sortContentLayout);
        sortContentLayout.setBackgroundDrawable(new BubbleDrawable2(mContext, true));
        sortContentLayout.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Maps sortItem1 to sortItem7 onto orderType 0 to 6; any other id keeps the
                // previous order.
                if(checkedId == R.id.sortItem1) {
                    orderType = 0;
                } else if(checkedId == R.id.sortItem2) {
                    orderType = 1;
                } else if(checkedId == R.id.sortItem3) {
                    orderType = 2;
                } else if(checkedId == R.id.sortItem4) {
                    orderType = 3;
                } else if(checkedId == R.id.sortItem5) {
                    orderType = 4;
                } else if(checkedId == R.id.sortItem6) {
                    orderType = 5;
                } else if(checkedId == R.id.sortItem7) {
                    orderType = 6;
                }
                // Picking a sort closes the panel and reloads with the new order.
                sortLayout.setVisibility(View.GONE);
                getHeadBar().getTitleView().setSelected(false);
                startRefreshing();
            }
        });

        // First load, once the header and sort panel are set up.
        startRefreshing();
    }

}
