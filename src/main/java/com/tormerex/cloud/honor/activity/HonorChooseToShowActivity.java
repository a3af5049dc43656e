/*
 * Shows the user's honors in two tabs, obtained and not obtained, and lets the user pick which
 * obtained honor to display. Each tab is a pre-inflated page with its own RecyclerView, no-data
 * view, list and adapter. loadHonors fills them from the same endpoint, with type 1 or 2. In the
 * obtained tab, tapping the state button of an honor not yet shown calls updateDefaultHonor. On
 * success it marks that honor as shown, updates the user's default honor picture, saves a
 * UserHonor to HonorCache and sets RESULT_OK. onCreate must inflate both pages before setupTabs,
 * because the pager hands out those views.
 */
package com.tormerex.cloud.honor.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.app.AppContext;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.HonorChooseBeShow;
import com.tormerex.cloud.bean.UserHonor;
import com.tormerex.cloud.cache.HonorCache;
import com.tormerex.cloud.honor.R;
import com.tormerex.cloud.http.HttpResponseHandler;
import com.tormerex.cloud.http.ListResponseHandler;
import com.tormerex.cloud.http.RequestCallback2;
import com.tormerex.cloud.image.ViewHolder;
import com.tormerex.cloud.sortkey.HttpHelper;
import com.tormerex.cloud.sortkey.ToastUtil;
import com.tormerex.cloud.view.HonorImageView;
import com.tormerex.cloud.view.SimpleNoDataView;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

public class HonorChooseToShowActivity extends BaseActivity {

	/**
	 * Each pair holds one view per tab: the first is for obtained honors, the second for not
	 * obtained.
	 */
	private SimpleNoDataView haveNoDataView, notHaveNoDataView;
	private RecyclerView haveRecyclerView, notHaveRecyclerView;
	/**
	 * Passed by reference to the matching adapter and changed in place by showHonors, so only a
	 * notify is needed after a reload.
	 */
	private List<HonorChooseBeShow> haveHonors = new ArrayList<>();
	private List<HonorChooseBeShow> notHaveHonors = new ArrayList<>();
	private ShowHonorAdapter haveAdapter, notHaveAdapter;
	private View haveView, notHaveView;
	private ViewPager viewPager;
	private TabLayout tabLayout;

	private void setupTabs() {
		getHeadBar().setTitleText("选择你想要展示的荣誉");
		getHeadBar().applyTheme(getCustomTheme());

		tabLayout = (TabLayout) findViewById(R.id.tabLayout);
		viewPager = (ViewPager) findViewById(R.id.viewPager);

		// Always two pages. Each returns the view inflated in onCreate, so pages are never
		// rebuilt, and isViewFromObject can compare by identity because the view itself is the
		// page key.
		viewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return 2;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				View pageView = haveRecyclerView;
				// Position 0 gives the obtained page and position 1 the not-obtained page.
				if (position == 0) {
					pageView = haveView;
					container.addView(pageView);
				} else if (position == 1) {
					pageView = notHaveView;
					container.addView(pageView);
				}
				return pageView;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeViewAt(position);
			}

			@Override
			public CharSequence getPageTitle(int position) {
				return position == 0 ? "已获得" : "未获得";
			}
		});
		// Creates one tab per page, titled from getPageTitle.
		tabLayout.setupWithViewPager(viewPager);
	}

	/**
	 * Shows the shared progress dialog from handStart and closes it in handFinish. On error, only
	 * the failed tab gets a retry that reloads that same type. Types other than 1 and 2 send the
	 * request but ignore its result.
	 */
	private void loadHonors(final int type) {
		RequestParams params = new RequestParams(AppContext.commonParams);
		params.put("type", type);//1:已获得；2：未获得

		HttpHelper.request(this, "Honor/GetMyHonorTypes", params, new ListResponseHandler<HonorChooseBeShow>(HonorChooseBeShow.class) {
			@Override
			protected void handStart() {
				showMyDialog();
			}

			@Override
			protected void handFinish() {
				closeMyDialog();
			}

			@Override
			public void onResult(List<HonorChooseBeShow> list) {
				if (type == 1) {
					showHonors(1, list);
				} else if (type == 2) {
					showHonors(2, list);
				}
			}

			@Override
			public void onError(HttpResponseHandler.ErrorType errorType, String error) {
				super.onError(errorType, error);
				if (type == 1) {
					haveNoDataView.showErrorRetry(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							loadHonors(1);
						}
					});
				} else if (type == 2) {
					notHaveNoDataView.showErrorRetry(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							loadHonors(2);
						}
					});
				}
			}
		});
	}

	/**
	 * The type selects which list, adapter and no-data view to update; a null list counts as
	 * empty. Only the obtained adapter gets a click listener.
	 */
	private void showHonors(int type, List<HonorChooseBeShow> list) {
		//已获得
		if (type == 1) {
			haveHonors.clear();
			if (null != list) {
				haveHonors.addAll(list);
			}

			if (haveAdapter == null) {
				haveAdapter = new ShowHonorAdapter(this, haveHonors, 1);
				haveAdapter.setListener(new OnShowClickListener() {
					@Override
					public void onClick(int position, HonorChooseBeShow honor) {
						// Honors already shown send no request; their button is also disabled when
						// bound.
						if (!honor.IsShow) {
							updateDefaultHonor(honor);
						}
					}
				});
				haveRecyclerView.setAdapter(haveAdapter);
			} else {
				haveAdapter.notifyDataSetChanged();
			}

			haveNoDataView.showIf(haveHonors.isEmpty(), R.drawable.empty_honor, "还没有获得过荣誉,\n\u3000\u3000加油吧", new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					loadHonors(1);
				}
			});

			//未获得
		} else if (type == 2) {
			notHaveHonors.clear();
			if (null != list) {
				notHaveHonors.addAll(list);
			}

			if (notHaveAdapter == null) {
				// No listener is set here, and mode 2 never wires the state button, so
				// not-obtained items cannot be chosen.
				notHaveAdapter = new ShowHonorAdapter(this, notHaveHonors, 2);
				notHaveRecyclerView.setAdapter(notHaveAdapter);
			} else {
				notHaveAdapter.notifyDataSetChanged();
			}

			notHaveNoDataView.showIf(notHaveHonors.isEmpty(), R.drawable.empty_honor, "没有未获得的荣誉,\n\u3000\u3000你真棒", new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					loadHonors(2);
				}
			});
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acticity_honorchoose_toshow);

		viewPager = (ViewPager) findViewById(R.id.viewPager);
		tabLayout = (TabLayout) findViewById(R.id.tabLayout);
		// Both pages come from the same layout, so child ids are looked up on each page view
		// rather than on the activity.
		haveView = LayoutInflater.from(this).inflate(R.layout.simple_recyclerview, null);
		notHaveView = LayoutInflater.from(this).inflate(R.layout.simple_recyclerview, null);

		haveRecyclerView = (RecyclerView) haveView.findViewById(R.id.recyclerView);
		notHaveRecyclerView = (RecyclerView) notHaveView.findViewById(R.id.recyclerView);
		haveNoDataView = (SimpleNoDataView) haveView.findViewById(R.id.simpleNoData);
		notHaveNoDataView = (SimpleNoDataView) notHaveView.findViewById(R.id.simpleNoData);

		LinearLayoutManager haveMgr = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
		LinearLayoutManager notHaveMgr = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);

		haveRecyclerView.setLayoutManager(haveMgr);
		notHaveRecyclerView.setLayoutManager(notHaveMgr);

		// Runs after the pages exist, because instantiateItem returns haveView and notHaveView.
		setupTabs();
		// Both tabs load as soon as the activity starts, not when their tab is opened.
		loadHonors(1);
		loadHonors(2);
	}

	/**
	 * 修改默认勋章
	 *
	 * @param honor
	 */
	private void updateDefaultHonor(final HonorChooseBeShow honor) {
		// Sends the chosen honor's Id as honorTypeId; local state changes only in onSuccess.
		RequestParams params = new RequestParams(AppContext.commonParams);
		params.put("honorTypeId", honor.Id);

		HttpHelper.request(this, "Honor/UpdateDefaultHonor", params, new RequestCallback2() {
			@Override
			protected void handStart() {
				showMyDialog();
			}

			@Override
			protected void handFinish() {
				closeMyDialog();
			}

			@Override
			public void onSuccess(String json) {
				// The background step clears IsShow on every obtained honor, then sets it on the
				// chosen one, so after the refresh only that button reads as already shown.
				asyOperation(new AsyncOperation() {
					@Override
					public void onPreExecute() {
					}

					@Override
					public void doInBackground() {
						for (HonorChooseBeShow h : haveHonors) {
							h.IsShow = false;
						}
						honor.IsShow = true;
					}

					@Override
					public void onPostExecute() {
						// Updates the in-memory user first, then redraws the list so the button
						// states match the new flag.
						AppContext.getInstance().getUser().DefaultHonorPic = honor.HonorPic;
						if (haveAdapter != null) {
							haveAdapter.notifyDataSetChanged();
						}

						UserHonor userHonor = new UserHonor(AppContext.getInstance().getUser().Id);
						userHonor.HonorTypeId = honor.Id;
						userHonor.HonorPic = honor.HonorPic;
						userHonor.HonorName = honor.HonorName;
						// A nonzero EffectType is saved as a dynamic honor.
						userHonor.HasDynomic = honor.EffectType != 0;

						HonorCache.save(userHonor);

						// Sets RESULT_OK with no data but does not finish, so the user can switch
						// honors again.
						HonorChooseToShowActivity.this.setResult(RESULT_OK);
						ToastUtil.show("设置为默认荣誉勋章啦");
					}
				});

			}
		});
	}

	/**
	 * Mode 1 (obtained) uses the layout with a state button and wires it; any other mode uses the
	 * plain layout and leaves the state view untouched.
	 */
	private class ShowHonorAdapter extends RecyclerView.Adapter {

		private List<HonorChooseBeShow> honors;
		private OnShowClickListener listener;
		private Context context;
		private int mode;

		public ShowHonorAdapter(Context context, List<HonorChooseBeShow> honors, int mode) {
			this.context = context;
			this.honors = honors;
			this.mode = mode;
		}

		private void setListener(OnShowClickListener listener) {
			this.listener = listener;
		}

		@Override
		public int getItemCount() {
			return honors.size();
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			bindHolder((ShowHonorViewHolder) holder, position);
		}

		private void bindHolder(ShowHonorViewHolder holder, final int position) {
			final HonorChooseBeShow honor = honors.get(position);
			holder.itemView.setTag(honor);
			holder.honorImage.setHonorImage(honor.HonorPic);

			holder.honorImage.setDynamic(honor.EffectType != 0);

			if (honor.Level < 1 || honor.Level > 3) {
				holder.nameText.setText(honor.HonorName);
			} else if (honor.Level == 1) {
				holder.nameText.setText(honor.HonorName + "(金)");
			} else if (honor.Level == 2) {
				holder.nameText.setText(honor.HonorName + "(银)");
			} else if (honor.Level == 3) {
				holder.nameText.setText(honor.HonorName + "(铜)");
			}

			holder.scoreText.setText(honor.Score + "分");
			holder.describeText.setText(honor.Note);

			// The tip image loads the same HonorPic as the honor image.
			ViewHolder.loadImage(holder.tipImage, honor.HonorPic);

			// The click listener is set again on each bind so that it captures the honor and
			// position bound now, not those of the view's earlier item.
			if (mode == 1) {
				if (honor.IsShow) {
					holder.stateText.setText("已展示");
					holder.stateText.setEnabled(false);
				} else {
					holder.stateText.setText("展示");
					holder.stateText.setEnabled(true);
				}
				holder.stateText.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (listener != null) {
							listener.onClick(position, honor);
						}
					}
				});
			}
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return createHolder(parent, viewType);
		}

		private ShowHonorViewHolder createHolder(ViewGroup parent, int viewType) {
			if (mode == 1) {
				View itemView = LayoutInflater.from(context).inflate(R.layout.item_acticity_honorchoose_toshow_have, parent, false);
				return new ShowHonorViewHolder(itemView);
			} else {
				View itemView = LayoutInflater.from(context).inflate(R.layout.item_acticity_honorchoose_toshow, parent, false);
				return new ShowHonorViewHolder(itemView);
			}
		}
	}

	private interface OnShowClickListener {
		void onClick(int position, HonorChooseBeShow honor);
	}

	/**
	 * Caches the views that bindHolder fills; stateText is used only in mode 1.
	 */
	private class ShowHonorViewHolder extends RecyclerView.ViewHolder {

		private HonorImageView honorImage;
		private TextView nameText, scoreText, describeText;
		private TextView stateText;
		private ImageView tipImage;

		public ShowHonorViewHolder(View itemView) {
			super(itemView);
			tipImage = (ImageView) itemView.findViewById(R.id.iv_tip);
			honorImage = (HonorImageView) itemView.findViewById(R.id.honorImage);
			nameText = (TextView) itemView.findViewById(R.id.tv_honor);
			scoreText = (TextView) itemView.findViewById(R.id.tv_honor_score);
			describeText = (TextView) itemView.findViewById(R.id.tv_honor_describe);
			stateText = (TextView) itemView.findViewById(R.id.tv_state);
		}
	}

	/**
	 * Both activities supply the orange theme, which setupTabs applies to the head bar.
	 */
	@Override
	public CustomTheme initCustomTheme() {
		return CustomTheme.ORANGE;
	}
}
