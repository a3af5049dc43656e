/*
 * Shows the user's honors in two tabs, held and not held, and lets the user pick which held honor
 * to display. Each tab is a RecyclerView inside a hand-built ViewPager page. loadHonors runs once
 * per tab, with type 1 or 2, and fills haveList or notHaveList along with that tab's empty view.
 * Only the held list wires up its state button, and tapping it on an honor not already shown calls
 * updateDefaultHonor. When the server accepts, the local flags, the login info's default picture
 * and the honor cache are updated, and the screen reports RESULT_OK without closing.
 */
package com.tormerex.cloud.module.honor.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.UserHonor;
import com.tormerex.cloud.bean.honor.HonorChooseBeShow;
import com.tormerex.cloud.cache.UserHonorCache;
import com.tormerex.cloud.net.ErrorInfo;
import com.tormerex.cloud.net.HttpResultHandler;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ListResponseHandler;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.util.BitmapUtils;
import com.tormerex.cloud.view.EmptyView;
import com.tormerex.cloud.view.HonorImageView;
import com.tormerex.core.toast.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/** 选择展示的荣誉 */
public class HonorChooseToShowActivity extends BaseActivity {

	/**
	 * Root views of the two tab pages, each inflated from the same simple_recyclerview layout that
	 * holds a RecyclerView and an EmptyView.
	 */
	private View haveView; 
	private View notHaveView;
	
	private RecyclerView haveRecyclerView;
	private RecyclerView notHaveRecyclerView;
	
	private EmptyView haveEmptyView;
	private EmptyView notHaveEmptyView;

	private HonorShowAdapter haveAdapter;
	private HonorShowAdapter notHaveAdapter;
	
	/**
	 * These lists are shared with haveAdapter and notHaveAdapter and are refilled in place, so the
	 * references must not be replaced.
	 */
	private List<HonorChooseBeShow> haveList=new ArrayList<>();
	private List<HonorChooseBeShow> notHaveList=new ArrayList<>();
	
	private TabLayout tabLayout;
	private ViewPager viewPager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.honor_acticity_honorchoose_toshow);
		initView();
		
		// Both requests start together. Each callback touches only the tab for its own type, so
		// the order in which they return does not matter.
		loadHonors(1);
		loadHonors(2);
	}

	@Override
	public CustomTheme initCustomTheme() {
		return CustomTheme.ORANGE;
	}
	
	private void initView() {
	    getHeadBar().setTitleText("选择你想要展示的荣誉");
	    getHeadBar().applyCustomTheme(getCustomTheme());
	    
	    tabLayout=(TabLayout) findViewById(R.id.tabLayout);
	    viewPager=(ViewPager) findViewById(R.id.viewPager);
	    
	    // Pages come from haveView and notHaveView, which are assigned further down in this
	    // method, so both must be set before the pager first builds its pages.
	    viewPager.setAdapter(new PagerAdapter() {
			
			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// getCount returns 2, so position 0 is the held page and 1 the other; the final
				// branch adds nothing to the container.
				if (position==0) {
					container.addView(haveView);
					return haveView;
				}else if (position==1) {
					container.addView(notHaveView);
					return notHaveView;
				}else {
					return haveRecyclerView;
				}
			}
			
			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}
			
			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeViewAt(position);
			}
			
			@Override
			public CharSequence getPageTitle(int position) {
				// setupWithViewPager below takes the tab labels from here, the held label for
				// position 0 and the other label for any other position.
				return position==0 ? "已获得" : "未获得";
			}
			
			@Override
			public int getCount() {
				return 2;
			}
		});
	    
	    tabLayout.setupWithViewPager(viewPager);
	    
	    haveView=LayoutInflater.from(this).inflate(R.layout.simple_recyclerview, null);
	    notHaveView=LayoutInflater.from(this).inflate(R.layout.simple_recyclerview, null);
	    
	    haveRecyclerView=(RecyclerView) haveView.findViewById(R.id.recyclerView);
	    notHaveRecyclerView=(RecyclerView) notHaveView.findViewById(R.id.recyclerView);
	    
	    haveEmptyView=(EmptyView) haveView.findViewById(R.id.emptyView);
	    notHaveEmptyView=(EmptyView) notHaveView.findViewById(R.id.emptyView);
	    
	    RecyclerView.LayoutManager haveManager=new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
	    RecyclerView.LayoutManager notHaveManager=new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
	    
	    haveRecyclerView.setLayoutManager(haveManager);
	    notHaveRecyclerView.setLayoutManager(notHaveManager);
	    
	    // Type 1 selects the held-honor item layout and binds its state button. Only this adapter
	    // gets a show listener, so rows in the other tab never trigger an update.
	    haveAdapter=new HonorShowAdapter(this, haveList, 1);
	    haveAdapter.setOnShowClickListener(new OnShowClickListener() {
			@Override
			public void onShowClick(int position,HonorChooseBeShow honor) {
				// Skips the request when the tapped honor is already the one on display.
				if (!honor.IsShow) {
					updateDefaultHonor(honor);
				}
			}
	    });
	    haveRecyclerView.setAdapter(haveAdapter);
	    notHaveAdapter=new HonorShowAdapter(this, notHaveList, 2);
	    notHaveRecyclerView.setAdapter(notHaveAdapter);
	}

	private void loadHonors(final int type) {
		RequestParams params=new RequestParams(App.sessionParams);
		// Type 1 results fill the held tab and type 2 results the other, matching the branches in
		// the callbacks below.
		params.putInt("type", type);
		
		HttpUtil.request(this, "Honor/GetMyHonorTypes", params, new ListResponseHandler<HonorChooseBeShow>(HonorChooseBeShow.class) {
			@Override
			protected void handFinish() {
				closeMyDialog();
			}
			
			@Override
			protected void handStart() {
				showMyDialog();
			}

			@Override
			public void onError(ErrorInfo error, String exceptionMessage) {
				super.onError(error, exceptionMessage);
				// Each tab handles errors the same way. A retryable error offers a retry that
				// reloads only that tab, and any other error shows a server error; the tab's empty
				// view is then made visible.
				if (type==1) {
					if (error.isRetryable()) {
						haveEmptyView.showNetError(true, new OnClickListener() {
							@Override
							public void onClick(View v) {
								haveEmptyView.setVisibility(View.GONE);
								loadHonors(1);
							}
						});
					} else {
						haveEmptyView.showServerError();
					}
					haveEmptyView.setVisibility(View.VISIBLE);
				}else if (type==2) {
					if (error.isRetryable()) {
						notHaveEmptyView.showNetError(true, new OnClickListener() {
							@Override
							public void onClick(View v) {
								notHaveEmptyView.setVisibility(View.GONE);
								loadHonors(2);
							}
						});
					} else {
						notHaveEmptyView.showServerError();
					}
					notHaveEmptyView.setVisibility(View.VISIBLE);
				}
			}
			
			@Override
			public void onSuccess(List<HonorChooseBeShow> t) {
				if (type==1) {
					// Replaces the held list's contents and switches to the empty-result view when
					// the server returns no honors.
					haveList.clear();
					haveList.addAll(t);
					haveAdapter.notifyDataSetChanged();
					if (haveList.size()==0) {
						haveEmptyView.showEmptyResult();
						haveEmptyView.setVisibility(View.VISIBLE);
					}else {
						haveEmptyView.setVisibility(View.GONE);
					}
				}else if (type==2) {
					notHaveList.clear();
					notHaveList.addAll(t);
					notHaveAdapter.notifyDataSetChanged();
					if (notHaveList.size()==0) {
						notHaveEmptyView.showEmptyResult();
						notHaveEmptyView.setVisibility(View.VISIBLE);
					}else {
						notHaveEmptyView.setVisibility(View.GONE);
					}
				}
			}
		});
	}
	
	private static interface OnShowClickListener {
		public void onShowClick(int position,HonorChooseBeShow honor);
	}
	
	/**
	 * One adapter class serves both tabs; type picks the item layout and decides whether the state
	 * button is bound.
	 */
	private class HonorShowAdapter extends RecyclerView.Adapter<HonorShowViewHolder> {

		private Context context;
		private List<HonorChooseBeShow> honors;
		private int type;
		private OnShowClickListener listener;

		public HonorShowAdapter(Context context, List<HonorChooseBeShow> honors,int type) {
			this.context=context;
			this.honors=honors;
			this.type = type;
		}
		
		private void setOnShowClickListener(OnShowClickListener listener) {
			this.listener=listener;
		}
		
		@Override
		public HonorShowViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			if (type==1) {
				final View itemView=LayoutInflater.from(context).inflate(R.layout.honor_item_acticity_honorchoose_toshow_have, parent, false);
				return new HonorShowViewHolder(itemView);
			}else {
				final View itemView=LayoutInflater.from(context).inflate(R.layout.honor_item_acticity_honorchoose_toshow, parent, false);
				return new HonorShowViewHolder(itemView);
			}
		}

		@Override
		public void onBindViewHolder(HonorShowViewHolder holder, final int position) {
			final HonorChooseBeShow honor = honors.get(position);
			
			holder.itemView.setTag(honor);
			holder.honorImage.setHonorImage(honor.HonorPic);
			holder.honorImage.setStarAnimating(honor.EffectType==0?false:true);
			if (honor.Level<1 || honor.Level>3) {
				holder.honorName.setText(honor.HonorName);
			}else if (honor.Level==1) {
				holder.honorName.setText(honor.HonorName+"(金)");
			}else if (honor.Level==2) {
				holder.honorName.setText(honor.HonorName+"(银)");
			}else if (honor.Level==3) {
				holder.honorName.setText(honor.HonorName+"(铜)");
			}
			holder.honorScore.setText(honor.Score+"分");
			holder.honorDescribe.setText(honor.Note);
			// tipImage loads the honor picture. The display options depend on whether the view
			// already holds a drawable: with none, coverOptions is used, otherwise
			// coverFailImageOptions.
			ImageLoader.getInstance().displayImage(honor.HonorPic,holder.tipImage,
					holder.tipImage.getDrawable() == null?
							BitmapUtils.coverOptions(): BitmapUtils.coverFailImageOptions());
			
			if (type==1) {
				// Both branches set the text and the enabled state, because a recycled holder may
				// come from a row in the other state.
				if (honor.IsShow) {
					holder.stateText.setText("已展示");
					holder.stateText.setEnabled(false);
				}else {
					holder.stateText.setText("展示");
					holder.stateText.setEnabled(true);
				}
				// The listener is rebuilt on every bind, so it captures the position and honor of
				// the row now bound rather than the one the holder was first used for.
				holder.stateText.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (listener!=null) {
							listener.onShowClick(position,honor);
						}
					}
				});
			}
		}

		@Override
		public int getItemCount() {
			return honors.size();
		}
	}
	
	private class HonorShowViewHolder extends RecyclerView.ViewHolder {

		/**
		 * stateText is read only when the adapter type is 1.
		 */
		private HonorImageView honorImage;
		private TextView honorName;
		private TextView honorScore;
		private TextView honorDescribe;
		private TextView stateText;
		private ImageView tipImage;

		public HonorShowViewHolder(View itemView) {
			super(itemView);
			tipImage = (ImageView) itemView.findViewById(R.id.iv_tip);
			honorImage = (HonorImageView) itemView.findViewById(R.id.honorImage);
			honorName = (TextView) itemView.findViewById(R.id.tv_honor);
			honorScore = (TextView) itemView.findViewById(R.id.tv_honor_score);
			honorDescribe = (TextView) itemView.findViewById(R.id.tv_honor_describe);
			stateText = (TextView) itemView.findViewById(R.id.tv_state);
		}
	}
	/**更新默认展示的勋章*/
	private void updateDefaultHonor(final HonorChooseBeShow honor){
		// Sends the chosen honor's Id as honorTypeId. Local state changes only after the server
		// reports success.
		RequestParams params = new RequestParams(App.sessionParams);
		params.put("honorTypeId", honor.Id);
		HttpUtil.request(HonorChooseToShowActivity.this, "Honor/UpdateDefaultHonor",
				params, new HttpResultHandler() {
				@Override
				protected void handFinish() {
					closeMyDialog();
				}
				@Override
				protected void handStart() {
					showMyDialog();
				}
				@Override
				public void onSuccess(String results) {
						asyOperation(new OperationCallback() {
						@Override
						public void prepare() {
						}
						@Override
						public void runInBackground() {
							// Clears every held honor's flag and then sets the chosen one. The
							// honor always comes from haveList, since only haveAdapter has a show
							// listener, so exactly one row ends up marked as shown.
							for (HonorChooseBeShow honorBeShow : haveList) {
								honorBeShow.IsShow=false;
							}
							honor.IsShow=true;
						}
						
						@Override
						public void onComplete() {
							// Keeps the login info's default picture in step with the server, then
							// redraws the held list so the labels change. It also saves the choice
							// to UserHonorCache, with HasDynomic true for any nonzero EffectType.
							App.getInstance().getLoginInfo().DefaultHonorPic=honor.HonorPic;
							if (haveAdapter!=null) {
								haveAdapter.notifyDataSetChanged();
							}
							UserHonor userHonor = new UserHonor(App.getInstance().getLoginInfo().Id);
							userHonor.HonorTypeId = honor.Id;
							userHonor.HonorPic = honor.HonorPic;
							userHonor.HonorName = honor.HonorName;
							userHonor.HasDynomic = honor.EffectType==0?false:true;
							UserHonorCache.saveHonor(userHonor);
							// The OK result carries no data, and the screen is not closed here.
							setResult(Activity.RESULT_OK);
							ToastUtil.show("设置为默认荣誉勋章啦");
						}
					});
				}
			});
	}
}
