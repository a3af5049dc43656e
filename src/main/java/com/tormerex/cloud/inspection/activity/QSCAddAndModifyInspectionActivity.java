/*
 * Drives one screen that creates, edits, uses or views a QSC inspection template, with the mode
 * taken from the "ModifyType" extra ("add", "modify", "use" or "preview"). The template's name,
 * inspector and copy-recipient lists, pass score and ordered checkpoint list live in fields. A
 * draggable two-column grid shows the checkpoints plus one trailing "add" cell. In add mode each
 * edit is also written to per-user preference keys so a draft can be restored on the next visit,
 * and saving posts the whole template in one create request. In modify mode each checkpoint add,
 * edit or delete goes to the server at once, and saving sends only the header fields and the
 * ordered point ids; use mode starts an inspection from the template, and preview only shows it.
 */
package com.tormerex.cloud.inspection.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.activity.ContactsActivity;
import com.tormerex.cloud.app.AppContext;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.PostPoint;
import com.tormerex.cloud.bean.QSCInspectionCheckPoint;
import com.tormerex.cloud.bean.QSCInspectionCheckPointItem;
import com.tormerex.cloud.bean.QSCTemplateManageDetail;
import com.tormerex.cloud.bean.SimpleUser;
import com.tormerex.cloud.bean.UserHead;
import com.tormerex.cloud.inspection.R;
import com.tormerex.cloud.callback.JsonCallback;
import com.tormerex.cloud.callback.RequestCallback2;
import com.tormerex.cloud.sortkey.DialogUtil;
import com.tormerex.cloud.sortkey.HttpHelper;
import com.tormerex.cloud.sortkey.JsonUtil;
import com.tormerex.cloud.sortkey.LogUtil;
import com.tormerex.cloud.sortkey.NetworkUtil;
import com.tormerex.cloud.sortkey.PrefUtil;
import com.tormerex.cloud.sortkey.ToastUtil;
import com.tormerex.cloud.view.MaxLengthFilter;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 模版管理 添加、编辑、查看 模版
 *
 */
public class QSCAddAndModifyInspectionActivity extends BaseActivity implements OnClickListener {
	/**
	 * Made visible once the checkpoint grid has been filled or a template load has finished.
	 */
	private LinearLayout allLayout;//所有的布局 用于做显示和隐藏布局处理
	/**
	 * Compared against "add", "modify", "use" and "preview" throughout; it decides which controls
	 * show, whether drafts are stored and what the save button does.
	 */
	private String modifyType;
	private TextView inspectionNameView, inspectionPersonView, copyPersonView, passScoreView, fullScoreView;
	private ScrollView scrollView;
	/** 巡检模版id */
	private String templateId;
	private DragRecyclerView recyclerView;
	private CheckPointAdapter adapter;
	private Button previewButton, saveButton;
	private LinearLayout selectModeLayout, frequencyLayout, wayLayout;
	private RadioGroup classRadioGroup, frequencyRadioGroup, wayRadioGroup;
	private TextView tipView;
	/**
	 * Kept in step by the three radio groups and by showTemplate; onClick turns them into numeric
	 * codes just before saving: isInStore true gives type 2, false gives 1; isGoodScore true gives
	 * scoreType 1; isDaily true gives frequency 1.
	 */
	private boolean isInStore = true, isDaily = true, isGoodScore = true;
	/**
	 * Both id lists are derived data, rebuilt from the UserHead lists by collectUserIds before any
	 * screen or request reads them.
	 */
	private ArrayList<String> inspectionUserIds = new ArrayList<>();
	private ArrayList<String> copyUserIds = new ArrayList<>();
	/**
	 * The UserHead lists are what the screen counts and saves; results 320 and 340 replace these
	 * list objects outright, so no other reference to them should be kept.
	 */
	private ArrayList<UserHead> inspectionUsers = new ArrayList<>();
	private ArrayList<UserHead> copyUsers = new ArrayList<>();
	/**
	 * This same list instance is handed to the adapter, so changes here show in the grid after
	 * notifyDataSetChanged; its order is the order sent as pointIds on update.
	 */
	private ArrayList<QSCInspectionCheckPoint> checkPoints = new ArrayList<>();
	/**
	 * Each holder that gets bound is added here, and being a set, a holder bound again is not
	 * added twice; used to toggle every remove button and to renumber cells after a drag.
	 */
	private Set<PointViewHolder> pointHolders = new HashSet<>();
	/**
	 * Set only by a successful loadTemplate; updateTemplate refuses to run while it is null.
	 */
	private QSCTemplateManageDetail templateDetail;
	private String inspectionName, passScore;
	/**
	 * totalScore is kept as the sum of all item scores by updateTotalScore; type, scoreType and
	 * frequency are filled only when save is pressed; freedom comes from an extra (default 1), and
	 * the value 2 blocks choosing inspectors.
	 */
	private int type, scoreType, frequency, totalScore, freedom;
	/**
	 * Read from the "tiPtype" extra (default -1) and used only to choose the isHideUser parameter
	 * when loading a template.
	 */
	private int tiType;

	@Override
	public CustomTheme initCustomTheme() {
		return CustomTheme.PURPLE;
	}

	/**
	 * Message 2 discards the add-mode draft: the history flag is set false and all five stored
	 * pieces are nulled. The handler also runs the delayed list refreshes after a checkpoint is
	 * removed.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				// Every draft key is prefixed with the current user's Id, so drafts of different
				// accounts on one device stay apart.
				PrefUtil.putBoolean(mContext, AppContext.getInstance().getUser().Id + "qsc_addInspection_hasHistory", false);
				PrefUtil.putString(mContext, AppContext.getInstance().getUser().Id + "qsc_addInspection_name", null);
				PrefUtil.putString(mContext, AppContext.getInstance().getUser().Id + "qsc_addInspection_inspectionUsers", null);
				PrefUtil.putString(mContext, AppContext.getInstance().getUser().Id + "qsc_addInspection_copyUsers", null);
				PrefUtil.putString(mContext, AppContext.getInstance().getUser().Id + "qsc_addInspection_passScore", null);
				PrefUtil.putString(mContext, AppContext.getInstance().getUser().Id + "qsc_addInspection_pointList", null);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qsc_add_or_modify_inspection);
		Intent intent = getIntent();
		modifyType = intent.getStringExtra("ModifyType");
		templateId = intent.getStringExtra("Id");
		tiType = intent.getIntExtra("tiPtype", -1);
		freedom = intent.getIntExtra("Freedom", 1);//2安排型巡检
		LogUtil.log("tiPtype          " +tiType);
		initViews();
	}

	/**
	 * Looks up the views, sets per-mode titles and visibility, wires the listeners, and finally
	 * either shows the list directly (add) or fetches the template from the server.
	 */
	private void initViews() {
		getHeadBar().applyTheme(CustomTheme.PURPLE);
		scrollView = ((ScrollView) findViewById(R.id.sc_all));
		allLayout = (LinearLayout) findViewById(R.id.ll_all);
		// The header's right "取消" button stays hidden until a drag selects a cell; tapping it
		// hides the button again and every cell's remove icon, ending delete mode.
		getHeadBar().setRightText("取消");
		getHeadBar().setRightVisible(false);
		getHeadBar().setRightListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getHeadBar().setRightVisible(false);
				Iterator<PointViewHolder> iterator = pointHolders.iterator();
				LogUtil.log("iterator---------"+pointHolders.size());
				while (iterator.hasNext()) {
					iterator.next().setRemoveVisible(false);
				}
			}
		});
		previewButton = (Button) findViewById(R.id.btn_preview);
		saveButton = (Button) findViewById(R.id.btn_save);
		selectModeLayout = (LinearLayout) findViewById(R.id.ll_select_mode);

		RelativeLayout nameLayout = (RelativeLayout) findViewById(R.id.rl_inspection_name);
		RelativeLayout personLayout = (RelativeLayout) findViewById(R.id.rl_inspection_person);
		RelativeLayout copyLayout = (RelativeLayout) findViewById(R.id.rl_copy_person);
		inspectionNameView = (TextView) findViewById(R.id.tv_inspection_name);

		View rightView1 = findViewById(R.id.iv_right1);
		View rightView2 = findViewById(R.id.iv_right2);
		View rightView3 = findViewById(R.id.iv_right3);
		View rightView4 = findViewById(R.id.iv_right4);

		inspectionPersonView = (TextView) findViewById(R.id.tv_inspection_person);
		copyPersonView = (TextView) findViewById(R.id.tv_copy_person);
		recyclerView = (DragRecyclerView) findViewById(R.id.recyclerView);
		// Two columns, so cells fill row by row; with three points the add cell is alone on the
		// second row.
		recyclerView.setLayoutManager(new GridLayoutManager(mContext, 2));
		LinearLayout scoreLayout = (LinearLayout) findViewById(R.id.ll_score);
		fullScoreView = (TextView) findViewById(R.id.tv_full_score);
		passScoreView = (TextView) findViewById(R.id.tv_pass_score);

		selectModeLayout = (LinearLayout) findViewById(R.id.ll_select_mode);
		classRadioGroup = (RadioGroup) findViewById(R.id.rg_class);
		frequencyLayout = (LinearLayout) findViewById(R.id.ll_frequency);
		frequencyRadioGroup = (RadioGroup) findViewById(R.id.rg_frequency);
		wayLayout = (LinearLayout) findViewById(R.id.ll_way);
		wayRadioGroup = (RadioGroup) findViewById(R.id.rg_way);
		tipView = (TextView) findViewById(R.id.tipView);

		// These listeners only record the choice in a flag; the flags are read later in onClick
		// when building the request.
		classRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (group.getCheckedRadioButtonId() == R.id.rb_in_store) {
					isInStore = true;
				} else if (group.getCheckedRadioButtonId() == R.id.rb_liansuo_store) {
					isInStore = false;
				}
			}
		});
		frequencyRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (group.getCheckedRadioButtonId() == R.id.rb_day) {
					isDaily = true;
				} else if (group.getCheckedRadioButtonId() == R.id.rb_month) {
					isDaily = false;
				}
			}
		});
		wayRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (group.getCheckedRadioButtonId() == R.id.rb_good) {
					isGoodScore = true;
				} else if (group.getCheckedRadioButtonId() == R.id.rb_score) {
					isGoodScore = false;
				}
			}
		});

		// 添加模板
		if (TextUtils.equals("add", modifyType)) {
			getHeadBar().setTitleText("新增巡检路径");
			saveButton.setText("保存");

			// The draft offer appears only while the history flag is true; confirming calls
			// restoreDraft, declining sends message 2 to wipe the stored draft, and the dialog
			// cannot be closed by a touch outside, so one of the two is always chosen.
			if (PrefUtil.getBoolean(mContext, AppContext.getInstance().getUser().Id + "qsc_addInspection_hasHistory", false)) {
				AlertDialog dialog = DialogUtil.createBuilder(this).setMessage("你有已修改的模板，是否继续修改").setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						restoreDraft();//恢复缓存文件
						dialog.dismiss();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						handler.sendEmptyMessage(2);
						dialog.dismiss();
					}
				}).create();
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
			}

			// The store-class choice is offered only to multi-tenant HQ users; for everyone else
			// isInStore keeps its default true, which is sent as type 2.
			if (AppContext.getInstance().getUser().IsMultiTenant && AppContext.getInstance().getUser().IsHQ) {
				selectModeLayout.setVisibility(View.VISIBLE);
			} else {
				selectModeLayout.setVisibility(View.GONE);
			}

		} else if (TextUtils.equals("modify", modifyType)) {
			getHeadBar().setTitleText("编辑模板");
			saveButton.setText("保存");
			selectModeLayout.setVisibility(View.GONE);
			frequencyLayout.setVisibility(View.GONE);
			wayLayout.setVisibility(View.GONE);
			tipView.setVisibility(View.GONE);

		} else if (TextUtils.equals("use", modifyType)) {
			getHeadBar().setTitleText("使用模板");
			saveButton.setText("我要巡检");
			tipView.setVisibility(View.GONE);
			frequencyLayout.setVisibility(View.GONE);
			selectModeLayout.setVisibility(View.GONE);
			wayLayout.setVisibility(View.GONE);
			rightView1.setVisibility(View.INVISIBLE);
			rightView2.setVisibility(View.INVISIBLE);
			rightView3.setVisibility(View.INVISIBLE);
			rightView4.setVisibility(View.INVISIBLE);

		} else if (TextUtils.equals("preview", modifyType)) {
			getHeadBar().setTitleText("查看模板");
			saveButton.setVisibility(View.GONE);
			tipView.setVisibility(View.GONE);
			frequencyLayout.setVisibility(View.GONE);
			selectModeLayout.setVisibility(View.GONE);
			wayLayout.setVisibility(View.GONE);
			rightView1.setVisibility(View.INVISIBLE);
			rightView2.setVisibility(View.INVISIBLE);
			rightView3.setVisibility(View.INVISIBLE);
			rightView4.setVisibility(View.INVISIBLE);
		}
		// Listeners are attached in every mode; onClick itself skips editing actions in use and
		// preview.
		nameLayout.setOnClickListener(this);
		personLayout.setOnClickListener(this);
		scoreLayout.setOnClickListener(this);
		copyLayout.setOnClickListener(this);
		previewButton.setOnClickListener(this);
		saveButton.setOnClickListener(this);

		// Add mode starts from the still-empty field list, which creates the adapter with just the
		// add cell; if the draft dialog is accepted, restoreDraft refills it afterwards. The other
		// modes fill the grid when the load returns.
		if(TextUtils.equals(modifyType, "add")){
			setCheckPoints(checkPoints);
		}else{
			loadTemplate();
		}
	}

	/**
	 * 恢复草稿
	 */
	private void restoreDraft() {
		inspectionName = PrefUtil.getString(mContext, AppContext.getInstance().getUser().Id + "qsc_addInspection_name");
		String dataJson1 = PrefUtil.getString(mContext, AppContext.getInstance().getUser().Id+"qsc_addInspection_inspectionUsers");
		String dataJson2 = PrefUtil.getString(mContext, AppContext.getInstance().getUser().Id+"qsc_addInspection_copyUsers");
		passScore = PrefUtil.getString(mContext, AppContext.getInstance().getUser().Id+"qsc_addInspection_passScore");
		String pointJson = PrefUtil.getString(mContext, AppContext.getInstance().getUser().Id+"qsc_addInspection_pointList");
		if (!TextUtils.isEmpty(inspectionName)) {
			inspectionNameView.setText(inspectionName);
			inspectionNameView.setTextColor(getResources().getColor(R.color.defaultTextColor_33));
		}
		if (!TextUtils.isEmpty(passScore)) {
			passScoreView.setText("达标分：" + passScore + "分");
			passScoreView.setTextColor(getResources().getColor(R.color.defaultTextColor_33));
		}
		// 恢复 inspectionUsers
		if (!TextUtils.isEmpty(dataJson1)) {
			ArrayList<UserHead> inspectionPersons = JsonUtil.parseList(dataJson1, UserHead.class);
			inspectionUsers.addAll(inspectionPersons);
			inspectionPersonView.setText("已选" + inspectionUsers.size() + "人");
			inspectionPersonView.setTextColor(getResources().getColor(R.color.defaultTextColor_33));
		}
		// 恢复 copyUsers
		if (!TextUtils.isEmpty(dataJson2)) {
			ArrayList<UserHead> copyPersons = JsonUtil.parseList(dataJson2, UserHead.class);
			copyUsers.addAll(copyPersons);
			copyPersonView.setText("已选" + copyUsers.size() + "人");
			copyPersonView.setTextColor(getResources().getColor(R.color.defaultTextColor_33));
		}
		// Restored points go through setCheckPoints so the full score and the grid are recomputed
		// from the items.
		if (!TextUtils.isEmpty(pointJson)) {
			ArrayList<QSCInspectionCheckPoint> inspectionCheckPoints = JsonUtil.parseList(pointJson, QSCInspectionCheckPoint.class);
			setCheckPoints(inspectionCheckPoints);
		}

	}

	/**
	 * Grid adapter over the checkpoint list, with one extra last cell that has no checkpoint and
	 * acts as the add button. For example, three points give four cells: positions 0 to 2 are
	 * points and position 3 is the add cell. Each cell's item view carries its checkpoint as its
	 * tag, and the click and remove listeners receive that tag.
	 */
	private class CheckPointAdapter extends DragAdapter {
		private List<QSCInspectionCheckPoint> points;
		private OnItemClickListener itemClickListener;
		private OnItemRemoveListener itemRemoveListener;
		
		public CheckPointAdapter(List<QSCInspectionCheckPoint> points, DragStartListener dragStartListener) {
			super(points, dragStartListener);
			this.points = points;
		}

		/**
		 * A null listener is ignored, keeping any earlier one; in use and preview the remove
		 * listener is never set, so taps on a remove icon do nothing.
		 */
		private void setItemClickListener(OnItemClickListener itemClickListener) {
			if (itemClickListener != null) {
				this.itemClickListener = itemClickListener;
			}
		}

		private void setItemRemoveListener(OnItemRemoveListener itemRemoveListener) {
			if (itemRemoveListener != null) {
				this.itemRemoveListener = itemRemoveListener;
			}
		}

		/**
		 * Builds one cell and wires the cell click and the remove icon to the adapter's listeners,
		 * so both always report the checkpoint bound at the moment of the tap.
		 */
		public PointViewHolder createItemHolder(ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(QSCAddAndModifyInspectionActivity.this).inflate(R.layout.item_activity_inspection_tem_detail, null);
			final View itemView = view;
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (itemClickListener != null) {
						itemClickListener.onItemClick(v, v.getTag());
					}
				}
			});
			ImageView removeView = (ImageView) view.findViewById(R.id.iv_remove);
			removeView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (itemRemoveListener != null) {
						// The tag is read from the whole cell, not from the remove icon, because
						// bindPosition sets the tag only on itemView.
						itemRemoveListener.onItemRemove(v, itemView.getTag());
					}
				}
			});
			return new PointViewHolder(view);
		}

		/**
		 * The last position gets a null checkpoint so it draws as the add cell; the holder is then
		 * registered in pointHolders and drawn by bindPosition.
		 */
		protected void bindItemHolder(PointViewHolder holder, int position) {
			if (position == getItemCount() - 1) {
				holder.setPoint(null);
			} else {
				holder.setPoint(points.get(position));
			}
			pointHolders.add(holder);
			holder.bindPosition(position);
		}

		@Override
		protected void bindItemHolder(DragViewHolder holder, int position) {
			bindItemHolder((PointViewHolder) holder, position);
		}

		/**
		 * The add cell cannot be dragged, so it stays at the end.
		 */
		@Override
		public boolean isDraggable(int position) {
			return position != getItemCount() - 1;
		}

		@Override
		public boolean onItemMove(int fromPosition, int toPosition) {
			// After the base class handles the move, every known holder is renumbered from its
			// checkpoint's current index in checkPoints, so labels follow the new order. A point
			// that moves from index 0 to index 2 is labelled "3"; the add cell's holder has a null
			// checkpoint, and bindPosition ignores the position for it.
			boolean result = super.onItemMove(fromPosition, toPosition);
			LogUtil.log("fromPosition:      "+fromPosition+"     toPosition:    "+toPosition);
			Iterator<PointViewHolder> iterator = pointHolders.iterator();
			while (iterator.hasNext()) {
				PointViewHolder holder = iterator.next();
				holder.bindPosition(checkPoints.indexOf(holder.checkPoint));
			}
			return result;
		}

		@Override
		public int getItemCount() {
			return points.size() + 1;
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup group, int viewType) {
			return createItemHolder(group, viewType);
		}

	}

	/**
	 * One grid cell, drawn either as the add button (null checkpoint) or as a checkpoint card with
	 * number, title and item count.
	 */
	private class PointViewHolder extends DragViewHolder {
		private View contentLayout;
		private TextView positionText, titleText, contentText;
		private ImageView removeButton, typeIcon, addButton;
		private QSCInspectionCheckPoint checkPoint;

		public PointViewHolder(View itemView) {
			super(itemView);
			contentLayout = itemView.findViewById(R.id.ll_content);
			positionText = (TextView) itemView.findViewById(R.id.tv_position);
			titleText = (TextView) itemView.findViewById(R.id.tv_title);
			contentText = (TextView) itemView.findViewById(R.id.tv_content);
			removeButton = (ImageView) itemView.findViewById(R.id.iv_remove);
			typeIcon = (ImageView) itemView.findViewById(R.id.iv_type);
			addButton = (ImageView) itemView.findViewById(R.id.iv_add);
			// Titles wrap to at most two lines; the item-count text is still set in bindPosition
			// but stays hidden.
			titleText.setMaxLines(2);
			contentText.setVisibility(View.GONE);
		}

		@Override
		public void onItemSelected() {
			getHeadBar().setRightVisible(true);
			Iterator<PointViewHolder> iterator = pointHolders.iterator();
			while (iterator.hasNext()) {
				PointViewHolder holder = iterator.next();
				holder.setRemoveVisible(true);
			}
		}

		@Override
		public void onItemClear() {
		}

		/**
		 * Draws the cell for its checkpoint. Visibility is reset first because a recycled holder
		 * may have been hidden earlier as the add cell in use or preview. Position is shown
		 * 1-based, so index 0 reads "1". The remove icon follows the header button, so cells bound
		 * during delete mode match the others.
		 */
		public void bindPosition(int position) {
			itemView.setVisibility(View.VISIBLE);
			if (checkPoint == null) {
				// Use and preview cannot add points, so the add cell is hidden completely.
				if (TextUtils.equals("use", modifyType) || TextUtils.equals("preview", modifyType)) {
					itemView.setTag(null);
					itemView.setVisibility(View.GONE);
				} else {
					addButton.setVisibility(View.VISIBLE);
					contentLayout.setVisibility(View.GONE);
					removeButton.setVisibility(View.GONE);
					itemView.setTag(null);
				}
			} else {
				// The checkpoint is stored as the tag here; the click and remove listeners depend
				// on it to know which point was tapped.
				addButton.setVisibility(View.GONE);
				contentLayout.setVisibility(View.VISIBLE);
				itemView.setTag(checkPoint);
				positionText.setText(position + 1 + "");
				typeIcon.setImageLevel(NetworkUtil.getLevel(11));
				titleText.setText(checkPoint.Name + "");
				if (checkPoint.Items != null) {
					contentText.setText(checkPoint.Items.size() + "个检查项");
				} else {
					contentText.setText("0个检查项");
				}

				if (getHeadBar().isRightVisible()) {
					removeButton.setVisibility(View.VISIBLE);
				} else {
					removeButton.setVisibility(View.GONE);
				}
			}
		}

		public void setPoint(QSCInspectionCheckPoint checkPoint) {
			this.checkPoint = checkPoint;
		}

		public void setRemoveVisible(boolean visible) {
			if (checkPoint != null) {// null为 "加" Item
				removeButton.setVisibility(visible ? View.VISIBLE : View.GONE);
			}
		}

	}

	/**
	 * 加载模板
	 */
	private void loadTemplate() {
		// Fetches the template by templateId. isHideUser is "0" for an HQ user with tiType 1, or a
		// non-HQ user with tiType 2 or 3, and "1" otherwise. The progress dialog opens at start,
		// and the layout is revealed when the request finishes.
		RequestParams params = new RequestParams(AppContext.commonParams);
		params.put("TemplateId", templateId);
		if((AppContext.getInstance().getUser().IsHQ && tiType == 1)||(!AppContext.getInstance().getUser().IsHQ && tiType == 2)||(!AppContext.getInstance().getUser().IsHQ && tiType == 3)){
			params.put("isHideUser", "0");
		}else{
			params.put("isHideUser", "1");
		}
		params.put("qsc", 1);
		HttpHelper.request(this, "Inspection/GetPointsItme", params, new JsonCallback<QSCTemplateManageDetail>(QSCTemplateManageDetail.class) {
			@Override
			public void onSuccess(QSCTemplateManageDetail bean) {
				showTemplate(bean);
			}

			@Override
			protected void handStart() {
				showMyDialog();
			}

			@Override
			protected void handFinish() {
				allLayout.setVisibility(View.VISIBLE);
				closeMyDialog();
			}

			// Copies the loaded template into fields and views; a null bean leaves the screen
			// unchanged. The user lists are cleared first so a repeated load does not duplicate
			// people.
			public void showTemplate(QSCTemplateManageDetail bean) {
				if (bean != null) {
					templateDetail = bean;
					if (!TextUtils.isEmpty(bean.TemplateName)) {
						inspectionNameView.setText(bean.TemplateName);
						inspectionNameView.setTextColor(getResources().getColor(R.color.defaultTextColor_33));
					}
					inspectionUsers.clear();
					copyUsers.clear();
					if (bean.InspectionUser != null && bean.InspectionUser.size() > 0) {
						inspectionPersonView.setText("已选" + bean.InspectionUser.size() + "人");
						inspectionUsers.addAll(bean.InspectionUser);
						inspectionPersonView.setTextColor(getResources().getColor(R.color.defaultTextColor_33));

					}
					if (bean.CcUser != null && bean.CcUser.size() > 0) {
						copyPersonView.setText("已选" + bean.CcUser.size() + "人");
						copyUsers.addAll(bean.CcUser);
						copyPersonView.setTextColor(getResources().getColor(R.color.defaultTextColor_33));
					}
					inspectionName = bean.TemplateName;
					// The pass score is kept as text so validateInput sees a value; a
					// QualifiedScore of 80 becomes "80".
					passScore = bean.QualifiedScore + "";

					passScoreView.setText("达标分：" + bean.QualifiedScore + "分");
					passScoreView.setTextColor(getResources().getColor(R.color.defaultTextColor_33));

					// Type 2 selects in-store and any other value selects chain-store; Frequency 1
					// selects daily. The flags are also assigned directly, since check() does not
					// fire the listener when that button is already checked.
					classRadioGroup.check((bean.Type == 2) ? R.id.rb_in_store : R.id.rb_liansuo_store);
					isInStore = (bean.Type == 2) ? true : false;
					frequencyRadioGroup.check((bean.Frequency == 1) ? R.id.rb_day : R.id.rb_month);
					isDaily = (bean.Frequency == 1) ? true : false;
					wayRadioGroup.check((bean.ScoreType == 1) ? R.id.rb_good : R.id.rb_score);
					isGoodScore = (bean.ScoreType == 2) ? false : true;

					if (bean.PointsList != null) {
						setCheckPoints(bean.PointsList);
					} else {
						setCheckPoints(checkPoints);
					}
				}

			}
		});
	}

	/**
	 * Replaces the field list's contents without replacing the list object, so the adapter, which
	 * holds that same object, keeps seeing current data. The score is recomputed on every call.
	 * The adapter, drag helper and listeners are created only on the first call; later calls only
	 * refresh the grid.
	 */
	private void setCheckPoints(List<QSCInspectionCheckPoint> checkPoints) {
		this.checkPoints.clear();
		this.checkPoints.addAll(checkPoints);
		updateTotalScore();
		if (adapter == null) {
			adapter = new CheckPointAdapter(this.checkPoints, new DragStartListener() {
				@Override
				public void onStartDrag(RecyclerView.ViewHolder holder) {
					LogUtil.log("onStartDrag");
				}
			});
			recyclerView.setDragAdapter(adapter);
			// Without an attached ItemTouchHelper, cells in use and preview cannot be dragged or
			// selected, so delete mode never starts there.
			if(TextUtils.equals("use", modifyType) || TextUtils.equals("preview", modifyType)){
				//查看时关闭拖动功能
			}else{
				ItemTouchCallback callback = new ItemTouchCallback(adapter, true, false);
				ItemTouchHelper mItemTouchHelper = new ItemTouchHelper(callback);
				mItemTouchHelper.attachToRecyclerView(recyclerView);
			}
			
			// In use and preview, tapping any checkpoint opens a preview of the whole point list,
			// and a tap on the hidden add cell's null tag is ignored. In edit modes, an existing
			// point opens its detail with request code 1, and the add cell opens an empty detail
			// with request code 2 and operate 2.
			adapter.setItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(View view, Object tag) {
					QSCInspectionCheckPoint point = (QSCInspectionCheckPoint) tag;

					if (TextUtils.equals("use", modifyType) || TextUtils.equals("preview", modifyType)) {
						if (point != null) {
							Intent intent = new Intent(mContext, QSCPreViewTheInspectionTemplateActivity.class);
							intent.putExtra("title", inspectionName);
							intent.putParcelableArrayListExtra("pointList", QSCAddAndModifyInspectionActivity.this.checkPoints);
							jumpToActivity(intent);
						}

					} else {
						Intent intent = new Intent(QSCAddAndModifyInspectionActivity.this, QSCInspectionCheckPointDetailActivity.class);
						intent.putExtra("checkPoint", point);
						intent.putExtra("ModifyType", modifyType);

						if (point != null) {
							intent.putExtra("activityName", "QSCAddAndModifyInspectionActivity1"+templateId);
							jumpToActivityForResult(intent, 1);
						} else {
							intent.putExtra("activityName", "QSCAddAndModifyInspectionActivity2"+templateId);
							intent.putExtra("operate", 2);
							jumpToActivityForResult(intent, 2);
						}
					}
				}
			});
			if(TextUtils.equals("use", modifyType) || TextUtils.equals("preview", modifyType)){
				//查看时关闭删除功能
			}else{
				// In modify mode, a point that already has a server Id is deleted on the server
				// first; otherwise it is only removed from the local list.
				adapter.setItemRemoveListener(new OnItemRemoveListener() {
					@Override
					public void onItemRemove(View view, Object tag) {
						QSCInspectionCheckPoint point = (QSCInspectionCheckPoint) tag;
						if (point != null) {
							if (TextUtils.equals(modifyType, "modify") && point.Id != null) {
								deletePoint(point);
							} else {
								QSCAddAndModifyInspectionActivity.this.checkPoints.remove(point);
								// 延时 100ms 后刷新总分和列表
								handler.postDelayed(new Runnable() {
	
									@Override
									public void run() {
										runOnUiThread(new Runnable() {
	
											@Override
											public void run() {
												updateTotalScore();
												adapter.notifyDataSetChanged();
											}
										});
									}
								}, 100);
							}
						}
					}
				});
			}
		}
		// Runs on every call, so a reload or a restored draft redraws the grid even when the
		// adapter already existed.
		adapter.notifyDataSetChanged();
		allLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * 检查项分数变化之后,更新检查项总分
	 */
	public void updateTotalScore() {
		int temp = totalScore;
		totalScore = 0;
		for (QSCInspectionCheckPoint point : checkPoints) {
			if (point.Items != null && point.Items.size() > 0) {
				for (QSCInspectionCheckPointItem item : point.Items) {
					totalScore += item.Score;
				}
			}

		}
		fullScoreView.setText(totalScore + "分");
		if (temp > 0 && !TextUtils.isEmpty(passScore) && temp != totalScore) {
			ToastUtil.show("满分发生变化，请检查达标分是否合理！");
		}

	}

	/**
	 * 删除检查点
	 */
	private void deletePoint(final QSCInspectionCheckPoint point) {
		// The point leaves the local list only after the server confirms; a failed request keeps
		// it on screen.
		RequestParams params = new RequestParams(AppContext.commonParams);
		params.put("pointId", point.Id);
		params.put("qsc", 1);
		HttpHelper.request(this, "Inspection/DeletePoint", params, new RequestCallback2() {

			@Override
			protected void handStart() {
			}

			@Override
			public void onSuccess(String json) {
				ToastUtil.show("删除巡检点成功");
				QSCAddAndModifyInspectionActivity.this.checkPoints.remove(point);

				 handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								updateTotalScore();
								adapter.notifyDataSetChanged();
							}
						});
					}
				}, 100);

			}

			@Override
			protected void handFinish() {
			}
		});
	}



	/**
	 * Scrolls back to the top on every resume, including the return from each picker or detail
	 * screen.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		scrollView.smoothScrollTo(0, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// -1 is Activity.RESULT_OK, so cancelled or failed child screens change nothing.
		if (resultCode == -1) {
			// Request 310 is the name editor; an empty returned name is shown in the grey hint
			// colour.
			if (requestCode == 310) {
				inspectionName = data.getStringExtra("result");
				inspectionNameView.setText(inspectionName);
				if (!TextUtils.isEmpty(inspectionName)) {
					inspectionNameView.setTextColor(getResources().getColor(R.color.defaultTextColor_33));
				} else {
					inspectionNameView.setTextColor(getResources().getColor(R.color.defaultTextColor_99));
				}

				if (TextUtils.equals(modifyType, "add")) {
					PrefUtil.putString(mContext, AppContext.getInstance().getUser().Id + "qsc_addInspection_name", inspectionName);
				}
			} else if (requestCode == 330) {
				// Request 330 comes from ContactsActivity, which onClick launches only when no
				// inspectors were chosen yet; its SimpleUser results are converted to UserHead and
				// appended.
				inspectionUserIds.clear();
				ArrayList<SimpleUser> users = (ArrayList<SimpleUser>) data.getSerializableExtra("selectUsers");

				for (SimpleUser simpleUser : users) {
					UserHead userHead = new UserHead();
					userHead.UserId = simpleUser.Id;
					userHead.UserName = simpleUser.UserName;
					userHead.HeadAddr = simpleUser.HeadImgAddress;
					inspectionUsers.add(userHead);
				}

				if (inspectionUsers.size() > 0) {
					inspectionPersonView.setText("已选" + inspectionUsers.size() + "人");
					inspectionPersonView.setTextColor(getResources().getColor(R.color.defaultTextColor_33));
				} else {
					inspectionPersonView.setText("请选人(可多选)");
					inspectionPersonView.setTextColor(getResources().getColor(R.color.defaultTextColor_99));
				}
				if (TextUtils.equals(modifyType, "add")) {
					PrefUtil.putString(mContext, AppContext.getInstance().getUser().Id + "qsc_addInspection_inspectionUsers", JsonUtil.toJson(inspectionUsers));
				}

			} else if (requestCode == 320) {
				// Request 320 comes from ModifyInspectionPersonActivity and replaces the inspector
				// list with the returned one.
				inspectionUserIds.clear();
				ArrayList<UserHead> select = data.getParcelableArrayListExtra("selectUsers");
				inspectionUsers = select;

				if (inspectionUsers.size() > 0) {
					inspectionPersonView.setText("已选" + inspectionUsers.size() + "人");
					inspectionPersonView.setTextColor(getResources().getColor(R.color.defaultTextColor_33));
				} else {
					inspectionPersonView.setText("请选人(可多选)");
					inspectionPersonView.setTextColor(getResources().getColor(R.color.defaultTextColor_99));
				}
				if (TextUtils.equals(modifyType, "add")) {
					PrefUtil.putString(mContext, AppContext.getInstance().getUser().Id + "qsc_addInspection_inspectionUsers", JsonUtil.toJson(inspectionUsers));
				}
			} else if (requestCode == 350) {
				// Request 350 is the contacts picker for copy recipients; the list is cleared
				// before the converted users are added.
				copyUserIds.clear();
				copyUsers.clear();
				ArrayList<SimpleUser> users = (ArrayList<SimpleUser>) data.getSerializableExtra("selectUsers");
				for (SimpleUser simpleUser : users) {
					UserHead userHead = new UserHead();
					userHead.UserId = simpleUser.Id;
					userHead.UserName = simpleUser.UserName;
					userHead.HeadAddr = simpleUser.HeadImgAddress;
					copyUsers.add(userHead);
				}
				if (copyUsers.size() > 0) {
					copyPersonView.setText("已选" + copyUsers.size() + "人");
					copyPersonView.setTextColor(getResources().getColor(R.color.defaultTextColor_33));
				} else {
					copyPersonView.setText("请选人(可多选)");
					copyPersonView.setTextColor(getResources().getColor(R.color.defaultTextColor_99));
				}
				if (TextUtils.equals(modifyType, "add")) {
					PrefUtil.putString(mContext, AppContext.getInstance().getUser().Id + "qsc_addInspection_copyUsers", JsonUtil.toJson(copyUsers));
				}

			} else if (requestCode == 340) {
				// Request 340 replaces the copy list with the one returned by the modify screen.
				copyUserIds.clear();
				ArrayList<UserHead> select = data.getParcelableArrayListExtra("selectUsers");
				copyUsers = select;
				if (copyUsers.size() > 0) {
					copyPersonView.setText("已选" + copyUsers.size() + "人");
					copyPersonView.setTextColor(getResources().getColor(R.color.defaultTextColor_33));
				} else {
					copyPersonView.setText("请选人(可多选)");
					copyPersonView.setTextColor(getResources().getColor(R.color.defaultTextColor_99));
				}
				if (TextUtils.equals(modifyType, "add")) {
					PrefUtil.putString(mContext, AppContext.getInstance().getUser().Id + "qsc_addInspection_copyUsers", JsonUtil.toJson(copyUsers));
				}

			} else if (requestCode == 1) {
				// Request 1 returns an edited point. Modify mode saves it on the server first;
				// other modes copy the name and items into the local point with the same Id and
				// refresh. In add mode the whole list is then written to the draft.
				QSCInspectionCheckPoint checkPoint = (QSCInspectionCheckPoint) data.getParcelableExtra("checkPoint");
				if (TextUtils.equals(modifyType, "modify")) {
					savePoint(1,checkPoint);
				} else {
					for (int i = 0; i < checkPoints.size(); i++) {
						LogUtil.log("checkPoint.Id-----"+checkPoint.Id+"----pointList.get(i).Id"+checkPoints.get(i).Id);
						if(TextUtils.equals(checkPoint.Id, checkPoints.get(i).Id)){
							checkPoints.get(i).Name = checkPoint.Name;
							checkPoints.get(i).Items = checkPoint.Items;
						}
					}
					updateTotalScore();
					adapter.notifyDataSetChanged();
				}
				if (TextUtils.equals(modifyType, "add")) {
					PrefUtil.putString(mContext, AppContext.getInstance().getUser().Id + "qsc_addInspection_pointList", JsonUtil.toJson(checkPoints));
				}
			} else if (requestCode == 2) {
				// Request 2 returns a new point. Modify mode creates it on the server and adds it
				// only after success; other modes append it at once.
				QSCInspectionCheckPoint checkPoint = (QSCInspectionCheckPoint) data.getParcelableExtra("checkPoint");
				if (TextUtils.equals(modifyType, "modify")) {
					savePoint(2,checkPoint);
				} else {
					checkPoints.add(checkPoint);
					updateTotalScore();
					adapter.notifyDataSetChanged();
				}
				if (TextUtils.equals(modifyType, "add")) {
					PrefUtil.putString(mContext, AppContext.getInstance().getUser().Id + "qsc_addInspection_pointList", JsonUtil.toJson(checkPoints));
				}
			}

			// 备份
			if (TextUtils.equals(modifyType, "add")) {
				// Any successful result in add mode marks the draft as present, so the restore
				// prompt appears on the next visit.
				PrefUtil.putBoolean(mContext, AppContext.getInstance().getUser().Id + "qsc_addInspection_hasHistory", true);
			}
		}
	}

	/**
	 * 添加检查点
	 * 更新检查点
	 */
	private void savePoint(final int operation,final QSCInspectionCheckPoint checkPoint) {
		RequestParams params = new RequestParams(AppContext.commonParams);
		if(operation == 2){
			checkPoint.Id = "";
		}
		params.put("id", checkPoint.Id);
		params.put("name", checkPoint.Name);
		params.put("templateId", templateId);
		// Items go to the server as one JSON string alongside the id, name and template id.
		params.put("items", JsonUtil.toJson(checkPoint.Items));
		params.put("qsc", 1);
		HttpHelper.request(this, "Inspection/CreateOrUpdatePoint", params, new RequestCallback2() {

			@Override
			protected void handStart() {
			}

			@Override
			public void onSuccess(String json) {
				if(operation == 2){
					ToastUtil.show("添加成功");
					try {
						JSONObject json2 = new JSONObject(json);
						String id = json2.optString("Id");
						checkPoint.Id = id;
						checkPoints.add(checkPoint);
						updateTotalScore();
						adapter.notifyDataSetChanged();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else{
					if(operation == 1){
						ToastUtil.show("修改成功");
						for (int i = 0; i < checkPoints.size(); i++) {
							if(TextUtils.equals(checkPoint.Id, checkPoints.get(i).Id)){
								checkPoints.get(i).Name = checkPoint.Name;
								checkPoints.get(i).Items = checkPoint.Items;
							}
						}
						updateTotalScore();
						adapter.notifyDataSetChanged();
					}
				}
				
			}

			@Override
			protected void handFinish() {
			}
		});
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		if (v.getId() == R.id.rl_inspection_name) {// 巡检名称
			// The name editor is given the current name and a limit of 20; its title and isModify
			// flag depend on whether a name already exists.
			if (!TextUtils.equals("use", modifyType) && !TextUtils.equals("preview", modifyType)) {// 添加、修改
				intent = new Intent(mContext, QSCAddOrChangeInspectionInfoActivity.class);
				intent.putExtra("type", 2);
				intent.putExtra("content", inspectionName);
				intent.putExtra("maxLength", 20);
				if (TextUtils.isEmpty(inspectionName)) {
					intent.putExtra("title", "添加巡检名称");
					intent.putExtra("isModify", false);
				} else {
					intent.putExtra("title", "修改巡检名称");
					intent.putExtra("isModify", true);
				}
				jumpToActivityForResult(intent, 310);
			}
		} else if (v.getId() == R.id.ll_score) {// 达标分
			if (!TextUtils.equals("use", modifyType) && !TextUtils.equals("preview", modifyType)) {
				showScoreDialog();
			}
		} else if (v.getId() == R.id.rl_inspection_person) {// 巡检人

			// When freedom is 2, inspectors cannot be set here, and only a toast is shown.
			if (freedom == 2) {// 安排型巡检，不需要设置巡检人
				ToastUtil.show("安排型巡检不需要设置巡检人");
			} else {
				if (!TextUtils.equals("use", modifyType) && !TextUtils.equals("preview", modifyType)) {
					// With inspectors already chosen, the modify screen (320) gets the UserHead
					// lists; otherwise the contacts picker (330) gets id lists. In both cases the
					// copy recipients are passed as hidden so one person cannot be in both roles,
					// and collectUserIds runs first so the id lists are current.
					if (inspectionUsers.size() > 0) {
						intent = new Intent(mContext, ModifyInspectionPersonActivity.class);
						intent.putExtra("modifyTitle", "修改巡检人");
						intent.putExtra("selectTitle", "选择巡检人");
						collectUserIds();
						intent.putParcelableArrayListExtra("selectUsers", inspectionUsers);
						intent.putParcelableArrayListExtra("hideUsers", copyUsers);
						intent.putExtra("qsc", "1");
						jumpToActivityForResult(intent, CustomTheme.PURPLE, 320);
					} else {
						collectUserIds();
						intent = new Intent(mContext, ContactsActivity.class);
						intent.putExtra("choose", true);
						intent.putExtra("selectTitle", "选择巡检人");
						intent.putStringArrayListExtra("hideIds", copyUserIds);
						intent.putStringArrayListExtra("selectIds", inspectionUserIds);
						jumpToActivityForResult(intent, getCustomTheme(), 330);
					}
				}
			}

		} else if (v.getId() == R.id.rl_copy_person) {
			if (!TextUtils.equals("use", modifyType) && !TextUtils.equals("preview", modifyType)) {
				if (copyUsers.size() > 0) {
					intent = new Intent(mContext, ModifyInspectionPersonActivity.class);
					intent.putExtra("modifyTitle", "修改抄送人");
					collectUserIds();
					intent.putParcelableArrayListExtra("hideUsers", inspectionUsers);
					intent.putParcelableArrayListExtra("selectUsers", copyUsers);
					intent.putExtra("selectTitle", "选择抄送人");
					intent.putExtra("qsc", "1");
					jumpToActivityForResult(intent, CustomTheme.PURPLE, 340);
				} else {
					collectUserIds();
					intent = new Intent(mContext, ContactsActivity.class);
					intent.putExtra("choose", true);
					intent.putExtra("selectTitle", "选择抄送人");
					intent.putStringArrayListExtra("selectIds", copyUserIds);
					intent.putStringArrayListExtra("hideIds", inspectionUserIds);
					jumpToActivityForResult(intent, getCustomTheme(), 350);
				}
			}

		} else if (v.getId() == R.id.btn_preview) {
			// Preview opens only when at least one point exists; without a name it is titled "概况".
			if (checkPoints != null && checkPoints.size() > 0) {
				intent = new Intent(mContext, QSCPreViewTheInspectionTemplateActivity.class);
				intent.putExtra("title", TextUtils.isEmpty(inspectionName) ? "概况" : inspectionName);
				intent.putParcelableArrayListExtra("pointList", checkPoints);
				jumpToActivity(intent);
			}

		} else if (v.getId() == R.id.btn_save) {
			// In add mode, valid input turns the flags into numeric codes, discards the stored
			// draft with message 2 and then sends the create request.
			if (TextUtils.equals("add", modifyType)) {
				if (validateInput()) {
					type = !isInStore ? 1 : 2;//type 1联锁店，type2门店
					scoreType = isGoodScore ? 1 : 2;
					frequency = isDaily ? 1 : 2;
					LogUtil.log("add-------"+type);
					handler.sendEmptyMessage(2);
					createTemplate();
				}
			} else if (TextUtils.equals("modify", modifyType)) {
				if (validateInput()) {
					type = !isInStore ? 1 : 2;
					scoreType = isGoodScore ? 1 : 2;
					frequency = isDaily ? 1 : 2;
					LogUtil.log("modify-------"+type);
					updateTemplate();
				}
			} else if (TextUtils.equals("use", modifyType)) {
				// Use mode sends no validation and no fields other than the template id.
				startInspection();
			}
		}

	}

	/**
	 * 开始巡检
	 */
	private void startInspection() {
		// Starts an inspection from the template. On success it shows the server's reply, sends
		// the same broadcast as create and update, returns RESULT_OK and closes the screen.
		RequestParams params = new RequestParams(AppContext.commonParams);
		params.put("templateId", templateId);
		params.put("qsc", 1);
		HttpHelper.request(mContext, "Inspection/Inspection", params, new RequestCallback2() {

			@Override
			protected void handStart() {
				showMyDialog();
			}

			@Override
			public void onSuccess(String json) {
				ToastUtil.show("" + json);
				sendBroadcast(new Intent("com.tormerex.dudu.action.qscAddInspection"));
				setResult(-1, new Intent());
				destroyCurrentActivity();
			}

			@Override
			protected void handFinish() {
				closeMyDialog();
			}
		});
	}

	/**
	 * 收集巡检人和抄送人的 id 集合
	 */
	private void collectUserIds() {
		// Rebuilds both id lists from the UserHead lists, keeping their order; an empty user list
		// yields an empty id list.
		inspectionUserIds.clear();

		for (int i = 0; i < inspectionUsers.size(); i++) {
			UserHead userHead = inspectionUsers.get(i);
			inspectionUserIds.add(userHead.UserId);
		}

		copyUserIds.clear();

		for (int i = 0; i < copyUsers.size(); i++) {
			UserHead userHead = copyUsers.get(i);
			copyUserIds.add(userHead.UserId);
		}
	}

	/**
	 * Converts each checkpoint to a PostPoint in the background, then posts the whole template in
	 * onComplete. The Items.isEmpty() call depends on validateInput having already rejected points
	 * with null or empty items.
	 */
	private void createTemplate() {
		LogUtil.log(":pointJosn=======================" + JsonUtil.toJson(checkPoints));

		asyOperation(new AsyncOperation() {

			private List<PostPoint> postPoints;

			@Override
			public void doInBackground() {
				// The id lists are refreshed before onComplete serialises them into the request.
				collectUserIds();
				postPoints = new ArrayList<PostPoint>();
				PostPoint postPoint;
				for (QSCInspectionCheckPoint point : checkPoints) {
					postPoint = new PostPoint();
					postPoint.name = point.Name;
					if (!point.Items.isEmpty()) {
						for (QSCInspectionCheckPointItem item : point.Items) {
							postPoint.items.add(new PostPoint.PointItem(item.Name + "", item.KeyPoint, item.Score));
						}
					}
					postPoints.add(postPoint);
				}

			}

			@Override
			public void onComplete() {
				String pointJosn = JsonUtil.toJson(postPoints);
				LogUtil.log("toJson--------------" + pointJosn);
				RequestParams params = new RequestParams(AppContext.commonParams);
				params.put("name", inspectionName);
				params.put("type", type);
				params.put("ScoreType", scoreType);
				// score is the computed sum of item scores, and passScore is sent as the text the
				// user entered.
				params.put("score", totalScore);
				params.put("passScore", passScore);
				params.put("frequency", frequency);
				params.put("inspectionUserIds", JsonUtil.toJson(inspectionUserIds));
				params.put("copyUserIds", JsonUtil.toJson(copyUserIds));
				params.put("points", pointJosn);
				params.put("qsc", 1);
				HttpHelper.request(QSCAddAndModifyInspectionActivity.this.mContext, "Inspection/CreateTemaplate", params, new RequestCallback2() {

					@Override
					protected void handStart() {
						showMyDialog();
					}

					@Override
					public void onSuccess(String json) {
						ToastUtil.show("" + json);
						sendBroadcast(new Intent("com.tormerex.dudu.action.qscAddInspection"));
						setResult(-1, new Intent());
						destroyCurrentActivity();
					}

					@Override
					protected void handFinish() {
						closeMyDialog();
					}
				});
			}

			@Override
			public void onPrepare() {
			}
		});

	}

	/**
	 * 更新模板
	 */
	private void updateTemplate() {
		// Sends only the header fields and the ids of the points in current grid order, so a drag
		// reorder is saved here. Modify mode has already created, changed or deleted the points
		// themselves one by one.
		collectUserIds();
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < checkPoints.size(); i++) {
			ids.add(checkPoints.get(i).Id);
		}

		// pointIds是按顺序传
		RequestParams params = new RequestParams(AppContext.commonParams);
		// Checked after the ids are collected; without a loaded template no request is sent and
		// only a toast appears.
		if (templateDetail == null) {
			ToastUtil.show("模板未加载");
			return;
		}
		params.put("id", templateDetail.TemplateId);
		params.put("name", inspectionName);
		params.put("inspectionUserIds", JsonUtil.toJson(inspectionUserIds));
		params.put("copyUserIds", JsonUtil.toJson(copyUserIds));
		params.put("pointIds", JsonUtil.toJson(ids));
		params.put("qsc", 1);
		params.put("score", totalScore);
		params.put("passScore", passScore);
		params.put("type", type);
		params.put("frequency", frequency);
		HttpHelper.request(mContext, "Inspection/UpdateTemplate", params, new RequestCallback2() {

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
				ToastUtil.show("" + json);
				sendBroadcast(new Intent("com.tormerex.dudu.action.qscAddInspection"));
				setResult(-1, new Intent());
				destroyCurrentActivity();
			}
		});
	}

	/**
	 * 验证输入
	 * 
	 * @return true：通过 false:未通过
	 */
	private boolean validateInput() {
		if (TextUtils.isEmpty(inspectionName)) {
			ToastUtil.show("巡检名称不可以为空");
		} else if (checkPoints == null) {
			ToastUtil.show("您还没有添加巡检点");
		} else {
			if (checkPoints.size() <= 0) {
				ToastUtil.show("您还没有添加巡检点");
			} else {
				if (TextUtils.isEmpty(passScore)) {
					ToastUtil.show("您还没有设置达标分");
				} else {
					for (int i = 0; i < checkPoints.size(); i++) {
						if (checkPoints.get(i).Items == null || checkPoints.get(i).Items.isEmpty()) {
							ToastUtil.show("您还有巡检点未添加巡检项");
							return false;
						}
					}
					return true;
				}
			}

		}
		return false;
	}

	/**
	 * The tag is the cell's checkpoint, or null for the add cell.
	 */
	private interface OnItemClickListener {
		void onItemClick(View view, Object tag);
	}

	private interface OnItemRemoveListener {
		void onItemRemove(View view, Object tag);
	}

	/**
	 * 弹出添加达标分对话框
	 */
	private void showScoreDialog() {
		View contentView = LayoutInflater.from(getBaseContext()).inflate(R.layout.core_alert_edit_layout, null);
		final EditText editView = (EditText) contentView.findViewById(R.id.editView);
		editView.setFilters(new InputFilter[] { new MaxLengthFilter(6, "达标分最多输入5位") });
		editView.setInputType(InputType.TYPE_CLASS_NUMBER);

		editView.setHint("请设置达标分");
		editView.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// 不允许以0开头
				if (s.toString().startsWith("0")) {
					// The change is posted rather than made inside afterTextChanged, so the text
					// is not replaced while the watcher is still being notified.
					editView.post(new Runnable() {
						@Override
						public void run() {
							CharSequence seq = editView.getText();
							if (seq.toString().startsWith("0")) {
								seq = seq.subSequence(1, seq.length());
								editView.setText(seq);
							}
						}
					});
				}
			}
		});

		// An existing score is prefilled with the cursor placed at its end.
		if (!TextUtils.isEmpty(passScore)) {
			editView.setText(passScore);
			editView.setSelection(passScore.length());
		}

		// The positive button is created with a null listener and replaced after show(), because
		// getButton works only once the dialog is shown, and the custom listener keeps the dialog
		// open when the input is empty.
		final AlertDialog dialog = DialogUtil.createBuilder(this).setTitle("设置达标分").setView(contentView).setCancelable(true).setPositiveButton("确定", null).show();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The trimmed text becomes passScore; in add mode a non-empty value is also stored
				// in the draft, and the history flag is set.
				passScore = editView.getText().toString().trim();

				if (TextUtils.isEmpty(passScore)) {
					ToastUtil.show("您还没有设置达标分，请设置");
				} else {
					passScoreView.setText("达标分：" + passScore + "分");
					passScoreView.setTextColor(getResources().getColor(R.color.defaultTextColor_33));
					if (TextUtils.equals(modifyType, "add")) {
						PrefUtil.putString(mContext, AppContext.getInstance().getUser().Id + "qsc_addInspection_passScore", passScore);
						PrefUtil.putBoolean(mContext, AppContext.getInstance().getUser().Id + "qsc_addInspection_hasHistory", true);
					}
					// The keyboard is hidden before the dialog closes so it does not stay on
					// screen over the form.
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(editView.getWindowToken(), 0);
					dialog.dismiss();
				}
			}
		});
	}
}
