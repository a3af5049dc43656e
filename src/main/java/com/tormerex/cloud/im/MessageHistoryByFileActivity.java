/*
 * Shows the file messages of one chat session as a month-grouped list with name search and
 * per-file actions. onCreate reads the session account and type from the intent, initView installs
 * an empty adapter, and getData asynchronously queries all custom messages, keeps those carrying a
 * DiskFileAttachment, groups them with dataGroup and installs a new adapter. A MyFilter built over
 * the grouped list swaps in a new adapter on each search. Tapping a file opens a dialog to forward
 * it, share it to WeChat, download it or delete it. Forwarding spans two calls: the dialog stores
 * the chosen bean in forwardMessageFileBean, and onActivityResult consumes and clears it.
 */
package com.tormerex.cloud.im;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Filter;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.bean.ShareConfig;
import com.tormerex.cloud.bean.ShareRecent;
import com.tormerex.cloud.bean.ShareType;
import com.tormerex.cloud.config.StoragePaths;
import com.tormerex.cloud.im.adapter.MessageFileAdapter;
import com.tormerex.cloud.im.attachment.DiskFileAttachment;
import com.tormerex.cloud.im.bean.MessageFileBean;
import com.tormerex.cloud.net.DownloadManager;
import com.tormerex.cloud.util.DateUtil;
import com.tormerex.cloud.util.FileIcons;
import com.tormerex.cloud.util.JsonUtils;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.util.Permissions;
import com.tormerex.cloud.util.SystemUtil;
import com.tormerex.cloud.util.WeChatShare;
import com.tormerex.cloud.view.EmptyView;
import com.tormerex.core.toast.ToastUtil;
import com.tormerex.core.view.SearchView;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.netease.nim.uikit.business.team.helper.TeamHelper;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 消息历史记录-按文件搜索
 */
public class MessageHistoryByFileActivity extends BaseActivity {

	/**
	 * Session id, used both as the query target and as the team id when resolving sender
	 * nicknames.
	 */
	String account;
	SessionTypeEnum sessionType;
	/**
	 * Pending forward target, set by the dialog's forward action and cleared in onActivityResult
	 * once a result with RESULT_OK arrives.
	 */
	MessageFileBean forwardMessageFileBean;
	MessageFileAdapter messageFileAdapter;
	/**
	 * After getData this is the grouped list, so it holds month header beans as well as file
	 * beans.
	 */
	ArrayList<MessageFileBean> messageFileBeans;
	ProgressDialog progressDialog;

	MyFilter filter;

	private RecyclerView mRecyclerView;
	private LinearLayoutManager mLinearLayoutManager;

	private SearchView searchView;// 搜索栏

	/**
	 * Inserts a header bean (only localGroupName set) before the first item of each new year-month
	 * key, keeping input order; the map only records which keys already have a header. With keys
	 * A, B, A the output is headerA, item1, headerB, item2, item3, so groups are contiguous only
	 * when the input is ordered by time.
	 */
	private ArrayList<MessageFileBean> dataGroup(ArrayList<MessageFileBean> date){
		ArrayList<MessageFileBean> newDate=new ArrayList<MessageFileBean>();
		HashMap<String,ArrayList<MessageFileBean>> map = new HashMap<String, ArrayList<MessageFileBean>>();
		for (int i=0;i<date.size();i++){
			MessageFileBean messageFileBean = date.get(i);

			// 获取日期 年月
			String yyyyMM = messageFileBean.CreateTime.substring(0, 8);

			// The first eight characters of the "yyyy年MM月dd日" format are year, 年, month and 月, so
			// items of the same month share a key.
			if(!map.containsKey(yyyyMM)){
				//不是同一个月的消息 创建一个新的集合
				ArrayList<MessageFileBean>messageFileBeanArrayList=new ArrayList<>();
				messageFileBeanArrayList.add(messageFileBean);
				map.put(yyyyMM,messageFileBeanArrayList);

				MessageFileBean messageFileBean1=new MessageFileBean();
				messageFileBean1.localGroupName=yyyyMM;
				newDate.add(messageFileBean1);

			}else{
				ArrayList<MessageFileBean>MessageFileBeanArrayList = map.get(yyyyMM);
				MessageFileBeanArrayList.add(messageFileBean);
				map.put(yyyyMM,MessageFileBeanArrayList);
			}
			newDate.add(messageFileBean);
		}
		LogManager.warn("XYZ:分组后数据："+JsonUtils.toJson(newDate));
		return newDate;
	}

	// 获取当前会话的所有文件信息
	private void getData() {
		// The empty message anchors the query at the current time, and the Integer.MAX_VALUE limit
		// asks for every matching message before it.
		final IMMessage emptyMessage=MessageBuilder.createEmptyMessage(account,sessionType,System.currentTimeMillis());
		NIMClient.getService(MsgService.class).queryMessageListByType(MsgTypeEnum.custom,emptyMessage,Integer.MAX_VALUE)
				.setCallback(new RequestCallback<List<IMMessage>>() {
					@Override
					public void onSuccess(List<IMMessage> param) {
						LogManager.warn("XYZ：文件的结果："+JsonUtils.toJson(param));
						// initView normally sets this already; the check guards a callback that
						// arrives without it.
						if (messageFileBeans==null){
							messageFileBeans=new ArrayList<>();
						}
						for (int i=0;i< param.size();i++){
							// Other custom attachment types are skipped, so only disk-file
							// messages reach the list.
							if (param.get(i).getAttachment()instanceof DiskFileAttachment){
								MessageFileBean bean=new MessageFileBean();
								DiskFileAttachment diskFileAttachment= (DiskFileAttachment) param.get(i).getAttachment();
								bean.fileId=diskFileAttachment.getId();
								bean.name=diskFileAttachment.getFileName();
								bean.extension=diskFileAttachment.getEnd();
								bean.size=diskFileAttachment.getSize();
								bean.sourcePath=diskFileAttachment.getUrl();
								bean.CreateTime=DateUtil.formatTime(param.get(i).getTime(),"yyyy年MM月dd日");
								bean.fromAccount=param.get(i).getFromAccount();
								// The nickname is resolved through TeamHelper with the session
								// account as the team id.
								bean.fromNick=TeamHelper.getTeamMemberDisplayName(account,param.get(i).getFromAccount());
								bean.imMessage=param.get(i);
								messageFileBeans.add(bean);
							}
						}
						// Grouping happens once here, and the new adapter replaces the empty one
						// installed in initView.
						messageFileBeans=dataGroup(messageFileBeans);
						messageFileAdapter=new MessageFileAdapter(MessageHistoryByFileActivity.this,messageFileBeans);
						mRecyclerView.setAdapter(messageFileAdapter);
						messageFileAdapter.setMyMessageFileItemOnClickListener(new MMyMessageFileItemOnClickListener());
						messageFileAdapter.notifyDataSetChanged();
						initEmptyView();
						//过滤器
						filter=new MyFilter(messageFileBeans);
						//搜索功能
						searchView.setOnSearchListener(new SearchView.OnSearchListener() {
							// The filter and search listener are attached only after a successful
							// query, so typing before then does nothing.
							@Override
							public void onSearch(String text) {
								LogManager.warn("XYZ:搜索text="+text);
								filter.filter(text);
							}
						});
					}

					@Override
					public void onFailed(int code) {
						// On failure messageFileBeans is still the empty list from initView, so
						// the empty view is shown.
						initEmptyView();
						ToastUtil.show("获取文件失败");
					}

					@Override
					public void onException(Throwable exception) {
						initEmptyView();
						ToastUtil.show("获取文件失败");
					}
				});
	}

	/**
	 * Must run before getData: the query callback writes to mRecyclerView and searchView.
	 */
	private void initView() {
		//初始化搜索控件
		searchView = (SearchView) findViewById(R.id.searchView);
		searchView.setClearCommit(true);//尝试删除后提交一次搜索
		// Every text change triggers a filter pass, and clearing the box submits an empty search
		// that restores the full list.
		searchView.setSearchMode(SearchView.SearchMode.TEXT_CHANGED);//设置模式为文字变化时进行搜索
		mRecyclerView = (RecyclerView) findViewById(R.id.rv_recyclerView);
		mLinearLayoutManager = new LinearLayoutManager(this);
		mRecyclerView.setLayoutManager(mLinearLayoutManager);
		messageFileBeans=new ArrayList<>();
		messageFileAdapter=new MessageFileAdapter(this,messageFileBeans);
		mRecyclerView.setAdapter(messageFileAdapter);
		messageFileAdapter.setMyMessageFileItemOnClickListener(new MMyMessageFileItemOnClickListener());
	}

	/**
	 * Android runs performFiltering off the UI thread and publishResults on it; the list is the
	 * grouped list captured when getData succeeded.
	 */
	class MyFilter extends Filter {

		ArrayList<MessageFileBean> list;

		public MyFilter(ArrayList<MessageFileBean> list) {
			this.list = list;
		}

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			ArrayList<MessageFileBean> contains = new ArrayList<MessageFileBean>();
			//用来最终返回
			FilterResults fr = new FilterResults();
			//如果搜索框内容为空 就恢复原始数据
			if (TextUtils.isEmpty(constraint)) {
				// Empty text returns the original grouped list, headers included; if that list is
				// empty, values stay null and publishResults changes nothing.
				synchronized (this) {
					if (list != null && !list.isEmpty()) {
						fr.values = list;
					}
				}
			} else {
				synchronized (this) {
					//清空集合
					contains.clear();
					if (list != null && !list.isEmpty()) {
						for (MessageFileBean messageFileBean : list) {
							LogManager.warn("XYZ:name="+messageFileBean.name);
							// Header beans have no name, so any non-empty search drops every month
							// header from the results.
							if (!TextUtils.isEmpty(messageFileBean.name)) {
								//用contains判断是否包含
								if (messageFileBean.name.contains(constraint.toString())) {
									//将包含的集合添加到集合里
									contains.add(messageFileBean);
								}
							}
						}
						//最终把集合的值赋到过滤的集合值
						fr.values = contains;
						LogManager.warn("XYZ:values="+ JsonUtils.toJson(contains));
					}
				}
			}

			return fr;
		}

		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			//用过滤后的集合重新new一个adapter赋值数据
			final ArrayList<MessageFileBean> filteredList = (ArrayList<MessageFileBean>) results.values;
			if (filteredList != null) {
				// The field now points at the filtered adapter, so positions later passed to
				// deleteItem index the filtered list, not messageFileBeans.
				messageFileAdapter = new MessageFileAdapter(MessageHistoryByFileActivity.this, filteredList);
				//重新加载adapter
				mRecyclerView.setAdapter(messageFileAdapter);
				messageFileAdapter.notifyDataSetChanged();
				messageFileAdapter.setMyMessageFileItemOnClickListener(new MMyMessageFileItemOnClickListener());
			}
		}
	}

	class MMyMessageFileItemOnClickListener implements MessageFileAdapter.MyMessageFileItemOnClickListener{
		@Override
		public void onMessageFileItemOnClick(MessageFileBean mMessageFileBean, final int position) {
			final MessageFileBean forwardMessageFileBean = mMessageFileBean;
			String[] items;

			// The order of these labels must match the case indices 0 to 3 below.
			items = new String[]{"转发消息", "转发到微信", "下载文件", "删除消息"};

			new AlertDialog.Builder(mContext).setItems(items, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which){
						case 0://转发消息
							// Stored on the activity so onActivityResult can check that the
							// returned fileId belongs to this bean.
							MessageHistoryByFileActivity.this.forwardMessageFileBean = forwardMessageFileBean;
							Intent intent = new Intent(MessageHistoryByFileActivity.this, ShareToContactsActivity.class);
							intent.putExtra("shareConfig", ShareConfig.build("转发给"));
							intent.putExtra("fileId", mMessageFileBean.fileId);
							// Request code 100 is the one onActivityResult handles as a forward.
							jumpToActivityForResult(intent, getCustomTheme(), 100);
							break;
						case 1://转发到微信
							DiskFileAttachment diskFileAttachment = (DiskFileAttachment) forwardMessageFileBean.imMessage.getAttachment();
							// The attachment URL is appended unencoded as the url parameter of a
							// redirect page.
							String url = "https://www.share-host.example/redirect.html?url=" + diskFileAttachment.getUrl();
							WeChatShare.getInstance(mContext).share(ShareType.WX_SESSION, diskFileAttachment.getFileName(), "来自示例应用的文件分享", FileIcons.getIcon(diskFileAttachment.getFileName()), url);
							break;
						case 2://下载文件
							// The download starts only after storage permission is granted; on
							// denial only a toast is shown.
							requestPermission(100, Permissions.storagePermissions, "下载文件需要使用SD卡读写权限，请授予SD卡读写权限",new BaseActivity.SimplePermissionHandler() {
								@Override
								protected void onRequestDenied(List<String> permissions, int requestCode) {
									ToastUtil.show("没有授予SD卡读写权限 部分功能无法正常使用");
								}

								@Override
								protected void onRequestSuccess(int requestCode) {
									super.onRequestSuccess(requestCode);
									messageFileDown(forwardMessageFileBean);
								}
							});
							break;
						case 3://删除消息
							// The dialog is dismissed inside deleteItem, which finishes
							// synchronously.
							progressDialog= ProgressDialog.show(mContext, null, "删除中...");
							deleteItem(mMessageFileBean,mMessageFileBean.imMessage,position);
							break;
					}
				}
			}).show();
		}

	}

	/**
	 * Removes the message from NIM history, then from the current adapter by position and from the
	 * full list by object, so both lists stay consistent even while a filter is active.
	 */
	public void deleteItem(final MessageFileBean deleteMessageFileBean,IMMessage imMessage,final int position){

		NIMClient.getService(MsgService.class)
				//删除单条消息
				.deleteChattingHistory(imMessage);
		if (progressDialog!=null){
			progressDialog.dismiss();
		}
		messageFileAdapter.deleteItem(position);
		if (messageFileBeans != null) {
			messageFileBeans.remove(deleteMessageFileBean);
		}
		messageFileAdapter.notifyItemRemoved(position);
		ToastUtil.show("删除成功！");

	}

	private void messageFileDown(MessageFileBean messageFileBean){
		final DiskFileAttachment diskFileAttachment= (DiskFileAttachment) messageFileBean.imMessage.getAttachment();
		// The file name comes from the message, so the resulting path is checked before anything
		// is written.
		String savePath = StoragePaths.downloadDirWithSlash + diskFileAttachment.getFileName();
		// A name such as "../a.txt" resolves outside the download directory and is refused.
		if (!isInsideDownloadDir(savePath)) {
			ToastUtil.show("下载失败");
			return;
		}
		try {
			DownloadManager.getInstance(mContext).addDownload(diskFileAttachment.getUrl(), diskFileAttachment.getFileName(), savePath, true, false, new RequestCallBack<File>() {
				@Override
				public void onFailure(HttpException error, String msg) {
					error.printStackTrace();
					LogManager.debug(msg);
					ToastUtil.show("下载失败");
				}

				@Override
				public void onSuccess(ResponseInfo<File> responseInfo) {
					ToastUtil.show(diskFileAttachment.getFileName() + "已下载到 " + StoragePaths.downloadDir + " 目录");
					// A media-scanner broadcast for the saved file lets other apps see it.
					sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + responseInfo.result.getPath())));
				}
			}, "oss", true);
		} catch (DbException e) {
			e.printStackTrace();
			ToastUtil.show("下载失败");
		}
	}

	/**
	 * Canonical paths resolve ".." and symbolic links; the trailing separator keeps a sibling such
	 * as "Download2" from passing a "Download" prefix test. Any IOException counts as outside.
	 */
	private static boolean isInsideDownloadDir(String path) {
		try {
			String base = new File(StoragePaths.downloadDirWithSlash).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	public void initEmptyView() {
		EmptyView emptyView = (EmptyView) findViewById(R.id.emptyView);
		// A non-empty grouped list always contains headers, so this is true only when no file
		// messages were found.
		boolean isEmpty = messageFileBeans == null || messageFileBeans.size() == 0 ;
		if (isEmpty) {
			// The network error view is added only when offline; otherwise the empty view shows
			// its default content.
			if(!SystemUtil.isNetworkAvailable(mContext)){
				emptyView.showNetError(true, null);
			}
		}
		emptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case 100:
				// 消息转发
				if (resultCode == Activity.RESULT_OK) {
					@SuppressWarnings("unchecked")
					List<ShareRecent> shareRecents = (List<ShareRecent>) data.getSerializableExtra("recents");
					// fileId round-trips through ShareToContactsActivity, so a stale or mismatched
					// result is rejected below.
					String fileId = data.getStringExtra("fileId");
					// 与待转发的消息匹配，才能进行转发操作
					if (forwardMessageFileBean != null && TextUtils.equals(forwardMessageFileBean.fileId, fileId)) {
						for (ShareRecent recent : shareRecents) {
							IMMessage msg = MessageBuilder.createForwardMessage(forwardMessageFileBean.imMessage, recent.account, recent.sessionType);
							if (msg != null) {
								// Team messages are flagged to request read receipts before
								// sending.
								if (msg.getSessionType() == SessionTypeEnum.Team) {
									msg.setMsgAck();
								}
								NIMClient.getService(MsgService.class).sendMessage(msg, true);
								ToastUtil.show("消息已转发");
							} else {
								ToastUtil.show("该消息不支持转发");
								// The first recipient for whom no forward message can be built
								// stops the loop; earlier recipients have already been sent to.
								break;
							}
						}
					} else {
						ToastUtil.show("消息转发失败！");
					}
					// Cleared whether or not the forward matched, so the same result cannot be
					// applied twice.
					forwardMessageFileBean = null;
				}
				break;
			default:
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_history_byfile_activity);
		getHeadBar().setTitleText("按文件搜索");
		// Both extras must be present before getData runs, since the query and nickname lookup use
		// them.
		account = getIntent().getStringExtra("account");
		sessionType = (SessionTypeEnum) getIntent().getSerializableExtra("sessionType");
		initView();
		getData();
	}
}
