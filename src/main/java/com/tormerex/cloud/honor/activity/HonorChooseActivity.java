/*
 * Shows every honor type from the server in a three-column grid and hands the one the user
 * confirms back to the caller. onCreate sets up the head bar and views, then loadHonorTypes
 * fetches the list, and showHonors copies it into honorList, which the adapter shares. Tapping a
 * cell opens a detail dialog. Its confirm button puts the honor's id, name, picture URL and effect
 * type into a result intent and closes the activity. An empty or failed load shows the no-data
 * view with a retry that calls loadHonorTypes again.
 */
package com.tormerex.cloud.honor.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.app.AppContext;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.HonorBase;
import com.tormerex.cloud.honor.R;
import com.tormerex.cloud.http.HttpResponseHandler;
import com.tormerex.cloud.http.ListResponseHandler;
import com.tormerex.cloud.sortkey.DialogUtil;
import com.tormerex.cloud.sortkey.HttpHelper;
import com.tormerex.cloud.view.HonorImageView;
import com.tormerex.cloud.view.SimpleNoDataView;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

public class HonorChooseActivity extends BaseActivity {

	/**
	 * Overlays the grid with the loading, empty and error-retry states.
	 */
	private SimpleNoDataView noDataView;
	private RecyclerView recyclerView;
	/**
	 * The only list instance the adapter ever sees; showHonors clears and refills it in place
	 * instead of replacing it, so notifyDataSetChanged is enough to show new data.
	 */
	private List<HonorBase> honorList = new ArrayList<>();
	/**
	 * Stays null until the first response arrives; showHonors uses that to decide between building
	 * the adapter and just notifying it.
	 */
	private HonorChooseAdapter adapter;

	private void setupHeadBar() {
		getHeadBar().setTitleText("选择勋章");
		getHeadBar().applyTheme(getCustomTheme());
		getHeadBar().setTitleListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
			}
		});
	}

	/**
	 * Binds each HonorBase to a grid cell and stores the honor as the item view's tag, so the one
	 * click listener set at creation still reports the honor bound now after the view is recycled.
	 */
	private class HonorChooseAdapter extends RecyclerView.Adapter {

		private List<HonorBase> honors;
		/**
		 * May stay null, in which case cell clicks do nothing.
		 */
		private OnHonorClickListener listener;
		private Context context;

		public HonorChooseAdapter(Context context, List<HonorBase> honors) {
			this.context = context;
			this.honors = honors;
		}

		private void setListener(OnHonorClickListener listener) {
			this.listener = listener;
		}

		@Override
		public int getItemCount() {
			return honors.size();
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			bindHolder((HonorViewHolder) holder, position);
		}

		private void bindHolder(HonorViewHolder holder, int position) {
			HonorBase honor = honors.get(position);
			holder.itemView.setTag(honor);
			holder.honorImage.setHonorImage(honor.HonorPic);

			// Any nonzero EffectType switches the image to dynamic mode; zero keeps it static.
			holder.honorImage.setDynamic(honor.EffectType != 0);

			// Levels 1–3 append a gold, silver or bronze suffix. Level 0, or any other value,
			// leaves the name without a suffix.
			if (honor.Level < 1 || honor.Level > 3) {
				holder.nameText.setText(honor.HonorName);
			} else if (honor.Level == 1) {
				holder.nameText.setText(honor.HonorName + "(金)");
			} else if (honor.Level == 2) {
				holder.nameText.setText(honor.HonorName + "(银)");
			} else if (honor.Level == 3) {
				holder.nameText.setText(honor.HonorName + "(铜)");
			}

			// A Score of 50 shows as "50分".
			holder.scoreText.setText(honor.Score + "分");
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return createHolder(parent, viewType);
		}

		/**
		 * Runs once per inflated cell, not per bind, so the click listener is attached only once
		 * per view.
		 */
		private HonorViewHolder createHolder(ViewGroup parent, int viewType) {
			final View itemView = LayoutInflater.from(context).inflate(R.layout.item_acticity_honorchoose, parent, false);
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (listener != null) {
						// Reads the tag instead of a captured position because the cell may have
						// been rebound to another honor since it was created.
						listener.onItemClick(itemView, (HonorBase) itemView.getTag());
					}
				}
			});
			return new HonorViewHolder(itemView);
		}
	}

	interface OnHonorClickListener {
		void onItemClick(View view, HonorBase honor);
	}

	/**
	 * Caches the image, name and score views of a cell so binding needs no view lookups.
	 */
	private class HonorViewHolder extends RecyclerView.ViewHolder {
		private final HonorImageView honorImage;
		private final TextView nameText;
		private final TextView scoreText;

		public HonorViewHolder(View itemView) {
			super(itemView);
			honorImage = (HonorImageView) itemView.findViewById(R.id.honorImage);
			nameText = (TextView) itemView.findViewById(R.id.tv_honor);
			scoreText = (TextView) itemView.findViewById(R.id.tv_honor_score);
		}
	}

	/**
	 * Acts only when the result is RESULT_OK, the request code is 0xbd and data is non-null: it
	 * forwards that intent unchanged as this activity's result and closes. Other codes and results
	 * are ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (Activity.RESULT_OK == resultCode) {
			switch (requestCode) {
				case 0xbd: {
					if (null != data) {
						setResult(Activity.RESULT_OK, data);
						destroyCurrentActivity();
					}
				}
				break;
			}
		}
	}

	/**
	 * A null list is treated like an empty one, which shows the no-data view.
	 */
	private void showHonors(List<HonorBase> list) {
		honorList.clear();
		if (list != null) {
			honorList.addAll(list);
		}

		if (adapter == null) {
			adapter = new HonorChooseAdapter(this, honorList);
			adapter.setListener(new OnHonorClickListener() {
				// Shared by the cancel and confirm handlers, which are built before the dialog
				// exists; it is assigned just before show() and replaced on each tap.
				private AlertDialog dialog;

				@Override
				public void onItemClick(View view, final HonorBase honor) {
					final View dialogView = LayoutInflater.from(HonorChooseActivity.this).inflate(R.layout.layout_dialog_honor_choose, null);
					HonorImageView honorImage = (HonorImageView) dialogView.findViewById(R.id.honorImage);
					honorImage.setHonorImage(honor.HonorPic);

					TextView nameText = (TextView) dialogView.findViewById(R.id.tv_honor);
					TextView scoreText = (TextView) dialogView.findViewById(R.id.tv_honor_score);
					TextView describeText = (TextView) dialogView.findViewById(R.id.tv_honor_describe);
					TextView cancelText = (TextView) dialogView.findViewById(R.id.tv_cancel);
					TextView enterText = (TextView) dialogView.findViewById(R.id.tv_enter);

					cancelText.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							if (null != dialog && dialog.isShowing()) {
								dialog.dismiss();
							}
						}
					});

					enterText.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							if (null != dialog && dialog.isShowing()) {
								dialog.dismiss();
							}

							// These four extras are what the caller receives; EffectType is passed
							// as is, not as a boolean.
							Intent intent = new Intent();
							intent.putExtra("honorId", honor.Id);
							intent.putExtra("honorName", honor.HonorName);
							intent.putExtra("honorUrl", honor.HonorPic);
							intent.putExtra("honorEffectType", honor.EffectType);
							setResult(Activity.RESULT_OK, intent);
							destroyCurrentActivity();
						}
					});

					// Unlike the grid cells, the dialog sets the name only for levels 0 to 3.
					if (honor.Level == 0) {
						nameText.setText(honor.HonorName);
					} else if (honor.Level == 1) {
						nameText.setText(honor.HonorName + "(金)");
					} else if (honor.Level == 2) {
						nameText.setText(honor.HonorName + "(银)");
					} else if (honor.Level == 3) {
						nameText.setText(honor.HonorName + "(铜)");
					}

					honorImage.setDynamic(honor.EffectType != 0);
					scoreText.setText(honor.Score + "分");
					describeText.setText(honor.Note);

					dialog = DialogUtil.createBuilder(HonorChooseActivity.this, R.style.AlertDialogTransparentTheme)
							.setView(dialogView)
							.create();
					dialog.show();
				}
			});
			recyclerView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}

		// Shows the empty view with no icon only when the list is empty; tapping it reloads from
		// the server.
		noDataView.showIf(honorList.isEmpty(), 0, "暂无勋章", new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				loadHonorTypes();
			}
		});
	}

	/**
	 * Copies the common parameters into a new request. handStart puts up the loading state;
	 * handFinish does nothing, so that state is replaced only by showHonors or by the error view.
	 */
	private void loadHonorTypes() {
		HttpHelper.request(this, "Honor/GetAllTenantHonorTypes", new RequestParams(AppContext.commonParams), new ListResponseHandler<HonorBase>(HonorBase.class) {
			@Override
			protected void handStart() {
				noDataView.showLoading();
			}

			@Override
			protected void handFinish() {
			}

			@Override
			public void onResult(List<HonorBase> list) {
				showHonors(list);
			}

			@Override
			public void onError(HttpResponseHandler.ErrorType errorType, String error) {
				super.onError(errorType, error);
				// On failure the no-data view offers a retry that repeats this same request.
				noDataView.showErrorRetry(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						loadHonorTypes();
					}
				});
			}
		});
	}

	/**
	 * initViews must run before loadHonorTypes, because the response callbacks use noDataView and
	 * recyclerView.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_honor_choose);
		setupHeadBar();
		initViews();
		loadHonorTypes();
	}

	private void initViews() {
		noDataView = (SimpleNoDataView) findViewById(R.id.simpleNoData);
		recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
		// Lays the honors out three per row.
		GridLayoutManager mgr = new GridLayoutManager(HonorChooseActivity.this, 3);
		recyclerView.setLayoutManager(mgr);
	}

	@Override
	public CustomTheme initCustomTheme() {
		return CustomTheme.ORANGE;
	}
}
