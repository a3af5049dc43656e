/*
 * Edits one inspection checkpoint: its name and its ordered list of scored check items, shown in a
 * draggable list whose last row is an add button. onCreate takes the checkpoint from the launching
 * intent, or, when operate is 2, from a JSON string kept in preferences under the activityName
 * key, and then recomputes TotalScore as the sum of the item scores. Editing the name, editing an
 * item and adding an item are all handed to QSCAddOrChangeInspectionInfoActivity with request
 * codes 1, 3 and 4. onActivityResult applies each returned value to checkPoint and keeps
 * TotalScore and the count label in step. Saving returns position and checkPoint to the caller;
 * when operate is 2, a back press writes the draft to preferences and a save removes it.
 */
package com.tormerex.cloud.inspection.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.QSCInspectionCheckPoint;
import com.tormerex.cloud.bean.QSCInspectionCheckPointItem;
import com.tormerex.cloud.inspection.R;
import com.tormerex.cloud.util.DialogUtil;
import com.tormerex.cloud.util.JsonUtil;
import com.tormerex.cloud.util.LogUtil;
import com.tormerex.cloud.util.PrefUtil;
import com.tormerex.cloud.util.ToastUtil;
import com.tormerex.cloud.view.drag.DragRecyclerView;
import com.tormerex.cloud.view.drag.DragStartListener;
import com.tormerex.cloud.view.drag.ItemTouchCallback;
import com.tormerex.cloud.view.drag.DragAdapter;
import com.tormerex.cloud.view.drag.DragViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 巡检模板的巡检点详情
 */
public class QSCInspectionCheckPointDetailActivity extends BaseActivity {
    /**
     * Header above the list; after each change it is rebuilt with the item count and total score.
     */
    private TextView countText;
    private LinearLayout checkTitleLayout;
    private TextView titleText;
    private DragRecyclerView recyclerView;
    /**
     * Preference key for the cached checkpoint, used only when operateType is 2.
     */
    private String activityName;
    /**
     * 页面中的操作类型【默认1】
     * 为2时从本地缓存恢复巡检点，返回时写回缓存
     */
    private int operateType;
    /**
     * 所选巡检点的位置
     */
    private int position=-1;
    /**
     * 详情界面加载模式
     * 1-新增，2-修改
     */
    private int mode = -1;
    /**
     * 巡检点实体
     */
    private QSCInspectionCheckPoint checkPoint;

    /**
     * Created once in setupAdapter. Its items field is the same list object as checkPoint.Items,
     * so adding, removing or replacing entries in that list shows up after notifyDataSetChanged.
     */
    private ItemAdapter adapter;
    /**
     * 标题栏的标题控件
     */
    private TextView titleView;

    private String modifyType;
    /**
     * Created during construction on the main thread, so it posts to the main looper; used to
     * delay the list refresh after a delete.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inspection_tem_check_point_detail);
        Intent intent = getIntent();
        activityName = intent.getStringExtra("activityName");
        // The default of 1 means the checkpoint comes only from the intent and nothing is cached.
        operateType = intent.getIntExtra("operate", 1);
        position = intent.getIntExtra("position", -1);
        // Null here means a new checkpoint; initViews then builds an empty one.
        checkPoint = intent.getParcelableExtra("checkPoint");
        modifyType = intent.getStringExtra("ModifyType");
        LogUtil.log("-------position-------------" + position);
        // In operate mode 2 the cached draft replaces whatever the intent carried.
        if (operateType == 2) {
            checkPoint = JsonUtil.fromJson(PrefUtil.getString(mContext, activityName), QSCInspectionCheckPoint.class);
        }
        // The stored total is not trusted; it is summed again from the items. For example, items
        // scored 10, 5 and 5 give TotalScore 20.
        if (checkPoint != null && checkPoint.Items != null && checkPoint.Items.size() > 0) {
            checkPoint.TotalScore = 0;
            for (QSCInspectionCheckPointItem item : checkPoint.Items) {
                checkPoint.TotalScore += item.Score;
            }
        }

        // Must run after checkPoint is settled, because initViews picks mode from whether
        // checkPoint is null.
        initViews();
    }

    /***
     * 设置主题颜色后将当前的主题传到BaseActivity
     */
    @Override
    public CustomTheme initCustomTheme() {
        return CustomTheme.PURPLE;
    }

    private void initViews() {
        getHeadBar().applyTheme(CustomTheme.PURPLE);
        countText = (TextView) findViewById(R.id.tv_count);
        checkTitleLayout = (LinearLayout) findViewById(R.id.ll_check_title);
        // Tapping the title row opens the name editor. checkPoint is never null by the time a
        // click arrives, because initViews creates one first.
        checkTitleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(QSCInspectionCheckPointDetailActivity.this, QSCAddOrChangeInspectionInfoActivity.class);
                // A new checkpoint, or one without a name yet, gets the create title; otherwise
                // the title names the checkpoint being modified.
                if (mode == 1 || TextUtils.isEmpty(checkPoint.Name)) {
                    intent.putExtra("title", "新建巡检点");
                    intent.putExtra("isModify", false);
                } else {
                    intent.putExtra("title", "修改" + checkPoint.Name);
                    intent.putExtra("isModify", true);
                }
                // Type 1 and request code 1 pair this call with the name branch of
                // onActivityResult, which reads the "result" extra.
                intent.putExtra("maxLength", 100);
                intent.putExtra("content", checkPoint.Name);
                intent.putExtra("type", 1);
                jumpToActivityForResult(intent, 1);

            }
        });

        titleText = (TextView) findViewById(R.id.tv_check_title);
        recyclerView = (DragRecyclerView) findViewById(R.id.recyclerView);
        recyclerView = (DragRecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        // Save is refused until a name is set and at least one item exists; only then is the
        // result sent back.
        getHeadBar().setRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkPoint == null || TextUtils.isEmpty(checkPoint.Name)) {
                    ToastUtil.show("未设置巡检点名称");
                    return;
                } else if (checkPoint.Items == null || checkPoint.Items.isEmpty()) {
                    ToastUtil.show("请添加巡检项内容");
                    return;
                } else {
                    finishWithResult();
                }
            }
        });
        getHeadBar().setRightText("保存");
        getHeadBar().setRightVisible(true);
        // Routed through onBackPressed so that the mode-2 draft is cached here too.
        getHeadBar().setLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QSCInspectionCheckPointDetailActivity.this.onBackPressed();
            }
        });
        titleView = getHeadBar().getTitleView();
        // With no checkpoint, a fresh one is built. Its Id is the current time in milliseconds,
        // and its empty Items list makes the adapter show only the add row.
        if (checkPoint == null) {
            checkPoint = new QSCInspectionCheckPoint();
            checkPoint.Id = "" + System.currentTimeMillis();
            mode = 1;
            titleView.setText("新建巡检点");
            countText.setText("检查项");
            titleText.setText("请输入名称");
            checkPoint.Items = new ArrayList<>();
        } else {
            // An existing checkpoint; the title falls back to the create wording when the name is
            // empty.
            mode = 2;
            if (!TextUtils.isEmpty(checkPoint.Name)) {
                titleView.setText("" + checkPoint.Name);
                titleText.setText("" + checkPoint.Name);
                titleText.setTextColor(getResources().getColor(R.color.defaultTextColor_33));
            } else {
                titleView.setText("新建巡检点");
                titleText.setText("请输入名称");
            }
            if (checkPoint.Items != null) {
                // Shows the item count and the score recomputed in onCreate.
                countText.setText("检查项 (" + checkPoint.Items.size() + "项，总分" + checkPoint.TotalScore + "分) 长按可拖动排序");
            } else {
                countText.setText("检查项");
            }
        }
        setupAdapter();
    }

    private void setupAdapter() {
        // Builds the adapter and wires its listeners only once; later calls only refresh the list.
        if (adapter == null) {
            adapter = new ItemAdapter(checkPoint.Items, new DragStartListener() {
                @Override
                public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
                    LogUtil.log("onStartDrag");
                }

            });
            recyclerView.setDragAdapter(adapter);
            // ItemTouchHelper drives the drag gestures on recyclerView through this callback,
            // which wraps the adapter.
            final ItemTouchCallback c = new ItemTouchCallback(adapter, true, false);
            final ItemTouchHelper itemWrapper = new ItemTouchHelper(c);
            itemWrapper.attachToRecyclerView(recyclerView);
            // Edit opens the item editor with request code 3, passing the item and its index so
            // the result can replace that same slot.
            adapter.setEditListener(new OnItemEditListener() {
                @Override
                public void onItemEdit(View view, QSCInspectionCheckPointItem item, int position) {
                    if (item != null) {
                        Intent intent = new Intent(QSCInspectionCheckPointDetailActivity.this, QSCAddOrChangeInspectionInfoActivity.class);
                        intent.putExtra("title", "修改检查项");
                        intent.putExtra("InspectionCheckPointItem", checkPoint.Items.get(position));
                        intent.putExtra("position", position);

                        intent.putExtra("type", 3);
                        intent.putExtra("isModify", true);
                        jumpToActivityForResult(intent, 3);
                    }
                }
            });
            // Add opens the item editor with request code 4 and a 500-character limit; the result
            // is appended in onActivityResult.
            adapter.setAddListener(new OnAddClickListener() {
                @Override
                public void onAddClick() {
                    Intent intent = new Intent(QSCInspectionCheckPointDetailActivity.this, QSCAddOrChangeInspectionInfoActivity.class);
                    intent.putExtra("title", "新增检查项");

                    intent.putExtra("type", 4);
                    intent.putExtra("maxLength", 500);
                    intent.putExtra("isModify", false);
                    jumpToActivityForResult(intent, 4);
                }
            });

            // Delete asks for confirmation first. On confirm, the item is removed from the shared
            // list and its score is subtracted.
            adapter.setDeleteListener(new OnItemDeleteListener() {
                @Override
                public void onItemDelete(View view, QSCInspectionCheckPointItem item, int position) {
                    if (item != null) {
                        DialogUtil.createBuilder(QSCInspectionCheckPointDetailActivity.this)
                                .setTitle("删除")
                                .setMessage("确定要删除该巡检项吗")
                                .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        checkPoint.Items.remove(item);

                                        // For example, a total of 20 minus a removed item scored 5
                                        // leaves 15.
                                        checkPoint.TotalScore = checkPoint.TotalScore - item.Score;
                                        // The label and list are refreshed 100 ms later, posted
                                        // back onto the main thread.
                                        handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        countText.setText("检查项 (" + checkPoint.Items.size() + "项,总分" + checkPoint.TotalScore + "分) 长按可拖动排序");
                                                        adapter.notifyDataSetChanged();
                                                    }
                                                });
                                            }
                                        }, 100);
                                    }
                                })
                                .setPositiveButton("取消", null)
                                .create()
                                .show();
                    }
                }
            });
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result or a missing Intent leaves everything unchanged.
        if (resultCode == RESULT_OK && data != null) {
            switch (requestCode) {
                case 1:
                    //新建或者修改巡检点名称
                    String result = data.getStringExtra("result");
                    LogUtil.log("result----------" + result);
                    checkPoint.Name = result;
                    titleText.setText(checkPoint.Name);
                    titleText.setTextColor(getResources().getColor(R.color.defaultTextColor_33));
                    getHeadBar().setTitleText(checkPoint.Name);
                    break;
                case 3:
                    //修改巡检项
                    int position = data.getIntExtra("position", -1);
                    QSCInspectionCheckPointItem pointItem = data.getParcelableExtra("InspectionCheckPointItem");
                    LogUtil.log("position" + position);
                    if (position != -1 && pointItem != null) {
                        LogUtil.log("pointItem" + pointItem.Name);
                        //减去原巡检项的分数
                        checkPoint.TotalScore = checkPoint.TotalScore - checkPoint.Items.get(position).Score;
                        //加新巡检项的分数
                        checkPoint.TotalScore = checkPoint.TotalScore + pointItem.Score;
                        checkPoint.Items.set(position, pointItem);
                        countText.setText("检查项 (" + checkPoint.Items.size() + "项,总分" + checkPoint.TotalScore + "分) 长按可拖动排序");
                        adapter.notifyDataSetChanged();
                    }
                    break;
                case 4:
                    //新增巡检项
                    QSCInspectionCheckPointItem item = data.getParcelableExtra("InspectionCheckPointItem");
                    if (item != null) {
                        LogUtil.log("pointItem" + item.Name);
                        // Appended at index items.size() - 1, so it appears just above the add
                        // row, which is always last.
                        checkPoint.Items.add(item);
                        checkPoint.TotalScore += item.Score;
                        countText.setText("检查项 (" + checkPoint.Items.size() + "项,总分" + checkPoint.TotalScore + "分) 长按可拖动排序");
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
        // Only in operate mode 2 is the unsaved checkpoint cached as JSON under activityName, so
        // that the next open in that mode restores it.
        if (operateType == 2) {
            PrefUtil.putString(mContext, activityName, JsonUtil.toJson(checkPoint));
        }
        super.onBackPressed();
    }

    /**
     * Sends back the caller's position (-1 if none was given) and the edited checkpoint. In mode 2
     * it clears the cached draft, so a saved checkpoint is not restored as a draft later.
     */
    private void finishWithResult() {
        Intent intent = new Intent();
        intent.putExtra("position", position);
        intent.putExtra("checkPoint", checkPoint);
        setResult(RESULT_OK, intent);
        if (operateType == 2) {
            PrefUtil.remove(mContext, activityName);
        }
        destroyCurrentActivity();
    }

    /**
     * Shows every item as a data row plus one extra row at the end for adding. Row button clicks
     * go to the listeners that the activity sets in setupAdapter.
     */
    private class ItemAdapter extends DragAdapter {
        private OnItemEditListener editListener;
        private OnItemDeleteListener deleteListener;
        private OnAddClickListener addListener;
        private List<QSCInspectionCheckPointItem> items;

        public ItemAdapter(List<QSCInspectionCheckPointItem> items, DragStartListener dragStartListener) {
            super(items, dragStartListener);
            this.items = items;
        }

        /**
         * A null argument is ignored, so a listener that was set before is kept.
         */
        private void setAddListener(OnAddClickListener listener) {
            if (listener != null) {
                this.addListener = listener;
            }
        }

        private void setEditListener(OnItemEditListener listener) {
            if (listener != null) {
                this.editListener = listener;
            }
        }

        private void setDeleteListener(OnItemDeleteListener listener) {
            if (listener != null) {
                this.deleteListener = listener;
            }
        }

        /**
         * Inflated without a parent, so the layout is not attached here; RecyclerView attaches it.
         */
        public ItemViewHolder createItemView(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(QSCInspectionCheckPointDetailActivity.this).inflate(R.layout.item_qsc_inspection_tem_check_point_detail, null);
            return new ItemViewHolder(v);
        }

        @Override
        protected void onBindDragViewHolder(final DragViewHolder holder, int position) {
            ItemViewHolder viewHolder = (ItemViewHolder) holder;
            bindItemView(viewHolder, position);
        }

        /**
         * 最后一项为添加按钮，不可拖动
         */
        @Override
        public boolean canDrag(int position) {
            // The last index equals items.size() and is the add row. For example, 3 items give a
            // count of 4, and index 3 cannot be dragged.
            if (position == getItemCount() - 1) {
                return false;
            }
            return true;
        }

        protected void bindItemView(final ItemViewHolder holder, final int position) {
            // The add row hides the data layout and shows the add layout. Both live in the same
            // item view, so a recycled holder must have them switched back each time.
            if (position == getItemCount() - 1) {
                holder.addLayout.setVisibility(View.VISIBLE);
                holder.dataLayout.setVisibility(View.GONE);
                holder.addLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        addListener.onAddClick();
                    }
                });
            } else {
                // Data rows index straight into items, because the add row sits after them.
                final QSCInspectionCheckPointItem item = items.get(position);
                holder.itemView.setTag(item);
                if (item != null) {
                    holder.addLayout.setVisibility(View.GONE);
                    holder.dataLayout.setVisibility(View.VISIBLE);
                    holder.contentText.setText("" + item.Name);
                    holder.scoreText.setText(item.Score + "分");

                    // KeyPoint equal to 1 marks a key check item with its own icon; any other
                    // value gets the gray circle.
                    if (item.KeyPoint == 1) {
                        holder.typeIcon.setImageResource(R.drawable.inspection_icon_qsc_key_point);
                    } else {
                        holder.typeIcon.setImageResource(R.drawable.inspection_circle_gray);
                    }
                    holder.changeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Passes the item and the position captured when this row was bound.
                            editListener.onItemEdit(v, item, position);
                        }
                    });
                    holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            deleteListener.onItemDelete(v, item, position);
                        }
                    });
                } else {
                    // For a null entry, only the icon is reset; the layouts and buttons keep
                    // whatever state the recycled view had.
                    LogUtil.log("position---------------null");
                    holder.typeIcon.setImageResource(R.drawable.inspection_circle_gray);
                }
            }
        }

        @Override
        public boolean onItemMove(int fromPosition, int toPosition) {
            // Moving is left entirely to DragAdapter.
            return super.onItemMove(fromPosition, toPosition);
        }

        @Override
        public int getItemCount() {
            // One more than the item count, for the trailing add row.
            return items.size() + 1;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemView(parent, viewType);
        }
    }

    /**
     * Holds the views of both row kinds. bindItemView switches addLayout and dataLayout by
     * position.
     */
    private class ItemViewHolder extends DragViewHolder {
        private ImageView typeIcon;
        private TextView contentText;
        private TextView scoreText;
        private TextView changeButton;
        private TextView deleteButton;
        private LinearLayout addLayout;
        private LinearLayout dataLayout;

        public ItemViewHolder(View itemView) {
            super(itemView);

            typeIcon = (ImageView) itemView.findViewById(R.id.iv_type);
            changeButton = (TextView) itemView.findViewById(R.id.tv_change);
            deleteButton = (TextView) itemView.findViewById(R.id.tv_deldete);
            contentText = (TextView) itemView.findViewById(R.id.tv_content);
            scoreText = (TextView) itemView.findViewById(R.id.tv_score);
            dataLayout = (LinearLayout) itemView.findViewById(R.id.ll_data);
            addLayout = (LinearLayout) itemView.findViewById(R.id.ll_add);
        }


        /**
         * No visual change when a drag starts or ends.
         */
        @Override
        public void onItemSelected() {

        }

        @Override
        public void onItemClear() {

        }
    }

    /**
     * Lets the adapter pass row actions to the activity, which owns checkPoint and opens the
     * editors.
     */
    private interface OnItemEditListener {
        void onItemEdit(View view, QSCInspectionCheckPointItem item, int position);
    }

    private interface OnItemDeleteListener {
        void onItemDelete(View view, QSCInspectionCheckPointItem item, int position);
    }

    private interface OnAddClickListener {
        void onAddClick();
    }


}
