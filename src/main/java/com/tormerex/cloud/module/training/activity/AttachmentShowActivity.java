/*
 * Shows one attachment received under the "cloudFile" extra, picking a viewer from the format
 * derived from its URL: a web view fragment for web-openable formats (with a button that downloads
 * the file and opens it in a TbsReaderView instead), a pager of zoomable photos for images, a
 * tap-to-play hint for video, and an unsupported-file hint otherwise. onCreate reads the extras
 * and calls setupView, which chooses exactly one branch; the branches share currentAttachment,
 * fileHintView and loadFailed. The delete button only returns the attachment id with a delete flag
 * as the activity result. Forwarding goes through a contact picker whose result (request code 100)
 * sends a disk-file message to every chosen recent contact.
 */
package com.tormerex.cloud.module.training.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.activity.VideoShowActivity;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.DownloadState;
import com.tormerex.cloud.bean.FileFormat;
import com.tormerex.cloud.bean.ShareConfig;
import com.tormerex.cloud.bean.ShareRecent;
import com.tormerex.cloud.bean.training.Attachment;
import com.tormerex.cloud.cache.DownloadHelper;
import com.tormerex.cloud.fragment.WebViewFragment;
import com.tormerex.cloud.im.ShareToContactsActivity;
import com.tormerex.cloud.im.tool.NIMTool;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.util.BitmapUtils;
import com.tormerex.cloud.util.FileIcons;
import com.tormerex.cloud.util.FileUtils;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.view.MaterialProgressView;
import com.tormerex.core.app.DialogBuilderFactory;
import com.tormerex.core.toast.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tencent.smtt.sdk.TbsReaderView;
import com.tencent.smtt.sdk.WebView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;

public class AttachmentShowActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {
	
	/**
	 * Attachment named in the title bar; onPageSelected replaces it, and the delete, forward,
	 * video and download actions all read it at the moment they run.
	 */
	private Attachment currentAttachment;
	private List<Attachment> attachments;
	
	private int currentIndex;
	/**
	 * canForward comes from the "forward" extra (default true); loadFailed is set by either a web
	 * view error or a download error and stops the web view from being revealed when its progress
	 * reaches 100.
	 */
	private boolean canForward, loadFailed;
	// per page: true once the image has finished loading (successfully or not)
	private SparseArray<Boolean> pageLoaded = new SparseArray<Boolean>();
	
	private TextView forwardView, localView;
	private TextView fileHintView, fileTextView;
	private ProgressBar progressBar;
	private FrameLayout frameLayout;
	private ViewPager imagePager;
	private MaterialProgressView materialProgressView;
	private PhotoPagerAdapter pagerAdapter;
	
	/**
	 * Created only in the web branch of setupView; the reader view is created only when the
	 * local-open button is tapped, which is why onDestroy checks it for null.
	 */
	private WebViewFragment webViewFragment;
	private TbsReaderView tbsReaderView;
	
	private FileFormat fileFormat;
	
	/**
	 * Every view lookup happens before the format branches because each branch uses some of these
	 * views; a null fileFormat falls through to the final unsupported branch.
	 */
	private void setupView() {
		LogManager.debug("show file " + currentAttachment.Id);
		fileFormat = FileFormat.getFileFormat(currentAttachment.Url);
		getHeadBar().setTitleText(currentAttachment.Name);
		fileTextView = (TextView) findViewById(R.id.fileTextView);
		fileHintView = (TextView) findViewById(R.id.fileHintView);
		localView = (TextView) findViewById(R.id.localView);
		forwardView = (TextView) findViewById(R.id.forwardView);
		forwardView.setOnClickListener(this);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		frameLayout = (FrameLayout) findViewById(R.id.frameLayout);
		imagePager = (ViewPager) findViewById(R.id.imagePager);
		materialProgressView = (MaterialProgressView) findViewById(R.id.materialProgressView);
		// Tinting the spinner is optional and happens only when a custom theme is present.
		if (getCustomTheme() != null) {
			materialProgressView.setColorSchemeColors(getResources().getColor(getCustomTheme().getColorId()));
		}
		if (canForward) {
			forwardView.setVisibility(View.VISIBLE);
		}
		getHeadBar().setRightVisible(true);
		getHeadBar().setRightIcon(R.drawable.ic_delete);
		getHeadBar().setRightListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The positive button sets RESULT_OK with the attachment id and "delete" set to
				// true, then closes; this activity removes nothing itself, so deletion depends on
				// whoever reads the result.
				DialogBuilderFactory.createBuilder(mContext).setMessage("确定要删除文件吗?").setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent();
						intent.putExtra("id", currentAttachment.Id);
						intent.putExtra("delete", true);
						setResult(RESULT_OK, intent);
						destroyCurrentActivity();
					}
				}).setNegativeButton("取消", null).show();
			}
		});
		
		if (fileFormat != null && fileFormat.supportOpenByWeb()) {
			// The local-open button is shown only when App.x5ViewInited is set; otherwise the file
			// can only be viewed through the web view.
			localView.setVisibility(App.x5ViewInited ? View.VISIBLE : View.GONE);
			localView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The web fragment is hidden and the button removed before the reader opens,
					// so a second tap cannot add another reader view to frameLayout.
					hideFragment(webViewFragment);
					localView.setVisibility(View.GONE);
					openWithTbs();
				}
			});
			showFileHeader();
			setupWebView();
		} else if (fileFormat != null && fileFormat.supportOpenByImage()){
			// Without a supplied list the pager falls back to a single page holding
			// currentAttachment, and the index is forced to 0 so setCurrentItem stays in range.
			if (attachments == null) {
				attachments = new ArrayList<Attachment>();
				attachments.add(currentAttachment);
				currentIndex = 0;
			}
			pagerAdapter = new PhotoPagerAdapter(attachments);
			imagePager.setAdapter(pagerAdapter);
			imagePager.setCurrentItem(currentIndex);
			imagePager.addOnPageChangeListener(this);
			imagePager.setVisibility(View.VISIBLE);
		} else if (fileFormat != null && fileFormat.supportOpenByVideo()) {
			showFileHeader();
			fileHintView.setText("点击播放视频");
			View.OnClickListener listener = new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					VideoShowActivity.start(mContext, null, currentAttachment.Url, true);
				}
			};
			fileTextView.setOnClickListener(listener);
			fileHintView.setOnClickListener(listener);
		} else {
			showFileHeader();
			fileHintView.setText("文件不支持查看");
		}
	}
	
	
	private void showFileHeader() {
		// The suffix from getExtension2 is appended straight to the name; openWithTbs drops that
		// suffix's first character before handing it to preOpen.
		fileTextView.setText(currentAttachment.Name + FileUtils.getExtension2(currentAttachment.Url));
		Drawable drawable = mContext.getResources().getDrawable(FileIcons.getLargeIcon(currentAttachment.Url));
		// setCompoundDrawables draws nothing useful unless the drawable already has bounds, so
		// they are set from its minimum size first.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		fileTextView.setCompoundDrawables(null, drawable, null, null);
	}
	
	private void updateProgressVisibility() {
		// Only an explicit TRUE hides the spinner; put(position, true) autoboxes to the cached
		// Boolean.TRUE, so the identity check works, while a false or missing entry leaves the
		// spinner visible.
		Boolean isLoaded = pageLoaded.get(imagePager.getCurrentItem());
		materialProgressView.setVisibility(isLoaded == Boolean.TRUE ? View.GONE : View.VISIBLE);
	}
	
	/**
	 * The fragment's web view is held transparent from the moment it is ready and is faded in only
	 * after the page reports 100 percent and the delayed task runs; the file is requested through
	 * the proxy-wrapped URL.
	 */
	private void setupWebView() {
		webViewFragment = new WebViewFragment();
		addFragment(R.id.frameLayout, webViewFragment);
		webViewFragment.setOnWebViewReadyListener(new WebViewFragment.OnWebViewReadyListener() {
			
			@Override
			public void onWebViewReady(WebView web) {
				webViewFragment.setWebAlpha(0);
				webViewFragment.setWebClientListener(new WebViewFragment.WebClientListener() {
					
					@Override
					public void onReceivedError(int errorCode, String description, String failingUrl) {
						// An error keeps the page transparent and sets loadFailed, so a later 100
						// percent report no longer schedules the reveal.
						webViewFragment.setWebAlpha(0);
						fileHintView.setText("文件查看失败");
						loadFailed = true;
					}
					
					@Override
					public boolean shouldOverrideUrlLoading(String url) {
						// Returning false lets the web view follow every navigation itself.
						return false;
					}
				});
				webViewFragment.setProgressListener(new WebViewFragment.ProgressListener() {
					int lastProgress;
					Runnable hideProgressTask = new Runnable() {
						
						@Override
						public void run() {
							webViewFragment.setWebAlpha(1);
							getHeadBar().setRightVisible(true);
						}
					};
					@Override
					public void onProgressChanged(int progress, int max) {
						// Repeated reports of the same value are ignored, so consecutive 100s
						// schedule the reveal only once.
						if (lastProgress != progress) {
							lastProgress = progress;
							if (progress == 100  && !loadFailed) {
								// hideProgressTask is handed to post with 1000 rather than run at
								// once, and is skipped entirely when an error was already seen.
								post(hideProgressTask, 1000);
							}
						}
					}
					
					@Override
					public void onReceivedTitle(String title) {
					}
				});
				webViewFragment.loadUrl(HttpUtil.wrapWithProxyUrl(currentAttachment.Url));
			}
		});
	}
	
	/**
	 * The reader view fills frameLayout but stays invisible until the download ends and preOpen
	 * accepts the file's extension; download progress drives progressBar and state changes drive
	 * fileHintView.
	 */
	private void openWithTbs() {
		tbsReaderView = new TbsReaderView(mContext,new TbsReaderView.ReaderCallback() {
			
			@Override
			public void onCallBackAction(Integer actionType, Object args, Object result) {
				
			}
		});
		frameLayout.addView(tbsReaderView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		tbsReaderView.setVisibility(View.INVISIBLE);
		DownloadHelper.download(mContext, currentAttachment.Id, currentAttachment.Url, new DownloadHelper.DownloadListener() {
			
			long lastProgress;
			ValueAnimator progressAnimator = new ValueAnimator();
			
			@Override
			public void onProgress(long count, long total) {
				// Only forward progress counts: zero and any value not above the last one are
				// dropped, so a stale or repeated callback never moves the bar backwards.
				if (count > 0 && count > lastProgress) {
					lastProgress = count;
					progressBar.setVisibility(View.VISIBLE);
					progressBar.setMax((int)total);
					// The single animator is reused: a running animation is cancelled and a new
					// one runs from the bar's current value to the new count over 600 ms, e.g. bar
					// at 200 of 1000 and count 500 animates 200 to 500.
					if (progressAnimator.isRunning()) progressAnimator.cancel();
					progressAnimator.setIntValues(progressBar.getProgress(), (int)count);
					progressAnimator.setDuration(600);
					// Update listeners are cleared before adding one, otherwise each progress call
					// would stack another listener on the reused animator.
					progressAnimator.removeAllUpdateListeners();
					progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
						@Override
						public void onAnimationUpdate(ValueAnimator animation) {
							progressBar.setProgress((Integer) animation.getAnimatedValue());
						}
					});
					// Only when the final byte arrives does the animator get an end listener that
					// hides the bar after the last animation completes.
					if (count == total) {
						progressAnimator.addListener(new AnimatorListenerAdapter() {
							@Override
							public void onAnimationEnd(Animator animation) {
								super.onAnimationEnd(animation);
								progressBar.setVisibility(View.INVISIBLE);
							}
						});
					}
					progressAnimator.start();
				}
			}
			
			@Override
			public void onStateChanged(DownloadState state, File file) {
				LogManager.debug("---------------------" + state);
				if (state == DownloadState.RUN) {
					fileHintView.setText("文件加载中");
				} else if (state == DownloadState.ERROR) {
					fileHintView.setText("文件加载失败");
					loadFailed = true;
				} else if (state == DownloadState.END) {
					Bundle bundle = new Bundle();
		            bundle.putString("filePath", file.getPath());
		            // The reader is given the downloaded file's path and the external storage
		            // directory as its temporary path.
		            bundle.putString("tempPath", Environment.getExternalStorageDirectory().getPath());
					// If preOpen rejects the extension the reader stays invisible and only the
					// unsupported hint is shown.
					if (tbsReaderView.preOpen(FileUtils.getExtension2(currentAttachment.Url).substring(1), false)) {
						tbsReaderView.openFile(bundle);
						tbsReaderView.setVisibility(View.VISIBLE);
						getHeadBar().setRightVisible(true);
					} else {
						fileHintView.setText("文件不支持查看");
					}
				}
			}
		});
	}
	
	/**
	 * Builds one PhotoView per page on demand and records each page's load state in the activity's
	 * pageLoaded, keyed by page position.
	 */
	private class PhotoPagerAdapter extends PagerAdapter {

		private List<Attachment> attachments;
		
		public PhotoPagerAdapter(List<Attachment> attachments) {
			this.attachments = attachments;
		}
		
		/**
		 * onLoadingStarted marks the page as loading; failed, complete and cancelled all mark it
		 * finished, so the spinner hides even when the image cannot be shown. Each callback is
		 * skipped once destroyed is set, so no view is touched after onDestroy.
		 */
		private void loadImage(final int position, ImageView target, String url) {
			ImageLoader.getInstance().displayImage(url, target, BitmapUtils.coverFailImageOptions(),
					new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							if (!destroyed) {
								pageLoaded.put(position, false);
								updateProgressVisibility();
							}
						}

						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
							if (!destroyed) {
								pageLoaded.put(position, true);
								updateProgressVisibility();
							}
						}

						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							if (!destroyed) {
								pageLoaded.put(position, true);
								updateProgressVisibility();
							}
						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {
							if (!destroyed) {
								pageLoaded.put(position, true);
								updateProgressVisibility();
							}
						}
					});
		}

		/**
		 * The PhotoView is added to the container and returned as the page key; isViewFromObject
		 * matches views to keys by identity.
		 */
		public View createPhotoView(ViewGroup container, int position) {
			PhotoView page = new PhotoView(container.getContext());
			container.addView(page, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			Attachment attachment = attachments.get(position);
			loadImage(position, page, attachment.Url);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			View view = (View) object;
			container.removeView(view);
		}

		@Override
		public int getCount() {
			return attachments.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			return createPhotoView(container, position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}
	
	/**
	 * Set in onDestroy and checked by the image-loader callbacks before they update pageLoaded or
	 * the spinner.
	 */
	private boolean destroyed;
	
	@Override
	protected void onDestroy() {
		// The flag is raised before super.onDestroy so any later loader callback is ignored, and
		// an opened reader view is stopped.
		destroyed = true;
		if (tbsReaderView != null) {
			tbsReaderView.onStop();
		}
		super.onDestroy();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cloudfile_show_layout);
		// The forward flag defaults to true and the start position to 0 when the extras are
		// missing.
		canForward = getIntent().getBooleanExtra("forward", true);
		currentIndex = getIntent().getIntExtra("position", 0);
		currentAttachment = (Attachment) getIntent().getSerializableExtra("cloudFile");
		if (currentAttachment != null) {
			// The list is cleared before setupView, so the image branch builds its single-page
			// list from currentAttachment.
			attachments = null;
			setupView();
		} else {
			// Without an attachment nothing can be shown, so the activity reports the failure and
			// closes; the theme is still applied below.
			ToastUtil.show("获取文件信息失败");
			destroyCurrentActivity();
		}
		getHeadBar().applyCustomTheme(getCustomTheme());
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 100 matches the share call in onClick; each selected recent contact gets
		// its own message carrying the id, the name plus suffix, the URL, the suffix and Size
		// divided by 1024.
		if (requestCode == 100 && resultCode == RESULT_OK) {
			List<ShareRecent> recents = (List<ShareRecent>) data.getSerializableExtra("recents");
			for (ShareRecent shareRecent : recents) {
				String suffix = FileUtils.getExtension2(currentAttachment.Url);
				NIMTool.sendDiskFileMessage(shareRecent.account, shareRecent.sessionType, currentAttachment.Id, currentAttachment.Name + suffix, currentAttachment.Url, suffix, currentAttachment.Size/1024);
			}
			ToastUtil.show("消息已发送");
		}
	}
	
	@Override
	public void onClick(View v) {
		// canForward is checked again, so the share picker is never opened when forwarding is
		// disabled, even if the button were somehow tapped.
		if (v == forwardView && canForward) {
			ShareToContactsActivity.share(mContext, 100, ShareConfig.build("转发给"), true);
		}
	}
	
	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// A swipe makes the new page the current attachment, so the title, delete and forward
		// actions follow it, and the spinner is refreshed from that page's load state.
		currentAttachment = attachments.get(position);
		getHeadBar().setTitleText(currentAttachment.Name);
		if (!canForward) forwardView.setVisibility(View.INVISIBLE);
		updateProgressVisibility();
	}
}
