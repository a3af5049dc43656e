/*
 * Builds a search bar from an inflated layout holding an input field, a hint label shown when
 * searching is disabled, a clear icon and a commit button, and reports keywords through
 * OnSearchListener. The SearchMode decides when a search fires: on every edit, on the keyboard
 * search action or commit click, or never. An optional EmptyCommitController takes over the commit
 * button's text, enabled state and click while the trimmed text is empty. Every keyword handed to
 * the listener is trimmed.
 */
package com.tormerex.core.view;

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
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.view.ViewCompat;

import com.tormerex.core.R;

/**
 * 搜索视图
 */
public class SearchView extends LinearLayout {

    /**
     * Its selected state follows the input's focus, and its right margin is copied to the commit
     * button.
     */
    private View contentView;
    private android.widget.EditText inputView;
    /**
     * hintView is shown in place of the input only in DISABLE mode.
     */
    private android.widget.TextView hintView, commitView;
    private ImageView clearView;
    private SearchMode searchMode;
    /**
     * In TEXT_COMMIT mode, makes the text becoming empty fire a search with an empty keyword.
     */
    private boolean clearOnCommit;
    private OnSearchListener searchListener;
    /**
     * While set and the trimmed text is empty, it decides the commit button's text and enabled
     * state and receives commit clicks.
     */
    private EmptyCommitController emptyController;

    public SearchView(Context context) {
        super(context);
        init();
    }

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // The layout is inflated into this view, so the lookups below must follow it.
        LayoutInflater.from(getContext()).inflate(R.layout.core_view_searchview_layout, this);
        contentView = findViewById(R.id.searchContentView);
        inputView = findViewById(R.id.searchInputView);
        hintView = findViewById(R.id.searchHintView);
        clearView = findViewById(R.id.searchClearView);
        commitView = findViewById(R.id.searchCommitView);
        clearView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing goes through the text watcher, so it can itself trigger a search.
                inputView.setText("");
            }
        });
        inputView.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                contentView.setSelected(hasFocus);
            }
        });
        inputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Uses the raw length, so text of only spaces shows the clear icon even though
                // getText() returns an empty string.
                clearView.setVisibility(s.length() > 0 ? VISIBLE : GONE);
                String text = getText();
                if (searchMode == SearchMode.TEXT_COMMIT) {
                    // An empty keyword with a controller defers to the controller; any other text
                    // re-enables the button with the default title.
                    if (text.length() == 0 && emptyController != null) {
                        commitView.setEnabled(emptyController.isCommitEnabled());
                        commitView.setText(emptyController.getCommitText());
                    } else {
                        commitView.setEnabled(true);
                        commitView.setText("搜索");
                    }
                    if (text.length() == 0 && clearOnCommit && searchListener != null) {
                        // The trimmed text is empty here, so the listener receives an empty
                        // string.
                        searchListener.onSearch(inputView.getText().toString().trim());
                    }
                } else if (searchMode == SearchMode.TEXT_CHANGED) {
                    if (searchListener != null) {
                        // Fires on every edit, including one that empties the field.
                        searchListener.onSearch(text);
                    }
                }
            }
        });
        inputView.setOnEditorActionListener(new android.widget.TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(android.widget.TextView v, int actionId, KeyEvent event) {
                // The search action is consumed in every mode but only reports a keyword in
                // TEXT_COMMIT mode.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (searchMode == SearchMode.TEXT_COMMIT && searchListener != null) {
                        searchListener.onSearch(getText());
                    }
                    return true;
                }
                return false;
            }
        });
        commitView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a controller an empty keyword still goes to the listener.
                if (getText().length() == 0 && emptyController != null) {
                    emptyController.onEmptyCommit();
                } else if (searchListener != null) {
                    searchListener.onSearch(getText());
                }
            }
        });
        // New views start in TEXT_CHANGED mode.
        setSearchMode(SearchMode.TEXT_CHANGED);
    }

    public void configureInput() {
        // setImeOptions replaces the whole value, so whichever of this and setSearchMode runs last
        // decides the input's IME options.
        inputView.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN);
        inputView.setInputType(InputType.TYPE_CLASS_TEXT);
        inputView.setSingleLine();
    }

    /**
     * 设置内容布局
     *
     * @param height 高度
     * @param left   左间距
     * @param top    上间距
     * @param right  右间距
     * @param bottom 下间距
     */
    public void setContentLayout(int height, int left, int top, int right, int bottom) {
        // Every value is stored as passed. Height 40 with margins 0 stays 40 with margins 0.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) contentView.getLayoutParams();
        layoutParams.height = height;
        layoutParams.leftMargin = left;
        layoutParams.topMargin = top;
        layoutParams.rightMargin = right;
        layoutParams.bottomMargin = bottom;
        contentView.setLayoutParams(layoutParams);
        LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) commitView.getLayoutParams();
        // Keeps the commit button's right edge aligned with the content's right margin.
        layoutParams2.rightMargin = layoutParams.rightMargin;
        commitView.setLayoutParams(layoutParams2);
    }

    /**
     * 显示输入法
     */
    public void showKeyboard() {
        // Focus comes first so the soft keyboard opens for the input.
        inputView.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(inputView, 0);
    }

    /**
     * 隐藏输入法
     */
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the input's window token, so it has no effect when the input is not attached.
        imm.hideSoftInputFromWindow(inputView.getWindowToken(), 0);
    }

    /**
     * 获取文本
     *
     * @return 文本
     */
    public String getText() {
        // Trimmed, so "  abc " yields "abc" and spaces alone yield an empty string.
        return inputView.getText().toString().trim();
    }

    /**
     * 设置文本被清空时是否触发搜索
     *
     * @param clear 是否触发
     */
    public void setClearCommit(boolean clear) {
        clearOnCommit = clear;
    }

    /**
     * 设置内容提示
     *
     * @param hint 提示
     */
    public void setHint(CharSequence hint) {
        inputView.setHint(hint);
        // Set on both views so the same hint shows in every mode.
        hintView.setHint(hint);
    }

    /**
     * 设置空确认的控制器
     *
     * @param controller 控制器
     */
    public void setOnEmptyCommitController(EmptyCommitController controller) {
        emptyController = controller;
        if (inputView.getText().toString().trim().length() == 0) {
            // The controller is used without a null check here, so it must be non-null whenever
            // the text is empty.
            commitView.setEnabled(emptyController.isCommitEnabled());
            commitView.setText(emptyController.getCommitText());
        }
    }

    /**
     * 设置搜索监听器
     *
     * @param searchListener 搜索监听器
     */
    public void setOnSearchListener(OnSearchListener searchListener) {
        this.searchListener = searchListener;
    }

    /**
     * 设置搜索视图背景
     *
     * @param resId 资源ID
     */
    public void setSearchBackground(int resId) {
        contentView.setBackgroundResource(resId);
    }

    /**
     * 设置搜索视图背景颜色
     *
     * @param color 背景颜色
     */
    public void setSearchBackgroundColor(int color) {
        contentView.setBackgroundColor(color);
    }

    /**
     * 设置搜索视图阴影高度
     *
     * @param elevation 阴影高度
     */
    public void setSearchElevation(float elevation) {
        ViewCompat.setElevation(contentView, elevation);
    }

    /**
     * DISABLE and TEXT_CHANGED hide the commit button, TEXT_COMMIT shows it and returns early, and
     * a null mode leaves the views unchanged. INVISIBLE keeps the hidden view's layout space, so
     * the input and hint can swap without the bar resizing.
     */
    public void setSearchMode(SearchMode mode) {
        searchMode = mode;
        if (searchMode == SearchMode.DISABLE) {
            inputView.setVisibility(View.INVISIBLE);
            hintView.setVisibility(View.VISIBLE);
        } else if (searchMode == SearchMode.TEXT_COMMIT) {
            inputView.setVisibility(View.VISIBLE);
            hintView.setVisibility(View.INVISIBLE);
            inputView.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
            inputView.setImeActionLabel("搜索", EditorInfo.IME_ACTION_SEARCH);
            commitView.setVisibility(View.VISIBLE);
            return;
        } else if (searchMode == SearchMode.TEXT_CHANGED) {
            inputView.setVisibility(View.VISIBLE);
            hintView.setVisibility(View.INVISIBLE);
            inputView.setImeOptions(EditorInfo.IME_ACTION_NONE);
            inputView.setImeActionLabel("搜索", EditorInfo.IME_ACTION_SEARCH);
        } else {
            return;
        }
        commitView.setVisibility(View.GONE);
    }

    /**
     * 设置文本
     *
     * @param text 文本内容
     */
    public void setText(CharSequence text) {
        // Null becomes an empty string, and the text is trimmed before being set.
        text = text != null ? text.toString().trim() : "";
        // Setting the text runs the text watcher, so in TEXT_CHANGED mode it also fires a search.
        inputView.setText(text);
        // Places the cursor after the last character.
        inputView.setSelection(inputView.getText().toString().length());
    }

    public enum SearchMode {
        /**
         * 禁用
         */
        DISABLE,
        /**
         * 文本改变
         */
        TEXT_CHANGED,
        /**
         * 文本确认
         */
        TEXT_COMMIT
    }

    public interface OnSearchListener {

        /**
         * 搜索回调
         *
         * @param keyword 关键字
         */
        void onSearch(String keyword);
    }

    public interface EmptyCommitController {

        /**
         * 获取按钮标题
         *
         * @return 标题
         */
        String getCommitText();

        /**
         * 是否可用
         *
         * @return 是否可用
         */
        boolean isCommitEnabled();

        /**
         * 文本为空时点击确认的回调
         */
        void onEmptyCommit();
    }
}
