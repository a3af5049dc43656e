/*
 * Shows an inspection template's checkpoints as a draggable two-column grid and lets the user
 * reorder, delete, add and edit them before using or previewing the template. On creation it
 * offers to restore a saved draft; otherwise it fetches the checkpoints from the server. Every
 * list change (reorder, delete, returned edit or add, return to this screen) writes the
 * checkPoints list as JSON back into the application's store under the template Id. The adapter
 * wraps the same checkPoints list the activity edits. A set of bound view holders lets the
 * head-bar cancel button and drag start toggle all delete icons at once.
 */
package com.tormerex.cloud.module.inspection.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.inspection.QSCInspectionCheckPoint;
import com.tormerex.cloud.bean.inspection.QSCInspectionTemplateItem;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ListResponseHandler;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.util.JsonUtils;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.util.SystemUtil;
import com.tormerex.cloud.view.drag.DragRecyclerAdapter;
import com.tormerex.cloud.view.drag.DragRecyclerView;
import com.tormerex.cloud.view.drag.DragViewHolder;
import com.tormerex.core.app.BaseApplication;
import com.tormerex.core.app.DialogBuilderFactory;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Expects the extras "canModify", "templateItem" and "templateItem.position"; without a template
 * item nothing is initialised and the screen stays blank.
 */
public class QSCInspectionTemDetailActivity extends BaseActivity{
	//判断有没有权限修改模板
	private boolean canModify;
	/**
	 * Its Id is the draft key and the TemplateId sent to the server; its Name becomes the head-bar
	 * title.
	 */
	private QSCInspectionTemplateItem templateItem;
	//模板的位置
	private int templatePosition;
	/**
	 * Made visible only once checkpoints are shown or the server request finishes, so the user
	 * does not see an empty grid while loading.
	 */
	private LinearLayout allLayout;
	/**
	 * Holds the use and preview buttons and is hidden whenever checkPoints is empty.
	 */
	private LinearLayout bottomLayout;
	private Button useButton,previewButton;
	private DragRecyclerView recyclerView;
	private CheckPointAdapter adapter;
	//用于延迟保存草稿
	private Handler handler=new Handler();
	/**
	 * The single list that the adapter, the drafts and the launched screens share; it is changed
	 * in place and never replaced, so the adapter's reference stays valid.
	 */
	private ArrayList<QSCInspectionCheckPoint> checkPoints=new ArrayList<QSCInspectionCheckPoint>();
	/**
	 * Every holder that has been bound; bindData, setRemoveVisible and the position refresh after
	 * a move are all applied to the whole set.
	 */
	private Set<CheckPointViewHolder> viewHolders = new HashSet<CheckPointViewHolder>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.inspection_activity_inspection_qsc_tem_detail);
		getHeadBar().applyCustomTheme(CustomTheme.PURPLE);
		allLayout = (LinearLayout) findViewById(R.id.ll_all);
		Intent intent = getIntent();
		if(intent!=null){
			canModify=intent.getBooleanExtra("canModify", false);
			templateItem = intent.getParcelableExtra("templateItem");
			templatePosition=intent.getIntExtra("templateItem.position", -1);
			// The views must exist before any path below calls showCheckPoints, which uses
			// bottomLayout and recyclerView.
			if(templateItem!=null){
				initViews();
				// 先从SP里拿,如果sp里有,就加载sp的
				if (BaseApplication.getInstance().hasKey(true, templateItem.Id)) {
					final String pointJson=BaseApplication.getInstance().getString(true, templateItem.Id, null);
					try {
						// 如果SP里有,并且json转化不失败,就弹窗提示是否打开该模板继续编辑
						final ArrayList<QSCInspectionCheckPoint> points = JsonUtils.toArray(pointJson, QSCInspectionCheckPoint.class);
						LogManager.debug("pointJson---------------------------------"+pointJson);
						if (points != null && !points.isEmpty()) {
							// The dialog cannot be cancelled, so the user must choose. "Yes" sits
							// on the negative button and restores the draft; the positive button
							// deletes the draft and loads from the server.
							DialogBuilderFactory.createBuilder(this).
							setMessage("该模板已被你修改过,是否打开该模板继续使用?")
							.setNegativeButton("是的", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    showCheckPoints(points);
                                }
                            })
							.setPositiveButton("不是(删除它)", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    BaseApplication.getInstance().remove(true, templateItem.Id);
                                    loadCheckPoints();
                                }
                            })
							.setCancelable(false).show();
						} else {
							loadCheckPoints();
						}
					} catch (Exception e) {
						e.printStackTrace();
						loadCheckPoints();
					}
				} else {
					loadCheckPoints();
				}
			}
		}
	}
	/** 把当前编辑的数据保存草稿到sp*/
	private void saveDraft() {
		// Stores the whole current list as JSON, overwriting any previous draft for this template.
		BaseApplication.getInstance().putString(true, templateItem.Id, getPointsJson());
	}
	/**
	 * Copies the list into checkPoints instead of keeping the caller's list, because the adapter
	 * holds checkPoints itself.
	 */
	private void showCheckPoints(List<QSCInspectionCheckPoint> list) {
		checkPoints.clear();
		checkPoints.addAll(list);
		if(checkPoints==null||checkPoints.isEmpty()){
			bottomLayout.setVisibility(View.GONE);
		}else{
			bottomLayout.setVisibility(View.VISIBLE);
		}
		// The adapter and its listeners are created on the first call only; later calls just
		// refresh with the new contents.
		if(adapter == null){
			adapter = new CheckPointAdapter(checkPoints);
			recyclerView.attachAdapter(adapter, true);
			adapter.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(int position, Object obj) {
					QSCInspectionCheckPoint checkPoint = (QSCInspectionCheckPoint) obj;
					Intent intent = new Intent(QSCInspectionTemDetailActivity.this, QSCInspectionCheckPointDetailActivity.class);
					intent.putExtra("checkPoint", checkPoint);
					intent.putExtra("position", position);
					// The name of this class plus the template Id is passed on to the detail
					// screen.
					intent.putExtra("activityName", QSCInspectionTemDetailActivity.class.getSimpleName() + templateItem.Id);
					LogManager.debug("-------position-------------"+position);
					// A null item is the trailing add tile: request 2 opens the detail screen to
					// create a point, and request 1 edits the tapped one. For edits the adapter
					// position equals the list index, because the add tile is always last.
					if(checkPoint!=null){
						jumpToActivityForResult(intent, 1);
					}else{
						intent.putExtra("operate", 2);
						jumpToActivityForResult(intent, 2);
					}
				}
			});
			adapter.setOnItemRemoveListener(new OnItemRemoveListener() {
				@Override
				public void onRemove(View view, Object obj) {
					final QSCInspectionCheckPoint point = (QSCInspectionCheckPoint) obj;
					if (point != null) {
						DialogBuilderFactory.createBuilder(QSCInspectionTemDetailActivity.this).setTitle("删除").setMessage("确定要删除该巡检点吗")
								.setPositiveButton("确定", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// Removes the point by identity or equality from
										// checkPoints. Removing the last point also hides the
										// head-bar cancel button, which leaves delete mode.
										checkPoints.remove(point);
										if (checkPoints.isEmpty()) {
											bottomLayout.setVisibility(View.GONE);
											getHeadBar().setRightVisible(false);
										} else {
											bottomLayout.setVisibility(View.VISIBLE);
										}
                        /*
                         * 延迟100毫秒后保存草稿并刷新列表
                         * */
										handler.postDelayed(new Runnable() {
											@Override
											public void run() {
												runOnUiThread(new Runnable() {
													@Override
													public void run() {
														saveDraft();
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
		allLayout.setVisibility(View.VISIBLE);
	}
	/**
	 * Gets the tapped remove icon and the tag of its item view, which is the holder's checkpoint.
	 */
	private interface OnItemRemoveListener {
		void onRemove(View removeView, Object item);
	}
	/**
	 * Receives the holder's adapter position and the item view's tag, which is null for the add
	 * tile.
	 */
	private interface OnItemClickListener{
		void onItemClick(int position, Object obj);
	}
	@Override
	public CustomTheme initCustomTheme() {
		return CustomTheme.PURPLE;
	}
	/** 返回当前模板条目的所有巡检点的json*/
	private String getPointsJson() {
		// checkPoints is never null, so this always returns the list as JSON; an empty list gives
		// an empty JSON array.
		String json=checkPoints!=null?JsonUtils.toJson(checkPoints):"";
		LogManager.debug("putJsonData---------------------------------"+json);
		return json;
	}
	/**
	 * 加载所有巡检点
	 */
	private void loadCheckPoints() {
		// Session parameters plus the template Id and the qsc flag form the request.
		RequestParams params = new RequestParams(App.sessionParams);
		params.put("TemplateId", templateItem.Id);
		params.put("qsc", "1");
		HttpUtil.request(this, "Inspection/GetSystemPoints",params, new ListResponseHandler<QSCInspectionCheckPoint>(QSCInspectionCheckPoint.class) {
			
			@Override
			protected void handFinish() {
				// Reveals the layout even when the request fails, so the screen is not left
				// invisible.
				allLayout.setVisibility(View.VISIBLE);
				closeMyDialog();
			}

			@Override
			protected void handStart() {
				showMyDialog();
			}
			@Override
			public void onSuccess(List<QSCInspectionCheckPoint> list) {
				// A null list leaves the grid untouched, and no adapter is created in that case.
				if(list != null){
					showCheckPoints(list);
				}
			}
		});
		
	}
	private void initViews() {
		getHeadBar().setTitleText( templateItem.Name+"");
		// The right head-bar button is the cancel button for delete mode and starts hidden;
		// onDragStarted shows it.
		getHeadBar().setRightText("取消");
		getHeadBar().setRightVisible(false);
		getHeadBar().setRightListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Leaves delete mode: hides the cancel button and every bound holder's remove
				// icon; holders of the add tile ignore this.
				getHeadBar().setRightVisible(false);
				Iterator<CheckPointViewHolder> iterator = viewHolders.iterator();
				LogManager.debug("iterator---------"+viewHolders.size());
				while (iterator.hasNext()) {
					CheckPointViewHolder holder = iterator.next();
					holder.setRemoveVisible(false);
				}
			}
		});
		bottomLayout=(LinearLayout) findViewById(R.id.ll_bottom);
		useButton = (Button) findViewById(R.id.bt_use);
		useButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// prepare resets the result to valid, the background pass stops at the first bad
				// point, and onComplete either opens the use screen or shows the message. For
				// example, if the second point has an empty name, the message asks for the name of
				// checkpoint 2.
				asyOperation(new OperationCallback() {
					private boolean valid;
					private String message;

					@Override
					public void runInBackground() {
						// Only checkPoints is scanned, so the add tile never counts, and an empty
						// list passes as valid.
						for (int i = 0; i < checkPoints.size(); i++) {
							QSCInspectionCheckPoint point = checkPoints.get(i);
							if (TextUtils.isEmpty(point.Name)) {
								valid = false;
								message = "请填写第" + (i + 1) + "个巡检点名称";
								break;
							} else if (point.Items == null || point.Items.size() < 1) {
								valid = false;
								message = point.Name + " 巡检点中,请至少创建一条检查项";
								break;
							}
						}
					}

					@Override
					public void prepare() {
						valid = true;
						message = "";
						showMyDialog();
					}

					@Override
					public void onComplete() {
						closeMyDialog();
						if (valid) {
							Intent intent = new Intent(QSCInspectionTemDetailActivity.this, QSCUserTheInspectionTemplateActivity.class);
							intent.putExtra("templateItem", templateItem);
							intent.putExtra("templateItem.position", templatePosition);
							intent.putParcelableArrayListExtra("pointList", checkPoints);
							// Request 4 has no case in onActivityResult, so its result changes
							// nothing here.
							jumpToActivityForResult(intent, 4);
						} else {
							DialogBuilderFactory.createBuilder(QSCInspectionTemDetailActivity.this).setMessage(message).setNegativeButton("我知道了", null).show();
						}
					}
				});
			}
		});
		previewButton=(Button) findViewById(R.id.bt_preview);
		previewButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The preview receives the current, possibly unsaved, order and contents.
				Intent intent =new Intent(QSCInspectionTemDetailActivity.this,QSCPreViewTheInspectionTemplateActivity.class);
				intent.putExtra("title", templateItem.Name);
				intent.putParcelableArrayListExtra("pointList", checkPoints);
				jumpToActivity(intent);
			}
		});
		recyclerView = (DragRecyclerView)findViewById(R.id.recyclerView);
		recyclerView = (DragRecyclerView)findViewById(R.id.recyclerView);
		// The grid has two columns, so the add tile lands in the first or second column depending
		// on how many points there are.
		recyclerView.setLayoutManager(new GridLayoutManager(mContext, 2));
	}
	@Override
	protected void onRestart() {
		super.onRestart();
		LogManager.debug("onRestart----保存");
		// 在回退到此页的时候,把保存当前模板信息到SP
		saveDraft();
	}
	/**
	 * With canModify it shows one extra trailing slot as the add tile; for example, 3 points give
	 * 4 items, and position 3 binds a null checkpoint.
	 */
	private class CheckPointAdapter extends DragRecyclerAdapter {

        private OnItemClickListener itemClickListener;//巡检点点击监听
        private OnItemRemoveListener itemRemoveListener;//巡检点点击删除监听
        private List<QSCInspectionCheckPoint> points;

        public CheckPointAdapter(List<QSCInspectionCheckPoint> models) {
            super(models);
            this.points = models;
        }

        /**
         * Null listeners are ignored, so an existing listener is never cleared.
         */
        private void setOnItemClickListener(OnItemClickListener listener) {
            if (listener != null) {
                itemClickListener = listener;
            }
        }

        private void setOnItemRemoveListener(OnItemRemoveListener listener) {
            if (listener != null) {
                itemRemoveListener = listener;
            }
        }

        public CheckPointViewHolder createHolder(ViewGroup parent, int viewType) {
            // The remove click reads the item view's tag at click time, so after rebinding it
            // reports whichever checkpoint the view now shows.
            final View itemView = LayoutInflater.from(QSCInspectionTemDetailActivity.this).inflate(R.layout.inspection_item_activity_inspection_tem_detail, null);
            ImageView removeImg = itemView.findViewById(R.id.iv_remove);
            removeImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemRemoveListener != null) {
                        itemRemoveListener.onRemove(v, itemView.getTag());
                    }
                }
            });
            CheckPointViewHolder holder = new CheckPointViewHolder(itemView);
            return holder;
        }

        /**
         * The click listener uses getAdapterPosition at click time, not the bound position, so it
         * stays correct after moves.
         */
        protected void onBindItem(final CheckPointViewHolder holder, final int position) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(holder.getAdapterPosition(), v.getTag());
                    }
                }
            });
            // The slot after the last real point is bound to null only in modify mode; every other
            // position maps directly to points.
            QSCInspectionCheckPoint checkPoint = canModify && position == getItemCount() - 1 ? null : points.get(position);
            holder.setCheckPoint(checkPoint);
            viewHolders.add(holder);
            holder.bindData(position);
        }

        @Override
        protected void onBindItem(DragViewHolder holder, int position) {
            onBindItem((CheckPointViewHolder) holder, position);
        }

        @Override
        public boolean isItemDraggable(int position) {
            // In modify mode the add tile cannot be dragged; without modify rights every item may
            // be dragged.
            return !canModify || position != getItemCount() - 1;
        }

        @Override
        public boolean moveItem(int fromPosition, int toPosition) {
            // After the base move, each holder is renumbered from its checkpoint's current index,
            // and the new order is saved as a draft.
            boolean success = super.moveItem(fromPosition, toPosition);
            LogManager.debug("fromPosition:      "+fromPosition+"     toPosition:    "+ toPosition);
            Iterator<CheckPointViewHolder> iterator = viewHolders.iterator();
            // 刷新每个条目显示的位置
            while (iterator.hasNext()) {
                CheckPointViewHolder next = iterator.next();
                // The add tile's holder has a null checkpoint, so its index is ignored because
                // bindData shows only the add icon.
                next.bindData(checkPoints.indexOf(next.checkPoint));
            }
            saveDraft();
            return success;
        }

        @Override
        public int getItemCount() {
            // The extra slot is counted only when the user may modify.
            return points.size() + (canModify ? 1 : 0);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }
    }
    /** 巡检点封装(如果到了新加巡检点的那个位置,巡检点为空)*/
    private class CheckPointViewHolder extends DragViewHolder {
        private TextView positionText;//巡检点位置
        private TextView titleText;//巡检点标题
        private TextView contentText;//巡检内容
        private ImageView removeIcon;//删除按钮
        private ImageView typeIcon;//图标
        private ImageView addIcon;//添加按钮
        private View itemContent;//巡检点内容
        private QSCInspectionCheckPoint checkPoint;//巡检点

        public CheckPointViewHolder(View itemView) {
            super(itemView);
            itemContent = itemView.findViewById(R.id.ll_content);
            positionText = itemView.findViewById(R.id.tv_position);
            titleText = itemView.findViewById(R.id.tv_title);
            contentText = itemView.findViewById(R.id.tv_content);
            removeIcon = itemView.findViewById(R.id.iv_remove);
            typeIcon = itemView.findViewById(R.id.iv_type);
            addIcon = itemView.findViewById(R.id.iv_add);
        }

        /**
         * The shown number is position plus one. The remove icon follows the cancel button's
         * visibility, so items bound during delete mode also show it.
         */
        public void bindData(int position) {
            if (checkPoint == null) {
                addIcon.setVisibility(View.VISIBLE);
                itemContent.setVisibility(View.GONE);
                // A null tag tells the click handler to open the add flow.
                itemView.setTag(null);
            } else {
                addIcon.setVisibility(View.GONE);
                itemContent.setVisibility(View.VISIBLE);
                itemView.setTag(checkPoint);
                positionText.setText(position + 1 + "");
                // Takes a new random image level on every bind, so a point's icon can change when
                // it is rebound.
                typeIcon.setImageLevel(SystemUtil.randomInt(11));
                titleText.setText(checkPoint.Name + "");
                if (checkPoint.Items != null) {
                    contentText.setText(checkPoint.Items.size() + "个检查项");
                } else {
                    contentText.setText("0个检查项");
                }
                if (getHeadBar().isRightVisible()) {
                    removeIcon.setVisibility(View.VISIBLE);
                } else {
                    removeIcon.setVisibility(View.GONE);
                }
            }
        }
        @Override
        public void onDragStarted() {
            // Dragging the add tile does not enter delete mode.
            if (checkPoint == null) {
            	LogManager.debug("more");
            } else {
                // Starting to drag a real point enters delete mode: the cancel button and the
                // remove icon on every bound point become visible.
                getHeadBar().setRightVisible(true);//显示取消按钮
                for (CheckPointViewHolder holder : viewHolders) {
                    holder.setRemoveVisible(true);//显示巡检点删除按钮
                }
                LogManager.debug("onItemSelected");
            }
        }
        @Override
        public void onDragFinished() {
        }
        public void setCheckPoint(QSCInspectionCheckPoint checkPoint) {
            this.checkPoint = checkPoint;
        }
        public void setRemoveVisible(boolean isVisible) {
            // Holders of the add tile never show a remove icon.
            if (checkPoint != null) {
                removeIcon.setVisibility(isVisible ? View.VISIBLE : View.GONE);
            }
        }
    }
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results and results without data leave the list and the draft unchanged.
		if(resultCode==RESULT_OK){
			if(data!=null){
				LogManager.debug("requestCode-"+requestCode);
				int position = data.getIntExtra("position",-1);
				LogManager.debug("position"+position);
				QSCInspectionCheckPoint checkPoint = data.getParcelableExtra("checkPoint");
				switch (requestCode) {
					case 1:
						// Replaces the point at the index sent back by the detail screen; if the
						// point or position is missing, nothing is refreshed or saved.
						if(checkPoint!=null&&position!=-1){
							checkPoints.set(position, checkPoint);
						}else{
							return;
						}
						break;
					case 2:
						if(checkPoint!=null){
							// New points are appended, so they appear just before the add tile.
							checkPoints.add(checkPoint);
							if(checkPoints==null||checkPoints.isEmpty()){
								bottomLayout.setVisibility(View.GONE);
							}else{
								bottomLayout.setVisibility(View.VISIBLE);
							}
						}else{
							return;
						}
						break;
					// Any other request code, including 4 from the use screen, ends here without
					// touching the list.
					default:
						return;
				}
				// Refreshes the grid and then saves, so the draft matches the edited list.
				adapter.notifyDataSetChanged();
				saveDraft();
			}else{
				LogManager.debug("nulldata");
			}
		}
	}
}
