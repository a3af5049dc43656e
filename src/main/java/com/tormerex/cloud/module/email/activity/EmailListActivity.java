package com.tormerex.cloud.module.email.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.tormerex.cloud.activity.RefreshListActivity;
import com.tormerex.cloud.adapter.ViewTypeProvider;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.SUser;
import com.tormerex.cloud.bean.email.Email;
import com.tormerex.cloud.bean.email.EmailUser;
import com.tormerex.cloud.cache.CacheStore;
import com.tormerex.cloud.background.BubbleDrawable2;
import com.tormerex.cloud.R;
import com.tormerex.cloud.net.HttpResultHandler;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.refresh.ListPage;
import com.tormerex.cloud.refresh.ListRequest;
import com.tormerex.cloud.refresh.PageRequest2;
import com.tormerex.cloud.refresh.RefreshConfig;
import com.tormerex.cloud.refresh.RefreshListConfig;
import com.tormerex.cloud.util.DateUtil;
import com.tormerex.core.app.DialogBuilderFactory;
import com.tormerex.cloud.util.JsonUtils;
import com.tormerex.cloud.util.UserProfileLauncher;
import com.tormerex.core.toast.ToastUtil;
import com.tormerex.cloud.view.UserAppendView;
import com.tormerex.cloud.view.refresh.RefreshMode;
import com.tormerex.cloud.net.RequestParams;
import com.netease.nim.uikit.common.ui.imageview.GroupHeadView;
import com.netease.nim.uikit.common.ui.imageview.HeadUser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 邮件列表界面
 */
public class EmailListActivity extends RefreshListActivity<Email> implements View.OnClickListener, SwipeMenuListView.OnMenuItemClickListener, SwipeMenuCreator
{
	private View searchView;
	private View searchLayout;
	private View editView;
	
	private View filterLayout;
	private View filterContentLayout;
	
	private View currentCheckView;
	private boolean editMode;
	private View operateLayout;
	private TextView leftOperateView;
	private TextView rightOperateView;
	private TextView deleteOperateView;
	private TextView clearOperateView;
	
	private Drawable arrowDrawable;
	
	private int boxType; //0 草稿箱 1 收件箱 2 已发送 3 已删除
	private List<Email> selectedEmails = new ArrayList<>();

	@Override
	protected void initViews() {
		getHeadBar().applyCustomTheme(getCustomTheme());
		updateTitle();
		getHeadBar().setLeft2Text("全选");
		getHeadBar().setLeft2Listener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (selectedEmails.size() < getList().size()) {
					selectedEmails.clear();
					selectedEmails.addAll(getList());
					getHeadBar().setLeft2Text("取消全选");
				} else {
					selectedEmails.clear();
					getHeadBar().setLeft2Text("全选");
				}
				updateOperateState();
				notifyDataSetChanged();
			}
		});
		getHeadBar().setRightVisible(true);
		getHeadBar().setRightText("写邮件");
		getHeadBar().setRightListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				jumpToActivity(EmailWriteActivity.class);
			}
		});
		getHeadBar().setRight2Text("完成");
		getHeadBar().setRight2Listener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedEmails.clear();
				editView.callOnClick();
			}
		});
		arrowDrawable = mContext.getResources().getDrawable(R.drawable.vertical_arrow_black);
		arrowDrawable.setBounds(0, 0, arrowDrawable.getMinimumWidth(), arrowDrawable.getMinimumHeight());
		getHeadBar().getTitleView().setCompoundDrawables(null, null, arrowDrawable, null);
		getHeadBar().getTitleView().setSelected(false);
		getHeadBar().setTitleListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getHeadBar().getTitleView().setSelected(!getHeadBar().getTitleView().isSelected());
				if (getHeadBar().getTitleView().isSelected()) {
					filterLayout.setVisibility(View.VISIBLE);
				} else {
					filterLayout.setVisibility(View.GONE);
				}
			}
		});
		refreshLayout.setInterceptHorizontal(true);
		
		editView = findViewById(R.id.editView);
		editView.setOnClickListener(this);
		leftOperateView = (TextView) findViewById(R.id.leftOperate);
		rightOperateView = (TextView) findViewById(R.id.rightOperate);
		deleteOperateView = (TextView) findViewById(R.id.deleteOperate);
		clearOperateView = (TextView) findViewById(R.id.clearOperate);
		leftOperateView.setOnClickListener(this);
		rightOperateView.setOnClickListener(this);
		deleteOperateView.setOnClickListener(this);
		clearOperateView.setOnClickListener(this);
		operateLayout = findViewById(R.id.operateLayout);
		searchLayout = findViewById(R.id.searchLayout);
		searchView = findViewById(R.id.searchView);
		searchView.setOnClickListener(this);
		
		listView.setMenuCreator(this);
		listView.setSwipeDirection(1);
		listView.setOnMenuItemClickListener(this);
		listView.setCloseInterpolator(new BounceInterpolator());
		listView.setItemsCanFocus(true);
		
		filterLayout= findViewById(R.id.filterLayout);
		filterContentLayout = findViewById(R.id.filterContentLayout);
		filterContentLayout.setBackgroundDrawable(new BubbleDrawable2(mContext, true));
		updateOperateViews();
		currentCheckView.setVisibility(View.VISIBLE);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				currentEmail = adapter.getItem(position);
				if(editMode){
					if(!selectedEmails.remove(currentEmail))
						selectedEmails.add(currentEmail);
					updateOperateState();
					notifyDataSetChanged();
				} else if(boxType==0){
					Intent intent = new Intent(mContext, EmailWriteActivity.class);
					intent.putExtra("email", currentEmail);
					intent.putExtra("type", 3);
					jumpToActivityForResult(intent, 100);
				} else {
					Intent intent = new Intent(mContext, EmailDetailActivity.class);
					intent.putExtra("emails",(Serializable)getList());
					intent.putExtra("position", position);
					intent.putExtra("type", boxType);
					intent.putExtra("hasMore", refreshLayout.hasMore());
					jumpToActivityForResult(intent,  101);
					if (!currentEmail.flagRead) {
						currentEmail.flagRead = true;
						notifyDataSetChanged();
					}
				}
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				if (!editMode) {
					Email email = adapter.getItem(position);
					selectedEmails.remove(email);
					selectedEmails.add(email);
					editView.callOnClick();
				}
				return true;
			}
		});
		startRefreshingDelay(300);
		registerReceiver(nextPageReceiver, new IntentFilter("com.tormerex.dudu.action.GetNextPageEmail"));
	}
	
	private BroadcastReceiver nextPageReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.tormerex.dudu.action.GetNextPageEmail".equals(intent.getAction())) {
				startLoading();
			}
		}
	};


	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(nextPageReceiver);
	}
	
	private void markEmailRead(Email email, boolean read) {
		List<Email> emails = new ArrayList<>();
		emails.add(email);
		markEmailsRead(emails, read);
	}
	
	private void deleteEmailById(String id, boolean delete) {
		List<String> list = new ArrayList<>();
		list.add(id);
		deleteEmails(list, delete);
	}
	
	private void markEmailsRead(final List<Email> emails, final boolean read) {
		List<String> mails = new ArrayList<>();
		RequestParams params = new RequestParams(App.sessionParams);
		if(emails!=null){
			for(int i=0;i<emails.size();i++){
				mails.add(emails.get(i).id);
				params.put("ids", JsonUtils.toJson(mails));
			}
		}
		params.put("operate", read ? "4" : "5");
		params.put("type", boxType+"");
		HttpUtil.request(mContext, "mEmail/UpdateEmailStatus", params, new HttpResultHandler(){
			@Override
			public void onSuccess(String SuccessMsg) {
				ToastUtil.showToast(SuccessMsg);
				if(emails!=null&&emails.size()>0){
					for(int i=0;i<emails.size();i++){
						emails.get(i).flagRead = read;
					}
				}else{
					for(int i=0;i<getList().size();i++){
						getList().get(i).flagRead = read;
					}
				}
				notifyDataSetChanged();
				updateOperateState();
			}

			@Override
			protected void handStart() {
				showMyDialog();
			}

			@Override
			protected void handFinish() {
				closeMyDialog();
			}
		});
	}
	
	private void updateTitle() {
		if (boxType == 0) {
			getHeadBar().setTitleText("草稿箱");
		} else if (boxType == 1) {
			getHeadBar().setTitleText("收件箱");
		} else if (boxType == 2) {
			getHeadBar().setTitleText("已发送");
		} else if (boxType == 3) {
			getHeadBar().setTitleText("已删除");
		}
	}
	
	private void deleteEmails(final List<String> ids, final boolean delete) {
		RequestParams params = new RequestParams(App.sessionParams);
		params.put("ids", JsonUtils.toJson(ids));
		params.put("operate", delete ? "3" : "2");
		params.put("type", boxType+"");
		HttpUtil.request(mContext, "mEmail/DeleteEmail", params, new HttpResultHandler() {
			@Override
			public void onSuccess(String SuccessMsg) {
				ToastUtil.showToast(SuccessMsg);
				sendBroadcast(new Intent("com.tormerex.dudu.action.DelEmail"));
				if (ids == null || ids.size() == 0) {
					selectedEmails.clear();
					getList().clear();
					startRefreshingDelay(300);
				} else {
					Iterator<Email> iterator1=selectedEmails.iterator();
					while(iterator1.hasNext()){
						Email email=iterator1.next();
						if(ids.contains(email.id)){
							iterator1.remove();
						}
					}
					Iterator<Email> iterator=getList().iterator();
					while(iterator.hasNext()){
						Email emails=iterator.next();
						if(ids.contains(emails.id)){
							iterator.remove();
						}
					}
				}
				notifyDataSetChanged();
				updateOperateState();
			}

			@Override
			protected void handStart() {
				showMyDialog();
			}
			@Override
			protected void handFinish() {
				closeMyDialog();
			}
		});
	}
	
	private void updateOperateViews() {
		if (boxType == 0) {
			currentCheckView = findViewById(R.id.draftCheck);
			leftOperateView.setVisibility(View.GONE);
			rightOperateView.setVisibility(View.GONE);
			clearOperateView.setVisibility(View.GONE);
			deleteOperateView.setVisibility(View.VISIBLE);
		} else if (boxType == 1) {
			currentCheckView = findViewById(R.id.receivedCheck);
			deleteOperateView.setVisibility(View.INVISIBLE);
			clearOperateView.setVisibility(View.INVISIBLE);
			
			leftOperateView.setVisibility(View.VISIBLE);
			rightOperateView.setVisibility(View.VISIBLE);
			rightOperateView.setText("删除");
		} else if (boxType == 2) {
			currentCheckView = findViewById(R.id.sendedCheck);
			deleteOperateView.setVisibility(View.INVISIBLE);
			clearOperateView.setVisibility(View.INVISIBLE);
			
			leftOperateView.setVisibility(View.VISIBLE);
			rightOperateView.setVisibility(View.VISIBLE);
			rightOperateView.setText("删除");
		} else if (boxType == 3) {
			currentCheckView = findViewById(R.id.deletedCheck);
			leftOperateView.setVisibility(View.GONE);
			rightOperateView.setVisibility(View.VISIBLE);
			
			deleteOperateView.setVisibility(View.INVISIBLE);
			clearOperateView.setVisibility(View.VISIBLE);
			rightOperateView.setText("彻底删除");
		}
	}
	
	private void updateOperateState() {
		if (boxType == 0) {
			deleteOperateView.setAlpha(selectedEmails.size() > 0 ? 1 : 0.5f);
		} else if (boxType == 1 || boxType == 2) {
			if (selectedEmails.size() == 0) {
				leftOperateView.setText("全标已读");
			} else if (selectedEmails.size() == 1) {
				leftOperateView.setText(selectedEmails.get(0).flagRead ? "标为未读" : "标为已读");
			} else {
				leftOperateView.setText("标记邮件");
			}
			rightOperateView.setAlpha(selectedEmails.size() > 0 ? 1 : 0.5f);
		} else if (boxType == 3) {
			rightOperateView.setAlpha(selectedEmails.size() > 0 ? 1 : 0.5f);
		}
		getHeadBar().setLeft2Text(selectedEmails.size() < getList().size() ? "全选" : "取消全选");
	}
	
    private Email currentEmail; //当前打开的邮件
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		boxType = getIntent().getIntExtra("type", 0);
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * 自定义布局绑定邮件数据
	 */
	protected void bindEmailItem(ViewHolder holder, Email item, int position) {
		View newView = holder.findView(R.id.newView);
		View fileView = holder.findView(R.id.fileView);
		View replyView = holder.findView(R.id.replyView);
		CheckBox checkView = (CheckBox) holder.findView(R.id.checkView);
		TextView titleView = (TextView) holder.findView(R.id.titleView);
		TextView contentView = (TextView) holder.findView(R.id.contentView);
		TextView timeView = (TextView) holder.findView(R.id.timeView);
		GroupHeadView headView = (GroupHeadView) holder.findView(R.id.headView);
		UserAppendView nameView = (UserAppendView) holder.findView(R.id.nameView);

		newView.setVisibility(item.flagRead ? View.INVISIBLE : View.VISIBLE);
		fileView.setVisibility(item.flagAttachment ? View.VISIBLE : View.GONE);
		replyView.setVisibility(item.flagReply ? View.VISIBLE : View.GONE);
		checkView.setVisibility(editMode ? View.VISIBLE : View.GONE);
		if (editMode) {
			checkView.setChecked(selectedEmails.contains(item));
		}
		titleView.setText(TextUtils.isEmpty(item.title) ? "(无主题)" : item.title);
		contentView.setText(TextUtils.isEmpty(item.content) ? "(无内容)" : Html.fromHtml(item.content).toString());
		timeView.setText(DateUtil.convertDateFormat(item.date, "yyyy-MM-dd HH:mm:ss", "MM-dd HH:mm"));
		
		headView.reset();
		nameView.clearUsers();
		boolean self = item.sender != null && TextUtils.equals(item.sender.id, App.getInstance().getLoginInfo().Id);
		if (boxType == 0 || boxType == 2 || (boxType == 3 && self)) {
			//草稿箱、已发送、已删除自己发的显示收件人头像+名字
			if (item.addressees != null && item.addressees.size() > 0) {
				List<HeadUser> users = new ArrayList<>();
				for (int i = 0; i < item.addressees.size(); i++) {
					if (i > 0) {
						nameView.append(",");
					}
					nameView.appendUser(item.addressees.get(i).id, item.addressees.get(i).name);
					HeadUser user = new HeadUser(item.addressees.get(i).id, null, item.addressees.get(i).name, item.addressees.get(i).head);
					users.add(user);
				}
				headView.showUser(users);
			} else {
				nameView.append("(未填写收件人)");
				headView.showUser(App.getInstance().getLoginInfo().Id, null, App.getInstance().getLoginInfo().UserName, App.getInstance().getLoginInfo().HeadIco);
			}
		} else if (boxType == 1 || (boxType == 3 && !self)) {
			//已删除别人发的显示发件人头像+名字；收件箱显示发件人头像+名字
			if (item.sender != null) {
				headView.showUser(item.sender.id, null, item.sender.name, item.sender.head);
				nameView.appendUser(item.sender.id, item.sender.name);
			}
		}
		if (headView.getCurUsers().size() == 1) {
			headView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					GroupHeadView headView = (GroupHeadView) v;
					if (headView.getCurUsers().size() == 1) {
						UserProfileLauncher.openUserInfo(mContext, headView.getCurUsers().get(0).id);
					}
				}
			});
		} else {
			headView.setOnClickListener(null);
		}
	}

	@Override
	public void create(SwipeMenu menu) {
		switch (menu.getViewType()) {
		case 0:
			SwipeMenuItem markOpenItem = new SwipeMenuItem(mContext);
			markOpenItem.setId(0);
			markOpenItem.setBackground(new ColorDrawable(Color.parseColor("#cccccc")));
			markOpenItem.setWidth((int) (App.getInstance().getScreenDensity() * 75));
			markOpenItem.setTitle("标为已读");
			markOpenItem.setTitleSize(15);
			markOpenItem.setTitleColor(Color.WHITE);
			menu.addMenuItem(markOpenItem);
			break;
		case 1:
			SwipeMenuItem markCloseItem = new SwipeMenuItem(mContext);
			markCloseItem.setId(1);
			markCloseItem.setBackground(new ColorDrawable(Color.parseColor("#cccccc")));
			markCloseItem.setWidth((int) (App.getInstance().getScreenDensity() * 75));
			markCloseItem.setTitle("标为未读");
			markCloseItem.setTitleSize(15);
			markCloseItem.setTitleColor(Color.WHITE);
			menu.addMenuItem(markCloseItem);
			break;
		default:
			break;
		}
		
		SwipeMenuItem deleteItem = new SwipeMenuItem(mContext);
		deleteItem.setId(2);
		deleteItem.setBackground(new ColorDrawable(Color.parseColor("#f96268")));
		deleteItem.setWidth((int) (App.getInstance().getScreenDensity() * 75));
		deleteItem.setTitle("删除");
		deleteItem.setTitleSize(15);
		deleteItem.setTitleColor(Color.WHITE);
		menu.addMenuItem(deleteItem);
	}

	@Override
	public CustomTheme initCustomTheme() {
		return CustomTheme.BLUE;
	}

	@Override
	protected ListPage<Email> createRefreshProxy() {
		return new ListPage<Email>(this) {
			@Override
			public RefreshConfig initRefreshConfig() {
				return new RefreshListConfig(RefreshMode.BOTH, CacheStore.CacheKey.EMAIL.getKey() + boxType, Email.class,
						R.layout.email_activity_list_layout, R.id.refreshLayout, R.id.viewStub, R.layout.view_include_empty_layout);
			}

			@Override
			protected String getCacheType() {
				return CacheStore.CacheKey.EMAIL.getKey() + boxType;
			}

			@Override
			protected ViewTypeProvider<Email> initItemLayoutProvider() {
				return new ViewTypeProvider<Email>() {
					@Override
					public int getTypeCount() {
						return 3;
					}

					@Override
					public int getTypeAt(int type) {
						return R.layout.email_item_email_layout;
					}

					// 0: unread, 1: read (inbox only); 2: every other box
					@Override
					public int getTypeFor(int position, Email email) {
						return boxType != 0 && boxType != 2 && boxType != 3
								? email.flagRead ? 1 : 0 : 2;
					}
				};
			}

			@Override
			protected void bindItemData(ViewHolder holder, Email item, int position) {
				bindEmailItem(holder, item, position);
			}

			@Override
			protected boolean onLoadResult(int page, ArrayList<Email> dataList, ArrayList<Email> datas) {
				Intent intent = new Intent("com.tormerex.dudu.action.ReceiveNextPageEmail");
				intent.setPackage(getPackageName());
				intent.putExtra("emails", datas);
				intent.putExtra("hasMore", datas.size() >= getRowCounts());
				sendBroadcast(intent);
				return super.onLoadResult(page, dataList, datas);
			}

			@Override
			protected PageRequest2<Email> initRefreshRequest() {
				return new ListRequest<Email>(this, "mEmail/GetEmailList", Email.class) {
					@Override
					protected void initRequestParams(Map<String, String> map) {
						super.initRequestParams(map);
						map.put("type", "" + boxType);
					}
				};
			}
		};
	}

	@Override
	public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
		Email email = adapter.getItem(position);
		if (menu.getMenuItem(index).getId() == 0) {
			email.flagRead = true;
			markEmailRead(email, true);
		} else if (menu.getMenuItem(index).getId() == 1) {
			email.flagRead = false;
			markEmailRead(email, false);
		} else if (menu.getMenuItem(index).getId() == 2) {
			DialogBuilderFactory.createBuilder(mContext).setMessage(boxType == 3 ? "确定要永久删除该邮件吗？\n（删除后不可恢复）" : "确定要删除该邮件吗？\n（删除后移至已删除）")
					.setPositiveButton("是", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							deleteEmailById(email.id, boxType == 3);
						}
					}).setNegativeButton("否", null).show();
		}
		listView.smoothCloseMenu();
		adapter.notifyDataSetChanged();
		return true;

	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.filterLayout) {
			filterLayout.setVisibility(View.GONE);
			getHeadBar().getTitleView().setSelected(false);
		} else if (v.getId() == R.id.filterContentLayout) {
			// clicks inside the filter panel are consumed without action
		} else if (v.getId() == R.id.receivedCheckLayout) {
			currentCheckView.setVisibility(View.INVISIBLE);
			currentCheckView = findViewById(R.id.receivedCheck);
			currentCheckView.setVisibility(View.VISIBLE);
			boxType = 1;
			filterLayout.setVisibility(View.GONE);
			getHeadBar().getTitleView().setSelected(false);
			getHeadBar().setTitleText("收件箱");
			startRefreshingDelay(100);
			updateTitle();
			updateOperateViews();
		}else if (v.getId() == R.id.sendedCheckLayout) {
			currentCheckView.setVisibility(View.INVISIBLE);
			currentCheckView = findViewById(R.id.sendedCheck);
			currentCheckView.setVisibility(View.VISIBLE);
			boxType = 2;
			filterLayout.setVisibility(View.GONE);
			getHeadBar().getTitleView().setSelected(false);
			startRefreshingDelay(100);
			updateTitle();
			updateOperateViews();
		} else if (v.getId() == R.id.draftCheckLayout) {
			currentCheckView.setVisibility(View.INVISIBLE);
			currentCheckView = findViewById(R.id.draftCheck);
			currentCheckView.setVisibility(View.VISIBLE);
			boxType = 0;
			filterLayout.setVisibility(View.GONE);
			getHeadBar().getTitleView().setSelected(false);
			startRefreshingDelay(100);
			updateTitle();
			updateOperateViews();
		} else if (v.getId() == R.id.deletedCheckLayout) {
			currentCheckView.setVisibility(View.INVISIBLE);
			currentCheckView = findViewById(R.id.deletedCheck);
			currentCheckView.setVisibility(View.VISIBLE);
			boxType = 3;
			filterLayout.setVisibility(View.GONE);
			getHeadBar().getTitleView().setSelected(false);
			startRefreshingDelay(100);
			updateTitle();
			updateOperateViews();
		} else if (v == searchView) {
			Intent intent = new Intent(mContext, EmailSearchActivity.class);
			intent.putExtra("type", boxType);
			jumpToActivity(intent);
		} else if (v == editView) {
			editMode = !editMode;
			adapter.notifyDataSetChanged();
			operateLayout.setVisibility(editMode ? View.VISIBLE : View.GONE);
			if (editMode) {
				getHeadBar().getTitleView().setCompoundDrawables(null, null, null, null);
			} else {
				getHeadBar().getTitleView().setCompoundDrawables(null, null, arrowDrawable, null);
				selectedEmails.clear();
			}
			searchLayout.setVisibility(editMode ? View.GONE : View.VISIBLE);
			getHeadBar().setLeftVisible(!editMode);
			getHeadBar().setLeft2Visible(editMode);
			getHeadBar().setRightVisible(!editMode);
			getHeadBar().setRight2Visible(editMode);
			updateOperateState();
		} else if (v == leftOperateView) {
			if (selectedEmails.size() == 0) {
				markEmailsRead(new ArrayList<Email>(), true);
			} else if (selectedEmails.size() == 1) {
				markEmailRead(selectedEmails.get(0), !selectedEmails.get(0).flagRead);
			} else {
				DialogBuilderFactory.createBuilder(mContext).setItems(new String[]{"标为已读", "标为未读"}, 
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								markEmailsRead(selectedEmails, which == 0);
							}
						}).show();
			}
		} else if (v == rightOperateView || v == deleteOperateView) {
			if (selectedEmails.size() > 0) {
				DialogBuilderFactory.createBuilder(mContext).setMessage(boxType == 3 ? "确定要永久删除选择的邮件吗？\n（删除后不可恢复）" : "确定要删除选择的邮件吗？\n（删除后移至已删除）")
						.setPositiveButton("是", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								List<String> ids = new ArrayList<>();
								for (Email email : selectedEmails) {
									ids.add(email.id);
								}
								deleteEmails(ids, boxType == 3);
							}
						}).setNegativeButton("否", null).show();
			}
		} else if (v == clearOperateView) {
			DialogBuilderFactory.createBuilder(mContext).setMessage("将此文件夹中的邮件全部清空?").setPositiveButton("是", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					deleteEmails(new ArrayList<String>(), boxType == 3);
				}
			}).setNegativeButton("否", null).show();
		}
	}

	/**
	 * 添加发邮件，邮箱修改信息字段等操作后的处理。
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 修改
		if (requestCode == 100) {
			if (resultCode == RESULT_OK) {
				if (data.getBooleanExtra("send", false)) {
					// 发送以后从草稿箱删除
					getList().remove(currentEmail);
				} else {
					currentEmail.title = data.getStringExtra("title");
					currentEmail.content = data.getStringExtra("content");
					@SuppressWarnings("unchecked")
					List<SUser> addresseeUsers = (List<SUser>) data.getSerializableExtra("addresseeUsers");
					if (currentEmail.addressees == null) {
						currentEmail.addressees = new ArrayList<>();
					} else {
						currentEmail.addressees.clear();
					}
					if (addresseeUsers != null) {
						for (int i = 0; i < addresseeUsers.size(); i++) {
							EmailUser emailUser = new EmailUser();
							emailUser.id = addresseeUsers.get(i).Id;
							emailUser.name = addresseeUsers.get(i).Name;
							emailUser.head = addresseeUsers.get(i).Head;
							currentEmail.addressees.add(emailUser);
						}
					}
					currentEmail.flagAttachment = data.getBooleanExtra("flagAttachment", false);
				}
				notifyDataSetChanged();
			}
		}
		// 详情界面删除和回复结果处理
		 else if(requestCode==101){
			 if(resultCode==RESULT_OK){
				//删除
				 if(data.getBooleanExtra("delete", false)){
					getList().remove(currentEmail);
					notifyDataSetChanged();
					if (getList().size() == 0) {
						startRefreshing();
					}
				 }else if(data.getBooleanExtra("reply", false)){
					currentEmail.flagReply = true;
					notifyDataSetChanged();
				}
 			 }
		 }
	}
}
