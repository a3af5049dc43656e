/*
 * Fetches every honor type for the session from the server, lays them out in a three-column grid,
 * and lets the user confirm one through a detail dialog. loadHonors refills the shared honorList
 * in place and refreshes the adapter, while the empty view covers load failures and an empty
 * answer. A tap on a cell reads the honor stored as that cell's tag and builds the dialog. The
 * dialog's confirm button returns the honor's id, name, picture and effect type as an OK result
 * and closes the screen. A result arriving with request code 189 is passed back the same way.
 */
package com.tormerex.cloud.module.honor.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.honor.HonorBase;
import com.tormerex.cloud.net.ErrorInfo;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ListResponseHandler;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.view.EmptyView;
import com.tormerex.cloud.view.HonorImageView;
import com.tormerex.core.app.DialogBuilderFactory;

import java.util.ArrayList;
import java.util.List;

/** 选择我的荣誉 */
public class HonorChooseActivity extends BaseActivity {

	private EmptyView emptyView;
	private RecyclerView recyclerView;
	private HonorChooseAdapter adapter;
	/**
	 * The same list instance is handed to the adapter in initView, so it must be cleared and
	 * refilled in place rather than reassigned, or the grid would keep drawing the old list.
	 */
	private List<HonorBase> honorList = new ArrayList<>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.honor_activity_honor_choose);
		// initView has to run first because the load callbacks use adapter and emptyView, which
		// initView assigns.
		initView();
		loadHonors();
	}

	@Override
	public CustomTheme initCustomTheme() {
		return CustomTheme.ORANGE;
	}

	private void initView() {
        getHeadBar().setTitleText("选择勋章");
        getHeadBar().applyCustomTheme(getCustomTheme());
        
        getHeadBar().setTitleListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
			}
        });
		
        adapter = new HonorChooseAdapter(this, honorList);
        
		emptyView=(EmptyView) findViewById(R.id.emptyView);
		recyclerView=(RecyclerView) findViewById(R.id.recyclerView);
		
		// Three honors per row.
		RecyclerView.LayoutManager manager=new GridLayoutManager(this, 3);
		recyclerView.setLayoutManager(manager);
		recyclerView.setAdapter(adapter);
		
		adapter.setOnItemClickListener(new OnHonorClickListener() {
			
			// Holds the most recently created dialog and is shared by every item click, so cancel
			// and confirm act on whichever dialog was built last.
			private AlertDialog dialog;

			@Override
			public void onItemClick(View view, final HonorBase honor) {
				// A fresh dialog layout is inflated on each tap; the parent is null because the
				// view is attached to the dialog later through setView.
				View itemView = LayoutInflater.from(HonorChooseActivity.this).inflate(R.layout.honor_dialog_honor_choose, null);
				HonorImageView honorImage = (HonorImageView) itemView.findViewById(R.id.honorImage);
				honorImage.setHonorImage(honor.HonorPic);
				
				TextView honorName = (TextView) itemView.findViewById(R.id.tv_honor);
				TextView honorScore = (TextView) itemView.findViewById(R.id.tv_honor_score);
				TextView honorDescribe = (TextView) itemView.findViewById(R.id.tv_honor_describe);
				
				TextView cancel = (TextView) itemView.findViewById(R.id.tv_cancel);
				TextView enter = (TextView) itemView.findViewById(R.id.tv_enter);
				
				cancel.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
					}});
				enter.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
						// Confirm dismisses the dialog first, then returns the chosen honor under
						// the keys honorId, honorName, honorUrl (the picture) and honorEffectType,
						// and closes this screen through destroyCurrentActivity.
						Intent data = new Intent();
						data.putExtra("honorId", honor.Id);
						data.putExtra("honorName", honor.HonorName);
						data.putExtra("honorUrl", honor.HonorPic);
						data.putExtra("honorEffectType", honor.EffectType);
						setResult(Activity.RESULT_OK, data);
						destroyCurrentActivity();
					}});
				// Level 0 or any level outside 1 to 3 shows the bare name, and 1, 2 and 3 append a
				// gold, silver or bronze suffix. The same rule is repeated in onBindViewHolder.
				if (honor.Level<1 || honor.Level>3) {
					honorName.setText(honor.HonorName);
				}else if (honor.Level==1) {
					honorName.setText(honor.HonorName+"(金)");
				}else if (honor.Level==2) {
					honorName.setText(honor.HonorName+"(银)");
				}else if (honor.Level==3) {
					honorName.setText(honor.HonorName+"(铜)");
				}
				// Any nonzero EffectType turns the star animation on, for example 2; only 0 leaves
				// it off.
				boolean hasDynomic=honor.EffectType==0?false:true;
				honorImage.setStarAnimating(hasDynomic);
				honorScore.setText(honor.Score+"分");
				honorDescribe.setText(honor.Note);
				
				// The dialog is stored in the field before it is shown, so the cancel and confirm
				// listeners above, which run later, can dismiss it.
				dialog = DialogBuilderFactory.createBuilder(HonorChooseActivity.this, R.style.AlertDialogTransparentTheme).setView(itemView).create();
				dialog.show();
			}
		});
	}
	
	interface OnHonorClickListener {
		void onItemClick(View view, HonorBase honor);
	}
	
	/**
	 * Binds each honor to a grid cell. The click listener is attached once per created view and
	 * finds its honor through the view tag, because a recycled view is later rebound to other
	 * positions.
	 */
	private class HonorChooseAdapter extends RecyclerView.Adapter<HonorViewHolder> {

		private Context context;
		private List<HonorBase> honors;
		
		private OnHonorClickListener listener;

		public HonorChooseAdapter(Context context, List<HonorBase> honors) {
			this.context=context;
			this.honors=honors;
		}
		
		private void setOnItemClickListener(OnHonorClickListener listener) {
			this.listener=listener;
		}
		
		@Override
		public HonorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			final View itemView = LayoutInflater.from(context).inflate(R.layout.honor_item_acticity_honorchoose, parent, false);
			itemView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener!=null) {
						listener.onItemClick(itemView, (HonorBase) itemView.getTag());
					}
				}
			});
			return new HonorViewHolder(itemView);
		}

		@Override
		public void onBindViewHolder(HonorViewHolder holder, int position) {
			HonorBase honor = honors.get(position);
			// The tag must be refreshed on every bind, because the click handler set in
			// onCreateViewHolder reads it to learn which honor the cell shows now.
			holder.itemView.setTag(honor);
			holder.honorImage.setHonorImage(honor.HonorPic);
			// A grid cell shows the image, the name with its level suffix and the score; the
			// description appears only in the dialog.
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
		}

		@Override
		public int getItemCount() {
			return honors.size();
		}
	}
	
	private class HonorViewHolder extends RecyclerView.ViewHolder {

		private final HonorImageView honorImage;
		private final TextView honorName;
		private final TextView honorScore;

		public HonorViewHolder(View itemView) {
			super(itemView);
			honorImage = (HonorImageView) itemView.findViewById(R.id.honorImage);
			honorName = (TextView) itemView.findViewById(R.id.tv_honor);
			honorScore = (TextView) itemView.findViewById(R.id.tv_honor_score);
		}
		
	}

	private void loadHonors() {
		// The request carries only the session parameters, and handStart and handFinish wrap it in
		// the progress dialog.
		HttpUtil.request(this, "Honor/GetAllTenantHonorTypes", new RequestParams(App.sessionParams), new ListResponseHandler<HonorBase>(HonorBase.class) {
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
				// A retryable error gets a retry button that hides the empty view and repeats the
				// same request. Any other error shows a server error with no retry. Either way the
				// empty view is then made visible.
				if (error.isRetryable()) {
					emptyView.showNetError(true, new OnClickListener() {
						@Override
						public void onClick(View v) {
							emptyView.setVisibility(View.GONE);
							loadHonors();
						}
					});
				} else {
					emptyView.showServerError();
				}
				emptyView.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onSuccess(List<HonorBase> honors) {
				// Clearing first keeps a retry from duplicating entries; a null answer is treated
				// like an empty one and ends on the empty-result view.
				honorList.clear();
				if (honors!=null) {
					honorList.addAll(honors);
				}
				adapter.notifyDataSetChanged();
				if (honorList.size()==0) {
					emptyView.showEmptyResult();
					emptyView.setVisibility(View.VISIBLE);
				}else {
					emptyView.setVisibility(View.GONE);
				}
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result with request code 189 and non-null data is forwarded unchanged as this
		// screen's result, after which the screen closes; any other result is ignored and the
		// screen stays.
		if (Activity.RESULT_OK == resultCode) {
			if (requestCode==189 && data != null) {
				setResult(Activity.RESULT_OK, data);
				destroyCurrentActivity();
			}
		}
	}
}
