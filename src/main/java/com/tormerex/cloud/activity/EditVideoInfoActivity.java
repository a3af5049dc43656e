/*
 * Lets the user give a video a name, a category, an optional password and a download setting, then
 * queues a task to upload a new video or update an existing one. With a "videoFile" extra it edits
 * that video: videoId is set and its details come from the server. Without it, it takes a local
 * "path", "classId" and "duration", and a frame from the file becomes the cover. The head bar's
 * submit button checks the input, builds a parameter map and hands an ActionTask to
 * RequestManager, then finishAfterSubmit closes or redirects. A static instance, set in onCreate
 * and cleared in onDestroy, lets setCoverBitmap swap the cover from elsewhere while this screen is
 * alive.
 */
package com.tormerex.cloud.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.app.BaseApp;
import com.tormerex.cloud.bean.FoundationVideoFile;
import com.tormerex.cloud.bean.VideoFile;
import com.tormerex.cloud.http.HttpResponseHandler;
import com.tormerex.cloud.http.JsonCallback;
import com.tormerex.cloud.http.ListResponseHandler;
import com.tormerex.cloud.task.ActionTask;
import com.tormerex.cloud.task.manager.RequestManager;
import com.tormerex.cloud.util.DateUtils;
import com.tormerex.cloud.util.DialogUtil;
import com.tormerex.cloud.util.HttpHelper;
import com.tormerex.cloud.util.ImageOptions;
import com.tormerex.cloud.util.LogUtil;
import com.tormerex.cloud.util.NetworkUtil;
import com.tormerex.cloud.util.ToastUtil;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 编辑视频详情页面
 *
 */
public class EditVideoInfoActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	/**
	 * Reference to the live activity, used only by setCoverBitmap; it is null when no instance
	 * exists, and the call then does nothing.
	 */
	private static EditVideoInfoActivity instance;

	private View playView;
	private ImageView coverView;
	private TextView timeView, editView;
	private EditText nameEdit;
	private View typeLayout;
	private TextView typeView;
	private View passwordLayout;
	private SwitchCompat passwordSwitch, downloadSwitch;
	private EditText passwordEdit;

	private Bitmap coverBitmap;// 封面图
	private String videoPath;
	/**
	 * Non-empty only in edit mode; its emptiness picks the new-or-edit branch in submit,
	 * finishAfterSubmit and preparePlayer.
	 */
	private String videoId;
	/**
	 * Taken from extras or parsed from Size, and overwritten with the player's duration once an
	 * edit-mode player prepares.
	 */
	private long duration;
	private String classId;
	private List<FoundationVideoFile> classList = new ArrayList<>();
	private FoundationVideoFile selectedClass;

	/**
	 * 设置本地的封面图
	 * 
	 * @param bitmap
	 */
	public static void setCoverBitmap(Bitmap bitmap) {
		if (instance != null) {
			if (instance.coverBitmap != null) {
				instance.coverBitmap.recycle();
			}
			instance.coverBitmap = bitmap;
			instance.coverView.setImageBitmap(instance.coverBitmap);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_video_info_layout);
		initViews();
		// Assigned after initViews, even when initViews has already asked to close the activity;
		// onDestroy clears it again.
		instance = this;
	}

	/**
	 * 加载封面帧
	 * 
	 * @param localPath
	 */
	private void loadCoverFrame(final String localPath) {
		// On failure only a toast is shown and coverBitmap stays null, so submit then sends no
		// imagePath; the retriever is released in every case.
		MediaMetadataRetriever media = new MediaMetadataRetriever();
		try {
			media.setDataSource(localPath);
			coverBitmap = media.getFrameAtTime();
			coverView.setImageBitmap(coverBitmap);
		} catch (Exception e) {
			ToastUtil.show("获取封面失败");
		} finally {
			try {
				media.release();
			} catch (Exception ignored) {
			}
		}
	}

	private void initViews() {
		getHeadBar().setTitleText("完善视频信息");
		getHeadBar().setRightText("提交");
		getHeadBar().setRightVisible(true);
		getHeadBar().setRightListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String name = nameEdit.getText().toString().trim();
				if (TextUtils.isEmpty(name)) {
					ToastUtil.show("请输入视频名称");
					return;
				}
				String pwd = passwordEdit.getText().toString().trim();
				// Length is checked after trimming and only while the switch is on: "abc" (3) is
				// rejected, "abcd" (4) passes, 11 characters are rejected.
				if (passwordSwitch.isChecked() && (pwd.length() < 4 || pwd.length() > 10)) {
					ToastUtil.show("密码长度不符合要求");
					return;
				}
				final File file = new File(videoPath);
				final Map<String, Object> params = new HashMap<>();
				params.put("Note", "");
				params.put("Name", name);
				if (selectedClass != null) {
					params.put("ClassId", selectedClass.Id);
				}
				// Inverted from the switch: a checked download switch sends "0", matching
				// fillVideoInfo, which checks it when IsUpload == 0.
				params.put("IsUpload", downloadSwitch.isChecked() ? "0" : "1");
				if (passwordSwitch.isChecked()) {
					params.put("Pwd", pwd);
				}
				if (TextUtils.isEmpty(videoId)) {// 新增
					params.put("videoPath", videoPath);
					// Integer division, so a 1,500-byte file gives "1" and anything under 1024
					// bytes gives "0".
					params.put("FileSize", file.length() / 1024 + "");// 以KB为单位
					params.put("Size", DateUtils.formatDuration(duration));
					if (coverBitmap != null) {
						params.put("imagePath", encodeCover());
					}
					// Read once here; the dialog's negative button checks again, since the network
					// may change while the dialog is open.
					final boolean isWifi = NetworkUtil.isWifi(mContext);
					if (NetworkUtil.isConnected(mContext)) {
						if (isWifi) {
							RequestManager.submit(new ActionTask("com.tormerex.dudu.action.AddInstructionalVideo", params, true));
							ToastUtil.show("已加入上传列表");
							finishAfterSubmit();
						} else {
							// Not cancelable, so one button must be chosen; "是" passes false as
							// the third ActionTask argument, while "否" passes true, the same value
							// as the WIFI path.
							DialogUtil.createBuilder(mContext).setMessage("是否在非WIFI网络下上传？").setPositiveButton("是", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									RequestManager.submit(new ActionTask("com.tormerex.dudu.action.AddInstructionalVideo", params, false));
									ToastUtil.show("已加入上传列表");
									finishAfterSubmit();
								}
							}).setNegativeButton("否", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									RequestManager.submit(new ActionTask("com.tormerex.dudu.action.AddInstructionalVideo", params, true));
									if (NetworkUtil.isWifi(mContext)) {
										ToastUtil.show("已加入上传列表");
									} else {
										ToastUtil.show("已加入上传列表,处于非wifi网络,已暂停上传");
									}
									finishAfterSubmit();
								}
							}).setCancelable(false).show();
						}
					} else {
						// With no connection the task is still queued, paused.
						RequestManager.submit(new ActionTask("com.tormerex.dudu.action.AddInstructionalVideo", params, true));
						ToastUtil.show("已加入上传列表,暂无网络,已暂停上传");
						finishAfterSubmit();
					}
				} else {// 修改
					// Edit mode sends Id and no file fields, and uses the two-argument ActionTask
					// constructor.
					params.put("Id", videoId);
					RequestManager.submit(new ActionTask("com.tormerex.dudu.action.AddInstructionalVideo", params));
					finishAfterSubmit();
				}
			}
		});

		playView = findViewById(R.id.playView);
		coverView = (ImageView) findViewById(R.id.imageView);
		timeView = (TextView) findViewById(R.id.timeView);
		editView = (TextView) findViewById(R.id.editView);
		nameEdit = (EditText) findViewById(R.id.nameView);
		typeLayout = findViewById(R.id.typeLayout);
		typeView = (TextView) findViewById(R.id.typeView);
		passwordLayout = findViewById(R.id.passwordLayout);
		passwordEdit = (EditText) findViewById(R.id.passwordView);
		passwordSwitch = (SwitchCompat) findViewById(R.id.passwordSwitch);
		downloadSwitch = (SwitchCompat) findViewById(R.id.downloadSwitch);

		playView.setOnClickListener(this);
		typeLayout.setOnClickListener(this);
		editView.setOnClickListener(this);
		passwordSwitch.setOnCheckedChangeListener(this);
		VideoFile videoFile = (VideoFile) getIntent().getSerializableExtra("videoFile");
		if (videoFile == null) {
			videoPath = getIntent().getStringExtra("path");
			classId = getIntent().getStringExtra("classId");
			duration = getIntent().getLongExtra("duration", 0);
			// An empty path or a missing file closes the activity, and the return skips loading
			// the class list and the player.
			if (TextUtils.isEmpty(videoPath)) {
				ToastUtil.show("获取视频文件失败");
				destroyCurrentActivity();
				return;
			}
			if (new File(videoPath).exists()) {
				loadCoverFrame(videoPath);
			} else {
				ToastUtil.show("获取视频文件失败");
				destroyCurrentActivity();
				return;
			}
		} else {
			videoId = videoFile.Id;
			videoPath = videoFile.Url;
			classId = videoFile.ClassId;
			// Parses Size back into a duration, the reverse of the formatDuration used when
			// submitting.
			duration = DateUtils.parseDuration(videoFile.Size);
			nameEdit.setText(videoFile.Name);
			nameEdit.setSelection(nameEdit.getText().length());
			// The frame chooser is hidden in edit mode, since videoPath then holds the video's Url
			// rather than a local file.
			editView.setVisibility(View.GONE);
			loadVideoInfo();
		}
		LogUtil.log("-----------" + videoPath + "   " + videoId + "   " + duration);
		// Shows the starting duration; a later update from the prepared player does not refresh
		// this view.
		timeView.setText(DateUtils.formatDuration(duration));
		loadClassList();
		preparePlayer();
	}

	/**
	 * 提交后的跳转
	 */
	private void finishAfterSubmit() {
		// Only new uploads navigate: with "fromMy" it just returns RESULT_OK to the caller,
		// otherwise it opens MyFoundationUpgradeActivity on tab 2. Edits simply close.
		if (TextUtils.isEmpty(videoId)) {// 新增的情况
			boolean fromMy = getIntent().getBooleanExtra("fromMy", false);
			if (fromMy) {
				setResult(RESULT_OK);
			} else {
				Intent intent = new Intent(mContext, MyFoundationUpgradeActivity.class);
				intent.putExtra("tab", 2);
				jumpToActivity(intent);
			}
		}
		destroyCurrentActivity();
	}

	/**
	 * 加载视频信息，用于编辑
	 */
	private void loadVideoInfo() {
		RequestParams params = new RequestParams(BaseApp.commonParams);
		params.put("IdArg", videoId);
		// A progress dialog spans the request, and any error closes the activity, so editing never
		// goes on with missing fields.
		HttpHelper.request(mContext, "mVideo/GetVideoById", params, new JsonCallback(VideoFile.class) {
			@Override
			public void onSuccess(Object result) {
				fillVideoInfo((VideoFile) result);
			}

			@Override
			public void onError(HttpResponseHandler.ErrorType errorType, String msg) {
				super.onError(errorType, msg);
				destroyCurrentActivity();
				ToastUtil.show("获取视频信息失败");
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

	private void fillVideoInfo(VideoFile videoFile) {
		// A null or empty Pwd means no password; setChecked also fires onCheckedChanged, which
		// shows or hides the password row.
		boolean useKey = !TextUtils.isEmpty(videoFile.Pwd);
		passwordSwitch.setChecked(useKey);
		passwordEdit.setText(useKey ? videoFile.Pwd : "");
		downloadSwitch.setChecked(videoFile.IsUpload == 0);
		ImageLoader.getInstance().displayImage(videoFile.VideoImg, coverView, ImageOptions.getDisplayOptions());
	}

	/**
	 * 加载视频分类列表
	 */
	private void loadClassList() {
		RequestParams params = new RequestParams(BaseApp.commonParams);
		params.put("HasChildren", 0);
		HttpHelper.request(mContext, "mVideo/GetVideoClassByStatus", params, new ListResponseHandler<FoundationVideoFile>(FoundationVideoFile.class) {
			@Override
			public void onListResult(List<FoundationVideoFile> results) {
				// Null results keep the current list; the first entry whose Id equals classId is
				// preselected.
				if (results != null) {
					classList.clear();
					classList.addAll(results);
					if (!TextUtils.isEmpty(classId)) {
						for (FoundationVideoFile del : classList) {
							if (TextUtils.equals(classId, del.Id)) {
								selectedClass = del;
								typeView.setText(selectedClass.Name);
								break;
							}
						}
					}
				}
			}

			@Override
			public void onError(HttpResponseHandler.ErrorType errorType, String msg) {
				super.onError(errorType, msg);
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

	/**
	 * 编码封面图
	 * 
	 * @return 编码结果
	 */
	private String encodeCover() {
		return ImageOptions.encodeBitmap(coverBitmap, Bitmap.CompressFormat.WEBP, 75, true);
	}

	/**
	 * 准备播放功能
	 */
	protected void preparePlayer() {
		// In new mode, MediaPlayer.create prepares the local file at once and returns null on
		// failure, which closes the activity; that player is then released unused. In edit mode,
		// the Url is set and prepared asynchronously.
		MediaPlayer mp;
		if (TextUtils.isEmpty(videoId)) {
			mp = MediaPlayer.create(mContext, TextUtils.isEmpty(videoId) ? Uri.fromFile(new File(videoPath)) : Uri.parse(videoPath));
		} else {
			mp = new MediaPlayer();
			try {
				mp.setDataSource(videoPath);
			} catch (Exception e) {
				mp.release();
				ToastUtil.show("视频加载失败");
				e.printStackTrace();
				return;
			}
		}
		if (mp != null) {
			mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					// Copies the real duration into the field the frame chooser intent reads, then
					// frees the player, which is used for nothing else.
					duration = mp.getDuration();
					mp.reset();
					mp.release();
				}
			});
			mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					// Returning true marks the error as handled after the player is released.
					mp.release();
					return true;
				}
			});
			if (!TextUtils.isEmpty(videoId)) {
				mp.prepareAsync();
			} else {
				mp.release();
			}
		} else {
			ToastUtil.show("视频加载失败");
			destroyCurrentActivity();
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		passwordLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		if (v == playView) {
			VideoPlayerActivity.start(mContext, videoPath);
		} else if (v == typeLayout) {
			// Built from classList at tap time, so the list is empty before loading finishes;
			// "which" indexes the same list.
			CharSequence[] items = new CharSequence[classList.size()];
			for (int i = 0; i < items.length; i++) {
				items[i] = classList.get(i).Name;
			}
			DialogUtil.createBuilder(mContext).setItems(items, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					selectedClass = classList.get(which);
					typeView.setText(selectedClass.Name);
				}
			}).show();
		} else if (v == editView) {
			Intent intent = new Intent(mContext, VideoFrameChooseActivity.class);
			intent.putExtra("path", videoPath);
			intent.putExtra("duration", duration);
			jumpToActivity(intent);
		}
	}

	@Override
	protected void onDestroy() {
		// Releases the cover bitmap this activity owns, including one handed over through
		// setCoverBitmap.
		if (coverBitmap != null) {
			coverBitmap.recycle();
		}
		instance = null;
		super.onDestroy();
	}

}
