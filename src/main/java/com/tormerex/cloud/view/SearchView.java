/*
 * Builds a search bar from an inflated layout whose input, hint, scan, clear and commit views are
 * wired up in initViews. The current SearchMode, the scan flag and the text length together decide
 * which child views show. afterTextChanged recomputes the clear button, the scan button and the
 * commit label on every edit. Searches reach the SearchListener on each edit in TEXT_CHANGED mode,
 * or on the keyboard search action or a commit click in TEXT_COMMIT mode. While the trimmed text
 * is empty, the EmptyCommitController supplies the commit label, its enabled state and its click
 * action instead.
 */
package com.tormerex.cloud.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormerex.cloud.core.R;

/**
 * 搜索框
 * 
 */
public class SearchView extends LinearLayout {
	// 搜索框内输入框
	private EditText inputView;
	/**
	 * Shown in place of the input only in DISABLE mode; setHint writes the same hint into both
	 * views so they match.
	 */
	private TextView hintView;
	// 扫描按钮
	private ImageView scanView;
	// 清空按钮
	private ImageView clearView;
	// 提交链接，点击触发搜索事件
	private TextView commitView;
	// 使能扫描
	private boolean scanEnable;
	// 搜索模式
	private SearchMode mode;
	// 容器
	private View contentView;
	// 是否在清空时出发搜索事件
	private boolean clearCommit;
	
	/**
	 * Consulted only while the trimmed text is empty, to drive the commit button in place of a
	 * search.
	 */
	private EmptyCommitController emptyCommitController;
	private ScanListener scanListener;
	private SearchListener searchListener;
	
	public interface EmptyCommitController {
		void onCommitClick();
		boolean isCommitEnabled();
		String getCommitText();
	}
	public interface ScanListener {
		void onScan();
	}
	public interface SearchListener {
		void onSearch(String value);
	}
	
	/**
	 * DISABLE shows the static hint instead of the input, TEXT_CHANGED searches on every edit, and
	 * TEXT_COMMIT waits for the search key or a commit click.
	 */
	public enum SearchMode {
		DISABLE, TEXT_CHANGED, TEXT_COMMIT;
	}

	public SearchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}
	public SearchView(Context context) {
		super(context);
		initViews();
	}
	private void initViews() {
		// Inflating with this view as root attaches the layout's children here, which is why the
		// findViewById calls below can find them.
		LayoutInflater.from(getContext()).inflate(R.layout.view_searchview_layout, this);
		contentView = findViewById(R.id.contentView);
		inputView = (EditText) findViewById(R.id.inputView);
		hintView = (TextView) findViewById(R.id.hintView);
		scanView = (ImageView) findViewById(R.id.scanView);
		clearView = (ImageView) findViewById(R.id.clearView);
		commitView = (TextView) findViewById(R.id.commitView);
		
		scanView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(scanListener != null)scanListener.onScan();
			}
		});
		clearView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// setText fires the TextWatcher below, so in TEXT_CHANGED mode the listener
				// already receives the empty text before the clearCommit call.
				inputView.setText("");
				if(clearCommit && searchListener != null) {
					searchListener.onSearch(inputView.getText().toString().trim());
				}
			}
		});
		inputView.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Mirrors input focus into the container's selected state, which its drawables can
				// style.
				contentView.setSelected(hasFocus);
			}
		});
		inputView.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void afterTextChanged(Editable s) {
				clearView.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
				// Scan shows only when the mode is not DISABLE, scanning is enabled and the field
				// is empty; typing "a" hides scan and shows clear.
				scanView.setVisibility(mode != SearchMode.DISABLE && scanEnable && s.length() == 0 ? View.VISIBLE : View.GONE);
				// Uses the trimmed text, so "  " shows the clear button above, yet the commit
				// button takes the empty-text label from the controller.
				String text = getText();
				if(mode == SearchMode.TEXT_COMMIT) {
					if(text.length() == 0 && emptyCommitController != null) {
						commitView.setEnabled(emptyCommitController.isCommitEnabled());
						commitView.setText(emptyCommitController.getCommitText());
					} else {
						commitView.setEnabled(true);
						commitView.setText("搜索");
					}
				}
				// Runs on every edit, including programmatic setText and clearing, so the listener
				// sees each intermediate value.
				if(mode == SearchMode.TEXT_CHANGED) {
					if(searchListener != null)searchListener.onSearch(text);
				}
			}
		});
		inputView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean flag = false;
				// Only the search action is consumed; it is consumed even outside TEXT_COMMIT,
				// where no search is sent. Other actions fall through to default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					flag = true;
					if(mode == SearchMode.TEXT_COMMIT && searchListener != null) {
						searchListener.onSearch(getText());
					}
				}
				return flag;
			}
		});
		commitView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no controller set, an empty search still reaches the listener as an empty
				// string.
				if(getText().length() == 0 && emptyCommitController != null) {
					emptyCommitController.onCommitClick();
				} else if(searchListener != null) {
					searchListener.onSearch(getText());
				}
			}
		});

		// Sets the default mode once all views are bound; scanEnable is still false here, so scan
		// starts hidden.
		setSearchMode(SearchMode.TEXT_CHANGED);
	}
	
	/**
	 * 初始化输入框设置
	 */
	public void configureInput() {
		// setImeOptions replaces the whole value, including the search action set by
		// setSearchMode, so the order of this call and setSearchMode decides which options remain.
		inputView.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		inputView.setInputType(InputType.TYPE_CLASS_TEXT);
		inputView.setSingleLine();
	}
	
	/**
	 * 请求输入框焦点
	 */
	public void requestInputFocus() {
		inputView.requestFocus();
		InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// The soft keyboard attaches to the focused view, so the focus request above must come
		// first.
		imm.showSoftInput(inputView, 0);
	}
	
	/**
	 * 获取搜索内容
	 */
	public String getText() {
		// Trimmed, so whitespace-only input counts as empty wherever getText is used.
		return inputView.getText().toString().trim();
	}
	
	/**
	 * 点击清空按钮时是否触发搜索事件
	 */
	public void setClearCommit(boolean clearCommit) {
		this.clearCommit = clearCommit;
	}
	
	/**
	 * 设置提示文字
	 */
	public void setHint(CharSequence hint) {
		inputView.setHint(hint);
		hintView.setHint(hint);
	}
	
	/**
	 * 设置搜索为空时的事件回调
	 */
	public void setOnEmptyCommitController(EmptyCommitController emptyCommitController) {
		this.emptyCommitController = emptyCommitController;
		// Applies the controller's state at once, because afterTextChanged only runs on the next
		// edit. The controller must not be null here, since its methods are called when the text
		// is empty.
		if(inputView.getText().toString().trim().length() == 0) {
			commitView.setEnabled(this.emptyCommitController.isCommitEnabled());
			commitView.setText(this.emptyCommitController.getCommitText());
		}
	}
	
	/**
	 * 设置扫描按钮点击事件
	 */
	public void setOnScanListener(ScanListener scanListener) {
		this.scanListener = scanListener;
	}

	/**
	 * 设置搜索内容变更
	 */
	public void setOnSearchListener(SearchListener searchListener) {
		this.searchListener = searchListener;
	}
	
	/**
	 * 设置是否支持扫描
	 */
	public void setScanEnable(boolean scanEnable) {
		this.scanEnable = scanEnable;
		// Same rule as in afterTextChanged, but it uses the untrimmed length.
		scanView.setVisibility((mode != SearchMode.DISABLE && scanEnable && inputView.getText().length() == 0) ? View.VISIBLE : View.GONE);
	}

	/**
	 * 设置搜索模式
	 * @param mode
	 *            DISABLE 不允许输入搜索词
	 *            TEXT_CHANGED 搜索词发生变化回调
	 *            TEXT_COMMIT 搜索词更改后点击搜索回调
	 */
	public void setSearchMode(SearchMode mode) {
		this.mode = mode;
		if (mode == SearchMode.DISABLE) {
			// INVISIBLE rather than GONE keeps the input's space reserved in the layout while the
			// hint shows.
			inputView.setVisibility(INVISIBLE);
			hintView.setVisibility(View.VISIBLE);
			commitView.setVisibility(GONE);
		} else if (mode == SearchMode.TEXT_COMMIT) {
			inputView.setVisibility(VISIBLE);
			hintView.setVisibility(INVISIBLE);
			// Makes the keyboard offer a search key, which the editor action listener turns into a
			// search.
			inputView.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
			inputView.setImeActionLabel("搜索", EditorInfo.IME_ACTION_SEARCH);
			commitView.setVisibility(VISIBLE);
		} else if (mode == SearchMode.TEXT_CHANGED) {
			inputView.setVisibility(VISIBLE);
			hintView.setVisibility(INVISIBLE);
			inputView.setImeOptions(EditorInfo.IME_ACTION_NONE);
			inputView.setImeActionLabel("搜索", EditorInfo.IME_ACTION_SEARCH);
			commitView.setVisibility(GONE);
		}
		// Same scan rule as setScanEnable, written in negated form.
		scanView.setVisibility((mode == SearchMode.DISABLE || !scanEnable || inputView.getText().length() != 0) ? View.GONE : View.VISIBLE);
	}

	/**
	 * 设置搜索词
	 */
	public void setText(CharSequence text) {
		// Null becomes empty, and the text is trimmed before it is shown.
		String value = text != null ? text.toString().trim() : "";
		inputView.setText(value);
		// Moves the cursor to the end. The setText above fires the TextWatcher, so in TEXT_CHANGED
		// mode this also triggers a search.
		inputView.setSelection(inputView.getText().toString().length());
	}
}
