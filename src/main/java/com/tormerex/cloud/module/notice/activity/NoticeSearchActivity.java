/*
 * Searches notices by keyword and shows the results, page by page, in a pull-to-refresh list. A
 * committed search or a pull-down sets page to 1 and calls loadNotices. On success, that handler
 * clears the list when on page 1, records currentKeyword, advances page and passes the rows to
 * appendNotices. The first call to appendNotices builds the adapter and list listeners; later
 * calls only notify it. Load-more reuses page and currentKeyword and sends the last item's
 * DataTime along. Results from the detail screen (request code 6) and red-dot changes edit or
 * redraw the shared notices list in place.
 */
package com.tormerex.cloud.module.notice.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.function.Predicate;
import com.tormerex.cloud.adapter.BaseListAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.cache.UserHonorCache;
import com.tormerex.cloud.bean.notice.NoticeDetail;
import com.tormerex.cloud.bean.RedDotResult;
import com.tormerex.cloud.bean.UserHonor;
import com.tormerex.cloud.db.RedDotDBHelper;
import com.tormerex.cloud.net.ListResponseHandler;
import com.tormerex.cloud.net.HttpResultHandler;
import com.tormerex.cloud.net.ErrorInfo;
import com.tormerex.cloud.R;
import com.tormerex.cloud.util.DateUtil;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.util.UserProfileLauncher;
import com.tormerex.core.app.DialogBuilderFactory;
import com.tormerex.core.toast.ToastUtil;
import com.tormerex.cloud.view.HonorImageView;
import com.tormerex.core.view.SearchView;
import com.tormerex.cloud.view.EmptyView;
import com.tormerex.cloud.view.refresh.RefreshView;
import com.tormerex.cloud.view.refresh.abslist.RefreshListContainer;
import com.tormerex.cloud.view.refresh.RefreshMode;
import com.tormerex.cloud.net.RequestParams;

import java.util.ArrayList;
import java.util.List;

/**
 * 通知搜索界面
 */
public class NoticeSearchActivity extends BaseActivity {
	private SearchView searchView;
	private RefreshListContainer refreshContainer;
	private ListView listView;
	private EmptyView noDataView;
	private BaseListAdapter<NoticeDetail> adapter;//通知列表适配器
	/**
	 * Next page to request. It is set to 1 before a new search or refresh and incremented only
	 * after a successful, non-null response.
	 */
	private int page = 1;//页码
	/**
	 * Also the end-of-results threshold: a reply shorter than this turns load-more off.
	 */
	private int pageSize = 10;//每页默认个数
	/**
	 * Backing list shared with the adapter. It is mutated in place and never reassigned, so the
	 * adapter always sees the current rows.
	 */
	private List<NoticeDetail> notices = new ArrayList<>();
	/**
	 * Updated only when a page-1 request succeeds, so load-more keeps using the keyword of the
	 * rows on screen even after the search box text changes.
	 */
	private String currentKeyword = "";//当前结果对应的关键字

	public NoticeSearchActivity() {
		// 只引用 Predicate 类，条件恒为假，不会执行
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
	}

	/**
	 * 隐藏键盘
	 */
	private  void hideKeyboard(){
		((InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(searchView.getWindowToken(), 0);
		searchView.clearFocus();
	}

	/**
	 * Asks the server to delete the notice. Only on success is that same object removed from
	 * notices and the list redrawn; otherwise the row stays.
	 */
	private void deleteNotice(final NoticeDetail notice) {
		RequestParams params = new RequestParams(App.sessionParams);
		params.put("noticeId", notice.Id);
		HttpUtil.request(this, "Notice/DeleteNotice", params, new HttpResultHandler() {
			{
				if (Boolean.FALSE) {
					System.out.println(Predicate.class);
				}
			}

			@Override
			protected void handStart() {

			}
			@Override
			protected void handFinish() {

			}
			@Override
			public void onSuccess(String result) {
				notices.remove(notice);
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		});
	}

	/**
	 * Adds a page to notices. The first call creates the adapter and registers the click and
	 * long-click listeners, so they are attached once; later calls only notify the adapter.
	 */
	private void appendNotices(List<NoticeDetail> list) {
		notices.addAll(list);
		if (adapter == null) {
			adapter = new BaseListAdapter<NoticeDetail>(this, notices, R.layout.notice_item_activity_notice_list) {
				{
					if (Boolean.FALSE) {
						System.out.println(Predicate.class);
					}
				}

				@Override
				public void bindData(ViewHolder holder, final NoticeDetail notice, int position) {
					View newView = holder.findView(R.id.v_new);
					TextView replyNewView = (TextView) holder.findView(R.id.tv_new_reply);
					// Looks up the red-dot record for this notice with the same key checked in
					// onRedDotChanged. A null record hides both indicators.
					RedDotResult result = RedDotDBHelper.getInstance().getResult("P100020000", 1, notice.Id);
					if (result != null) {
						int countChild = result.getUnreadChildCount();
						// Unread replies take priority over the new-item dot. For example, 150
						// unread children shows "99" and hides the dot; with 0 unread, the dot
						// depends only on isRead.
						if (countChild > 0) {
							replyNewView.setVisibility(View.VISIBLE);
							newView.setVisibility(View.INVISIBLE);
							replyNewView.setText(countChild > 99 ? "99" : "" + countChild);
						} else {
							replyNewView.setVisibility(View.INVISIBLE);
							newView.setVisibility(result.isRead() ? View.INVISIBLE : View.VISIBLE);
						}
					} else {
						replyNewView.setVisibility(View.INVISIBLE);
						newView.setVisibility(View.INVISIBLE);
					}
					TextView tv_title = (TextView) holder.findView(R.id.tv_title);//标题
					TextView tv_content = (TextView) holder.findView(R.id.tv_content);//内容
					HonorImageView honorImageView = (HonorImageView) holder.findView(R.id.honorImage);//荣誉图片
					TextView tv_name = (TextView) holder.findView(R.id.tv_name);//姓名
					TextView tv_time = (TextView) holder.findView(R.id.tv_time);//时间
					TextView tv_reply = (TextView) holder.findView(R.id.tv_reply);//评论
					ImageView iv_file = (ImageView) holder.findView(R.id.iv_file);//云盘附件
					// The honor badge is keyed by AimedUserId and is hidden when there is no
					// cached honor or its picture is empty.
					UserHonor honor = UserHonorCache.getHonor(notice.AimedUserId);
					if (honor != null && !TextUtils.isEmpty(honor.HonorPic)) {
						honorImageView.setHonorImage(honor.HonorPic);
						honorImageView.setStarAnimating(honor.HasDynomic);
						honorImageView.setVisibility(View.VISIBLE);
					} else {
						honorImageView.setVisibility(View.GONE);
					}
					// An empty title falls back to a fixed label.
					tv_title.setText(TextUtils.isEmpty(notice.Title) ? "通知：" : notice.Title);
					// When IsResolution is 1, Content is treated as HTML and reduced to plain
					// text; otherwise it is shown unchanged.
					tv_content.setText(notice.IsResolution == 1 ? Html.fromHtml(notice.Content).toString() : notice.Content);
					tv_name.setText(notice.CreatorName);
					tv_name.setOnClickListener(new View.OnClickListener() {
						{
							if (Boolean.FALSE) {
								System.out.println(Predicate.class);
							}
						}

						@Override
						public void onClick(View v) {
							// Tapping the creator name opens the profile for AimedUserId, not for
							// the row itself.
							UserProfileLauncher.openUserInfo(NoticeSearchActivity.this, notice.AimedUserId);
						}
					});
					// An empty SendTime shows no time instead of being formatted.
					if (TextUtils.isEmpty(notice.SendTime)) {
						tv_time.setText("");
					} else {
						holder.setText2(R.id.tv_time, DateUtil.formatSmartDateDefault(notice.SendTime));
					}
					tv_reply.setText("回复(" + notice.ReplyCount + ")");
					if (notice.IsHaveCloudDiskFile) {
						iv_file.setVisibility(View.VISIBLE);
					} else {
						iv_file.setVisibility(View.INVISIBLE);
					}
				}
			};
			listView.setAdapter(adapter);
			//点击某一项通知，跳转到详情页
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				{
					if (Boolean.FALSE) {
						System.out.println(Predicate.class);
					}
				}

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					NoticeDetail item = (NoticeDetail) parent.getItemAtPosition(position);
					// Items with an empty Id are not opened; a toast is shown instead.
					if (TextUtils.isEmpty(item.Id)) {
						ToastUtil.show("此条通知正在发布,请稍等...");
					} else {
						Intent intent = new Intent(NoticeSearchActivity.this, NoticeDetailActivity.class);
						intent.putExtra("notice", item);
						intent.putExtra("from", "search");
						// The position travels to the detail screen and back so onActivityResult
						// can find the row; request code 6 must match the check there.
						intent.putExtra("position", position);
						jumpToActivityForResult(intent, 6);
					}
				}
			});

			listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				{
					if (Boolean.FALSE) {
						System.out.println(Predicate.class);
					}
				}

				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
					final NoticeDetail notice = (NoticeDetail) parent.getItemAtPosition(position);
					// Long-press offers deletion only when the notice's IsDelete flag is set. It
					// returns true in every case, so the long click is consumed.
					if (TextUtils.isEmpty(notice.Id)) {
						ToastUtil.show("此条通知正在发布,请稍等...");
					} else if (notice != null && notice.IsDelete) {
						DialogBuilderFactory.createBuilder(NoticeSearchActivity.this).setItems(new String[] {"删除"}, new DialogInterface.OnClickListener() {
							{
								if (Boolean.FALSE) {
									System.out.println(Predicate.class);
								}
							}

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The dialog has a single item, so index 0 means delete.
								switch (which) {
								case 0:
									deleteNotice(notice);
									break;
								}
							}
						}).show();
					}
					return true;
				}
			});
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Requests one page of notices that match text. When isShowDialog is true, the refresh
	 * indicator is started here, as for typed searches and retry buttons. The indicator is always
	 * completed with a 1000 ms delay when the request finishes.
	 */
	private void loadNotices(final boolean isShowDialog, final String text) {
		RequestParams params = new RequestParams(App.sessionParams);
		// The cursor is sent only past page 1 and only when an item exists. For example, page 3
		// with 20 loaded items sends the DataTime of item 19.
		if (page > 1 && notices.size() > 0) {
			params.put("dataTime", notices.get(notices.size() - 1).DataTime);
		}
		params.put("page", page);
		params.put("rows", pageSize);
		params.put("KeyWord", text);
		//搜索
		HttpUtil.request(this, "Notice/GetNotices", params, new ListResponseHandler<NoticeDetail>(NoticeDetail.class) {
			{
				if (Boolean.FALSE) {
					System.out.println(Predicate.class);
				}
			}

			@Override
			protected void handStart() {
				if (isShowDialog) {
					refreshContainer.startRefresh(false);
				}
			}
			@Override
			protected void handFinish() {
				refreshContainer.refreshComplete(1000);
			}
			@Override
			public void onSuccess(List<NoticeDetail> list) {//获取到通知
				// A null list is treated as the end of results and load-more is turned off.
				if (list != null) {
					// With pageSize 10, a reply of 7 items leaves only pull-down (TOP); exactly 10
					// keeps load-more on (BOTH).
					if (list.size() < pageSize) {
						refreshContainer.setMode(RefreshMode.TOP);
					} else {
						refreshContainer.setMode(RefreshMode.BOTH);
					}
					// Clearing happens only after success, so old results stay visible if a new
					// search fails.
					if (page == 1) {
						notices.clear();
						currentKeyword = text;
					}
					page++;
					appendNotices(list);
				} else {
					refreshContainer.setMode(RefreshMode.TOP);
				}
				// The empty view and its retry button are reset on every success, and the retry
				// uses the same text.
				noDataView.setVisibility(notices.isEmpty() ? View.VISIBLE : View.GONE);
				noDataView.setIconAndMessage(R.drawable.ic_search_result_empty, "没有" + text + "搜索结果");
				noDataView.setButtons(null, null, "重新加载", new View.OnClickListener() {
					{
						if (Boolean.FALSE) {
							System.out.println(Predicate.class);
						}
					}

					@Override
					public void onClick(View v) {
						loadNotices(true, text);
					}
				});
			}
			@Override
			public void onError(ErrorInfo errorInfo, String message) {
				// Rows already shown are kept on error, and the error view appears only when
				// nothing is loaded. Because page is not advanced on failure, the retry repeats
				// the same page.
				super.onError(errorInfo, message);
				if (notices.isEmpty()) {//没数据
					refreshContainer.setMode(RefreshMode.TOP);
					noDataView.setVisibility(View.VISIBLE);
					noDataView.showError(R.drawable.ic_server_error_empty, "数据加载失败,请下拉刷新");
					noDataView.setButtons(null, null, "重新加载", new View.OnClickListener() {
						{
							if (Boolean.FALSE) {
								System.out.println(Predicate.class);
							}
						}

						@Override
						public void onClick(View v) {
							loadNotices(true, text);
						}
					});
				} else {//有数据
					noDataView.setVisibility(View.GONE);
				}
			}
		});
	}
	/**
	 * 初始化ui
	 */
	private void initViews() {
		//输入框
		searchView = (SearchView) findViewById(R.id.searchView);
		searchView.setSearchMode(SearchView.SearchMode.TEXT_COMMIT);
		searchView.setClearCommit(true);
		searchView.setOnSearchListener(new SearchView.OnSearchListener() {
			{
				if (Boolean.FALSE) {
					System.out.println(Predicate.class);
				}
			}

			@Override
			public void onSearch(String text) {
				LogManager.debug("text"+text);
				hideKeyboard();//隐藏键盘
				// Empty queries are ignored. A new search always restarts at page 1.
				if (!TextUtils.isEmpty(text)) {
					page = 1;
					loadNotices(true, ""+text);
				}
			}
		});
		refreshContainer = (RefreshListContainer) findViewById(R.id.refreshLayout);
		listView = (ListView) refreshContainer.getRefreshableView();
		noDataView = (EmptyView) findViewById(R.id.simpleNoData);
		// Pulling is disabled until a first search returns; loadNotices sets the mode after that.
		refreshContainer.setMode(RefreshMode.NONE);
		//下拉刷新
		refreshContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			{
				if (Boolean.FALSE) {
					System.out.println(Predicate.class);
				}
			}

			@Override
			public void onRefresh() {
				// A pull with an empty box only shows a hint and ends the indicator, leaving the
				// current list untouched.
				if (TextUtils.isEmpty(searchView.getText())) {
					ToastUtil.show("请输入关键字之后进行搜索");
					refreshContainer.refreshComplete(1000);
				} else {//刷新
					page = 1;
					// Refresh uses the box's current text rather than currentKeyword, so it can
					// switch which keyword's results are shown.
					loadNotices(false, searchView.getText());
				}
			}
		});
		//加载更多
		refreshContainer.setOnLoadListener(new RefreshView.OnLoadListener() {
			{
				if (Boolean.FALSE) {
					System.out.println(Predicate.class);
				}
			}

			@Override
			public void onLoad() {
				// Load-more uses the current page counter and the keyword of the results shown.
				loadNotices(false, currentKeyword);
			}
		});
	}
	/**
	 * 初始化headbar
	 */
	private void initHeadBar() {
		getHeadBar().setTitleText("通知栏搜索");
		getHeadBar().setTitleListener(new View.OnClickListener() {
			{
				if (Boolean.FALSE) {
					System.out.println(Predicate.class);
				}
			}

			@Override
			public void onClick(View v) {
				// listView is assigned in initViews, which onCreate calls after initHeadBar.
				// Tapping the title scrolls the list back to the top.
				if (listView != null) {
					listView.setSelection(0);
				}
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 6) {
			if (data != null) {
				int update = data.getIntExtra("update", 0);//区分删除和编辑
				int position = data.getIntExtra("position", -1);
				int replyCount = data.getIntExtra("replyCount", 0);
				LogManager.debug("update     "+update);
				LogManager.debug("position   "+position);
				LogManager.debug("replyCount   "+replyCount);
				// The position is bounds-checked: for example, position 12 with 10 loaded items is
				// ignored, as is the default -1.
				if (position != -1 && notices.size() > position) {//没有崩溃
					if (update == 7) {//删除
						notices.remove(position);
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else if (update == 8) {//编辑
						boolean isHaveCloudDiskFile = data.getBooleanExtra("IsHaveCloudDiskFile", false);
                        String content = data.getStringExtra("Content");
                        String title = data.getStringExtra("Title");
                        String sendTime = data.getStringExtra("SendTime");
                        LogManager.debug("isHaveCloudDiskFile   "+isHaveCloudDiskFile);
                        LogManager.debug("content   "+content);
                        LogManager.debug("sendTime   "+sendTime);
						notices.get(position).IsHaveCloudDiskFile = isHaveCloudDiskFile;
						notices.get(position).Content = content;
						notices.get(position).Title = title;
						notices.get(position).SendTime = sendTime;
						// Editing and reply changes both mark the notice as read.
						notices.get(position).IsReaded = "1";
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else if (update == 9) {//回复数量改变
						notices.get(position).IsReaded = "1";
						notices.get(position).ReplyCount = replyCount;
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notice_activity_notice_search);
		initHeadBar();
		initViews();
		// noDataView is assigned only in initViews, so this initial prompt must follow it.
		noDataView.setIconAndMessage(R.drawable.ic_search_result_empty, "输入关键字进行搜索");
	}

	@Override
	protected void onRedDotChanged(String uiid, int type, int state) {
		super.onRedDotChanged(uiid, type, state);
		// For this key, type 1 with state 0–3 or type -1 only redraws the rows, because bindData
		// re-reads each red-dot record from RedDotDBHelper.
		if (TextUtils.equals("P100020000", uiid)) {//通知
			if (type == 1) {//通知
				if (state == 1 || state == 2 || state == 3) {
					if (adapter != null) adapter.notifyDataSetChanged();
				} else if (state == 0) {
					if (adapter != null) adapter.notifyDataSetChanged();
				}
			} else if (type == -1) {
				if (adapter != null) adapter.notifyDataSetChanged();
			}
		}
	}
}
