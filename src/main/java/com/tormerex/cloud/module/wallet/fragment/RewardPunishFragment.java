/*
 * Shows a paged, pull-to-refresh list of reward and punishment records from
 * "MyWallet/GetRewardsAndPunishsByType", filtered by rewardType. createPresenter supplies a
 * ListPage that defines the layout, the request and how each row is drawn. initView starts the
 * first load and opens a record's detail screen when a row is tapped. The Status returned from
 * that screen is written into the tapped record and the list is redrawn.
 */
package com.tormerex.cloud.module.wallet.fragment;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.adapter.ViewTypeProvider;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.wallet.RewardAndPunish;
import com.tormerex.cloud.fragment.BaseListFragment;
import com.tormerex.cloud.module.wallet.activity.RewardOrPunishInfoActivity;
import com.tormerex.cloud.refresh.ListPage;
import com.tormerex.cloud.refresh.ListRequest;
import com.tormerex.cloud.refresh.PageRequest2;
import com.tormerex.cloud.refresh.RefreshConfig;
import com.tormerex.cloud.refresh.RefreshListConfig;
import com.tormerex.cloud.refresh.RefreshProxy;
import com.tormerex.cloud.util.DateUtil;
import com.tormerex.cloud.view.UserHeadView;
import com.tormerex.cloud.view.refresh.RefreshMode;

import java.util.Map;

public class RewardPunishFragment extends BaseListFragment {

    /**
     * Sent as the "type" parameter on every request; stays 0 until setRewardType is called.
     */
    private int rewardType;
    /**
     * The last tapped record, kept so onActivityResult can update it in place without reloading.
     */
    private RewardAndPunish selectedItem;

    @Override
    protected RefreshProxy createPresenter() {
        return createRefreshHelper();
    }

    @Override
    protected void initView(View v) {
        super.initView(v);
        refreshData();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedItem = (RewardAndPunish) getList().get(position);
                Intent intent = new Intent(baseActivity, RewardOrPunishInfoActivity.class);
                intent.putExtra("id", selectedItem.Id);
                // Request code 100 is what onActivityResult checks before applying the returned
                // status.
                jumpToActivityForResult(intent, 100);
            }
        });
    }

    /**
     * Stores the new filter and reloads, so the next request sends the new "type".
     */
    public void setRewardType(int rewardType) {
        this.rewardType = rewardType;
        refreshData();
    }

	protected ListPage<RewardAndPunish> createRefreshHelper() {
		return new ListPage(baseActivity) {

			@Override
			public RefreshConfig initRefreshConfig() {
				return createListConfig();
			}

			public RefreshListConfig createListConfig() {
				return new RefreshListConfig(RefreshMode.BOTH, null, RewardAndPunish.class, R.layout.wallet_fragment_my_punish, R.id.refreshLayout, R.id.viewStub, 0);
			}

			@Override
			protected PageRequest2<RewardAndPunish> initRefreshRequest() {
				return new ListRequest<RewardAndPunish>(this, "MyWallet/GetRewardsAndPunishsByType", RewardAndPunish.class) {

					// Reads rewardType when each request is built, not when the page is created,
					// so later setRewardType calls take effect.
					@Override
					public void initRequestParams(Map<String, String> params) {
						params.put("type", String.valueOf(rewardType));
					}
				};
			}

			@Override
			protected ViewTypeProvider<RewardAndPunish> initItemLayoutProvider() {
				return new ViewTypeProvider.FixedViewTypeProvider<>(R.layout.wallet_item_reward_and_punish_layout);
			}

			@Override
			protected void bindItemData(ViewHolder holder, Object item, int position) {
				bindItem(holder, (RewardAndPunish) item, position);
			}

			// Shows "我" instead of a name when the creator or target user's id equals the
			// logged-in user's Id. Type 1 produces a reward title and any other Type a punishment
			// title, for example "我开给B的5元奖励单". Statuses 1, 2 and 3 each show their own badge, and
			// any other status hides it.
			protected void bindItem(ViewHolder holder, RewardAndPunish item, int position) {
				UserHeadView headView = (UserHeadView) holder.findView(R.id.headView);
				TextView titleView = (TextView) holder.findView(R.id.titleView);
				TextView timeView = (TextView) holder.findView(R.id.timeView);
				TextView infoView = (TextView) holder.findView(R.id.infoView);
				View statusView = holder.findView(R.id.statusView);
				headView.bindUser(item.Creator.UserId, item.Creator.ImgUrl, item.Creator.UserName);
				String creator = TextUtils.equals(item.Creator.UserId, App.getInstance().getLoginInfo().Id) ? "我" : item.Creator.UserName;
				String aimedUser = TextUtils.equals(item.AimedUser.UserId, App.getInstance().getLoginInfo().Id) ? "我" : item.AimedUser.UserName;
				titleView.setText(creator + "开给" + aimedUser + "的" + item.Amount + (item.Type == 1 ? "元奖励单" : "元惩罚单"));
				timeView.setText(DateUtil.formatSmartDate(item.CreateTime, true, true));
				infoView.setText(item.Content);
				int status = item.Status;
				if (status == 1) {
					statusView.setVisibility(View.VISIBLE);
					statusView.setBackgroundResource(R.drawable.wallet_ic_valid);
				} else if (status == 2) {
					statusView.setVisibility(View.VISIBLE);
					statusView.setBackgroundResource(R.drawable.wallet_ic_force);
				} else if (status == 3) {
					statusView.setVisibility(View.VISIBLE);
					statusView.setBackgroundResource(R.drawable.wallet_ic_revoke);
				} else {
					statusView.setVisibility(View.GONE);
				}
			}
		};
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Acts only on RESULT_OK for request 100 with a remembered record; the returned "Status"
		// replaces the record's own, defaulting to 0 when the extra is absent.
		if (resultCode == Activity.RESULT_OK && requestCode == 100 && selectedItem != null) {
			selectedItem.Status = data.getIntExtra("Status", 0);
			notifyDataChanged();
		}
	}
}
