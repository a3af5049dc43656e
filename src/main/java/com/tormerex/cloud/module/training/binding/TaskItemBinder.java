/*
 * Fills one recycled list row for a training task, for either an apprentice or a master, from the
 * task's counts, dates and names. Each public bind method first calls bindTaskCommon to set the
 * index, title, advice link, class name, arrow and card styling. It then sets its own views by
 * whether taskStatus is 1. Click handlers open other screens through activity.jumpToActivity with
 * intent extras such as type and taskId, so the receiving screens depend on those key names.
 * Holders are reused, so each branch sets the visibility of every layout it shows or hides instead
 * of relying on what the previous bind left.
 */
package com.tormerex.cloud.module.training.binding;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.bean.training.ApprenticeTask;
import com.tormerex.cloud.bean.training.MasterTask;
import com.tormerex.cloud.bean.training.Task;
import com.tormerex.cloud.im.tool.NIMTool;
import com.tormerex.cloud.module.training.TrainingModule;
import com.tormerex.cloud.module.training.activity.AdviceCreateActivity;
import com.tormerex.cloud.module.training.activity.ApprenticeListActivity;
import com.tormerex.cloud.module.training.activity.ApprenticeOrderActivity;
import com.tormerex.cloud.util.DateUtil;
import com.tormerex.cloud.util.DensityUtil;
import com.tormerex.core.view.TextView;

public class TaskItemBinder {
	
	/**
	 * 绑定学徒任务ViewHolder
	 * @param holder 列表项view
	 * @param task 对象信息
	 * @param index 列表位置
	 * @param taskStatus 任务状态，1 已完成
	 */
	public static void bindApprenticeItem(final BaseActivity activity, ViewHolder holder, final ApprenticeTask task, int index, int taskStatus, boolean unreaded){
		// Passes unreaded as the hideArrow flag and false as isMaster, so the advice screen opened
		// from this row receives type 1.
		bindTaskCommon(activity,holder,task,index,unreaded,false);
		View buttonLayout=holder.findView(R.id.buttonLayout);
		View resultLayout=holder.findView(R.id.resultLayout);
		//学习情况
		TextView apprenticeView = (TextView) holder.findView(R.id.apprenticeView);
		// Example: PassCount 3 and UnPassCount 2 give "学习情况：出师3人 未出师2人".
		apprenticeView.setText("学习情况：出师"+task.PassCount+"人"+" "+"未出师"+task.UnPassCount+"人");
		
		//导师组，学徒任务没有，但是为了通用，需要隐藏掉
		((TextView)holder.findView(R.id.teamView)).setVisibility(View.GONE);
		TextView timeView = (TextView) holder.findView(R.id.timeView);
		TextView medalView = (TextView) holder.findView(R.id.medalView);
		// Only status 1 counts as finished; any other value takes the in-progress branch with the
		// date range and the PK button.
		if(taskStatus == 1){
			buttonLayout.setVisibility(View.GONE);
			resultLayout.setVisibility(View.VISIBLE);
			((TextView)holder.findView(R.id.passRateView)).setText(task.Score);
			// CompleteTime is expected as yyyy-MM-dd HH:mm:ss and is cut to its date part for
			// display.
			timeView.setText("结业时间："+DateUtil.convertDateFormat(task.CompleteTime, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"));
			medalView.setVisibility(View.VISIBLE);
			medalView.setText("获得勋章数：" + task.MedalCount + " "+ " 获得勋章积分：" + task.MedalScore);
		}else{
			resultLayout.setVisibility(View.GONE);
			timeView.setText("任务时间："+DateUtil.convertDateFormat(task.StartTime, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd")+"至"+DateUtil.convertDateFormat(task.EndTime, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"));
			medalView.setVisibility(View.GONE);
			buttonLayout.setVisibility(View.VISIBLE);
			TextView buttonView1 = (TextView) holder.findView(R.id.buttonView1);
			buttonView1.setText("同门PK");
			// The background is created only when the recycled button has none, so later binds of
			// the same row reuse the existing drawable.
			if(buttonView1.getBackground()==null){
				Drawable pageBg=TrainingModule.createCardBackground();
				buttonView1.setBackgroundDrawable(pageBg);
			}
			// A new listener replaces the old one on every bind, so a click always carries the
			// task of the row's current data.
			buttonView1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity, ApprenticeOrderActivity.class);
					intent.putExtra("type", 0);
					intent.putExtra("taskId", task.Id);
					activity.jumpToActivity(intent);
				}
			});
		}
	}
	/**
	 * 绑定导师任务ViewHolder
	 * @param holder 列表项view
	 * @param task 对象信息
	 * @param index 列表位置
	 * @param hideArrow 隐藏箭头
	 * @param taskStatus 任务状态，1 已完成
	 */
	public static void bindMasterItem(final BaseActivity activity, ViewHolder holder, final MasterTask task, int index, final int taskStatus, boolean hideArrow){
		// Here the last flag is hideArrow itself and isMaster is true, so the advice screen
		// receives type 0.
		bindTaskCommon(activity,holder,task,index,hideArrow,true);
		TextView apprenticeView = (TextView) holder.findView(R.id.apprenticeView);
		TextView teamView = (TextView) holder.findView(R.id.teamView);
		TextView timeView = (TextView) holder.findView(R.id.timeView);
		
		View buttonLayout = holder.findView(R.id.buttonLayout);
		View resultLayout = holder.findView(R.id.resultLayout);
		
		TextView buttonView1 = (TextView) holder.findView(R.id.buttonView1);
		TextView buttonView2=(TextView)holder.findView(R.id.buttonView2);
		TextView buttonView3 = (TextView) holder.findView(R.id.buttonView3);

		// All three backgrounds are created together the first time buttonView1 has none; later
		// binds of the same recycled row skip this block.
		if(buttonView1.getBackground()==null){
			Drawable pageBg=TrainingModule.createCardBackground();
			buttonView1.setBackgroundDrawable(pageBg);
			buttonView2.setBackgroundDrawable(TrainingModule.createCardBackground());
			buttonView3.setBackgroundDrawable(TrainingModule.createCardBackground());
		}
		timeView.setText("任务时间："+DateUtil.convertDateFormat(task.StartTime, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd")+"至"+DateUtil.convertDateFormat(task.EndTime, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"));
		
		if(taskStatus == 1){
			resultLayout.setVisibility(View.VISIBLE);
			((TextView)holder.findView(R.id.passRateView)).setText(task.PassRate+"%");
			// In the finished state, hideArrow decides whether the counts appear as clickable
			// buttons or as one line of text.
			if(hideArrow){
				buttonLayout.setVisibility(View.VISIBLE);
				// The total is the sum of all three counts: AbnormalCount 1, PassCount 4 and
				// UnPassCount 2 give "徒弟：7人".
				apprenticeView.setText("徒弟："+(task.AbnormalCount+task.PassCount+task.UnPassCount)+"人");
				buttonView1.setText("已出师"+task.PassCount+"人");
				buttonView2.setText("异常"+task.AbnormalCount+"人");
				buttonView2.setVisibility(View.VISIBLE);
				// INVISIBLE rather than GONE keeps the third button's space in the row while
				// hiding it.
				buttonView3.setVisibility(View.INVISIBLE);
				
				OnClickListener clickListener = new OnClickListener() {
					@Override
					public void onClick(View v) {
						// buttonView2 (abnormal) maps to type 2, and any other view, here
						// buttonView1 (passed), maps to type 1.
						int type = v.getId()==R.id.buttonView2?2:1;
						Intent intent = new Intent(activity, ApprenticeListActivity.class);
						intent.putExtra("type", type);
						intent.putExtra("taskId", task.Id);
						// The key is spelled taskStatu, so the list screen has to read that exact
						// name.
						intent.putExtra("taskStatu", taskStatus);
						intent.putExtra("trainingName", task.TrainingName);
						intent.putExtra("fromMaster", true);
						activity.jumpToActivity(intent);
					}
				};
				buttonView1.setOnClickListener(clickListener);
				buttonView2.setOnClickListener(clickListener);
			}else{
				buttonLayout.setVisibility(View.GONE);
				// Example: 7 apprentices, 4 passed and 1 abnormal give "徒弟7人  已出师4人  异常1人" as a
				// single line.
				apprenticeView.setText("徒弟"+(task.AbnormalCount+task.PassCount+task.UnPassCount)+"人"+"  "+"已出师"+task.PassCount+"人"+"  "+"异常"+task.AbnormalCount+"人");
			}
		}else{
			buttonLayout.setVisibility(View.VISIBLE);
			resultLayout.setVisibility(View.GONE);
			apprenticeView.setText("徒弟："+(task.AbnormalCount+task.PassCount+task.UnPassCount)+"人");
			buttonView1.setText("未出师"+task.UnPassCount+"人");
			buttonView2.setText("已出师"+task.PassCount+"人");
			buttonView3.setText("异常"+task.AbnormalCount+"人");
			buttonView2.setVisibility(View.VISIBLE);
			buttonView3.setVisibility(View.VISIBLE);
			OnClickListener clickListener = new OnClickListener() {
				@Override
				public void onClick(View v) {
					// In this state buttonView1 (not passed) is 0, buttonView2 (passed) is 1 and
					// buttonView3 (abnormal) is 2, matching the 1 and 2 used in the finished
					// branch.
					int type = v.getId() == R.id.buttonView2 ? 1 : (v.getId() == R.id.buttonView3 ? 2 : 0);
					Intent intent = new Intent(activity, ApprenticeListActivity.class);
					intent.putExtra("type", type);
					intent.putExtra("taskId", task.Id);
					intent.putExtra("taskStatu", taskStatus);
					intent.putExtra("trainingName", task.TrainingName);
					intent.putExtra("fromMaster", true);
					activity.jumpToActivity(intent);
				}
			};
			buttonView1.setOnClickListener(clickListener);
			buttonView2.setOnClickListener(clickListener);
			buttonView3.setOnClickListener(clickListener);
		}
		// The team chat link is bound for every master row, whatever the status, and opens the
		// chat for the task's GroupId.
		teamView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				NIMTool.startTeamChat(activity, task.GroupId);
			}
		});
	}
	/**
	 * @param hideArrow 隐藏箭头
	 * @param isMaster 是否为导师任务，决定意见的类型
	 */
	private static void bindTaskCommon(final BaseActivity activity, ViewHolder holder, final Task task, int index, boolean hideArrow, final boolean isMaster){
		// indexView is cast to the plain Android TextView, unlike the core TextView used for the
		// other views, so the cast must match the widget in the layout.
		android.widget.TextView indexView = (android.widget.TextView) holder.findView(R.id.indexView);
		TextView titleView = (TextView) holder.findView(R.id.titleView);
		TextView adviceView = (TextView) holder.findView(R.id.adviceView);
		TextView nameView = (TextView) holder.findView(R.id.nameView);
		ImageView arrowView = (ImageView) holder.findView(R.id.arrowView);
		
		// The position is shown one-based: index 0 shows 1.
		indexView.setText(String.valueOf(index+1));
		titleView.setText(task.TrainingName);
		// requestLayout lets a reused row measure again for a title of a different length.
		titleView.requestLayout();
		adviceView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, AdviceCreateActivity.class);
				// Master rows send type 0 and apprentice rows type 1.
				intent.putExtra("type", isMaster ? 0 : 1);
				intent.putExtra("taskId", task.Id);
				activity.jumpToActivity(intent);
			}
		});
		nameView.setText("训练班名称："+task.Name);
		arrowView.setVisibility(hideArrow ? View.GONE : View.VISIBLE);

		View itemLayout = holder.findView(R.id.itemLayout);
		// With the arrow shown, the item is drawn as a card with a grey stroked background, 12dp
		// padding on all sides and 12dp margins on every side except the bottom.
		if(!hideArrow){
			itemLayout.setBackgroundResource(R.drawable.corner_hasstroke_gray);
			int padding = DensityUtil.dpToPx(activity, 12.0F);
			itemLayout.setPadding(padding, padding, padding, padding);
			// The cast requires the row's parent to hand out LinearLayout.LayoutParams; the
			// margins are changed on the existing params object.
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) itemLayout.getLayoutParams();
			int min = DensityUtil.dpToPx(itemLayout.getContext(), 12.0F);
			params.setMargins(min, min, min, 0);
		}else{
			// Otherwise the layout's own look: no background, padding or margins.
			itemLayout.setBackgroundDrawable(null);
			itemLayout.setPadding(0, 0, 0, 0);
			((LinearLayout.LayoutParams) itemLayout.getLayoutParams()).setMargins(0, 0, 0, 0);
		}
	}
}
