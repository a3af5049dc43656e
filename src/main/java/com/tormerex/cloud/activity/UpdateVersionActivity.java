/*
 * Shows a new version's notes and drives downloading and installing its APK. The version comes
 * from the intent's "versionInfo" extra, or else from a MobileBase/GetVersion request.
 * showVersionInfo fills the views, builds the APK path and the shared download callback, then
 * calls refreshDownloadState. That method picks the tip panel or the download panel from the
 * DownloadManager record stored for versionInfo.Url. Clicks start or resume the download, skip the
 * update, or install, and the callback updates progress and installs on success.
 */
package com.tormerex.cloud.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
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
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;

public class UpdateVersionActivity extends BaseActivity implements View.OnClickListener {//检测更新对话框
	
	/**
	 * Null until the intent extra or the version request provides it; every method that reads Url,
	 * Version or Mandatory depends on it being set.
	 */
	private VersionInfo versionInfo;
	private LinearLayout rootLayout;
	private TextView titleView,tipsView;
	private LinearLayout tipLayout;//下载提示
	private Button updateNowButton,updateNextButton,installButton;//立即更新 ， 下次更新，安装
	private RelativeLayout downloadLayout;//下载
	private TextView speedView,haveView,allView;//速度，已下载,总大小
	private ProgressBar progressBar;//下载进度
	
	private DownloadManager downloadManager;
	/**
	 * One callback is shared by new downloads and by downloads restarted in refreshDownloadState,
	 * so progress and completion always update this screen's views.
	 */
	private RequestCallBack callback;

	/**
	 * Null until showVersionInfo derives them; startDownload, installApk and the callback all read
	 * them.
	 */
	private String apkName,apkPath;
	private File apkFile;//安装包
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_version_layout);
		versionInfo = (VersionInfo) getIntent().getSerializableExtra("versionInfo");
		initViews();
		
		// No version was passed in, so it is fetched first and the views are filled only once the
		// response arrives.
		if(versionInfo==null){
			HttpUtil.request("MobileBase/GetVersion", new ObjectResponseHandler(VersionInfo.class) {
				public void handleResult(VersionInfo version){
					// A null result leaves the screen without content and does not close it.
					if(version!=null){
						versionInfo = version;
						showVersionInfo();
					}
				}
				@Override
				public void onSuccess(Object result) {
					handleResult((VersionInfo)result);
				}
				@Override
				public void onError(ErrorInfo error, String userInfo) {
					super.onError(error, userInfo);
					// A failed version request closes the screen, since there are no notes or URL
					// to show.
					destroyCurrentActivity();
				}
				// Both left empty, so no loading dialog appears while the version is fetched.
				@Override
				protected void handStart() {}
				@Override
				protected void handFinish() {}
			});
		}else{
			showVersionInfo();
		}
	}
	
	private void showVersionInfo(){
		LogManager.debug(versionInfo.toString());
		titleView.setText("新版本"+versionInfo.Version+"介绍");
		titleView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		// Concatenating with "" turns a null Note into the text "null" instead of passing null to
		// setText.
		tipsView.setText(versionInfo.Note+"");
		// Mandatory versions lose the "next time" button, so the only way forward is to update;
		// onBackPressed also ignores back for them.
		if(versionInfo.Mandatory){//强制更新
			updateNextButton.setVisibility(View.GONE);
		}
		
		// The file name joins a fixed prefix, the version and the code, e.g. Version "2.1" and
		// Code 15 give "...-2.1-15.apk"; apkDir is joined with no separator added.
		apkName = "dudu-"+versionInfo.Version+"-"+versionInfo.Code+".apk";
		apkPath = StoragePaths.apkDir+apkName;
		apkFile = new File(apkPath+""); // 安装包路径
		
		downloadManager = DownloadManager.getInstance(UpdateVersionActivity.this);
		callback = new RequestCallBack() {
			
			@Override
			public void onSuccess(ResponseInfo responseInfo) {
				downloadLayout.setVisibility(View.VISIBLE);
				tipLayout.setVisibility(View.GONE);
				speedView.setVisibility(View.GONE);
				haveView.setVisibility(View.GONE);
				allView.setVisibility(View.GONE);
				progressBar.setVisibility(View.GONE);
				installButton.setVisibility(View.VISIBLE); // 安装
				installApk();
			}
			
			@Override
			public void onStart() {}
			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				haveView.setText(FileUtils.formatFileSize(current)+"/");
				allView.setText(FileUtils.formatFileSize(total));
				LogManager.debug("(int) ((current / total) * 100)"+(int) ((current / ((double)total)) * 100));
				progressBar.setProgress((int) ((current / ((float)total)) * 100));
				speedView.setText((int) ((current / ((float)total)) * 100) + "%");
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				LogManager.debug(error.toString()+"HttpException");
				// A partial file of at most 102,400 bytes is discarded; larger partial files are
				// kept on disk.
				if (apkFile.exists() && apkFile.length() <= (1024 * 100)) { // 已下载大小小于100k
					apkFile.delete(); // 丢弃垃圾文件
				}
				downloadLayout.setVisibility(View.GONE);
				tipLayout.setVisibility(View.VISIBLE);
			}
		};
		// The panel is chosen before rootLayout is shown, so the screen appears already in the
		// right state.
		refreshDownloadState(apkFile);
		rootLayout.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 刷新下载界面或者安装界面
	 * @param file
	 */
	private void refreshDownloadState(File file){
		// The DownloadManager record is looked up by URL, and its state, together with the file on
		// disk, decides which panel is shown.
		DownloadInfo downloadInfo = DownloadManager.getInstance(UpdateVersionActivity.this).findByUrl(versionInfo.Url);
		LogManager.debug("downloadInfo     "+downloadInfo);
		if(file.exists()&&downloadInfo!=null){
			LogManager.debug("downloadInfo.getState()   "+downloadInfo.getState());
			// Complete only if the state is SUCCESS and the recorded progress, recorded length and
			// real file length all match; e.g. a record of 5,000,000/5,000,000 with a
			// 4,800,000-byte file fails here and falls through to the SUCCESS-or-FAILURE branch,
			// which deletes both.
			if(downloadInfo.getState()==HttpHandler.State.SUCCESS&&downloadInfo.getProgress()== downloadInfo.getFileLength()&&file.length()==downloadInfo.getFileLength()){//成功状态
				LogManager.debug("成功状态");
				tipLayout.setVisibility(View.GONE);
				this.downloadLayout.setVisibility(View.VISIBLE);
				speedView.setVisibility(View.GONE);
				haveView.setVisibility(View.GONE);
				allView.setVisibility(View.GONE);
				progressBar.setVisibility(View.GONE);
				installButton.setVisibility(View.VISIBLE); // 安装
			}else if(downloadInfo.getState()==HttpHandler.State.CANCELLED){//暂停状态
				LogManager.debug("暂停状态");
				tipLayout.setVisibility(View.VISIBLE);
				this.downloadLayout.setVisibility(View.GONE);
			}else if(downloadInfo.getState()==HttpHandler.State.SUCCESS||downloadInfo.getState()==HttpHandler.State.FAILURE){//失败状态
				LogManager.debug("失败状态");
				file.delete();//移除文件
				tipLayout.setVisibility(View.VISIBLE);
				this.downloadLayout.setVisibility(View.GONE);
				try {
					// Dropping the record makes the next startDownload call addDownload for a
					// fresh download.
					downloadManager.removeDownload(downloadInfo);
				} catch (DbException e) {
					e.printStackTrace();
				}//移除数据库
			}else if(downloadInfo.getState()==HttpHandler.State.LOADING){//正在下载
				LogManager.debug("下载状态");
				tipLayout.setVisibility(View.GONE);
				this.downloadLayout.setVisibility(View.VISIBLE);
				try {
					downloadManager.stopDownload(downloadInfo);//下载暂停
					haveView.setText(FileUtils.formatFileSize(downloadInfo.getProgress())+"/");
					allView.setText(FileUtils.formatFileSize(downloadInfo.getFileLength()));
					LogManager.debug("(int) ((current / total) * 100)"+(int) ((downloadInfo.getProgress() / ((double)downloadInfo.getFileLength())) * 100));
					progressBar.setProgress((int) ((downloadInfo.getProgress() / ((float)downloadInfo.getFileLength())) * 100));
					speedView.setText((int) ((downloadInfo.getProgress() / ((float)downloadInfo.getFileLength())) * 100) + "%");
					downloadManager.startDownload(downloadInfo,callback);
				} catch (DbException e) {
					e.printStackTrace();
				}//开始下载
				
				speedView.setVisibility(View.VISIBLE);
				haveView.setVisibility(View.VISIBLE);
				allView.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.VISIBLE);
				installButton.setVisibility(View.GONE); // 安装
			}else if(downloadInfo.getState()==HttpHandler.State.STARTED){//开始下载
				LogManager.debug("开始状态");
				tipLayout.setVisibility(View.GONE);
				this.downloadLayout.setVisibility(View.VISIBLE);
				try {
					downloadManager.stopDownload(downloadInfo);//暂停下载
					haveView.setText(FileUtils.formatFileSize(downloadInfo.getProgress())+"/");
					allView.setText(FileUtils.formatFileSize(downloadInfo.getFileLength()));
					LogManager.debug("(int) ((current / total) * 100)"+(int) ((downloadInfo.getProgress() / ((double)downloadInfo.getFileLength())) * 100));
					progressBar.setProgress((int) ((downloadInfo.getProgress() / ((float)downloadInfo.getFileLength())) * 100));
					speedView.setText((int) ((downloadInfo.getProgress() / ((float)downloadInfo.getFileLength())) * 100) + "%");
					downloadManager.startDownload(downloadInfo,callback);//开始下载
				} catch (DbException e) {
					e.printStackTrace();
				}
				
				speedView.setVisibility(View.VISIBLE);
				haveView.setVisibility(View.VISIBLE);
				allView.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.VISIBLE);
				installButton.setVisibility(View.GONE); // 安装
			}
		}else{//刷新下载界面
			// No file or no record: nothing to resume or install, so only the update tip shows.
			LogManager.debug("else");
			tipLayout.setVisibility(View.VISIBLE);
			this.downloadLayout.setVisibility(View.GONE);
		}
	}
	
	private void installApk(){
		// If the file is missing nothing happens and no message is shown.
		if (apkFile.exists()) {
			// 安装APK文件
			ApkInstaller.install(mContext, apkFile);
		}
	}
	
	private void initViews() {
		
		rootLayout = (LinearLayout) findViewById(R.id.ll_all);
		titleView = (TextView) findViewById(R.id.tv_title);
		tipsView = (TextView) findViewById(R.id.tv_tips);
		// Lets long release notes scroll inside the text view.
		tipsView.setMovementMethod(new ScrollingMovementMethod());
		
		//下载提示
		tipLayout = (LinearLayout) findViewById(R.id.ll_tip);
		updateNowButton = (Button) findViewById(R.id.bt_update_now);
		updateNextButton = (Button) findViewById(R.id.bt_update_next);
		
		//下载
		downloadLayout = (RelativeLayout) findViewById(R.id.rl_down);
		speedView = (TextView) findViewById(R.id.tv_sudu);
		haveView = (TextView) findViewById(R.id.tv_have);
		allView = (TextView) findViewById(R.id.tv_all);
		progressBar = (ProgressBar) findViewById(R.id.pb);
		installButton = (Button) findViewById(R.id.bt_install);
		
		// All three buttons are routed through onClick and told apart by view id.
		updateNextButton.setOnClickListener(this);
		updateNowButton.setOnClickListener(this);
		installButton.setOnClickListener(this);
		
	}
	private void startDownload() {
		// Resumes only when the file exists and its record is CANCELLED; any other case, including
		// a FAILURE record, starts a new download through addDownload.
		DownloadInfo downloadInfo = DownloadManager.getInstance(UpdateVersionActivity.this).findByUrl(versionInfo.Url);
		if(apkFile.exists()&&downloadInfo!=null&&downloadInfo.getState()==HttpHandler.State.CANCELLED){
			try {
				downloadManager.startDownload(downloadInfo,callback);
			} catch (DbException e) {
				e.printStackTrace();
			}
		}else{
			try {
				downloadManager.addDownload(versionInfo.Url, apkName, apkPath, true, false, callback,"apk",true);
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
	}
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.bt_update_now) {// 立即更新
			// The progress panel is shown before the download starts, so the first onLoading call
			// already has visible views.
			tipLayout.setVisibility(View.GONE);
			this.downloadLayout.setVisibility(View.VISIBLE);
			speedView.setVisibility(View.VISIBLE);
			haveView.setVisibility(View.VISIBLE);
			allView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.VISIBLE);
			installButton.setVisibility(View.GONE); // 安装
			startDownload();
		} else if (v.getId() == R.id.bt_update_next) {// 下次更新
			destroyActivity(false);
		} else if (v.getId() == R.id.bt_install) {// 安装
			// The record is checked again at click time: SUCCESS installs, and any other state
			// deletes the file and the record without changing the panels.
			DownloadInfo downloadInfo = DownloadManager.getInstance(UpdateVersionActivity.this).findByUrl(versionInfo.Url);
			if(downloadInfo!=null&&apkFile.exists()){
				if(downloadInfo.getState()==HttpHandler.State.SUCCESS){//成功状态
					installApk();
				}else{//暂停//失败状态
					apkFile.delete();
					try {
						downloadManager.removeDownload(downloadInfo);
					} catch (DbException e) {
						e.printStackTrace();
					}
				}
				
			}else{//刷新界面
				// With no record or no file, the screen returns to the update tip.
				tipLayout.setVisibility(View.VISIBLE);
				this.downloadLayout.setVisibility(View.GONE);
			}
		} 
	}
	
	@Override
	public void onBackPressed() {
		// While the version request is still pending there is nothing to protect, so back simply
		// closes.
		if(versionInfo!=null){
			//检测当前是否正在下载
			final DownloadInfo task = DownloadManager.getInstance(UpdateVersionActivity.this).findByUrl(this.versionInfo.Url);
			// Back is ignored for a mandatory version.
			if(versionInfo.Mandatory){
				return;
			}
			// A running download prompts for a choice: background download closes the screen and
			// leaves the task running, and cancel stops the task before closing.
			if(task!=null&&(task.getState()==HttpHandler.State.LOADING||task.getState()==HttpHandler.State.STARTED)){
				DialogBuilderFactory.createBuilder(this).setMessage("正在下载嘟嘟新版本,是否进入后台下载").setPositiveButton("后台下载", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						LogManager.debug("后台下载");
						destroyActivity(false);
					}
				}).setNegativeButton("取消下载", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							LogManager.debug("stopDownload");
							downloadManager.stopDownload(task);
							destroyActivity(false);
						} catch (DbException e) {
							e.printStackTrace();
						};
					}
				}).show();
			}else{
				destroyActivity(false);
			}
		}else{
			destroyActivity(false);
		}
	}

	@Override
	protected boolean showHeadBar() {
		// The dialog-style screen hides both the head bar and the status bar.
		return false;
	}
	
	@Override
	protected boolean showStatusBar() {
		return false;
	}
}
