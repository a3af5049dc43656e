/*
 * Edits one inspection point, meaning its name and a draggable list of scored check items, and
 * hands the result back to the caller. onCreate takes the point from the intent extras, or, when
 * operate is 2, from JSON stored in BaseApplication under activityName. It then recomputes
 * TotalScore from the items and builds the views. Name edits, item edits and new items each open
 * QSCAddOrChangeInspectionInfoActivity with request code 1, 3 or 4, and onActivityResult applies
 * the returned values to checkPoint. Every item change adjusts TotalScore and redraws the count
 * line and the list.
 */
package com.tormerex.cloud.module.inspection.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.inspection.QSCInspectionCheckPoint;
import com.tormerex.cloud.bean.inspection.QSCInspectionCheckPointItem;
import com.tormerex.cloud.util.JsonUtils;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.view.drag.DragRecyclerAdapter;
import com.tormerex.cloud.view.drag.DragRecyclerView;
import com.tormerex.cloud.view.drag.DragViewHolder;
import com.tormerex.core.app.BaseApplication;
import com.tormerex.core.app.DialogBuilderFactory;
import com.tormerex.core.toast.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 巡检点详情界面
 */
public class QSCInspectionCheckPointDetailActivity extends BaseActivity {
	
	private DragRecyclerView itemRecyclerView;//巡检项列表
	private CheckPointAdapter adapter;//巡检项适配器
	private Handler handler = new Handler();
	/**
	 * Defaults to 1 when the extra is absent; 2 means the point is read from and written back to
	 * BaseApplication storage under activityName.
	 */
	private int operate;
	private String activityName;
	private QSCInspectionCheckPoint checkPoint;//巡检点
	
	private LinearLayout titleLayout;
	private TextView countView;
	private TextView headTitleView;
	private TextView checkTitleView;
	
	/**
	 * Stays -1 until initViews runs, then becomes 1 for a newly created point or 2 for an existing
	 * one; the title-row click treats 1 as a new name.
	 */
	private int mode = -1;
	private int position = -1;//如果是修改，则记住修改的位置
	
	private String modifyType;

	@Override
	public CustomTheme initCustomTheme() {
		return CustomTheme.PURPLE;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.inspection_activity_inspection_tem_check_point_detail);
		Intent it = getIntent();
		activityName = it.getStringExtra("activityName");
		operate = it.getIntExtra("operate", 1);
		// -1 when the caller sends no position; it is returned unchanged by saveCheckPoint.
		position = it.getIntExtra("position", -1);
		checkPoint = it.getParcelableExtra("checkPoint");
		modifyType = it.getStringExtra("ModifyType");
		LogManager.debug("-------position-------------"+position);
		if(operate == 2){
			// With operate 2 the stored point replaces any parcelable from the intent, so editing
			// resumes from the draft written by onBackPressed.
			checkPoint = JsonUtils.toObject(BaseApplication.getInstance().getString(true, activityName, null), QSCInspectionCheckPoint.class);
		}
		
		// The total is rebuilt from item scores instead of trusting the incoming value, e.g. items
		// of 10, 5 and 5 give 20; with no items the incoming TotalScore is kept.
		if (checkPoint != null && checkPoint.Items != null && checkPoint.Items.size() > 0) {
			checkPoint.TotalScore = 0;
			for (QSCInspectionCheckPointItem item : checkPoint.Items) {
				checkPoint.TotalScore += item.Score;
			}
		}
		initViews();
	}

	
	/**
	 * Reached only from the save button after the name and item checks pass; the caller gets back
	 * the same position it sent, plus the edited point.
	 */
	private void saveCheckPoint() {
		//构建返回的数据
		Intent data = new Intent();
		data.putExtra("position", position);
		data.putExtra("checkPoint", checkPoint);
		setResult(Activity.RESULT_OK, data);
		if(operate == 2){//如果是从缓存进入，则需要删除掉之前的缓存内容
			// Clearing the stored draft here means a later entry with operate 2 does not reopen a
			// point that was already saved.
			BaseApplication.getInstance().remove(true, activityName);
		}
		destroyCurrentActivity();
	}
	
	/**
	 * 适配器初始化
	 */
	private void initAdapter() {
		if(adapter == null){
			if(checkPoint.Items == null){
				checkPoint.Items = new ArrayList<QSCInspectionCheckPointItem>();
			}
			// The adapter keeps the same list object as checkPoint.Items, so the add, set and
			// remove calls elsewhere show up after notifyDataSetChanged.
			adapter = new CheckPointAdapter(checkPoint.Items);
			itemRecyclerView.attachAdapter(adapter, true);
			adapter.setModifyListener(new OnModifyClickListener() {
				
				@Override
				public void onModifyClick(View v, QSCInspectionCheckPointItem item, int position) {
					if(item != null){
						Intent intent = new Intent(QSCInspectionCheckPointDetailActivity.this, QSCAddOrChangeInspectionInfoActivity.class);
						intent.putExtra("title", "修改检查项");
						intent.putExtra("InspectionCheckPointItem", checkPoint.Items.get(position));
						intent.putExtra("position", position);
						intent.putExtra("type", 3);
						intent.putExtra("isModify", true);
						// The editor echoes back position, which case 3 of onActivityResult uses
						// to replace that item.
						jumpToActivityForResult(intent, 3);
					}
				}
			});
			adapter.setAddListener(new OnAddClickListener() {
				
				@Override
				public void onAddClick() {
					Intent intent = new Intent(QSCInspectionCheckPointDetailActivity.this, QSCAddOrChangeInspectionInfoActivity.class);
					intent.putExtra("title", "新增检查项");
					intent.putExtra("type", 4);
					// Item text may be up to 500 characters, against 100 for the point name.
					intent.putExtra("maxLength", 500);
					intent.putExtra("isModify", false);
					jumpToActivityForResult(intent, 4);
				}
			});
			adapter.setDeleteListener(new OnDeleteClickListener() {
				
				@Override
				public void onDeleteClick(View v, final QSCInspectionCheckPointItem item, int position) {
					if(item != null){
						DialogBuilderFactory.createBuilder(QSCInspectionCheckPointDetailActivity.this)
						.setTitle("删除")
						.setMessage("确定要删除该巡检项吗")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Removes by object, then subtracts its score, e.g. total 20 minus
								// an item of 5 gives 15.
								checkPoint.Items.remove(item);	
								
								checkPoint.TotalScore -= item.Score;
								// The count text and list are redrawn 100 ms later through the
								// handler rather than inside the dialog callback.
								handler.postDelayed(new Runnable() {
									
									@Override
									public void run() {
										runOnUiThread(new Runnable() {
											
											@Override
											public void run() {
												countView.setText("检查项 ("+checkPoint.Items.size()+"项,总分"+checkPoint.TotalScore+"分) 长按可拖动排序");
												adapter.notifyDataSetChanged();
											}
										});
										
									}
								}, 100);
							}
						}).setNegativeButton("取消", null).create().show();
					}
				}
			});
		}
		adapter.notifyDataSetChanged();
	}
	
	private void initViews() {
		getHeadBar().applyCustomTheme(CustomTheme.PURPLE);
		countView = (TextView) findViewById(R.id.tv_count);
		
		titleLayout = (LinearLayout) findViewById(R.id.ll_check_title);
		titleLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(QSCInspectionCheckPointDetailActivity.this, QSCAddOrChangeInspectionInfoActivity.class);
				// Opens the editor as "new" when the point was just created or still has no name,
				// otherwise as a rename titled with the current name.
				if(mode == 1 || TextUtils.isEmpty(checkPoint.Name)) {
					intent.putExtra("title", "新建巡检点");
					intent.putExtra("isModify", false);				
				}else{
					intent.putExtra("title", "修改" + checkPoint.Name);				
					intent.putExtra("isModify", true);
				}
				intent.putExtra("maxLength", 100);
				intent.putExtra("content", checkPoint.Name);
				intent.putExtra("type", 1);
				jumpToActivityForResult(intent, 1);
			}
		});
		checkTitleView = (TextView) findViewById(R.id.tv_check_title);
		itemRecyclerView = (DragRecyclerView) findViewById(R.id.recyclerView);
		itemRecyclerView = (DragRecyclerView) findViewById(R.id.recyclerView);
		itemRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
		getHeadBar().setRightListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Saving needs a non-empty name and at least one item; otherwise a toast says
				// which is missing and the screen stays open.
				if(checkPoint != null && !TextUtils.isEmpty(checkPoint.Name)){
					if(checkPoint.Items != null && !checkPoint.Items.isEmpty()){
						saveCheckPoint();
					}else{
						ToastUtil.show("请添加巡检项内容");
					}
				}else{
					ToastUtil.show("未设置巡检点名称");
				}
			}
		});
		getHeadBar().setRightText("保存");
		getHeadBar().setRightVisible(true);
		
		getHeadBar().setLeftListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Routed through onBackPressed so the operate-2 draft is also stored when leaving
				// by the head bar.
				onBackPressed();
			}
		});
		headTitleView = getHeadBar().getTitleView();
		// Neither the extras nor the stored draft gave a point, so a new one is made with an Id
		// taken from the current time in milliseconds.
		if(checkPoint == null){//新建巡检点
			checkPoint = new QSCInspectionCheckPoint();
			checkPoint.Id = System.currentTimeMillis() + "";
			mode = 1;
			headTitleView.setText("新建巡检点");
			countView.setText("检查项");
			checkTitleView.setText("请输入名称");
			checkPoint.Items = new ArrayList<QSCInspectionCheckPointItem>();
		}else{//修改巡检点
			mode = 2;
			if(!TextUtils.isEmpty(checkPoint.Name)){
				headTitleView.setText(checkPoint.Name + "");			
				checkTitleView.setText(checkPoint.Name + "");			
				// The darker text colour is applied only when a real name replaces the
				// placeholder.
				checkTitleView.setTextColor(getResources().getColor(R.color.defaultTextColor_33));
			}else{
				headTitleView.setText("新建巡检点");
				checkTitleView.setText("请输入名称");
			}
			
			
			if(checkPoint.Items != null){
				countView.setText("检查项 ("+checkPoint.Items.size()+"项，总分"+checkPoint.TotalScore+"分) 长按可拖动排序");
			}else{
				countView.setText("检查项");
			}
		}
		
		initAdapter();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results and results without data change nothing.
		if(resultCode == Activity.RESULT_OK){
			if (data == null) return;
			switch (requestCode) {
			case 1:{
				String result = data.getStringExtra("result");
				LogManager.debug("result----------"+result);
				// The returned text is stored as given and also becomes the head bar title.
				checkPoint.Name = result;
				checkTitleView.setText(checkPoint.Name);
				checkTitleView.setTextColor(getResources().getColor(R.color.defaultTextColor_33));
				getHeadBar().setTitleText(checkPoint.Name);
			}
				break;
			case 3:{
				// This local value shadows the field and is the item index sent to the editor in
				// onModifyClick.
				int position = data.getIntExtra("position", -1);
				QSCInspectionCheckPointItem pointItem = data.getParcelableExtra("InspectionCheckPointItem");
				LogManager.debug("position"+""+position);
				if (position == -1 || pointItem == null) {
					return;
				}
				LogManager.debug("pointItem"+""+pointItem.Name);
				// The old item's score comes out before the new one goes in, e.g. total 20 with
				// the item changed from 5 to 8 gives 23.
				checkPoint.TotalScore -= checkPoint.Items.get(position).Score;
				checkPoint.TotalScore += pointItem.Score;
				checkPoint.Items.set(position, pointItem);//修改之后
				countView.setText("检查项 ("+checkPoint.Items.size()+"项,总分"+checkPoint.TotalScore+"分) 长按可拖动排序");
				adapter.notifyDataSetChanged();
			}

				break;
			case 4:{
				QSCInspectionCheckPointItem pointItem = data.getParcelableExtra("InspectionCheckPointItem");
				if (pointItem == null) {
					return;
				}
				LogManager.debug("pointItem"+""+pointItem.Name);
				// New items go at the end of the list, so they appear just above the add row.
				checkPoint.Items.add(pointItem);//添加
				checkPoint.TotalScore += pointItem.Score;
				countView.setText("检查项 ("+checkPoint.Items.size()+"项,总分"+checkPoint.TotalScore+"分) 长按可拖动排序");
				adapter.notifyDataSetChanged();
			}

				break;
			
			default:
				break;
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		if(operate == 2){
			// Stores the current point as JSON under activityName so that a later entry with
			// operate 2 picks it up.
			BaseApplication.getInstance().putString(true, activityName, JsonUtils.toJson(checkPoint));
		}
		super.onBackPressed();
	}

	
	/**
	 * Shows one row per check item plus a trailing add row, routing row clicks to the listeners
	 * that the activity sets.
	 */
	private class CheckPointAdapter extends DragRecyclerAdapter{
		private List<QSCInspectionCheckPointItem> items2;
		private OnModifyClickListener modifyListener;
		private OnDeleteClickListener deleteListener;
		private OnAddClickListener addListener;
		public CheckPointAdapter(List<QSCInspectionCheckPointItem> items) {
			super(items);
			this.items2 = items;
		}
		
		/**
		 * Null listeners are ignored; the click handlers call the stored listeners directly, so
		 * these must be set before rows are clicked.
		 */
		private void setAddListener(OnAddClickListener listener) {
			if(listener != null)
				addListener = listener;
		}
		
		private void setModifyListener(OnModifyClickListener listener) {
			if(listener != null)
			modifyListener = listener;
		}
		
		private void setDeleteListener(OnDeleteClickListener listener) {
			if(listener != null)
			deleteListener = listener;
		}

		public CheckPointViewHolder createItemViewHolder(ViewGroup parent,int viewType) {
			View v = LayoutInflater.from(QSCInspectionCheckPointDetailActivity.this).inflate(R.layout.inspection_item_qsc_inspection_tem_check_point_detail, null);
			CheckPointViewHolder holder = new CheckPointViewHolder(v);
			return holder;
		}
		
		protected void onBindItem(CheckPointViewHolder holder, final int position) {
			// The last position is always the add row, so an empty list shows only that row.
			if(position == getItemCount()-1){
				holder.addLayout.setVisibility(View.VISIBLE);
				holder.dataLayout.setVisibility(View.GONE);
				
				holder.addLayout.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						addListener.onAddClick();
					}
				});
			}else{
				// Here position is below the list size, because the add row took the last index.
				final QSCInspectionCheckPointItem item = items2.get(position);
				holder.itemView.setTag(item);
				if(item != null){
					holder.addLayout.setVisibility(View.GONE);
					holder.dataLayout.setVisibility(View.VISIBLE);
					holder.contentView.setText(item.Name + "");
					holder.scoreView.setText(item.Score + "分");
					// KeyPoint 1 marks a key item with its own icon; any other value gets the gray
					// circle.
					if(item.KeyPoint ==  1){//重点项
						holder.typeIcon.setImageResource(R.drawable.inspection_icon_qsc_key_point);
					}else{//常规检查项
						holder.typeIcon.setImageResource(R.drawable.inspection_circle_gray);
					}
					
					holder.changeView.setOnClickListener(new OnClickListener() {			
						@Override
						public void onClick(View v) {
							// position is captured when the row is bound; each list change calls
							// notifyDataSetChanged, which rebinds rows with current indexes.
							modifyListener.onModifyClick(v, item, position);
						}
					});
					holder.deleteView.setOnClickListener(new OnClickListener() {			
						@Override
						public void onClick(View v) {
							deleteListener.onDeleteClick(v,item, position);
						}
					});
				}else{
					// For a null item only the icon is set; the text, visibility and click
					// handlers are left as they were.
					LogManager.debug("position---------------null");
					holder.typeIcon.setImageResource(R.drawable.inspection_circle_gray);
				}
			}	
		}
		
		@Override
		protected void onBindItem(DragViewHolder holder, int position) {
			// Every holder comes from createItemViewHolder, which builds only
			// CheckPointViewHolder, so the cast matches.
			onBindItem((CheckPointViewHolder) holder, position);
		}
		
		@Override
		public boolean isItemDraggable(int position) {
			// Keeps the add row from being dragged.
			return position != getItemCount()-1;
		};
		
		@Override
		public boolean moveItem(int fromPosition, int toPosition) {
			return super.moveItem(fromPosition, toPosition);
		};
		
		@Override
		public int getItemCount() {
			// One extra slot for the add row.
			return items2.size()+1;
		}
		
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return createItemViewHolder(parent, viewType);
		}
	}

	/**
	 * Holds the views of one row, whose add and data layouts are toggled by onBindItem; the drag
	 * callbacks do nothing.
	 */
	private class CheckPointViewHolder extends DragViewHolder {
		private ImageView typeIcon;
		private TextView changeView,deleteView,contentView,scoreView;
		private LinearLayout addLayout,dataLayout;

		public CheckPointViewHolder(View itemView) {
			super(itemView);
			typeIcon = (ImageView) itemView.findViewById(R.id.iv_type);
			changeView = (TextView) itemView.findViewById(R.id.tv_change);
			deleteView = (TextView) itemView.findViewById(R.id.tv_deldete);
			contentView = (TextView) itemView.findViewById(R.id.tv_content);
			scoreView = (TextView) itemView.findViewById(R.id.tv_score);
			dataLayout = (LinearLayout) itemView.findViewById(R.id.ll_data);
			addLayout = (LinearLayout) itemView.findViewById(R.id.ll_add);
		}

		@Override
		public void onDragStarted() {
		}

		@Override
		public void onDragFinished() {
		}

	}
	
	private interface OnModifyClickListener{
		public void onModifyClick(View v, QSCInspectionCheckPointItem item, int position);
	}
	
	private interface OnDeleteClickListener{
		public void onDeleteClick(View v, QSCInspectionCheckPointItem item, int position);
	}
	
	private interface OnAddClickListener{
		public void onAddClick();
	}
}
