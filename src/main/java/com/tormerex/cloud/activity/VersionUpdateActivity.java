/*
 * Shows the latest app version, taken from the intent or fetched from the server, and runs one APK
 * download for it through the shared DownloadManager, keyed by the version's URL. onCreate obtains
 * the VersionInfo, and showVersionInfo decides whether an update exists. If one does, it builds
 * the target file path and a shared download callback, then calls refreshDownloadState to match
 * the screen to the stored download record. Button clicks and the exit path read that same
 * record's state to start, pause, resume, restart or install. The file, path and callback fields
 * are set only when an update exists, and the click listener is registered only in that case too.
 */
package com.tormerex.cloud.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.bean.DownloadInfo;
import com.tormerex.cloud.bean.VersionInfo;
import com.tormerex.cloud.config.StoragePaths;
import com.tormerex.cloud.net.DownloadManager;
import com.tormerex.cloud.net.ErrorInfo;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ObjectResponseHandler;
import com.tormerex.cloud.util.ApkInstaller;
import com.tormerex.cloud.util.FileUtils;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.core.app.DialogBuilderFactory;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler.State;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;

public class VersionUpdateActivity extends BaseActivity implements View.OnClickListener {

	private TextView speedText,downloadedText,totalText,currentVersionText,updateVersionText,noteText;
	private Button installButton;

	/**
	 * Null until it comes from the intent extra or from the network response; exitActivity checks
	 * for null before using it.
	 */
	private VersionInfo versionInfo;
	/**
	 * The decision in each state method comes from whether this file exists on disk combined with
	 * the download record that DownloadManager stores for versionInfo.Url.
	 */
	private File apkFile;
	private String apkPath, apkName;
	private DownloadManager downloadManager;
	/**
	 * A single callback is passed to new, resumed and restarted downloads, so all of them update
	 * the same progress views and run the same install-or-clean-up logic.
	 */
	private RequestCallBack downloadCallback;

	private ProgressBar progressBar;

	private LinearLayout allLayout, tipLayout;

	private void showVersionInfo() {
		LogManager.debug(versionInfo.toString());
		updateVersionText.setText("更新版本：" + versionInfo.Version);
		noteText.setText(versionInfo.Note + "");
		noteText.setMovementMethod(new ScrollingMovementMethod());
		// Codes at or below the hard-coded constant count as current. The button is disabled and
		// gets no listener, so onClick never runs while apkFile and the other download fields are
		// still null.
		if (3050902 >= versionInfo.Code) {
			installButton.setEnabled(false);
			installButton.setText("已经是最新版本");
		} else {
			installButton.setEnabled(true);
			installButton.setText("更新到新版本");
			installButton.setOnClickListener(this);
			// The file name joins the version and code: a Version of "2.0" with Code 200 gives
			// "dudu-2.0-200.apk", stored under StoragePaths.apkDir.
			apkName = "dudu-" + versionInfo.Version + "-" + versionInfo.Code + ".apk";
			apkPath = StoragePaths.apkDir + apkName;
			apkFile = new File(apkPath + "");
			
			downloadManager = DownloadManager.getInstance(this);
			downloadCallback = new RequestCallBack() {

				@Override
				public void onStart() {
				}

				/**
				 * 正在加载
				 */
				@Override
				public void onLoading(long total, long current, boolean isUploading) {
					downloadedText.setText(FileUtils.formatFileSize(current) + "/");
					totalText.setText(FileUtils.formatFileSize(total));
					LogManager.debug("(int) ((current / total) * 100)" + (int) ((current * 1.0 / total) * 100f));
					// The float math avoids integer division, which would give 0 until the
					// download finishes. For example, 512 KB of 2048 KB gives 0.25 * 100 = 25,
					// used both as the bar value and as the text "25%".
					progressBar.setProgress((int) ((current * 1.0f / total) * 100f));
					speedText.setText((int) ((current * 1.0f / total) * 100f) + "%");
				}

				/**
				 * 成功
				 */
				@Override
				public void onSuccess(ResponseInfo responseInfo) {
					tipLayout.setVisibility(View.GONE);
					installButton.setText("点击安装");
					// The callback's success alone is not trusted. The record must also exist, the
					// file must be on disk and the state must be SUCCESS before installing;
					// otherwise the file and the record are both removed, so the next click starts
					// a fresh download.
					DownloadInfo downloadInfo = DownloadManager.getInstance(VersionUpdateActivity.this)
							.findByUrl(versionInfo.Url);
					if (downloadInfo!=null && apkFile.exists()) {
						//真正成功
						if (downloadInfo.getState() == State.SUCCESS) {
							ApkInstaller.install(mContext, apkFile);
						} else {
							//下载未完成
							apkFile.delete();
							try {
								downloadManager.removeDownload(downloadInfo);
							} catch (DbException e) {
								e.printStackTrace();
							}
						}
					}
				}
				
				/**
				 * 失败
				 */
				@Override
				public void onFailure(HttpException error, String msg) {
					LogManager.debug(error.toString() + "HttpException");
					// 错误
					if (apkFile.exists() && apkFile.length() <= 100 * 1024) {
						//删除小于100kB的安装包
						apkFile.delete();
					}
					installButton.setText("更新新版本");
				}
			};

			// Must come after downloadCallback is assigned, because the LOADING branch restarts
			// the download with that callback.
			refreshDownloadState();
		}
		// The content layout stays hidden until version info is applied, whether or not an update
		// exists.
		allLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * 刷新文件下载状态
	 */
	private void refreshDownloadState() {
		// A prior download counts only if both the file and a record exist. A file with no record
		// is deleted, and the UI is reset to offer a fresh download.
		if (apkFile.exists()) {
			DownloadInfo downLoadInfo = DownloadManager.getInstance(this).findByUrl(versionInfo.Url);
			//如果数据库中没有下载信息
			if (null == downLoadInfo) {
				tipLayout.setVisibility(View.GONE);
				installButton.setText("更新新版本");
				if (!apkFile.exists()) {
					return;
				}
				apkFile.delete();
				return;
			}
			//数据库中有下载信息
			if (downLoadInfo.getState() == State.SUCCESS && downLoadInfo.getProgress() == downLoadInfo.getFileLength() 
					&& apkFile.length() == downLoadInfo.getFileLength()) {
				//成功状态----。点击安装
				LogManager.debug("成功状态");
				// Reached only when the state is SUCCESS and the record's progress, the record's
				// file length and the real file length are all equal; the button click then
				// installs.
				installButton.setText("安装新版本");
				tipLayout.setVisibility(View.GONE);
				return;
			} else if (downLoadInfo.getState() == State.CANCELLED) {
				//下载没有完成 又被取消了
				downloadedText.setText(FileUtils.formatFileSize(downLoadInfo.getProgress()) + "/");
				totalText.setText(FileUtils.formatFileSize(downLoadInfo.getFileLength()));
				// Restores the saved progress of a paused download; for example, 3 MB of 12 MB
				// shows 25% with the tip layout visible.
				LogManager.debug("(int) ((current / total) * 100)" + (int) ((downLoadInfo.getProgress() * 1.0 / downLoadInfo.getFileLength()) * 100f));
				progressBar.setProgress((int) ((downLoadInfo.getProgress() * 1.0f / downLoadInfo.getFileLength()) * 100f));
				speedText.setText((int) ((downLoadInfo.getProgress() * 1.0f / downLoadInfo.getFileLength()) * 100f) + "%");
				tipLayout.setVisibility(View.VISIBLE);
				installButton.setText("继续下载");
			} else if (downLoadInfo.getState() == State.SUCCESS || downLoadInfo.getState() == State.FAILURE) {
				//下载失败
				LogManager.debug("失败状态");
				installButton.setText("更新新版本");
				tipLayout.setVisibility(View.GONE);
				if (!apkFile.exists()) {
					return;
				}
				apkFile.delete();
			} else if (downLoadInfo.getState() == State.LOADING) {
				//正在下载
				LogManager.debug("下载状态");
				try {
					// A record still marked LOADING is stopped and then started again with this
					// activity's callback, so its progress reaches these newly created views.
					downloadManager.stopDownload(downLoadInfo);
					downloadedText.setText(FileUtils.formatFileSize(downLoadInfo.getProgress()) + "/");
					totalText.setText(FileUtils.formatFileSize(downLoadInfo.getFileLength()));
					LogManager.debug("(int) ((current / total) * 100)" + (int) ((downLoadInfo.getProgress() * 1.0 / downLoadInfo.getFileLength()) * 100f));
					progressBar.setProgress((int) ((downLoadInfo.getProgress() * 1.0f / downLoadInfo.getFileLength()) * 100f));
					speedText.setText((int) ((downLoadInfo.getProgress() * 1.0f / downLoadInfo.getFileLength()) * 100f) + "%");
					downloadManager.startDownload(downLoadInfo, downloadCallback);
				} catch (DbException e) {
					e.printStackTrace();
				}
				installButton.setText("点击暂停");
				tipLayout.setVisibility(View.VISIBLE);
			} else if (downLoadInfo.getState() == State.STARTED) {
				//等待下载
				installButton.setText("正在下载");
				tipLayout.setVisibility(View.VISIBLE);
			}
		} else {
			//原来的文件已经不存在
			tipLayout.setVisibility(View.GONE);
			installButton.setText("更新新版本");
		}
	}

	/**
	 * Must run before showVersionInfo, which writes into the views assigned here.
	 */
	private void initViews() {
		getHeadBar().setTitleText("版本更新");
		getHeadBar().setLeftListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				exitActivity();
			}
		});
		allLayout = (LinearLayout) findViewById(R.id.ll_all);
		tipLayout = (LinearLayout) findViewById(R.id.ll_tip);
		speedText = (TextView) findViewById(R.id.tv_sudu);
		downloadedText = (TextView) findViewById(R.id.tv_have);
		totalText = (TextView) findViewById(R.id.tv_all);
		progressBar = (ProgressBar) findViewById(R.id.pb);
		currentVersionText = (TextView) findViewById(R.id.tv_current_version);
		updateVersionText = (TextView) findViewById(R.id.tv_update_version);
		noteText = (TextView) findViewById(R.id.tv_note);
		installButton = (Button) findViewById(R.id.bt_install);
		currentVersionText.setText("当前版本：3.5.9.2");
	}

	/**
	 * While the record is LOADING or STARTED, the user chooses between leaving the download
	 * running in DownloadManager and pausing it; in every other case the activity closes straight
	 * away.
	 */
	private void exitActivity() {
		if (null != versionInfo) {
			final DownloadInfo downLoadInfo = DownloadManager.getInstance(this).findByUrl(versionInfo.Url);
			if (null != downLoadInfo &&(downLoadInfo.getState() == State.LOADING || downLoadInfo.getState() == State.STARTED)) {
				DialogBuilderFactory.createBuilder(VersionUpdateActivity.this)
						.setMessage("正在下载嘟嘟新版本,是否进入后台下载")
						.setPositiveButton("后台下载", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								//后台下载
								LogManager.debug("后台下载");
								destroyCurrentActivity();
							}
						}).setNegativeButton("暂停下载", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								//暂停下载
								try {
									LogManager.debug("stopDownload");
									// If stopDownload throws DbException, the exception is only
									// printed and the activity stays open.
									downloadManager.stopDownload(downLoadInfo);
									destroyCurrentActivity();
								} catch (DbException e) {
									e.printStackTrace();
								}
							}

						}).show();
			} else {
				destroyCurrentActivity();
			}
		} else {
			destroyCurrentActivity();
		}
	}

	@Override
	public void onBackPressed() {
		exitActivity();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_install:
			// With a file and a record, the action depends on the state: SUCCESS installs,
			// CANCELLED resumes, FAILURE deletes the file and adds the download again, LOADING
			// pauses, and STARTED only relabels. A missing file or missing record always starts a
			// new download.
			if (apkFile.exists()) {
				DownloadInfo downLoadInfo = DownloadManager.getInstance(this).findByUrl(versionInfo.Url);
				//已经下载过了
				if (null != downLoadInfo) {
					if (downLoadInfo.getState() == State.SUCCESS) {
						//成功
						LogManager.debug("成功状态");
						installButton.setText("安装新版本");
						tipLayout.setVisibility(View.GONE);
						ApkInstaller.install(mContext, apkFile);
					} else if (downLoadInfo.getState() == State.CANCELLED) {
						//用户暂停
						LogManager.debug("暂停状态");
						tipLayout.setVisibility(View.VISIBLE);
						installButton.setText("点击暂停");
						try {
							downloadManager.startDownload(downLoadInfo, downloadCallback);
						} catch (DbException e) {
							e.printStackTrace();
						}
					} else if (downLoadInfo.getState() == State.FAILURE) {
						//失败
						LogManager.debug("失败状态");
						installButton.setText("点击暂停");
						tipLayout.setVisibility(View.VISIBLE);
						if (apkFile.exists()) {
							apkFile.delete();
						}
						try {
							// Adds the URL again with the same name, path and shared callback as a
							// new download.
							downloadManager.addDownload(versionInfo.Url, apkName, apkPath, true, false,
									downloadCallback, "apk", true);
						} catch (DbException e) {
							e.printStackTrace();
						}
					} else if (downLoadInfo.getState() == State.LOADING) {
						//下载中
						LogManager.debug("下载状态");
						installButton.setText("继续下载");
						try {
							downloadManager.stopDownload(downLoadInfo);
						} catch (DbException e) {
							e.printStackTrace();
						}
					} else if (downLoadInfo.getState() == State.STARTED) {
						//开始
						LogManager.debug("开始状态");
						installButton.setText("正在下载");
					}
				} else {
					//没有下载记录
					tipLayout.setVisibility(View.VISIBLE);
					installButton.setText("点击暂停");
					if (apkFile.exists()) {
						apkFile.delete();
					}
					try {
						downloadManager.addDownload(versionInfo.Url, apkName, apkPath, true, false, downloadCallback,
								"apk", true);
					} catch (DbException e) {
						e.printStackTrace();
					}
				}
			} else {
				//文件已经丢失
				tipLayout.setVisibility(View.VISIBLE);
				installButton.setText("点击暂停");
				try {
					downloadManager.addDownload(versionInfo.Url, apkName, apkPath, true, false, downloadCallback, "apk",
							true);
				} catch (DbException e) {
					e.printStackTrace();
				}
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_version_update);
		// The extra is optional. Without it, the version is requested from "MobileBase/GetVersion"
		// with a loading dialog, a request error closes the activity, and a null response leaves
		// the content layout hidden.
		versionInfo = (VersionInfo) getIntent().getSerializableExtra("versionInfo");
		// Views are bound before either path can reach showVersionInfo.
		initViews();
		if (null == versionInfo) {
			HttpUtil.request("MobileBase/GetVersion", new ObjectResponseHandler(VersionInfo.class) {
				
				@Override
				protected void handStart() {
					showMyDialog();
				}
				
				@Override
				protected void handFinish() {
					closeMyDialog();
				}
				
				@Override
				public void onSuccess(Object response) {
					handleVersion((VersionInfo) response);
				}
				
				public void handleVersion(VersionInfo info) {
					if (info != null) {
						versionInfo = info;
						showVersionInfo();
					}
				}
				
				@Override	
				public void onError(ErrorInfo error,String msg) {
					super.onError(error, msg);
					destroyCurrentActivity();
				}
			});
		} else {
			showVersionInfo();
		}
	}

}
