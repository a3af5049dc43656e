/*
 * Downloads hot-fix patch files and keeps track of them. init takes the patch list from the
 * caller, and downloadPatches fetches each patch into the patch directory through DownloadManager.
 * It reuses earlier download records where they exist. Each successful download sets hasDownload
 * and checks the whole list. The list is saved as JSON under "patchPackage" only once every entry
 * is flagged. At a later start, getAndApplyPatchPackages returns the saved patches for the current
 * version whose files exist, and deletes and drops the rest. recyclePatchFiles clears stray files
 * from the directory.
 */
package com.tormerex.cloud.app;

import android.content.Context;
import android.text.TextUtils;

import com.tormerex.cloud.bean.DownloadInfo;
import com.tormerex.cloud.bean.PatchPackage;
import com.tormerex.cloud.config.StoragePaths;
import com.tormerex.cloud.net.DownloadManager;
import com.tormerex.cloud.util.FileUtils;
import com.tormerex.cloud.util.JsonUtils;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.util.SystemUtil;
import com.tormerex.core.app.BaseApplication;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 热修复管理
 * 
 */
public class PatchPackageManager {
	/**
	 * context, versionCode and patchPackages are set by init, and downloadPatches depends on all
	 * three.
	 */
	private Context context;
	private int versionCode;
	private List<PatchPackage> patchPackages;
	private static PatchPackageManager instance;

	public static PatchPackageManager getInstance() {
		if (instance == null)
			instance = new PatchPackageManager();
		return instance;
	}

	private PatchPackageManager() {
	}

	private static void downloadPatch(Context context, String url, File file, RequestCallBack<File> callback) {
		// Does nothing if the URL is empty. An existing file is deleted so that the download
		// writes a fresh copy.
		if (!TextUtils.isEmpty(url)) {
			// 删除同名文件
			if (file.exists())
				file.delete();
			try {
				DownloadManager.getInstance(context).addDownload(url, file.getName(), file.getAbsolutePath(), true,
						false, callback, "PatchPackage", true);
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
	}

	private void applyPatchesIfAllDownloaded() {
		// 全部补丁下载完成后保存补丁列表
		boolean allDownloaded = true;
		// The list is saved only if every entry is flagged as downloaded. An empty list counts as
		// fully downloaded and is saved empty.
		for (PatchPackage pp : patchPackages) {
			if (!pp.hasDownload)
				allDownloaded = false;
		}
		if (allDownloaded) {
			savePatchPackages(patchPackages);
		}
	}

	public void init(Context context, int versionCode, List<PatchPackage> patchPackages) {
		// With no network, init returns before storing anything, so the fields keep any values
		// from an earlier call.
		if (SystemUtil.isNetworkAvailable(context) == false)
			return;

		this.context = context;
		this.versionCode = versionCode;
		this.patchPackages = patchPackages;

		// 下载补丁
		downloadPatches();
	}

	public void savePatchPackages(List<PatchPackage> patchPackages) {
		BaseApplication.getInstance().putString("patchPackage", JsonUtils.toJson(patchPackages));
	}

	/** 获取并移除过期补丁 */
	public List<PatchPackage> getAndApplyPatchPackages() {
		List<PatchPackage> patchPackages = new ArrayList<PatchPackage>();
		List<PatchPackage> list = loadPatchPackages();
		if (list != null) {
			Iterator<PatchPackage> iterator = list.iterator();
			PatchPackage pack;
			File file;
			while (iterator.hasNext()) {
				pack = iterator.next();
				file = new File(pack.localPath);
				// pack.code was set to the app version code when the patch was downloaded. Any
				// saved entry from another version has its file deleted and is dropped from the
				// list.
				if (pack.code == App.getInstance().getVersionCode()) {
					// 当前版本对应的补丁
					if (file.exists()) {
						patchPackages.add(pack);
						LogManager.info("PatchPackageManager getAndApplyPatchPakages add " + pack.VersionCode + "  "
								+ pack.Remark);
					}

				} else {
					// 删除老补丁
					file.delete();
					LogManager.info("PatchPackageManager getAndApplyPatchPakages del " + pack.VersionCode + "  "
								+ pack.Remark);
					iterator.remove();
				}
			}
			// The list is written back with the entries for other versions removed.
			savePatchPackages(list);
		}
		return patchPackages;
	}

	public List<PatchPackage> loadPatchPackages() {
		String patchPackageString = BaseApplication.getInstance().getString3("patchPackage");
		if (!TextUtils.isEmpty(patchPackageString)) {
			try {
				// A parse failure returns null, the same as having no saved string.
				return JsonUtils.toArray(patchPackageString, PatchPackage.class);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
		return null;
	}

	/**
	 * 只留当前版本使用的补丁
	 */
	public void recyclePatchFiles() {
		File files[] = new File(StoragePaths.patchDir).listFiles();
		if (files != null && files.length > 0) {
			for (File f : files) {
				// Keeps only files whose name contains the app version code as a substring. For
				// example, with version 12, a name that starts "dudu-patch-12-3" is kept.
				if (f.isFile() && f.getName().contains(App.getInstance().getVersionCode() + "") == false) {
					// 非当前版本的补丁
					f.delete();
					LogManager.info("PatchPackageManager recylePatchFiles del " + f.getName());
				}
			}
		}
	}

	/** 下载补丁 */
	public void downloadPatches() {
		for (PatchPackage pack : patchPackages) {
			DownloadInfo info = DownloadManager.getInstance(context).findByUrl(pack.Address);
			// The file name combines the versionCode passed to init with the patch's VersionCode,
			// followed by what FileUtils.getExtension2 returns for the address. For example,
			// version 12 and patch 3 give a name that starts "dudu-patch-12-3".
			pack.code = App.getInstance().getVersionCode();
			pack.localPath = StoragePaths.patchDir + "dudu-patch-" + versionCode + "-" + pack.VersionCode
					+ FileUtils.getExtension2(pack.Address);

			File file = new File(pack.localPath);

			// With no download record for this URL, any leftover file is deleted and a new
			// download starts.
			if (info == null) {
				// 之前没下载过
				if (file.exists())
					file.delete();
				downloadPatch(context, pack.Address, file, new PatchDownloadCallback(pack));
			} else {
				// 之前下载过
				if (info.getState() == HttpHandler.State.SUCCESS) {
					if (file.exists()) {
						// The download is recorded as done and the file exists, so the patch is
						// flagged without downloading it again.
						pack.hasDownload = true;
						applyPatchesIfAllDownloaded();
					} else
						downloadPatch(context, pack.Address, file, new PatchDownloadCallback(pack));
				} else {
					// A failed or cancelled record is started again. Any other state is stopped
					// and then restarted, so that completion reports to a PatchDownloadCallback
					// for this pack.
					if (info.getState() == HttpHandler.State.FAILURE || info.getState() == HttpHandler.State.CANCELLED)
						try {
							DownloadManager.getInstance(context).startDownload(info, new PatchDownloadCallback(pack));
						} catch (DbException e) {
							e.printStackTrace();
						}
					else
						try {
							DownloadManager.getInstance(context).stopDownload(info);
							DownloadManager.getInstance(context).startDownload(info, new PatchDownloadCallback(pack));
						} catch (DbException e) {
							e.printStackTrace();
						}
				}
			}
		}
	}

	/**
	 * Holds one pack. A failure clears its flag, so the list is not saved until that patch
	 * downloads. A success sets the flag and checks whether all patches are done.
	 */
	private class PatchDownloadCallback extends RequestCallBack<File> {
		PatchPackage patchPackage;

		public PatchDownloadCallback(PatchPackage patchPackage) {
			this.patchPackage = patchPackage;
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			patchPackage.hasDownload = false;
		}

		@Override
		public void onSuccess(ResponseInfo<File> entity) {
			patchPackage.hasDownload = true;
			applyPatchesIfAllDownloaded();
		}
	}

}
