/*
 * Shows one store's QSC inspection report for a single day. It lets the user narrow the list to
 * key or failed items, pick comments to turn into an instruction, and share the report. onCreate
 * takes the report key from intent extras, from a chat attachment, or from JSON parameters in
 * InspectionDataHolder.Params. loadReport then fetches the report and refills the shared points
 * and summaries lists. The list adapter binds three nested levels (point, item, comment), and
 * PointFilter publishes filtered copies of points according to the showAll and noGoodOnly flags
 * that the toggle buttons set. Sharing posts the parameters to another screen, sends a chat
 * attachment through onActivityResult, or writes a PDF once prepareImages has cached every
 * picture.
 */
package com.tormerex.cloud.module.inspection.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;

import com.itextpdf.text.Chunk;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.PdfPTable;
import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.adapter.BaseListAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.JsonType;
import com.tormerex.cloud.bean.Picture;
import com.tormerex.cloud.bean.SUser;
import com.tormerex.cloud.bean.ShareConfig;
import com.tormerex.cloud.bean.ShareRecent;
import com.tormerex.cloud.bean.Sound;
import com.tormerex.cloud.bean.inspection.InspectionComment;
import com.tormerex.cloud.bean.inspection.InspectionDataHolder;
import com.tormerex.cloud.bean.inspection.InspectionSummary;
import com.tormerex.cloud.bean.inspection.QSCInspectionReportItem;
import com.tormerex.cloud.bean.inspection.QSCInspectionReportPoint;
import com.tormerex.cloud.bean.inspection.QSCInspectionSingleReport;
import com.tormerex.cloud.config.StoragePaths;
import com.tormerex.cloud.im.ShareToContactsActivity;
import com.tormerex.cloud.im.attachment.InspectionReportAttachment;
import com.tormerex.cloud.im.tool.NIMTool;
import com.tormerex.cloud.net.ErrorInfo;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ImageBatchLoader;
import com.tormerex.cloud.net.ObjectResponseHandler;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.util.AppIntents;
import com.tormerex.cloud.util.BitmapUtils;
import com.tormerex.cloud.util.DateUtil;
import com.tormerex.cloud.util.FileUtils;
import com.tormerex.cloud.util.JsonUtils;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.util.PdfBuilder;
import com.tormerex.cloud.util.SystemUtil;
import com.tormerex.cloud.view.AlignedImageSpan;
import com.tormerex.cloud.view.AudioView;
import com.tormerex.cloud.view.EmptyView;
import com.tormerex.cloud.view.GridView;
import com.tormerex.cloud.view.ImageGridView;
import com.tormerex.cloud.view.UserHeadView;
import com.tormerex.core.app.DialogBuilderFactory;
import com.tormerex.core.app.PopupMenuWrapper;
import com.tormerex.core.toast.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * QSC巡检报告
 */
public class QSCInspectionReportActivity extends BaseActivity implements OnClickListener {
    private ListView listView;
    private BaseListAdapter<QSCInspectionReportPoint> adapter;
    private EmptyView emptyView;
    /**
     * Summary entries of the loaded report. They are cleared and refilled on every successful
     * load, then passed to the summary screen and written to the PDF.
     */
    private ArrayList<InspectionSummary> summaries = new ArrayList<>();
    /**
     * Full, unfiltered points of the loaded report. The same list object goes to the adapter and
     * to PointFilter, so it is always cleared and refilled in place, never replaced.
     */
    private ArrayList<QSCInspectionReportPoint> points = new ArrayList<>();
    private TextView contentView;
    private String title = "";
    private View checkLayout;
    private TextView messageCount;
    private TextView messageForward;

    private String storeId;// 门店id
    private String userId;
    private long day;// 时间戳
    private String templateId;//巡检的模板id
    private String reportType;
    /**
     * Set from the loaded report and used in the per-comment share text, the selection text, the
     * chat attachment and the PDF name.
     */
    private String inspectionName;
    /**
     * Set from the loaded report and used in the board-post extra, the chat attachment and the PDF
     * file name.
     */
    private String tenantName;
    /**
     * A non-empty value selects the parameter-based entry path in onCreate instead of the
     * individual extras.
     */
    private String type;

    /**
     * Starts from the "ScoreType" extra, defaulting to 1, and is replaced by each loaded report.
     * Value 2 makes rows and the PDF show scores instead of pass/fail text.
     */
    private int scoreType;

    /**
     * True while comments are being picked for an instruction. It is set from the action menu and
     * cleared again in forwardSelectedComments.
     */
    private boolean selectMode;
    /**
     * Comments picked in select mode, kept in tap order. That order is also the numbering order of
     * the forwarded text.
     */
    private List<InspectionComment> selectedComments = new ArrayList<>();

    /**
     * In the parameter entry path this holds the decoded JSON. The board-post share option writes
     * the current report key and toggles back into it before serialising it.
     */
    private HashMap<String, String> params = new HashMap<>();

    /**
     * Chat attachment the report was opened from. When present, its values replace the ones read
     * from the other extras.
     */
    private InspectionReportAttachment attachment;
    private String filterString;//(0:全部 1:重要 2:不合格 3:重要且不合格)
    private TextView inspectionNameView;

    private RadioButton allRadio;
    private RadioButton keyRadio;
    private RadioButton noGoodRadio;

    // 是否选中“全部”
    private boolean allChecked = true;
    /**
     * True while the key-item toggle is on. PointFilter combines it with noGoodOnly, and the same
     * pair becomes the filter code sent when sharing.
     */
    private boolean showAll;
    /**
     * True while the failed-item toggle is on, which the "扣分项" label also covers for scored
     * reports.
     */
    private boolean noGoodOnly;
    /**
     * Duty value of the last loaded report, kept when a load returns no report, and sent inside
     * the chat attachment.
     */
    private String duty;
    /**
     * Built once in initViews over the points list; each call to filter() republishes the adapter
     * data.
     */
    private PointFilter filter;

    @Override
    public CustomTheme initCustomTheme() {
        return CustomTheme.PURPLE;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.inspection_activity_qsc_inspection_report_layout);
        Intent intent = getIntent();
        // A non-empty "type" means the report key comes from InspectionDataHolder.Params rather
        // than from separate extras.
        type = intent.getStringExtra("type");
        scoreType = intent.getIntExtra("ScoreType", 1);
        if(TextUtils.isEmpty(type)){
            title = intent.getStringExtra("title");
            day = intent.getLongExtra("day", 0);
            storeId = intent.getStringExtra("storeId");
            userId = intent.getStringExtra("userId");
            // Without an explicit user, the report of the logged-in user is requested.
            if(TextUtils.isEmpty(userId))
                userId = App.getInstance().getLoginInfo().Id;
            templateId = intent.getStringExtra("inspectionId");
            reportType = intent.getStringExtra("reportType");

            // When the screen is opened from a chat message, the attachment supplies the template,
            // store, sender, report type, day, preset filter and title, replacing the extras read
            // above.
            attachment = (InspectionReportAttachment) intent.getSerializableExtra("attachment");
            if(attachment != null) {
                templateId = attachment.getInpectionId();
                storeId = attachment.getInpectionStoreId();
                userId = attachment.getShareFromUserId();
                reportType = attachment.getInpectionType();
                // Attachment dates include a time part, unlike the date-only "DateNow" value in
                // the parameter path.
                day = DateUtil.parseToMillis(attachment.getDate(), "yyyy-MM-dd HH:mm:ss");
                filterString = attachment.getFilterString();
                title = attachment.getInpectionStoreName();
            }
        }else {
            params = JsonUtils.toObject(InspectionDataHolder.Params, new JsonType<HashMap<String, String>>() {
            });//巡检参数, 其中包含了templateId,reportType等所需数据
            // A missing or unparsable JSON value gives null here, and the screen closes before any
            // view is built or any request is made.
            if(params == null) {
                ToastUtil.show("数据是空的！");
                destroyCurrentActivity();
                return;
            }
            // The parameters store the day as "yyyy-MM-dd", so it is parsed without a time part.
            day = DateUtil.parseToMillis(params.get("DateNow"), "yyyy-MM-dd");
            templateId = params.get("TemplateId");
            storeId = params.get("targetTenantId");
            userId = params.get("targetUserId");
            reportType = params.get("reportType");
            title = params.get("title");

            // These use the encoding written by showShareOptions: unqualified "1" means failed
            // items only, and allOrImportant "2" means key items only.
            unqualified = params.get("unqualified");
            allOrImportant = params.get("allOrImportant");

            // Both flags are turned into one filter code. For example, unqualified "1" with
            // allOrImportant "1" gives "2", both set gives "3", and neither gives "0". onSuccess
            // applies the code after loading.
            if (TextUtils.equals(unqualified, "1") && TextUtils.equals(allOrImportant, "2"))
                filterString = "3";
            else if (TextUtils.equals(unqualified, "1"))
                filterString = "2";
            else if (TextUtils.equals(allOrImportant, "2"))
                filterString = "1";
            else filterString = "0";

        }
        // The order matters because loadReport's callbacks write into the header bar, the views
        // and the filter created by these two calls.
        setupHeadBar();
        initViews();
        // Under the same encoding, 1 and 2 ask for neither key-only nor failed-only items. All
        // narrowing is then done locally by PointFilter.
        loadReport(1, 2);
    }

    private void setupHeadBar() {
        int color = getResources().getColor(R.color.defaultPurple);
        // Users of type 4 get a single share icon. Everyone else gets a menu holding the share
        // action and the selection mode.
        if(App.getInstance().getLoginInfo().UserType == 4)
            getHeadBar().setRightIconWithColor(R.drawable.icon_headbar_share, color);
        else getHeadBar().setRightIconWithColor(R.drawable.icon_headbar_more, color);
        getHeadBar().applyInvertedTheme(CustomTheme.PURPLE);
        getHeadBar().setRightListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (App.getInstance().getLoginInfo().UserType == 4) {
                    showShareOptions();
                } else {
                    // The popup is created on the first tap and reused afterwards. toggle() opens
                    // or closes it.
                    if (actionMenu == null) {
                        actionMenu = PopupMenuWrapper.create(mContext, v, R.menu.menu_report, false, new PopupMenu.OnMenuItemClickListener() {

                            @Override
                            public boolean onMenuItemClick(MenuItem menuItem) {
                                if (menuItem.getItemId() == R.id.action_share) {
                                    showShareOptions();
                                } else if (menuItem.getItemId() == R.id.action_instrction) {
                                    // Entering select mode hides the header action so the menu
                                    // can't be reopened, shows the selection bar, and rebinds rows
                                    // so each comment shows its checkbox.
                                    selectMode = true;
                                    getHeadBar().setRightVisible(false);
                                    checkLayout.setVisibility(View.VISIBLE);
                                    adapter.notifyDataSetChanged();
                                }
                                return true;
                            }
                        });
                    }
                    actionMenu.toggle();
                }
            }

        });
        // This summary button is only made visible by onSuccess, and only when the report has
        // summary entries.
        getHeadBar().setRight2Text("总结");
        getHeadBar().setRight2Listener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, QSCInspectionReportSummaryActivity.class);
                // Passes the current summaries list together with header text taken from the head
                // bar.
                intent.putExtra("summary", summaries);
                intent.putExtra("title", getHeadBar().getTextAt(2));
                jumpToActivity(intent);
            }
        });
    }

    private void initViews() {
        // Without a title, the header shows the day formatted as "M月d日" followed by the report
        // suffix. With a title, it shows the store name followed by a different suffix.
        if (TextUtils.isEmpty(title))
            getHeadBar().setTitleText(DateUtil.formatTime(day, "M月d日") + "巡检报告");
        else getHeadBar().setTitleText(title + "巡店报告");
        // The filter holds a reference to points, so the data reloaded into that same list is what
        // it filters.
        filter = new PointFilter(points);
        emptyView = findViewById(R.id.emptyView);
        listView = findViewById(R.id.listView);
        View head = LayoutInflater.from(mContext).inflate(R.layout.inspection_view_inspection_report_head_layout, null);
        // The header carries the overview text and the three toggles. It is added before
        // setAdapter, which ListView requires on older platform versions, and it scrolls with the
        // rows.
        listView.addHeaderView(head);
        contentView = head.findViewById(R.id.contentView);
        inspectionNameView = head.findViewById(R.id.tv_inspectionName);

        allRadio = head.findViewById(R.id.rb_all);
        keyRadio = head.findViewById(R.id.rb_key);
        noGoodRadio = head.findViewById(R.id.rb_nogood);

        // All three buttons report to onClick in this activity, which keeps the toggle flags and
        // the checked states in step.
        allRadio.setOnClickListener(this);
        keyRadio.setOnClickListener(this);
        noGoodRadio.setOnClickListener(this);
        // "全部" starts checked, matching allChecked's initial true.
        allRadio.setChecked(true);

        checkLayout = findViewById(R.id.checkLayout);
        messageCount = findViewById(R.id.messageCount);
        messageForward = findViewById(R.id.messageForward);

        // The forward button is only wired when the layout provides it.
        if (messageForward != null)
            messageForward.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    forwardSelectedComments();
                }
            });

        // Each row binds one point and builds a nested grid adapter for its items, which in turn
        // builds one for each item's comments. A fresh inner adapter is created on every bind.
        adapter = new BaseListAdapter(mContext, points, R.layout.inspection_item_qsc_inspection_report_layout) {

            @Override
            public void bindData(ViewHolder holder, Object o, int position) {
                bindPoint(holder, (QSCInspectionReportPoint) o, position);
            }

            public void bindPoint(ViewHolder holder, final QSCInspectionReportPoint point, int position) {
                // PiontIndex is the 1-based order assigned in onSuccess. Filtered copies carry it
                // over, so a point keeps its number when others are hidden.
                holder.setText2(R.id.pointIndexView, point.PiontIndex + "");
                // The badge background's drawable level is set from SystemUtil.randomInt(11) on
                // each bind, so it can change whenever the row is rebound.
                holder.findView(R.id.pointIndexView).getBackground().setLevel(SystemUtil.randomInt(11));
                holder.setText2(R.id.pointNameView, point.PiontName);
                GridView itemGrid = holder.findView(R.id.itemlistView);

                // Points with no items hide the grid instead of showing an empty one.
                if (point.Items != null && point.Items.size() > 0) {
                    itemGrid.setVisibility(View.VISIBLE);
                    itemGrid.setAdapter(new BaseListAdapter(mContext,
                            point.Items, R.layout.inspection_item_qsc_inspection_report_item_layout) {
                        @Override
                        public void bindData(ViewHolder holder, Object o, int position) {
                            bindItem(holder, (QSCInspectionReportItem) o, position);
                        }

                        public void bindItem(ViewHolder holder, final QSCInspectionReportItem item, final int position) {
                            TextView itemView = holder.findView(R.id.itemView);
                            SpannableStringBuilder ssb;
                            // Key items get two leading spaces, and the span replaces the first of
                            // them (range 0 to 1) with the key icon. For example, the third item
                            // "Floor" renders as icon, space, "3.Floor".
                            if (item.KeyPoint == 1) {
                                // Numbering is position + 1 within this grid, so it counts only
                                // the items currently shown for the point.
                                ssb = new SpannableStringBuilder("  " + (position + 1) + "." + (item.ItemName == null ? "" : item.ItemName.trim()));
                                ssb.setSpan(new AlignedImageSpan(QSCInspectionReportActivity.this, R.drawable.inspection_icon_qsc_key_point), 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                            } else {
                                // A missing name is normalised to an empty string on the item
                                // itself, and the PDF later reads that value too.
                                if (TextUtils.isEmpty(item.ItemName))
                                    item.ItemName = "";
                                ssb = new SpannableStringBuilder((position + 1) + "." + item.ItemName.trim());
                            }
                            itemView.setText(ssb);
                            TextView duty = holder.findView(R.id.tv_duty);
                            duty.setText(!TextUtils.isEmpty(item.ItemDutyUser) ? "责任人：" + item.ItemDutyUser : "责任人：未设置");
                            TextView inspectionName = holder.findView(R.id.inspectionNameView);
                            TextView info = holder.findView(R.id.infoView);
                            inspectionName.setText(item.Checkor);

                            // Without score type 2, the info line reads pass or fail plus the
                            // check time cut to "HH:mm". With type 2 it shows the score and the
                            // time instead, while the badge and colours still follow IsOk.
                            if (scoreType != 2) {
                                // Any IsOk other than 1 is shown as failed.
                                if (item.IsOk == 1) {
                                    holder.findView(R.id.statusView).setVisibility(View.VISIBLE);
                                    holder.findView(R.id.statusView).setBackgroundResource(R.drawable.inspection_ic_hege);
                                    info.setText("合格" + DateUtil.convertDateFormat(item.CheckorTime, "yyyy-MM-dd HH:mm:ss", "HH:mm"));
                                    inspectionName.setTextColor(getResources().getColor(R.color.defaultGreen));
                                    info.setTextColor(getResources().getColor(R.color.defaultGreen));
                                } else {
                                    holder.findView(R.id.statusView).setVisibility(View.VISIBLE);
                                    holder.findView(R.id.statusView).setBackgroundResource(R.drawable.inspection_ic_buhege);
                                    info.setText("不合格" + DateUtil.convertDateFormat(item.CheckorTime, "yyyy-MM-dd HH:mm:ss", "HH:mm"));
                                    inspectionName.setTextColor(getResources().getColor(R.color.defaultRed));
                                    info.setTextColor(getResources().getColor(R.color.defaultRed));
                                }
                            } else {
                                holder.findView(R.id.statusView).setVisibility(View.VISIBLE);
                                if (item.IsOk == 1) {
                                    holder.findView(R.id.statusView).setBackgroundResource(R.drawable.inspection_ic_hege);
                                    inspectionName.setTextColor(getResources().getColor(R.color.defaultGreen));
                                    info.setTextColor(getResources().getColor(R.color.defaultGreen));
                                } else {
                                    holder.findView(R.id.statusView).setBackgroundResource(R.drawable.inspection_ic_buhege);
                                    inspectionName.setTextColor(getResources().getColor(R.color.defaultRed));
                                    info.setTextColor(getResources().getColor(R.color.defaultRed));
                                }
                                info.setText(item.Score + "分 " + DateUtil.convertDateFormat(item.CheckorTime, "yyyy-MM-dd HH:mm:ss", "HH:mm"));
                            }

                            GridView commentGrid = holder.findView(R.id.commentlistView);

                            if (item.Comments != null && item.Comments.size() > 0) {
                                commentGrid.setVisibility(View.VISIBLE);
                                commentGrid.setAdapter(new BaseListAdapter(mContext,
                                        item.Comments, R.layout.inspection_item_qsc_inspection_report_item_comment_layout) {
                                    @Override
                                    public void bindData(ViewHolder holder, Object o, int position) {
                                        bindComment(holder, (InspectionComment) o, position);
                                    }

                                    public void bindComment(ViewHolder holder, final InspectionComment comment, int position) {
                                        holder.setText2(R.id.nameView, comment.Name);
                                        holder.setText2(R.id.timeView, DateUtil.formatSmartDateDefault(comment.CreateTime));
                                        UserHeadView headView = holder.findView(R.id.headView);
                                        headView.setUser(comment.UserId, comment.UserHead, comment.Name);
                                        // The per-comment share button opens the instruction
                                        // editor for just this comment. It is prefilled with the
                                        // duty user, a text of the form "巡检-inspection-point-item"
                                        // plus the comment content, the pictures and the first
                                        // sound.
                                        holder.setOnClickListener(R.id.btn_share, new OnClickListener() {

                                            @Override
                                            public void onClick(View v) {
                                                Intent intent = AppIntents.createActionIntent("AddInstructionActivity");
                                                intent.putExtra("bType", 2);
                                                intent.putExtra("bId", comment.Id);
                                                intent.putExtra("bTitle", "");
                                                // The duty user is only preselected when the item
                                                // has a duty name.
                                                if (!TextUtils.isEmpty(item.ItemDutyUser))
                                                    intent.putExtra("user", new SUser(item.ItemDutyUserId, item.ItemDutyUser, null));
                                                intent.putExtra("content", "巡检-" + QSCInspectionReportActivity.this.inspectionName + "-" + point.PiontName + "-" + item.ItemName + (TextUtils.isEmpty(comment.Content) ? "" : "：\n" + comment.Content));
                                                intent.putExtra("pictures", comment.Imgs);
                                                if (comment.Sounds != null && comment.Sounds.size() > 0)
                                                    intent.putExtra("sound", comment.Sounds.get(0));
                                                jumpToActivity(intent);
                                            }

                                        });

                                        // Empty content hides the text view entirely instead of
                                        // leaving a blank line.
                                        if (TextUtils.isEmpty(comment.Content)) {
                                            holder.setVisibility2(R.id.contentView, View.GONE);
                                        } else {
                                            holder.setVisibility2(R.id.contentView, View.VISIBLE);
                                            holder.setText2(R.id.contentView, comment.Content);
                                        }
                                        ImageGridView gridView = holder.findView(R.id.gridView);
                                        if (comment.Imgs != null && comment.Imgs.size() > 0) {
                                            gridView.setVisibility(View.VISIBLE);
                                            gridView.setPictures(comment.Imgs);
                                        } else {
                                            gridView.setVisibility(View.GONE);
                                        }

                                        AudioView audioView = holder.findView(R.id.audioLayout);
                                        ArrayList<Sound> sounds = comment.Sounds;
                                        // Only the first sound is shown, even if the comment has
                                        // several.
                                        if (sounds != null && !sounds.isEmpty()) {
                                            audioView.setVisibility(View.VISIBLE);
                                            audioView.setAudio(sounds.get(0).Url, sounds.get(0).Size);
                                        } else {
                                            audioView.setVisibility(View.GONE);
                                        }

                                        final CheckBox checkBox = holder.findView(R.id.checkView);
                                        // The root listener is cleared on every bind, so a reused
                                        // row stops toggling selection once select mode has ended.
                                        holder.getRootView().setOnClickListener(null);
                                        checkBox.setVisibility(selectMode ? View.VISIBLE : View.GONE);
                                        // The share button is hidden both in select mode and for
                                        // user type 4.
                                        holder.setVisibility2(R.id.btn_share, selectMode || App.getInstance().getLoginInfo().UserType == 4 ? View.GONE : View.VISIBLE);

                                        if (selectMode) {
                                            // The checked state is recomputed from
                                            // selectedComments on every bind, because rows are
                                            // rebound when the list scrolls or refreshes.
                                            checkBox.setChecked(selectedComments.contains(comment));
                                            holder.getRootView().setOnClickListener(new OnClickListener() {

                                                @Override
                                                public void onClick(View v) {
                                                    // A tap toggles membership in the selection.
                                                    // contains and remove rely on how InspectionComment
                                                    // compares for equality.
                                                    boolean checked = selectedComments.contains(comment);
                                                    if (checked){
                                                        selectedComments.remove(comment);
                                                    } else {
                                                        // LocalContent is built only on the first selection,
                                                        // in the same form as the single-comment share text.
                                                        // forwardSelectedComments numbers and joins these
                                                        // texts.
                                                        if(TextUtils.isEmpty(comment.LocalContent))
                                                            comment.LocalContent = "巡检-" + QSCInspectionReportActivity.this.inspectionName + "-" + point.PiontName + "-" + item.ItemName + (TextUtils.isEmpty(comment.Content) ? "" : "：\n" + comment.Content);
                                                        selectedComments.add(comment);
                                                    }
                                                    checked = !checked;
                                                    checkBox.setChecked(checked);
                                                    // The counter shows the selection size after the
                                                    // toggle.
                                                    messageCount.setText("已选" + selectedComments.size() + "个检查记录");
                                                }
                                            });
                                        }
                                    }
                                });
                            } else {
                                commentGrid.setVisibility(View.GONE);
                            }
                        }
                    });
                } else {
                    itemGrid.setVisibility(View.GONE);
                }
            }
        };
        listView.setAdapter(adapter);
        // The list stays hidden until the first successful load. INVISIBLE still reserves its
        // space in the layout.
        listView.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // This handles the contact picker started with request code 104 in showShareOptions.
        if (resultCode == RESULT_OK && requestCode == 104) {
            List<ShareRecent> recents = (List<ShareRecent>) data.getSerializableExtra("recents");
            // The filter code is built from the current toggles: "0" while "全部" is selected, "1"
            // for key only, "2" for failed only, and "3" for both. For example, showAll true with
            // noGoodOnly false gives "1".
            String isKeyNogood = "0";
            if (!allChecked){
                if(showAll && noGoodOnly){
                    isKeyNogood = "3";
                }else if (showAll){
                    isKeyNogood = "1";
                }else if (noGoodOnly){
                    isKeyNogood = "2";
                }
            }
            // One attachment is built from the current report key, the day with a time part, and
            // the filter code. It is then sent to every recipient.
            InspectionReportAttachment attachment = new InspectionReportAttachment(
                    templateId,
                    inspectionName,
                    reportType,
                    tenantName,
                    "",
                    storeId,
                    DateUtil.formatTime(day, "yyyy-MM-dd HH:mm:ss"),
                    isKeyNogood,
                    "",
                    "",
                    userId,
                    "1",
                    duty);
            // Each chosen recipient gets one message in its own session type. The confirmation
            // toast appears even when the list is empty.
            for (ShareRecent r : recents) {
                NIMTool.sendInspectionReportMessage(r.account, r.sessionType, attachment);
            }
            ToastUtil.show("消息已发送");
        }
    }

    @Override
    public void onClick(View v) {
        // Tapping "全部" while it is already on does nothing. Otherwise it clears both toggles and
        // publishes the unfiltered list with the constraint "-1".
        if (v.getId() == R.id.rb_all) {
            if(!allChecked) {
                keyRadio.setChecked(false);
                noGoodRadio.setChecked(false);
                allRadio.setChecked(true);
                allChecked = true;
                showAll = false;
                noGoodOnly = false;
                filter.filter("-1");//不进行过滤
            }
        } else if (v.getId() == R.id.rb_key) {
            // Turning the key toggle on always refilters. Turning it off is allowed only while the
            // failed toggle stays on, so at least one of the two remains set. Otherwise the click
            // returns without filtering.
            allChecked = false;
            allRadio.setChecked(false);
            if (!showAll) {
                showAll = true;
                keyRadio.setChecked(true);
                if (noGoodOnly) {
                } else {
                }
            } else if (noGoodOnly){
                keyRadio.setChecked(false);
                showAll = false;
            } else {
                return;
            }
            // Any constraint other than "-1" tells PointFilter to filter by the current flags,
            // which it reads directly from this activity.
            filter.filter("0");
        } else if (v.getId() == R.id.rb_nogood) {
            // The failed toggle follows the same rules as the key toggle, with the roles swapped.
            allChecked = false;
            allRadio.setChecked(false);
            if (!noGoodOnly) {
                noGoodRadio.setChecked(true);
                noGoodOnly = true;
                if (showAll) {
                } else {
                }
            } else if(showAll){
                noGoodRadio.setChecked(false);
                noGoodOnly = false;
            } else {
                return;
            }
            filter.filter("0");
        }
    }
    /**
     * These hold the raw filter values from the parameter entry path. The loadReport parameters
     * with the same names shadow them inside that method.
     */
    private String unqualified;
    private String allOrImportant;
    /**
     * 加载巡检报告
     * @param allOrImportant 重要项筛选参数
     * @param unqualified    不合格项筛选参数
     */
    private void loadReport(final int allOrImportant, final int unqualified) {
        // Requests the report for the chosen template, day, store and user. "Type" 0 and "qsc" 1
        // are sent as fixed values.
        RequestParams params = new RequestParams(App.sessionParams);
        params.put("TemplateId", templateId);
        params.putInt("Type",  0);
        params.put("DateNow", DateUtil.formatTime(day, "yyyy-MM-dd"));
        params.put("targetTenantId",  storeId);
        params.put("targetUserId", userId);
        params.putInt("unqualified", unqualified);
        params.putInt("allOrImportant", allOrImportant);
        params.putInt("qsc", 1);
        HttpUtil.request(mContext, "Inspection/GetCalendarDetailByDateByTenant", params, new ObjectResponseHandler<QSCInspectionSingleReport>(QSCInspectionSingleReport.class) {

            @Override
            protected void handStart() {
                // The progress dialog covers the request from start to finish, including failures.
                showMyDialog();
            }

            @Override
            protected void handFinish() {
                closeMyDialog();
            }

            @Override
            public void onSuccess(QSCInspectionSingleReport report) {
                // If no report comes back, the previous duty value is kept.
                duty = report != null ? report.Duty : duty;
                // The list becomes visible even when the report is null, in which case it shows no
                // points.
                listView.setVisibility(View.VISIBLE);
                getHeadBar().setRightVisible(true);
                // Both lists are cleared before refilling, so a reload or retry doesn't duplicate
                // entries.
                points.clear();
                summaries.clear();
                if (report != null) {
                    inspectionName = report.InspectionName;
                    tenantName = report.TenantName;
                    contentView.setText(report.Content);
                    inspectionNameView.setText(report.InspectionName);
                    // The report's score type replaces the one from the intent. For scored reports
                    // the failed toggle is relabelled "扣分项".
                    scoreType = report.ScoreType;
                    if(scoreType == 2) {
                        noGoodRadio.setText("扣分项");
                    }else {
                        noGoodRadio.setText("不合格");
                    }
                    if (report.Points != null && report.Points.size() > 0) {
                        points.addAll(report.Points);
                        // Points are numbered 1 to n in server order. The row badge, the filter
                        // copies and the PDF all read this number.
                        for (int i = 0; i < points.size(); i++) {
                            points.get(i).PiontIndex = i + 1;
                        }
                    }
                    if (report.Summary != null && report.Summary.size() > 0) {
                        summaries.addAll(report.Summary);
                        getHeadBar().setRight2Visible(summaries.size() > 0);
                    }
                }
                // A preset filter code from the attachment or the parameters is applied after
                // every load. "1" turns on the key toggle, "2" the failed toggle and "3" both,
                // each followed by filter "0". "0" or an empty code just refreshes the unfiltered
                // list.
                if (!TextUtils.isEmpty(filterString) && !TextUtils.equals(filterString, "0")){

                    allRadio.setChecked(false);
                    allChecked = false;
                    if (TextUtils.equals(filterString, "1")){
                        showAll = true;
                        keyRadio.setChecked(true);
                    } else if(TextUtils.equals(filterString, "2")){
                        noGoodOnly = true;
                        noGoodRadio.setChecked(true);
                    } else if(TextUtils.equals(filterString, "3")){
                        showAll = true;
                        noGoodOnly = true;
                        keyRadio.setChecked(true);
                        noGoodRadio.setChecked(true);
                        filter.filter("0");
                        return;
                    } else {
                        return;
                    }
                    filter.filter("0");
                }else {
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(ErrorInfo error, String msg) {
                // The base handler runs first, then the list is swapped for the empty view.
                super.onError(error, msg);

                listView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                // A retry button is offered only for retryable errors. Otherwise the empty view
                // stays without one.
                if (error.isRetryable()) {
                    emptyView.showNetError(true, new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            emptyView.setVisibility(View.GONE);
                            // The retry repeats the request with the same arguments this load was
                            // started with.
                            loadReport(allOrImportant, unqualified);
                        }
                    });
                }
            }

        });
    }

    /**
     * 批量下载报告图片
     *
     * @param callback 完成回调
     */
    private void prepareImages(ImageBatchLoader.ImagesLoadedCallback callback) {
        // Collects the URL of every comment picture in the full, unfiltered points, and of every
        // summary picture. Duplicates are kept.
        List<String> urls = new ArrayList<>();
        for (int i = 0; i < points.size(); i++) {
            QSCInspectionReportPoint point = points.get(i);
            if (point.Items != null && point.Items.size() > 0) {
                for (int j = 0; j < point.Items.size(); j++) {
                    QSCInspectionReportItem item = point.Items.get(j);
                    if (item.Comments != null && item.Comments.size() > 0) {
                        for (int k = 0; k < item.Comments.size(); k++) {
                            InspectionComment comment = item.Comments.get(k);
                            if (comment.Imgs != null && comment.Imgs.size() > 0) {
                                for (Picture p : comment.Imgs) {
                                    urls.add(p.PicUrl);
                                }
                            }
                        }
                    }
                }
            }
        }

        for (int i = 0; i < summaries.size(); i++) {
            InspectionSummary s = summaries.get(i);
            if (s.Imgs != null && s.Imgs.size() > 0) {
                for (Picture p : s.Imgs) {
                    urls.add(p.PicUrl);
                }
            }
        }

        // With no pictures the callback runs at once, so the caller continues the same way in both
        // cases.
        if (urls.size() == 0) {
            callback.onAllLoaded();
        } else new ImageBatchLoader(urls, callback).loadImages();
    }

    /**
     * Writes the whole report, not the filtered view, to shareFile as an A4 PDF headed by t.
     * Pictures are read from the image loader's disk cache, so prepareImages must have finished
     * first. It returns false only when the PdfBuilder can't be created, and in that case the file
     * is deleted.
     */
    private boolean buildPdf(File shareFile, String t) {
        PdfBuilder pdf = null;
        try {
            pdf = new PdfBuilder(shareFile, PageSize.A4);// 创建PDF
            pdf.setPageMargins(40, 40, 40, 40, 10);// 设置页边距
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A null builder means creation failed, so no partial file is left behind.
        if (pdf == null) {
            shareFile.delete();// 创建PDF失败，删除文件
            return false;
        }

        // 创建文字样式
        Font titleFont = pdf.createFont(17f, 0xff333333, Font.NORMAL);
        Font pointFont = pdf.createFont(15f, 0xff333333, Font.NORMAL);
        Font itemFont = pdf.createFont(14f, 0xff333333, Font.NORMAL);
        Font itemFont_noGood = pdf.createFont(14f, 0xfff96268, Font.NORMAL);
        Font itemFont_key = pdf.createFont(14f, 0xff36bc99, Font.NORMAL);
        Font commentFont = pdf.createFont(13f, 0xff333333, Font.NORMAL);
        Font timeFont = pdf.createFont(12f, 0xff333333, Font.NORMAL);
        Font linkFont = pdf.createFont(12f, 0xffff0000, Font.UNDERLINE);

        // The title is centred. The next line repeats the overview text currently shown in the
        // list header.
        pdf.addSpacedParagraph(t, titleFont, 0, 20, 0).setAlignment(Element.ALIGN_CENTER);
        pdf.addSpacedParagraph("巡检概况：" + contentView.getText().toString(), pointFont, 0, 0, 0);

        for (int i = 0; i < points.size(); i++) {
            QSCInspectionReportPoint point = points.get(i);
            // Points use PiontIndex, and items use the loop indices, so the second item of the
            // third point reads "3.2". The two agree because onSuccess sets PiontIndex to i + 1.
            pdf.addSpacedParagraph(point.PiontIndex + "." + point.PiontName, pointFont, 0, 0, 0);
            if (point.Items != null && point.Items.size() > 0) {
                for (int j = 0; j < point.Items.size(); j++) {
                    QSCInspectionReportItem item = point.Items.get(j);
                    // Key items use their own colour. Every item after the first in a point gets
                    // extra spacing before it.
                    pdf.addSpacedParagraph(i + 1 + "." + (j + 1) + " " + item.ItemName.trim(), item.KeyPoint == 1 ? itemFont_key : itemFont, 15, j > 0 ? 20 : 0, 0);
                    // The last argument grows with nesting: 15 for items, 30 for item details, 45
                    // for comment authors, and 60 for comment bodies, pictures and times.
                    pdf.addParagraph(TextUtils.isEmpty(item.ItemDutyUser) ? "责任人：未设置" : "责任人：" + item.ItemDutyUser, itemFont, 30);
                    pdf.addParagraph(String.format("巡检人：%s", item.Checkor), itemFont, 30);
                    Paragraph p = pdf.addParagraph("巡检结果： ", itemFont, 30);
                    // Follows the same rule as the list rows: a score for type 2, otherwise pass
                    // or fail. Failed results use the red-toned font.
                    if (scoreType == 2) {
                        p.add(new Chunk(item.Score + "分", item.IsOk == 1 ? itemFont : itemFont_noGood));
                    } else {
                        p.add(item.IsOk == 1 ? new Chunk("合格", itemFont) : new Chunk("不合格", itemFont_noGood));
                    }
                    pdf.addParagraph("巡检时间： " + DateUtil.convertDateFormat(item.CheckorTime, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm"), itemFont, 30);
                    if (item.Comments != null && item.Comments.size() > 0) {
                        pdf.addParagraph("评论：", itemFont, 30);
                        for (int k = 0; k < item.Comments.size(); k++) {
                            InspectionComment comment = item.Comments.get(k);
                            pdf.addParagraph(comment.Name + "：", commentFont, 45);
                            if (!TextUtils.isEmpty(comment.Content)) {
                                pdf.addParagraph(comment.Content, commentFont, 60);
                            }
                            if (comment.Imgs != null && comment.Imgs.size() > 0) {
                                Paragraph pp = pdf.addParagraph(60);
                                pp.setSpacingBefore(10f);
                                // Pictures are laid out in a borderless two-column table that
                                // spans the full width.
                                PdfPTable table = new PdfPTable(2);
                                pp.add(table);
                                table.setHorizontalAlignment(Element.ALIGN_CENTER);
                                table.setWidthPercentage(100f);
                                table.getDefaultCell().setBorderWidth(0f);
                                // The cell count is rounded up to even so the last row is
                                // complete. For example, 3 pictures give (3 / 2 + 1) * 2 = 4
                                // cells, while 4 pictures stay at 4. The spare cell gets empty
                                // text.
                                int l = comment.Imgs.size() % 2 > 0 ? (comment.Imgs.size() / 2 + 1) * 2 : comment.Imgs.size();// 单元格数补齐为偶数
                                for (int i2 = 0; i2 < l; i2++) {
                                    if (i2 < comment.Imgs.size()) {
                                        String picUrl = comment.Imgs.get(i2).PicUrl;
                                        // The cached file for the URL is decoded and re-encoded as
                                        // JPEG at quality 75 before iText embeds it.
                                        Bitmap bitmap = BitmapFactory.decodeFile(ImageLoader.getInstance().getDiskCache().get(picUrl).getAbsolutePath());
                                        try {
                                            Image pic = Image.getInstance(BitmapUtils.bitmapToBytes(bitmap, Bitmap.CompressFormat.JPEG, 75, true));
                                            table.addCell(pic);
                                        } catch (Exception e) {// 图片读取失败，改为文字链接
                                            e.printStackTrace();
                                            // If the picture can't be embedded, a "图片" text linked
                                            // to its URL fills the cell instead.
                                            table.addCell(new Phrase(new Chunk("图片", linkFont).setAnchor(picUrl)));
                                        }
                                    } else {// 补背景
                                        table.addCell("");
                                    }
                                }
                            }
                            // Each sound becomes its own "录音" link line pointing at the sound URL.
                            if (comment.Sounds != null && !comment.Sounds.isEmpty()) {
                                for (Sound sound : comment.Sounds) {
                                    pdf.addLinkParagraph("录音", sound.Url, linkFont, 60);
                                }
                            }
                            // The comment time is shortened from seconds to minutes.
                            pdf.addParagraph(DateUtil.convertDateFormat(comment.CreateTime, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm"), timeFont, 60);
                        }
                    }
                }
            }
        }

        // Summaries follow, with the same layout one indent level shallower.
        if (summaries != null && summaries.size() > 0) {
            pdf.addSpacedParagraph("总结：", pointFont, 0, 20, 0);
            for (int s = 0; s < summaries.size(); s++) {
                InspectionSummary summary = summaries.get(s);
                pdf.addParagraph(summary.Name + "：", commentFont, 15);
                if (!TextUtils.isEmpty(summary.Content)) {
                    pdf.addParagraph(summary.Content, commentFont, 30);
                }
                if (summary.Imgs != null && summary.Imgs.size() > 0) {
                    Paragraph pp = pdf.addParagraph(30);
                    pp.setSpacingBefore(10f);
                    PdfPTable table = new PdfPTable(2);
                    pp.add(table);
                    table.setHorizontalAlignment(Element.ALIGN_CENTER);
                    table.setWidthPercentage(100f);
                    table.getDefaultCell().setBorderWidth(0f);
                    // Padding uses the same even-cell rule as for comment pictures.
                    int l = summary.Imgs.size() % 2 > 0 ? (summary.Imgs.size() / 2 + 1) * 2 : summary.Imgs.size();// 单元格数补齐为偶数
                    for (int i2 = 0; i2 < l; i2++) {
                        if (i2 < summary.Imgs.size()) {
                            String picUrl = summary.Imgs.get(i2).PicUrl;
                            Bitmap bitmap = BitmapFactory.decodeFile(ImageLoader.getInstance().getDiskCache().get(picUrl).getAbsolutePath());
                            try {
                                Image pic = Image.getInstance(BitmapUtils.bitmapToBytes(bitmap, Bitmap.CompressFormat.JPEG, 75, true));
                                table.addCell(pic);
                            } catch (Exception e) {// 图片读取失败，改为文字链接
                                e.printStackTrace();
                                table.addCell(new Phrase(new Chunk("图片", linkFont).setAnchor(picUrl)));
                            }
                        } else {// 补背景
                            table.addCell("");
                        }
                    }
                }
                if (summary.Sounds != null && !summary.Sounds.isEmpty()) {
                    for (Sound sound : summary.Sounds) {
                        pdf.addLinkParagraph("录音", sound.Url, linkFont, 30);
                    }
                }
                pdf.addParagraph(DateUtil.convertDateFormat(summary.CreateTime, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm"), timeFont, 30);
            }
        }
        // Nothing reaches the file until write() runs after all content is added.
        pdf.write();
        return true;
    }

    /**
     * The popup menu is created lazily on the first header tap and reused afterwards.
     */
    private PopupMenuWrapper actionMenu;
    private void showShareOptions() {
        // Indices 0, 1 and 2 select the board post, the chat message and the file share in the
        // switch below.
        String[] shareOptions = {"公示栏", "交流", "其他"};

        DialogBuilderFactory.createBuilder(this).setTitle("分享到").setItems(shareOptions, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        // Writes the current key and toggles into params in the encoding onCreate
                        // decodes: unqualified "1" for failed only, else "2", and allOrImportant
                        // "2" for key only, else "1".
                        params.put("TemplateId", templateId);
                        params.put("Type", "0");
                        params.put("DateNow", DateUtil.formatTime(day, "yyyy-MM-dd"));
                        params.put("targetTenantId", storeId);
                        params.put("targetUserId", userId);
                        params.put("unqualified", noGoodOnly ? "1" : "2");
                        params.put("allOrImportant", showAll ? "2" : "1");
                        params.put("qsc", "1");
                        params.put("reportType", reportType);
                        params.put("title", title);

                        // The board-post screen receives the whole parameter map as JSON, together
                        // with the store and inspection names.
                        Intent intent = new Intent(mContext, CreateInspectionPostsActivity.class);
                        intent.putExtra("params", JsonUtils.toJson(params));
                        intent.putExtra("from", "InspectionReport");
                        intent.putExtra("qsc", "1");
                        intent.putExtra("type", 5);
                        intent.putExtra("storeName", "[" + tenantName + "]");
                        intent.putExtra("inspectionName", inspectionName);
                        jumpToActivity(intent);

                        break;
                    case 1:
                        // Opens the contact picker. Its result comes back in onActivityResult
                        // under request code 104.
                        intent = new Intent(QSCInspectionReportActivity.this, ShareToContactsActivity.class);
                        intent.putExtra("shareConfig", ShareConfig.build("发送给"));
                        jumpToActivityForResult(intent, getCustomTheme(), 104);
                        break;
                    case 2:
                        // A PDF is offered only when the report has points.
                        if (points.size() > 0) {
                            // The dialog stays open through the picture download and the PDF
                            // build, and is closed only in onComplete.
                            showMyDialog();

                            ImageBatchLoader.ImagesLoadedCallback ilc = new ImageBatchLoader.ImagesLoadedCallback() {
                                @Override
                                public void onAllLoaded() {
                                    asyOperation(new OperationCallback() {
                                        File shareFile;

                                        @Override
                                        public void prepare() {
                                        }

                                        @Override
                                        public void runInBackground() {
                                            // The file name combines tenant, inspection and the
                                            // day as "yyyyMMdd", and the file is placed in the
                                            // temp directory.
                                            String t = tenantName + "-" + inspectionName + "-" + DateUtil.formatTime(day, "yyyyMMdd");
                                            shareFile = new File(StoragePaths.tempDir + t + ".pdf");
                                            // The return value is ignored. onComplete judges
                                            // success by whether the file exists.
                                            buildPdf(shareFile, t);
                                        }

                                        @Override
                                        public void onComplete() {
                                            closeMyDialog();
                                            // A failed creation deletes the file, so exists()
                                            // tells whether the build succeeded. Shared files are
                                            // registered as temp files.
                                            if (shareFile.exists()) {
                                                FileUtils.shareFile(mContext, shareFile);
                                                FileUtils.addTempFile(shareFile.getAbsolutePath());
                                            } else {// 分享失败
                                                ToastUtil.show("分享失败");
                                            }
                                        }
                                    });
                                }
                            };

                            // This only starts caching the pictures. The PDF work begins from
                            // onAllLoaded.
                            prepareImages(ilc);
                        } else {// 没有内容可分享
                            ToastUtil.show("没有可以分享的数据");
                        }
                        break;
                    default:
                        break;
                }

                return;
            }

        }).setNegativeButton("取消", null).show();
    }

    /**
     * Publishes point copies that keep only the items matching the activity's toggle flags. As
     * with any android.widget.Filter, performFiltering runs on a worker thread and publishResults
     * runs on the UI thread.
     */
    private class PointFilter extends Filter {
        /**
         * This is the activity's points list itself, so it always reflects the latest load.
         */
        List<QSCInspectionReportPoint> points;
        public PointFilter(List<QSCInspectionReportPoint> infoList){
            this.points =infoList;
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            List<QSCInspectionReportPoint> result = new ArrayList<>();
            FilterResults filterResults = new FilterResults();
            // "-1" publishes the original list unchanged. An empty list leaves values null, and
            // publishResults then skips the update.
            if("-1".equals(constraint)){//不过滤
                synchronized (this) {
                    if (points != null && !points.isEmpty()) {
                        filterResults.values = points;
                    }
                }
            }else{
                synchronized (this) {

                    result.clear();
                    if (points != null && !points.isEmpty()) {
                        LogManager.debug("isKey----" + showAll+"---isNogood-----"+noGoodOnly+"---list---"+points.size());
                        // Each point is copied into a new object so that the full data in points
                        // stays untouched. The item objects themselves are shared.
                        for(QSCInspectionReportPoint point : points){
                            QSCInspectionReportPoint reportPoint = new QSCInspectionReportPoint();
                            reportPoint.Items = new ArrayList<>();

                            LogManager.debug("point.Items-----"+reportPoint.Items.size());
                            // Points without items are skipped.
                            if (point.Items == null)
                                continue;
                            for(QSCInspectionReportItem reportItem : point.Items){
                                LogManager.debug("reportItem.IsOk-----"+reportItem.IsOk+"-----reportItem.KeyPoint-----"+reportItem.KeyPoint);
                                // With both flags on, an item must be failed and key at once. For
                                // example, IsOk 0 with KeyPoint 1 passes, but IsOk 0 with KeyPoint
                                // 0 does not. With neither flag on, no item passes.
                                if(showAll && noGoodOnly){
                                    if (reportItem.IsOk==0 && reportItem.KeyPoint==1)
                                        reportPoint.Items.add(reportItem);
                                }else if(showAll){
                                    if (reportItem.KeyPoint==1)
                                        reportPoint.Items.add(reportItem);
                                }else if(noGoodOnly){
                                    if (reportItem.IsOk==0)
                                        reportPoint.Items.add(reportItem);
                                }
                            }
                            // Only points with at least one matching item are kept. The copy takes
                            // over the identifying fields and the original number.
                            if(reportPoint.Items != null && reportPoint.Items.size() > 0) {
                                reportPoint.Id = point.Id;
                                reportPoint.ItemCount = point.ItemCount;
                                reportPoint.PiontName = point.PiontName;
                                reportPoint.TenantId = point.TenantId;
                                reportPoint.PointId = point.PointId;
                                reportPoint.PiontIndex = point.PiontIndex;
                                result.add(reportPoint);
                            }
                        }
                    }
                    LogManager.debug("values1----" + result.size());
                    filterResults.values = result;
                }
            }
            LogManager.debug("values0----" + filterResults);
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            LogManager.debug("values2----" + results);
            List<QSCInspectionReportPoint> list= (List<QSCInspectionReportPoint>) results.values;
            LogManager.debug("values3----" + list);
            if (list != null){
                LogManager.debug("values4----" + list.size());
                // Only a non-null list replaces the adapter data.
                adapter.refreshData(list);
            }
        }
    }

    /**
     * Combines every picked comment into one instruction draft. It then leaves select mode and
     * clears the selection. With nothing picked it does nothing and select mode stays on.
     */
    private void forwardSelectedComments() {
        if (selectedComments.size() > 0) {
            Intent intent = AppIntents.createActionIntent("AddInstructionActivity");
            intent.putExtra("bType", 2);
            intent.putExtra("bTitle", "");
            ArrayList<String> bIds = new ArrayList<>();
            ArrayList<Picture> pictures = new ArrayList<>();
            Sound sound = null;
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < selectedComments.size(); i++) {
                // The comment ids are sent as a JSON list under "bId".
                bIds.add(selectedComments.get(i).Id);
                // Only the first sound found across the selection is attached.
                if (sound == null && selectedComments.get(i).Sounds != null && selectedComments.get(i).Sounds.size() > 0)
                    sound = selectedComments.get(i).Sounds.get(0);
                if (sb.length() > 0)
                    sb.append("\n\n");
                // Entries are numbered in selection order and separated by a blank line, for
                // example "1.…", a blank line, then "2.…".
                sb.append((i + 1) + "." + selectedComments.get(i).LocalContent);
                // Pictures are capped at 9. For example, with 5 then 6 pictures, the second
                // comment brings the total to 11, which is trimmed to 9, and any later comment
                // adds none.
                if(pictures.size() < 9 && selectedComments.get(i).Imgs != null){
                    pictures.addAll(selectedComments.get(i).Imgs);
                    while(pictures.size() > 9)
                        pictures.remove(pictures.size() - 1);
                }
            }
            intent.putExtra("bId", JsonUtils.toJson(bIds));
            intent.putExtra("content", sb.toString());
            intent.putExtra("pictures", pictures);
            intent.putExtra("sound", sound);
            jumpToActivity(intent);

            // The refresh is posted 200 ms later. selectMode is cleared synchronously below, so
            // the delayed rebind hides the checkboxes and brings back the header action.
            post(new Runnable() {
                 @Override
                 public void run() {
                     adapter.notifyDataSetChanged();
                     checkLayout.setVisibility(View.GONE);
                     getHeadBar().setRightVisible(true);
                 }
             }, 200);
            // The selection is cleared only after its contents have been copied into the intent.
            selectMode = false;
            selectedComments.clear();

        }

    }
}
