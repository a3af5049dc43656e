/*
 * Lets the user edit one QSC inspection template's check points in a two-column drag-and-drop
 * grid, then preview the result or go on to use it. onCreate reads the template from the launching
 * intent. It then either restores a saved JSON draft, after asking the user, or fetches the
 * template's points from the server. Edits from the grid, from deletions and from the detail
 * screen all change the shared checkPoints list, which the adapter also reads. After each such
 * change the whole list is written back as a draft keyed by the template Id. The "use" button
 * first checks every point for a name and at least one check item.
 */
package com.tormerex.cloud.inspection.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.app.AppContext;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.QSCInspectionCheckPoint;
import com.tormerex.cloud.bean.QSCInspectionTemplateItem;
import com.tormerex.cloud.inspection.R;
import com.tormerex.cloud.http.ListResponseHandler;
import com.tormerex.cloud.utils.DialogUtil;
import com.tormerex.cloud.utils.HttpHelper;
import com.tormerex.cloud.utils.JsonUtil;
import com.tormerex.cloud.utils.LogUtil;
import com.tormerex.cloud.utils.NetworkUtil;
import com.tormerex.cloud.utils.PrefUtil;
import com.tormerex.cloud.view.drag.DragAdapter;
import com.tormerex.cloud.view.drag.DragRecyclerView;
import com.tormerex.cloud.view.drag.DragStartListener;
import com.tormerex.cloud.view.drag.DragViewHolder;
import com.tormerex.cloud.view.drag.ItemTouchCallback;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * QSC巡检模版编辑界面
 */
public class QSCInspectionTemDetailActivity extends BaseActivity{

    /**
     * Root container shown once points are loaded or the server request finishes, even if that
     * request returns nothing.
     */
    private LinearLayout allLayout;

    /**
     * Template read from the launching intent; its Id keys the draft and the server request, and
     * its Name titles the header and the preview.
     */
    private QSCInspectionTemplateItem templateItem;
    /**
     * Index of the template passed in with the intent, or -1 when absent; it is only forwarded to
     * the use-template screen.
     */
    private int templatePosition;

    /**
     * Holds the use and preview buttons; hidden whenever the list has no check points.
     */
    private LinearLayout bottomLayout;
    private Button useButton;
    private Button previewButton;

    private DragRecyclerView recyclerView;

    /**
     * The one list shared by the activity and CheckPointAdapter. It is filled in place by clear
     * and addAll rather than replaced, so the adapter created once keeps seeing the current data.
     */
    private ArrayList<QSCInspectionCheckPoint> checkPoints = new ArrayList<>();

    private CheckPointAdapter adapter;

    /**
     * Every holder that has ever been bound is added here, so remove-icon toggling and renumbering
     * after a move reach all on-screen cells. Recycled holders stay in the set.
     */
    private Set<CheckPointHolder> holders = new HashSet<>();

    /**
     * Serializes the whole current list and stores it as the draft for this template, replacing
     * any earlier draft for the same Id.
     */
    private void saveDraft(){
        PrefUtil.putDraft(this, templateItem.Id, buildJsonData());
    }

    /**
     * Created with the activity on the main thread, so posted runnables run on the UI thread.
     */
    private Handler handler = new Handler();

    /**
     * Copies the given points into the shared list and shows or hides the bottom bar. It creates
     * and wires the adapter, drag helper and listeners only on the first call, then refreshes the
     * grid.
     */
    private void showCheckPoints(List<QSCInspectionCheckPoint> checkPoints){
        this.checkPoints.clear();
        this.checkPoints.addAll(checkPoints);

        // With zero points only the add cell remains, so the use and preview buttons are hidden.
        if(this.checkPoints == null || this.checkPoints.isEmpty()){
            bottomLayout.setVisibility(View.GONE);
        }else{
            bottomLayout.setVisibility(View.VISIBLE);
        }
        if(adapter == null){
            adapter = new CheckPointAdapter(this.checkPoints, new DragStartListener() {
                @Override
                public void onStartDrag(RecyclerView.ViewHolder holder) {
                    LogUtil.log("onStartDrag");
                }
            });
            recyclerView.setDragAdapter(adapter);

            // Attaches drag support through ItemTouchHelper; which moves are allowed is decided
            // per cell by canDrag.
            ItemTouchCallback callback = new ItemTouchCallback(adapter, true, false);
            new ItemTouchHelper(callback).attachToRecyclerView(recyclerView);

            adapter.setItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int position, Object data) {
                    // The cell's tag is its check point, or null for the trailing add cell.
                    QSCInspectionCheckPoint  checkPoint = (QSCInspectionCheckPoint) data;
                    Intent intent = new Intent(QSCInspectionTemDetailActivity.this, QSCInspectionCheckPointDetailActivity.class);
                    intent.putExtra("checkPoint",checkPoint);
                    intent.putExtra("position",position );
                    // Tags the detail screen with this template's Id, so one template's edits are
                    // kept apart from another's.
                    intent.putExtra("activityName","QSCInspectionTemDetailActivity"+templateItem.Id);
                    LogUtil.log("-------position-------------"+position);

                    // A real point opens for editing under request 1 with its position. The add
                    // cell opens with operate 2 under request 2, and onActivityResult appends what
                    // comes back.
                    if(checkPoint!=null){
                        jumpToActivityForResult(intent, 1);
                    }else{
                        intent.putExtra("operate", 2);
                        jumpToActivityForResult(intent, 2);
                    }
                }
            });


            adapter.setItemDeleteListener(new OnItemDeleteListener() {
                @Override
                public void onItemDelete(View view, Object data) {

                    final QSCInspectionCheckPoint  checkPoint = (QSCInspectionCheckPoint) data;
                    // A null tag means the tapped cell is the add placeholder, so no dialog is
                    // shown.
                    if(checkPoint!=null){

                        DialogUtil.createBuilder(QSCInspectionTemDetailActivity.this)
                                .setTitle("删除")
                                .setMessage("确定要删除该巡检点吗")
                                .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        // Removes by object identity or equals, so the index of
                                        // the cell plays no part.
                                        checkPoints.remove(checkPoint);

                                        if(checkPoints == null || checkPoints.isEmpty()){
                                            bottomLayout.setVisibility(View.GONE);
                                            // Once the list is empty, the header's cancel action
                                            // that ends remove mode is hidden too.
                                            getHeadBar().setRightVisible(false);
                                        }else{
                                            bottomLayout.setVisibility(View.VISIBLE);
                                        }
                                        // Saving and refreshing are delayed by 100 ms and then run
                                        // on the UI thread. The draft therefore holds the list
                                        // without the deleted point.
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
                                })
                                .setPositiveButton("取消", null)
                                .create()
                                .show();
                    }
                }
            });
        }
        // Runs on every call, so a reload with an adapter already created still refreshes the
        // grid.
        adapter.notifyDataSetChanged();
        allLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Called by the adapter when a cell's remove icon is tapped, with the cell's tag as the data.
     */
    private interface OnItemDeleteListener{
        void  onItemDelete(View view,Object obJect);
    }

    /**
     * Called by the adapter when a cell is tapped, with its adapter position and its tag.
     */
    private interface OnItemClickListener{
        void onItemClick(int position, Object data);
    }

    /**
     * Returns the JSON of the current list. The empty string is returned only when the list field
     * is null.
     */
    private String buildJsonData(){
        String jsonData = "" ;
        if(checkPoints!=null){
            jsonData = JsonUtil.toJson(checkPoints);
        }
        LogUtil.log("putJsonData---------------------------------"+jsonData);
        return jsonData;
    }

    /**
     * Fetches the template's stock check points from the server with TemplateId and qsc=1. A
     * progress dialog shows from start to finish, and the grid is filled only when the response
     * list is non-null.
     */
    private void loadSystemPoints(){
        RequestParams params = new RequestParams(AppContext.baseUrl);
        params.put("TemplateId", templateItem.Id);
        params.put("qsc", "1");
        HttpHelper.request(this, "Inspection/GetSystemPoints", params, new ListResponseHandler<QSCInspectionCheckPoint>(QSCInspectionCheckPoint.class) {
            @Override
            public void onSuccess(List<QSCInspectionCheckPoint> checkPoints) {
                if(checkPoints != null){
                    showCheckPoints(checkPoints);
                }
            }

            @Override
            protected void handFinish() {
                // Runs whether the request succeeded or not, so the screen never stays hidden.
                allLayout.setVisibility(View.VISIBLE);
                closeMyDialog();
            }

            @Override
            protected void handStart() {
                showMyDialog();
            }
        });
    }
    /**
     * Sets up the header and the buttons and gives the grid two columns. It reads templateItem, so
     * it runs only after a non-null template has been read.
     */
    private void initViews(){
        getHeadBar().setTitleText(""+ templateItem.Name);
        // The right header action ends remove mode. It is hidden until a real cell is selected for
        // dragging (see onItemSelected).
        getHeadBar().setRightText("取消");
        getHeadBar().setRightVisible(false);
        getHeadBar().setRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getHeadBar().setRightVisible(false);
                // Hides the remove icon on every bound holder; holders for the add cell ignore
                // this.
                Iterator it = holders.iterator();
                LogUtil.log("iterator---------"+ holders.size());
                while(it.hasNext()){
                    CheckPointHolder holder = (CheckPointHolder) it.next();
                    holder.setRemoveVisible(false);
                }
            }
        });
        bottomLayout = (LinearLayout) findViewById(R.id.ll_bottom);
        useButton = (Button) findViewById(R.id.bt_use);
        useButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validates the list off the UI thread, then either opens the use-template screen
                // or shows the first problem found.
                asyOperation(new AsyncOperation() {

                    private String message;
                    private boolean valid;
                    @Override
                    public void onPreExecute() {
                        // Reset on every run, so a failed earlier check does not carry over to a
                        // later tap.
                        valid = true;
                        message = "";
                        showMyDialog();
                    }

                    @Override
                    public void doInBackground() {

                        // Stops at the first bad point. For example, if the third point has no
                        // name, the message asks for point 3's name, since j is 2 and is shown as
                        // j + 1. A named point with null or empty Items fails the second check.
                        for (int j = 0; j < checkPoints.size(); j++) {
                            QSCInspectionCheckPoint point = checkPoints.get(j);
                            if (TextUtils.isEmpty(point.Name)) {
                                valid = false;
                                message = "请填写第" + (j + 1) + "个巡检点名称";
                                break;
                            }
                            if (point.Items == null || point.Items.size() < 1) {
                                valid = false;
                                message = point.Name +" 巡检点中,请至少创建一条检查项";
                                break;
                            }
                        }
                    }

                    @Override
                    public void onPostExecute() {
                        closeMyDialog();
                        if(valid){
                            Intent intent = new Intent(QSCInspectionTemDetailActivity.this, QSCUserTheInspectionTemplateActivity.class);
                            intent.putExtra("templateItem", templateItem);
                            intent.putExtra("templateItem.position", templatePosition);
                            intent.putParcelableArrayListExtra("pointList", checkPoints);
                            // Request 4 is not handled by the switch in onActivityResult, but an
                            // OK result with data still saves the draft there.
                            jumpToActivityForResult(intent, 4);
                        }else{
                            DialogUtil.createBuilder(QSCInspectionTemDetailActivity.this).setMessage(message).setPositiveButton("我知道了", null).show();
                        }
                    }
                });
            }
        });
        previewButton = (Button) findViewById(R.id.bt_preview);
        previewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(QSCInspectionTemDetailActivity.this, QSCPreViewTheInspectionTemplateActivity.class);
                intent.putExtra("title", templateItem.Name);
                // The preview gets the current list as it is, with no validation.
                intent.putParcelableArrayListExtra("pointList", checkPoints);
                jumpToActivity(intent);
            }
        });

        recyclerView = (DragRecyclerView) findViewById(R.id.recyclerView);
        recyclerView = (DragRecyclerView) findViewById(R.id.recyclerView);
        // Two columns, so cells fill left to right, with the add cell always last.
        recyclerView.setLayoutManager(new GridLayoutManager(mContext, 2));

    }

    @Override
    public CustomTheme initCustomTheme() {
        return CustomTheme.PURPLE;
    }

    /**
     * Shows each check point as a cell followed by one extra add cell. It forwards taps and
     * remove-icon taps to the activity's listeners and saves a draft after every drag move.
     */
    private class CheckPointAdapter extends DragAdapter{

        private List<QSCInspectionCheckPoint> checkPoints;
        private OnItemClickListener itemClickListener;
        private OnItemDeleteListener itemDeleteListener;

        public CheckPointAdapter(List<QSCInspectionCheckPoint> checkPoints,DragStartListener dragStartListener){
            super(checkPoints,dragStartListener);
            // Keeps the same list reference the superclass received, so both read and reorder the
            // activity's shared list.
            this.checkPoints = checkPoints;
        }

        /**
         * A null listener is ignored, leaving any earlier one in place.
         */
        private void setItemClickListener(OnItemClickListener l){
            if(l != null)
                this.itemClickListener = l;
        }
        private void setItemDeleteListener(OnItemDeleteListener l){
            if(l != null)
                this.itemDeleteListener = l;
        }

        public CheckPointHolder createHolder(ViewGroup parent, int viewType) {
            // Inflated without a parent, so layout params come from the RecyclerView rather than
            // the grid cell.
            View root = LayoutInflater.from(QSCInspectionTemDetailActivity.this).inflate(R.layout.item_activity_inspection_tem_detail, null);
            ImageView removeIcon = (ImageView)root.findViewById(R.id.iv_remove);
            // The root's tag is read at tap time, so it reflects whatever point bindPosition last
            // set on this recycled view.
            removeIcon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    if(itemDeleteListener != null)
                        itemDeleteListener.onItemDelete(view,root.getTag());
                }
            });
            return new CheckPointHolder(root);
        }


        /**
         * Position getItemCount()-1 is always the add cell, since the count is the list size plus
         * one. With three points, positions 0 to 2 hold points and position 3 is the add cell.
         */
        protected void bindHolder(final CheckPointHolder holder, final int position) {

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition is read at tap time, so a cell that was dragged reports
                    // where it is now, not where it was bound.
                    if (itemClickListener != null)
                        itemClickListener.onItemClick(holder.getAdapterPosition(),v.getTag());
                }
            });

            // the last cell is the "add" placeholder
            if(position == getItemCount()-1){
                holder.setCheckPoint(null);
            }else{
                holder.setCheckPoint(checkPoints.get(position));
            }
            // Records the holder so later remove-mode toggles and renumbering reach it.
            holders.add(holder);
            holder.bindPosition(position);
        }

        @Override
        protected void bindHolder(DragViewHolder holder, int position) {
            bindHolder((CheckPointHolder) holder, position);
        }


        @Override
        public boolean canDrag(int position) {
            // The add cell is never draggable; every check point cell is.
            return position != getItemCount()-1;
        }

        @Override
        public boolean onItemMove(int fromPosition, int toPosition) {

            // Lets DragAdapter perform the move first, then renumbers each known holder from its
            // point's new index in the list.
            boolean flag = super.onItemMove(fromPosition, toPosition);
            LogUtil.log("fromPosition:      " + fromPosition + "     toPosition:    "+toPosition );
            CheckPointHolder holder;
            Iterator it = holders.iterator();
            while(it.hasNext()){
                holder  = (CheckPointHolder)it.next();
                // The add cell's holder has a null point; indexOf then gives -1, and bindPosition
                // ignores the position for a null point.
                holder.bindPosition(checkPoints.indexOf(holder.checkPoint));
            }

            // Every drag step saves the draft, so the new order survives leaving the screen.
            saveDraft();
            return flag;

        }


        @Override
        public int getItemCount() {
            // One more than the number of points, for the trailing add cell; with an empty list,
            // only the add cell appears.
            return checkPoints.size() + 1;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

    }

    /**
     * One grid cell. A null checkPoint turns the cell into the add cell: the plus icon shows, the
     * content is hidden and the tag is cleared.
     */
    private class CheckPointHolder extends DragViewHolder {

        private QSCInspectionCheckPoint checkPoint;
        private View contentView;
        private TextView positionText,contentText,titleText;
        private ImageView removeIcon, typeIcon, addIcon;

        public CheckPointHolder(View itemView) {
            super(itemView);
            contentView = itemView.findViewById(R.id.ll_content);
            positionText = (TextView) itemView.findViewById(R.id.tv_position);
            titleText = (TextView) itemView.findViewById(R.id.tv_title);
            contentText = (TextView) itemView.findViewById(R.id.tv_content);
            removeIcon = (ImageView) itemView.findViewById(R.id.iv_remove);
            typeIcon = (ImageView) itemView.findViewById(R.id.iv_type);
            addIcon = (ImageView) itemView.findViewById(R.id.iv_add);
        }

        /**
         * Fills the cell from its point, showing position + 1 as the number. The view tag is set
         * to the point, which click and delete handlers read back. The remove icon follows whether
         * the header's cancel action is showing.
         */
        public  void bindPosition(int position){
            if(checkPoint == null){
                addIcon.setVisibility(View.VISIBLE);
                contentView.setVisibility(View.GONE);
                itemView.setTag(null);
            }else{
                addIcon.setVisibility(View.GONE);
                contentView.setVisibility(View.VISIBLE);
                itemView.setTag(checkPoint);
                positionText.setText(""+(position + 1));
                typeIcon.setImageLevel(NetworkUtil.getImageLevel(11));

                titleText.setText(""+checkPoint.Name);
                if(checkPoint.Items!=null){
                    // Shows the number of check items; a null Items list shows zero.
                    contentText.setText(checkPoint.Items.size()+"个检查项");
                }else{
                    contentText.setText("0个检查项");
                }

                if(getHeadBar().isRightVisible()){
                    removeIcon.setVisibility(View.VISIBLE);
                }else{
                    removeIcon.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Only stores the point; bindPosition must run afterwards to update the views and tag.
         */
        public void setCheckPoint(QSCInspectionCheckPoint item) {
            checkPoint = item;
        }


        /**
         * Only affects real point cells, so the add cell never shows a remove icon.
         */
        public void setRemoveVisible(boolean visible){
            if(checkPoint != null){
                removeIcon.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        }

        @Override
        public void onItemSelected() {
            if(checkPoint == null){

                LogUtil.log("more");
            }else {
                getHeadBar().setRightVisible(true);
                Iterator it = holders.iterator();
                while(it.hasNext()){
                    CheckPointHolder holder = (CheckPointHolder) it.next();
                    holder.setRemoveVisible(true);
                }

                LogUtil.log("onItemSelected");
            }
        }

        @Override
        public void onItemClear() {
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == Activity.RESULT_OK){
            if(data != null){
                LogUtil.log("requestCode-"+requestCode);
                // -1 means no position came back, which request 1 treats as nothing to replace.
                int position = data.getIntExtra("position",-1);
                LogUtil.log("position"+position);
                QSCInspectionCheckPoint checkPoint = (QSCInspectionCheckPoint)data.getParcelableExtra("checkPoint");
                switch (requestCode) {
                    case 1:
                        if(checkPoint!=null&&position!=-1){
                            // Assumes the position is still valid in the list; it is the index
                            // sent out when the cell was tapped.
                            checkPoints.set(position,checkPoint);
                            adapter.notifyDataSetChanged();
                        }
                        break;
                    case 2:
                        if(checkPoint!=null) {
                            checkPoints.add(checkPoint);
                            if (checkPoints == null || checkPoints.isEmpty()) {
                                bottomLayout.setVisibility(View.GONE);
                            } else {
                                bottomLayout.setVisibility(View.VISIBLE);
                            }
                            adapter.notifyDataSetChanged();
                        }
                        break;
                    default:
                        break;
                }
                // Saves for every OK result with data, including request codes that changed
                // nothing.
                saveDraft();
            }else{
                LogUtil.log("nulldata");
            }

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inspection_qsc_tem_detail);
        getHeadBar().setCustomTheme(CustomTheme.PURPLE);
        allLayout = (LinearLayout) findViewById(R.id.ll_all);
        Intent intent = getIntent();
        if(intent != null){
            // Without a template, no views are set up and nothing is loaded.
            templateItem = (QSCInspectionTemplateItem) intent.getParcelableExtra("templateItem");
            templatePosition = intent.getIntExtra("templateItem.position", -1);
            if(templateItem != null){
                initViews();
                if(PrefUtil.hasDraft(this, templateItem.Id)){ // 如果存在草稿
                    String json = PrefUtil.getDraft(this, templateItem.Id);
                    try {
                        final  ArrayList<QSCInspectionCheckPoint> points =  JsonUtil.parseList(json, QSCInspectionCheckPoint.class);
                        LogUtil.log("pointJson---------------------------------"+json);
                        if(points == null || points.isEmpty()){
                            loadSystemPoints();
                        }else{
                            // Not cancelable, so the user must either resume the draft or delete
                            // it and reload from the server.
                            DialogUtil.createBuilder(this)
                                    .setMessage("该模板已被你修改过,是否打开该模板继续使用?")
                                    .setPositiveButton("是的", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            showCheckPoints(points);
                                        }
                                    })
                                    .setNegativeButton("不是(删除它)", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Removes the draft before reloading, so the prompt is
                                            // not shown again next time.
                                            PrefUtil.removeDraft(QSCInspectionTemDetailActivity.this, templateItem.Id);
                                            loadSystemPoints();
                                        }
                                    })
                                    .setCancelable(false)
                                    .show();
                        }
                    }catch (Exception e){
                        // A draft that cannot be parsed is left in place, and the server's points
                        // are loaded instead.
                        e.printStackTrace();
                        loadSystemPoints();
                    }
                }else{
                    loadSystemPoints();
                }
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        LogUtil.log("onRestart----保存");
        saveDraft();
    }

}
