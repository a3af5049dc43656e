/*
 * Browses external storage from its root and returns the absolute path of one chosen file as the
 * "path" extra with RESULT_OK. Optional intent extras narrow the choice: "maxLength" caps the file
 * size in bytes, and "formats" limits visible files to the given name endings. Listing starts only
 * after storage permission is granted in onResume, which reloads the current folder on each
 * resume. level counts depth below the root; above zero the adapter adds a leading parent-folder
 * row, and scrollStates keeps each level's scroll position so going up restores it.
 */
package com.tormerex.cloud.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.util.FileIcons;
import com.tormerex.cloud.util.FileUtils;
import com.tormerex.cloud.util.Permissions;
import com.tormerex.core.toast.ToastUtil;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FileChooseActivity extends BaseActivity implements AdapterView.OnItemClickListener{
	private ListView listView;
	private FileListAdapter adapter;
	File currentDir;
	/**
	 * 0 is the storage root; it rises by one on entering a folder and falls by one on going up.
	 */
	private int level;
	private long maxSize;
	private List<File> files = new ArrayList<File>();
	/**
	 * Maps a level to its first visible row and that row's top offset in pixels.
	 */
	private SparseArray<int[]> scrollStates = new SparseArray<>();
	/**
	 * Null when the extra is absent; then every file whose name contains a dot is shown.
	 */
	private List<String> formats;
	
	private FileFilter fileFilter = new FileFilter() {
		@Override
		public boolean accept(File file) {
			// Missing and hidden entries are never listed.
			boolean visible = file.exists() && !file.isHidden();
			// Without formats a file needs a dot in its name, while folders always pass.
			boolean visibleType = file.isFile() ? file.getName().contains(".") : true;
			if (formats != null && visible && file.isFile()) {
				visibleType = false;
				for (String format : formats) {
					// Case-insensitive suffix match; for example "Report.PDF" passes with format
					// ".pdf" or "pdf".
					if (file.getName().toLowerCase().endsWith(format.toLowerCase())) {
						visibleType = true;
						break;
					}
				}
			}
			return visible && visibleType;
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_file_choose_layout);
		// Defaults to 0, which skips the size check in onItemClick.
		maxSize = getIntent().getLongExtra("maxLength", 0);
		formats = getIntent().getStringArrayListExtra("formats");
		initViews();
	}
	
	private void initViews() {
		getHeadBar().setTitleText("选择文件");
		listView = (ListView) findViewById(R.id.listView);
		adapter = new FileListAdapter(files);
		listView.setAdapter(adapter);
		currentDir = Environment.getExternalStorageDirectory().getAbsoluteFile();
		listView.setOnItemClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the folder reloads after the user returns; if access is refused
		// the chooser closes.
		requestPermission(100, Permissions.storagePermissions, "文件选择需要使用SD卡读写权限，请授予SD卡读写权限", new SimplePermissionHandler() {
			@Override
			protected void onRequestDenied(List<String> deniedPermissions, int requestCode) {
				ToastUtil.show("没有授予SD卡读写权限 部分功能无法正常使用");
				FileChooseActivity.this.finish();
			}

			@Override
			protected void onRequestSuccess(int requestCode) {
				super.onRequestSuccess(requestCode);
				loadDirectory(currentDir);
			}
		});
	}
	
	private void loadDirectory(File dir) {
		// Null or non-folder input leaves the current list untouched.
		if (dir == null || !dir.isDirectory()) return;
		files.clear();
		// listFiles returns null when the folder cannot be read, leaving the list empty.
		File[] list = dir.listFiles(fileFilter);
		if (list != null) {
			files.addAll(Arrays.asList(list));
		}
		// Files sort before folders, then by name with case-sensitive String.compareTo; for
		// example "B.txt" comes before "a.txt".
		sortFiles(files);
		adapter.notifyDataSetChanged();
	}
	
	private void sortFiles(List<File> files) {
		Collections.sort(files, new Comparator<File>() {
			@Override
			public int compare(File lhs, File rhs) {
				if (lhs.isFile() && rhs.isDirectory()) return -1;
				if (lhs.isDirectory() && rhs.isFile()) return 1;
				return lhs.getName().compareTo(rhs.getName());
			}
		});
	}
	
	class ViewHolder {
		ImageView iconView;
		TextView nameView;
		TextView infoView;
		View arrowView;
	}
	
	class FileListAdapter extends BaseAdapter {
		/**
		 * The same list object as the activity's files, so reloads show after
		 * notifyDataSetChanged.
		 */
		List<File> files;
		
		public FileListAdapter(List<File> files) {
			this.files = files;
		}
		
		public File getFile(int position) {
			// Below the root the first row stands for the parent folder
			if (level > 0) {
				// Null marks the parent-folder row for getView and onItemClick.
				if (position == 0) return null;
				position -= 1;
			}
			return files.get(position);
		}

		@Override
		public int getCount() {
			// For example, three entries at level 1 give four rows.
			int len = files == null ? 0 : files.size();
			if (level > 0) {
				len += 1;
			}
			return len;
		}

		@Override
		public Object getItem(int position) {
			return getFile(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_file_choose_layout, null);
				holder = new ViewHolder();
				holder.iconView = (ImageView) convertView.findViewById(R.id.imageView);
				holder.nameView = (TextView) convertView.findViewById(R.id.nameView);
				holder.infoView = (TextView) convertView.findViewById(R.id.infoView);
				holder.arrowView = convertView.findViewById(R.id.arrowView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			File file = getFile(position);
			// The parent-folder row hides the icon, size text and arrow.
			if (file == null) {
				holder.iconView.setVisibility(View.GONE);
				holder.nameView.setText("上层文件夹");
				holder.infoView.setVisibility(View.INVISIBLE);
				holder.arrowView.setVisibility(View.INVISIBLE);
			} else {
				holder.iconView.setVisibility(View.VISIBLE);
				holder.iconView.setImageResource(FileIcons.getIcon(file));
				holder.nameView.setText(file.getName());
				boolean isFile = file.isFile();
				// Size text appears only for files and the arrow only for folders.
				holder.infoView.setVisibility(isFile ? View.VISIBLE : View.GONE);
				if (isFile) {
					holder.infoView.setText(FileUtils.formatFileSize(file));
				}
				holder.arrowView.setVisibility(isFile ? View.GONE : View.VISIBLE);
			}
			return convertView;
		}
	}
	
	private void goUp() {
		if (level > 0) {
			// With level above zero the user has gone down from the root at least once, so the
			// parent folder exists.
			currentDir = currentDir.getParentFile();
			level -= 1;
			loadDirectory(currentDir);
			// This level's position was saved in onItemClick when descending from it, and it is
			// restored after the reload.
			int[] pos = scrollStates.get(level);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				// Restores both row and pixel offset; the older branch restores only the row.
				listView.setSelectionFromTop(pos[0], pos[1]);
			} else {
				listView.setSelection(pos[0]);
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Back climbs one folder at a time and leaves the screen only at the root.
		if (level > 0) {
			goUp();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		File file = adapter.getFile(position);
		if (file == null) {
			goUp();
		} else if (file.isFile()) {
			// For example, with maxSize 1000 a 1500-byte file shows a toast and the chooser stays
			// open.
			if (maxSize > 0 && file.length() > maxSize) {
				ToastUtil.show("选择的文件不能超过" + FileUtils.formatFileSize(maxSize));
				return;
			}
			Intent intent = new Intent();
			intent.putExtra("path", file.getAbsolutePath());
			setResult(RESULT_OK, intent);
			destroyCurrentActivity();
		} else if (file.isDirectory()) {
			currentDir = file;
			// Saved under the current level before the increment; the first child's top gives the
			// pixel offset.
			scrollStates.put(level, new int[] { listView.getFirstVisiblePosition(),
					listView.getChildAt(0).getTop()});
			level += 1;
			loadDirectory(currentDir);
			// A newly entered folder always starts scrolled to the top.
			listView.setSelection(0);
		}
	}
}
