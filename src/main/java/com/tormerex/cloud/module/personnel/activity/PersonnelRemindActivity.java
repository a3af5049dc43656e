/*
 * Shows the reminder settings loaded from "Personnel/GetReminderList" and lets the user change
 * each one from a choice dialog. createRefreshProxy builds a ListPage with no pull-to-refresh or
 * paging, and onCreate pads its list and starts the first load. Tapping a row opens a five-option
 * dialog, or a second dialog for a custom day count, and every path ends in saveReminder.
 * saveReminder posts the new status and day count to "Personnel/SetReminderSettings" and writes
 * them into the RemindItem only when the request succeeds. Row text is derived from each item's
 * status and date fields, so those fields are the only state linking server and view.
 */
package com.tormerex.cloud.module.personnel.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.RefreshListActivity;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.adapter.ViewTypeProvider;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.personnel.RemindItem;
import com.tormerex.cloud.net.HttpResultHandler;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.refresh.ListPage;
import com.tormerex.cloud.refresh.ListRequest;
import com.tormerex.cloud.refresh.PageRequest2;
import com.tormerex.cloud.refresh.RefreshConfig;
import com.tormerex.cloud.refresh.RefreshListConfig;
import com.tormerex.cloud.refresh.RefreshProxy;
import com.tormerex.cloud.view.MaxLengthInputFilter;
import com.tormerex.cloud.view.SimpleTextWatcher;
import com.tormerex.cloud.view.refresh.RefreshMode;
import com.tormerex.core.app.DialogBuilderFactory;
import com.tormerex.core.toast.ToastUtil;

/**
 * 提醒设置
 */
public class PersonnelRemindActivity extends RefreshListActivity {

    @Override
    protected boolean darkStatusBar() {
        return false;
    }

    /**
     * onClick maps the chosen index 0–4 straight onto these labels, so reordering or inserting
     * entries changes which day count gets saved.
     */
    private static final String[] REMIND_OPTIONS = { "不提醒", "提前7天提醒", "提前15天提醒", "提前30天提醒", "自定义" };

    @Override
    public CustomTheme initCustomTheme() {
        return CustomTheme.BLUE2;
    }

    /**
     * Sends the full new state of one item; date is the day count as text, e.g. "15". The local
     * RemindItem is changed only inside onSuccess, so a failed request leaves the row showing its
     * old value.
     */
    private void saveReminder(final RemindItem remind, final boolean status, final String date) {
        RequestParams params = new RequestParams(App.sessionParams);
        params.put("Id", remind.id);
        params.putBoolean("status", status);
        params.put("date", date);
        HttpUtil.request(mContext, "Personnel/SetReminderSettings", params, new HttpResultHandler(true, true) {

            @Override
            public void onSuccess(String message) {
                // Copy the values into the shared item and rebind the rows, so bindItem rebuilds
                // the row text from the new status and date.
                remind.status = status;
                remind.date = date;
                notifyDataSetChanged();
                ToastUtil.show(message);
            }

        });
    }

    protected ListPage<RemindItem> createListPage() {
        return new ListPage<RemindItem>(this) {

            @Override
            protected RefreshConfig initRefreshConfig() {
                return createRefreshConfig();
            }

            @Override
            protected PageRequest2<RemindItem> initRefreshRequest() {
                return new ListRequest<RemindItem>(this, "Personnel/GetReminderList", RemindItem.class);
            }

            // RefreshMode.NONE loads the whole list in one request, with the empty layout shown
            // when no items come back.
            protected RefreshListConfig createRefreshConfig() {
                return new RefreshListConfig(RefreshMode.NONE, null, RemindItem.class, R.layout.view_include_empty_layout);
            }

            protected void bindItem(ViewHolder holder, final RemindItem remind, int position) {
                TextView nameView = (TextView) holder.findView(R.id.nameView);
                TextView valueView = (TextView) holder.findView(R.id.valueView);
                nameView.setText(remind.name);
                // status true with date "7" shows 提前7天提醒; when status is false the date is ignored
                // for display.
                valueView.setText(remind.status ? "提前" + remind.date + "天提醒" : "不提醒");

                // The listener is set again on each bind because rows are reused, so each click
                // sees the RemindItem bound most recently.
                holder.getRootView().setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        DialogBuilderFactory.createBuilder(PersonnelRemindActivity.this.mContext).setItems(REMIND_OPTIONS, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == 0) { // 不提醒
                                    saveReminder(remind, false, remind.date); // 不提醒时，date字段传原数值
                                } else if (which == 1) { // 提前7天
                                    // The preset options save with status true and a fixed day
                                    // count of 7, 15 or 30.
                                    saveReminder(remind, true, "7");
                                } else if (which == 2) { // 提前15天
                                    saveReminder(remind, true, "15");
                                } else if (which == 3) { // 提前30天
                                    saveReminder(remind, true, "30");
                                } else if (which == 4) { // 自定义
                                	// The custom option builds a second dialog around a numeric
                                	// input.
                                	View v = LayoutInflater.from(getBaseContext()).inflate(R.layout.core_alert_edit_layout, null);
                                	final EditText inputView = v.findViewById(R.id.editView);
									inputView.setInputType(InputType.TYPE_CLASS_NUMBER);
									inputView.setFilters(new InputFilter[] { new MaxLengthInputFilter(3, "天数最多输入2位") });
									inputView.setInputType(InputType.TYPE_CLASS_NUMBER);
									inputView.setHint("请设置天数");
                                    
                                    inputView.addTextChangedListener(new SimpleTextWatcher() {
                                    	@Override
                                    	public void afterTextChanged(Editable s) {
                                    		// Leading zeros are removed so the day count sent to
                                    		// the server has none, e.g. "07" becomes "7".
                                    		String value = s.toString().trim();
                                    		// 去除开头多余的0
                                    		if (value.startsWith("0") && value.length() > 1) {
                                    			// The change is posted so the setText runs after
                                    			// this callback returns; that setText fires the
                                    			// watcher again. This repeats until no extra zero is
                                    			// left, e.g. "007" becomes "07" and then "7".
                                    			inputView.post(new Runnable() {
													@Override
													public void run() {
														String value = inputView.getText().toString().trim();
														// The text is checked again because it may have
														// changed between posting and running.
														if (value.startsWith("0") && value.length() > 1) {
															inputView.setText(value.subSequence(1, value.length()));
															// value still holds the old text, so value.length()
															// - 1 is the new length and the cursor lands at the
															// end.
															inputView.setSelection(value.length() - 1);
														}
													}
												});
                                    		}
                                    	}
									});

                                    // The positive button gets a null listener here and its own
                                    // click handler below. A click with bad input then shows a
                                    // toast and leaves the dialog open; only the explicit dismiss
                                    // closes it.
                                    final AlertDialog editDialog = DialogBuilderFactory.createBuilder(PersonnelRemindActivity.this.mContext).setTitle("设置提醒天数").setView(v).setCancelable(true).setPositiveButton("确定", null).show();
                                    editDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
										
										@Override
										public void onClick(View v) {
											String num = inputView.getText().toString().trim();
											// Empty input is caught before Integer.valueOf, which
											// would throw on an empty string.
											if (TextUtils.isEmpty(num)) {
												ToastUtil.show("您还没有设置天数，请设置");
												return;
											}
											
											int value = Integer.valueOf(num);
                                            // Any value above 30 is rejected and the dialog stays
                                            // open, e.g. "45".
                                            if (value > 30) {
                                                ToastUtil.show("请设置不大于30的天数");
                                                return;
                                            }
                                            
                                            // The trimmed text is sent, not the parsed int. The
                                            // dialog closes at once, without waiting for the
                                            // request to finish.
                                            saveReminder(remind, true, num);
                                            // 隐藏软件盘，收起软件盘
                                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                            // The keyboard is hidden using the input's window
                                            // token before the dialog goes away.
                                            imm.hideSoftInputFromWindow(inputView.getWindowToken(), 0);
                                            editDialog.dismiss();
										}
									});
                                    
                                }

                            }

                        }).show();

                    }
                });

            }

            @Override
            protected void bindItemData(ViewHolder holder, RemindItem item, int position) {
                // The base class binds through bindItemData, which hands off to bindItem.
                bindItem(holder, item, position);
            }

            @Override
            protected ViewTypeProvider<RemindItem> initItemLayoutProvider() {
                // Every row uses the same setting-row layout.
                return new ViewTypeProvider.FixedViewTypeProvider<RemindItem>(R.layout.personnel_item_setting_layout);
            }
        };
    }

    @Override
    protected RefreshProxy createRefreshProxy() {
        // onCreate casts getRefreshProxy() back to ListPage, so this must keep returning a
        // ListPage.
        return createListPage();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getHeadBar().setTitleText("设置");
        getHeadBar().applyCustomTheme(getCustomTheme());
        ((ListPage<RemindItem>) getRefreshProxy()).getListView().setPadding(0, (int) (5 * App.getInstance().getScreenDensity()), 0, 0);

        // Starts the first load of the reminder list.
        startRefreshing();
    }

}
