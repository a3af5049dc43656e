/*
 * Shows a paged list of instructions filtered by listType, businessType and an optional time
 * range. The setQueryParams methods store these values in package-private fields and call
 * delayRefresh(300). InstructionRequest reads the same fields to build its query and writes the
 * last response back into instructionResult. The list comes from the InstructionRefreshHandler
 * made in createPresenter. A tap opens the detail screen. A long press lets the creator delete an
 * item on the server, and the item is removed locally once that succeeds. The empty view's message
 * depends on listType.
 */
package com.tormerex.cloud.module.instruction.list;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.background2.BackgroundTask;
import com.tormerex.cloud.background2.BackgroundTaskManager;
import com.tormerex.cloud.bean.instruction.Instruction;
import com.tormerex.cloud.bean.instruction.Instruction6;
import com.tormerex.cloud.bean.instruction.InstructionTaskType;
import com.tormerex.cloud.db.RedDotDBHelper;
import com.tormerex.cloud.fragment.BaseListFragment;
import com.tormerex.cloud.module.instruction.activity.InstructionDetailActivity;
import com.tormerex.cloud.net.ErrorInfo;
import com.tormerex.cloud.net.HttpResultHandler;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.refresh.ListPage;
import com.tormerex.cloud.refresh.RefreshProxy;
import com.tormerex.cloud.util.AudioPlayer;
import com.tormerex.cloud.util.JsonUtils;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.view.EmptyView;
import com.tormerex.core.app.DialogBuilderFactory;
import com.tormerex.core.toast.ToastUtil;

import java.util.List;

public class InstructionListFragment extends BaseListFragment {
	/**
	 * Category code listed in the setQueryParams javadoc, plus the paired codes 11–14; 100 is a
	 * search mode that skips the automatic first load and shows the search-empty view.
	 */
	int listType;
	int businessType;
	int redDotType;
	TextView clearDotView;
	TotalCountListener totalCountListener;
	private SelectListener selectListener;
	/**
	 * Written by InstructionRequest.parseResult with the whole response of the latest load, not
	 * just its item list.
	 */
	Instruction6 instructionResult;
	/**
	 * Defaults to empty strings because InstructionRequest puts startTime and endTime into every
	 * request, even when setQueryParamsWithTime was never called.
	 */
	String startTime = "";
	String endTime = "";

	public interface TotalCountListener {
		public void onTotalCount(String count);
	}

	public interface SelectListener {
		public void onSelect(Instruction instruction);
	}
	
	/**
	 * Turns each background task of the instruction type back into an Instruction from its
	 * "localObject" JSON. Each one is inserted at index 0, so the last task ends up first. Tasks
	 * that fail to parse are skipped, and a null or empty task list leaves the list unchanged.
	 */
	void loadLocalInstructions(List<Instruction> list) {
		List<BackgroundTask> tasks = BackgroundTaskManager.getTasksByType(InstructionTaskType.INSTRUTION.name());
		if (tasks != null && tasks.size() > 0) {
			for (BackgroundTask task : tasks) {
				Instruction localInstruction = JsonUtils.toObject(task.getValue("localObject"), Instruction.class);
				if (localInstruction != null) {
					list.add(0, localInstruction);
				}
			}
		}
	}

	@Override
	protected boolean shouldShowEmptyView() {
		return false;
	}

	/**
	 * Assigning the ListPage to a RefreshProxy compiles only because ListPage is a subtype of
	 * RefreshProxy. Overriding createRequest lets a subclass supply a different page handler.
	 */
	@Override
	protected RefreshProxy createPresenter() {
		return createRequest();
	}

	protected ListPage<Instruction> createRequest() {
		return new InstructionRefreshHandler(this, baseActivity);
	}

	/**
	 * 传入指令查询时的所属类别
	 * 
	 * @param listType
	 *            1:指派给我的，2:我指派给别人的，3:我参与协办的，4:快到期，5:满意，6:一般，7:不满意，10:抄送我的，15:已过期
	 */
	public void setQueryParams(int redDotType, int listType, int businessType) {
		// startTime and endTime are not reset here, so values from an earlier
		// setQueryParamsWithTime call still apply to the next request.
		this.listType = listType;
		this.businessType = businessType;
		this.redDotType = redDotType;
		delayRefresh(300);
	}
	
	public void setQueryParamsWithTime(int redDotType, int listType, int businessType, String startTime, String endTime) {
        this.listType = listType;
        this.businessType = businessType;
        this.redDotType = redDotType;
        this.startTime = startTime;
        this.endTime = endTime;
        delayRefresh(300);
    }

	@Override
	protected void initView(View view) {
		super.initView(view);
		clearDotView = (TextView) view.findViewById(R.id.clearDotView);
		// The choice is made once, when the view is built. Query parameters must be set before
		// initView for businessType to affect whether the clear-red-dots button is shown.
		if (businessType > 0) {
			clearDotView.setVisibility(View.GONE);
		} else {
			clearDotView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DialogBuilderFactory.createBuilder(getContext()).setMessage("确定要清除所有的红点吗?")
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Marks every red dot in group "P100010000" as read, then
									// redraws the list so the per-item dots disappear.
									RedDotDBHelper.getInstance().readGroup("P100010000");
									notifyDataChanged();
									ToastUtil.show("红点已全部清除");
								}
							}).setNegativeButton("取消", null).show();
				}
			});
		}
		listView.setDivider(null);
		// Converts a 15 dp gap to pixels, for example density 2.0 gives 30 px; the int cast
		// truncates fractions.
		listView.setDividerHeight((int) (15 * App.getInstance().getScreenDensity()));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View chose, int position, long id) {
				Object object = parent.getItemAtPosition(position);
				LogManager.debug("onItemClick");
				// Rows that are not Instruction objects are ignored.
				if (object instanceof Instruction) {
					Instruction instruction = (Instruction) object;
					// An item without an Id is treated as still being sent, so it only shows a
					// toast and does not open the detail screen.
					if (!TextUtils.isEmpty(instruction.Id)) {
						TextView imCountView = (TextView) chose.findViewById(R.id.tv_im_count);
						// Hides the unread badge on the tapped row at once, before the detail
						// screen returns with request code 169.
						imCountView.setVisibility(View.INVISIBLE);
						Intent intent = new Intent(getActivity(), InstructionDetailActivity.class);
						intent.putExtra("instruction", instruction);
						baseActivity.jumpToActivityForResult(intent, 169);
						if (selectListener != null) {
							selectListener.onSelect(instruction);
						}
					} else {
						ToastUtil.show("正在发送中");
						return;
					}
				}
			}
		});

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View chose, int position, long id) {
				// Only saved instructions whose creator is the logged-in user get the delete
				// dialog. Returning true for every row consumes the long press, so the normal item
				// click does not also fire.
				final Instruction instruction = (Instruction) adapter.getItem(position);
				if (!TextUtils.isEmpty(instruction.Id)) {
					if (TextUtils.equals(instruction.Creator.Id, App.getInstance().getLoginInfo().Id)) {
						DialogBuilderFactory.createBuilder(baseActivity).setMessage("是否删除此条指令？")
								.setPositiveButton("删除", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										deleteInstruction(instruction);
									}
								}).setNegativeButton("取消", null).show();
					}
				}
				return true;
			}
		});

		setEmptyViewController(new EmptyView.EmptyViewStateAdapter() {

			@Override
			public void onEmptyViewAttached(EmptyView emptyView) {
			}

			@Override
			public void onEmptyViewStateChanged(EmptyView emptyView, ErrorInfo error) {
				// A null error means the load succeeded with zero items. Code pairs such as 1/12
				// or 10/14 share a message. Search mode returns early so showEmpty is not called.
				if (error == null) { // no error, empty list
					String message;
					if (listType == 1 || listType == 12) { // 指派给我的
						message = "没有指派给我的的指令!";
					} else if (listType == 2 || listType == 11) { //我指派给别人的
						message = "没有我指派给别人的的指令!";
					} else if (listType == 3 || listType == 13) { // 我协办的指令
						message = "没有我参与协办的的指令!";
					} else if (listType == 4) { // 快到期
						message = "没有快到期的指令!";
					} else if (listType == 5) { // 满意
						message = "没有满意的指令!";
					} else if (listType == 6) { // 一般
						message = "没有一般的指令!";
					} else if (listType == 7) { // 不满意
						message = "没有不满意的指令!";
					} else if (listType == 10 || listType == 14) { //抄送给我的
						message = "没有抄送我的指令!";
					} else if (listType == 15) { // 已过期
						message = "没有已过期的指令!";
					} else if(listType==100){
						emptyView.showSearchEmpty();
						return;
					}else{
						message="没有指令信息";
					}
					emptyView.showEmpty(message);
				} else if (error.isRetryable()) {
					// For retryable failures, the retry button reloads the list from scratch.
					emptyView.showNetError(true, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							refreshData();
						}
					});
				} else {
					emptyView.showServerError();
				}
			}
		});
		
		// getArguments() must be non-null here. autoLoad defaults to true, and search mode never
		// loads until a query is set.
		boolean autoLoad = getArguments().getBoolean("autoLoad", true);
		if (listType != 100 && autoLoad) {
			refreshData();
		}
	}

	private void deleteInstruction(final Instruction instruction) {
		RequestParams params = new RequestParams(App.sessionParams);
		params.put("instructionId", instruction.Id);
		// Sends the session parameters plus instructionId. On success the item is removed from the
		// list by equals, its red dot is deleted from the same group, and the list is redrawn.
		HttpUtil.request(getContext(), "mInstruction/DeleteInstruction", params, new HttpResultHandler() {

			@Override
			protected void handFinish() {

			}

			@Override
			protected void handStart() {
			}

			@Override
			public void onSuccess(String result) {
				ToastUtil.show("指令已删除");
				getList().remove(instruction);
				RedDotDBHelper.getInstance().delRedDot("P100010000", instruction.Id);
				notifyDataChanged();
			}
		});
	}

	public void addInstruction(Instruction instruction) {
		// Puts the new instruction at the top of the list without a server round trip.
		getList().add(0, instruction);
		notifyDataChanged();
	}

	public void setTotalCountListener(TotalCountListener totalCountListener) {
		this.totalCountListener = totalCountListener;
	}

	public void setSelectListener(SelectListener selectListener) {
		this.selectListener = selectListener;
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// Stops shared audio playback so sound started from the list does not go on after the
		// fragment stops.
		AudioPlayer.stop();
	}

}
