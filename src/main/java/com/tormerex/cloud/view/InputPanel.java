/*
 * Chat input bar that switches between a text box and a hold-to-record audio button, and also
 * offers an emoji and sticker picker and @-mention tracking. Clicks and touches go to show and
 * hide methods that manage the soft keyboard and the picker through delayed runnables, which later
 * hide calls cancel. Text changes keep the pending mention list in step with the text, and
 * sendText reads that list to choose between the two send callbacks. Audio touches drive a lazily
 * built AudioRecorder whose callbacks update the button, timer and hint, and pass finished files
 * to the listener. setInputListener must be called before user interaction, because most paths
 * call the listener without a null check.
 */
package com.tormerex.cloud.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewStub;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.LayoutRes;

import com.tormerex.cloud.R;
import com.tormerex.core.app.DialogBuilderFactory;
import com.tormerex.core.toast.ToastUtil;
import com.netease.nim.uikit.business.session.emoji.EmoticonPickerView;
import com.netease.nim.uikit.business.session.emoji.IEmoticonSelectedListener;
import com.netease.nim.uikit.business.session.emoji.MoonUtil;
import com.netease.nim.uikit.common.util.string.StringUtil;
import com.netease.nimlib.sdk.media.record.AudioRecorder;
import com.netease.nimlib.sdk.media.record.IAudioRecordCallback;
import com.netease.nimlib.sdk.media.record.RecordType;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 输入面板，支持文字、语音、表情及@成员输入
 */
public class InputPanel extends LinearLayout implements IEmoticonSelectedListener, IAudioRecordCallback {

    private View textMessageLayout;
    /**
     * 录音相关
     */
    private AudioRecorder audioRecorder;
    /**
     * Set true in onRecordStart and false in completeRecord; it gates cancel-hint updates and the
     * failure toast.
     */
    private boolean isRecording = false;  // 是否正在录音
    /**
     * Tracks whether the cancel hint is currently shown, so that updateCancelState only redraws
     * when the finger crosses the boundary.
     */
    private boolean isCancelState = false; // 是否处于手指滑动取消发送状态

    private ViewStub viewStub;
    private View buttonTextMessage;
    private View buttonAudioMessage;
    private View buttonEmoji;
    private View buttonMoreFunctionInText;

    private View buttonSendMessage;
    private View audioTimerLayout;
    private Chronometer timerView;
    private TextView timerTipView;
    private LinearLayout timerTipLayout;
    private Button audioRecordButton;
    /**
     * Original record button background, saved so that completeRecord can restore it after
     * onRecordStart swaps in the pressed drawable.
     */
    private Drawable recordButtonBackground;

    private EditText messageEditText;
    private InputListener inputListener;
    private EmoticonPickerView emoticonPicker;
    /**
     * True while a finger is on the record button; onRecordStart uses it to skip the recording UI
     * if the finger was lifted before the recorder started.
     */
    private boolean isTouching = false; // 触摸标识
    /**
     * Starts true; hideKeyboard clears it, so only the first showKeyboard after a hide may move
     * the cursor to the end, and that call sets it back.
     */
    private boolean skipSelection = true;
    /**
     * Mentions inserted by insertAtMention, each holding the "@"-prefixed text looked up in the
     * edit text; cleared by sendText and pruned when their text is edited away.
     */
    private List<AtMention> pendingAtMentions = new ArrayList<AtMention>();
    private ImageView reservedView;

    /**
     * Used both for the LengthFilter on the edit text and as the length at which the limit toast
     * appears.
     */
    private int maxLength = 120;//输入的最大字符数
    private Runnable hideInputRunnable;

    public InputPanel(Context context) {
        super(context);
        this.init(context);
    }

    public InputPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init(context);
    }

    /**
     * The order matters: views must be found before listeners are bound, and resetInput(false)
     * runs last to set the initial send/more button state without clearing text.
     */
    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_input_media_layout, this);
        this.initViews();
        this.bindClickListeners();
        this.setupListeners();
        this.setupRecordTouch();
        this.resetInput(false);
    }


    private void initViews() {
        this.viewStub = (ViewStub) this.findViewById(R.id.viewStub);
        this.textMessageLayout = this.findViewById(R.id.textMessageLayout);

        this.buttonTextMessage = this.findViewById(R.id.buttonTextMessage);
        this.buttonAudioMessage = this.findViewById(R.id.buttonAudioMessage);

        this.buttonEmoji = this.findViewById(R.id.buttonEmoji);
        this.buttonMoreFunctionInText = this.findViewById(R.id.buttonMoreFuntionInText);

        this.buttonSendMessage = this.findViewById(R.id.buttonSendMessage);
        messageEditText = (EditText) this.findViewById(R.id.editTextMessage);
        messageEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        reservedView = (ImageView) findViewById(R.id.reservedView);
        audioRecordButton = (Button) this.findViewById(R.id.audioRecord);
        recordButtonBackground = audioRecordButton.getBackground();
        audioTimerLayout = this.findViewById(R.id.audioTimerLayout);
        timerView = (Chronometer) this.findViewById(R.id.timerView);
        timerTipView = (TextView) this.findViewById(R.id.timerTipView);
        timerTipLayout = (LinearLayout) this.findViewById(R.id.timerTipLayout);

        this.buttonTextMessage.setVisibility(GONE);
        this.buttonAudioMessage.setVisibility(VISIBLE);
        this.emoticonPicker = (EmoticonPickerView) this.findViewById(R.id.emoticonPicker);
        emoticonPicker.setWithSticker(true);
    }

    private void bindClickListeners() {
        this.buttonEmoji.setOnClickListener(this.clickListener);
        this.buttonTextMessage.setOnClickListener(this.clickListener);
        this.buttonAudioMessage.setOnClickListener(this.clickListener);
        this.buttonSendMessage.setOnClickListener(this.clickListener);
        this.buttonMoreFunctionInText.setOnClickListener(this.clickListener);
    }

    /**
     * Posted 200 ms after showTextInput; the cursor is moved to the end only if the text bar is
     * hidden when it runs, and only on the first show after a hide.
     */
    private Runnable toggleInputRunnable = new Runnable() {
        public void run() {
            boolean show = textMessageLayout.getVisibility() == View.VISIBLE;
            showKeyboard(messageEditText, !show);
        }
    };

    private Runnable showEmoticonRunnable = new Runnable() {
        public void run() {
            emoticonPicker.setVisibility(View.VISIBLE);
        }
    };

    /**
     * A single shared handler that dispatches on view identity; the more-function branch closes
     * the picker at once before notifying the listener.
     */
    private OnClickListener clickListener = new OnClickListener() {
        public void onClick(View view) {
            if (view == buttonTextMessage) {
                showTextInput(true);
            } else if (view == buttonSendMessage) {
                InputPanel.this.sendText();
            } else if (view == buttonAudioMessage) {
                showAudioInput();
            } else if (view == buttonMoreFunctionInText) {
                InputPanel.this.collapseEmoticonPicker(true);
                InputPanel.this.inputListener.onMoreFunctionClick();
            } else if (view == buttonEmoji) {
                toggleEmoticonPicker();
            }
        }
    };

    /**
     * 删除输入框内容
     */
    private void resetInput(boolean restoreText) {
        if (restoreText) {
            this.messageEditText.setText("");
        }

        this.updateButtonVisibility(this.messageEditText);
    }

    /**
     * The send button appears only when the text has non-blank content and the box has focus; for
     * example, "   " or an unfocused box shows the more-function button instead.
     */
    private void updateButtonVisibility(EditText editText) {
        if (TextUtils.isEmpty(StringUtil.removeBlanks(editText.getText().toString())) || !editText.hasFocus()) {
            this.buttonSendMessage.setVisibility(GONE);
            this.buttonMoreFunctionInText.setVisibility(VISIBLE);
        } else {
            this.buttonMoreFunctionInText.setVisibility(GONE);
            this.buttonSendMessage.setVisibility(VISIBLE);
        }
    }

    /**
     * 弹出软键盘，首次弹出时可将光标移到末尾
     */
    private void showKeyboard(EditText editText, boolean moveCursorToEnd) {
        editText.requestFocus();
        // Skips the cursor move unless hideKeyboard has run since the last show.
        if (!skipSelection) {
            if (moveCursorToEnd) {
                editText.setSelection(editText.getText().length());
            }
            skipSelection = true;
        }
        ((InputMethodManager) getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE))
                .showSoftInput(editText, 0);
        // Requires a listener; called on every keyboard show.
        inputListener.onInputShown();
    }

    /**
     * Counts the touch as outside when it is left or right of the view or more than 40 px above
     * its top edge; a touch below the view still counts as inside.
     */
    private static boolean isTouchOutside(View v, MotionEvent event) {
        int xy[] = new int[2];
        v.getLocationOnScreen(xy);
        return event.getRawX() < xy[0]
                || event.getRawX() > xy[0] + v.getWidth()
                || event.getRawY() < xy[1] - 40;
    }

    private void setupListeners() {
        messageEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        messageEditText.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Switches to text mode on press; returning false lets the EditText still handle
                // the touch and place the cursor.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    InputPanel.this.showTextInput(true);
                }
                return false;
            }
        });
        messageEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
            public void onFocusChange(View view, boolean hasFocus) {
                messageEditText.setHint("");
                InputPanel.this.updateButtonVisibility(InputPanel.this.messageEditText);
            }
        });

        messageEditText.addTextChangedListener(new SimpleTextWatcher() {
            private int start;
            private int count;

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() >= maxLength) {
                    ToastUtil.show("您输入的字符已达到" + maxLength + "上限");
                }
                InputPanel.this.updateButtonVisibility(InputPanel.this.messageEditText);
                MoonUtil.replaceEmoticons(InputPanel.this.getContext(), s, this.start, this.count);
                int editEnd = InputPanel.this.messageEditText.getSelectionEnd();
                // The watcher detaches itself because s.delete below would otherwise re-enter
                // afterTextChanged; it is reattached after the cursor is restored.
                InputPanel.this.messageEditText.removeTextChangedListener(this);
                Iterator<AtMention> it = pendingAtMentions.iterator();
                while (it.hasNext()) {
                    AtMention mention = it.next();
                    // A mention whose full text is gone is treated as partly deleted. For example,
                    // with "@Tom " after one backspace, the text minus its last char, "@Tom", is
                    // found and its 4 chars are removed, and the cursor moves back 4 places. In
                    // either case the mention is dropped from the list.
                    if (!s.toString().contains(mention.text)) {
                        int index = s.toString().indexOf(mention.text.subSequence(0, mention.text.length() - 1).toString());
                        System.out.println(s + "  " + index + "  -" + mention.text + "-");
                        if (index >= 0) {
                            s.delete(index, index + mention.text.length() - 1);
                            editEnd -= mention.text.length() - 1;
                        }
                        it.remove();
                    }
                }
                InputPanel.this.messageEditText.setSelection(editEnd);

                InputPanel.this.messageEditText.addTextChangedListener(this);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Saves the changed range so that afterTextChanged can limit emoticon replacement
                // to the inserted characters.
                this.start = start;
                this.count = count;
            }
        });
    }

    private void completeRecord(boolean cancel) {
        isRecording = false;
        // Clears the keep-screen-on flag that startRecording set, so the screen may sleep again.
        inputListener.getActivity().getWindow().setFlags(0, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The cancel argument decides whether the recorder discards the clip or delivers it
        // through onRecordSuccess.
        audioRecorder.completeRecord(cancel);
        audioRecordButton.setText(R.string.record_audio);
        audioRecordButton.setBackground(recordButtonBackground);
        hideRecordTimer();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setupRecordTouch() {
        this.audioRecordButton.setOnTouchListener(new View.OnTouchListener() {

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A press starts recording only when there is no listener or it allows recording;
                // returning false leaves default button handling in place.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    //触摸到屏幕且能开始录音
                    if (inputListener == null || inputListener.canStartRecord()) {
                        isTouching = true;
                        initRecorder();
                        startRecording();
                    }
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL
                        || event.getAction() == MotionEvent.ACTION_UP) {  // 停止录音
                    isTouching = false;
                    if (audioRecorder != null) {
                        // Releasing the finger outside the region from isTouchOutside cancels the
                        // clip, and releasing inside sends it.
                        completeRecord(isTouchOutside(v, event));
                    }
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {  //滑动中
                    isTouching = true;
                    updateCancelState(isTouchOutside(v, event));
                }
                return false;
            }
        });

    }

    /**
     * Ignored when not recording or when the cancel state is unchanged, so the hint is redrawn
     * only on a real transition.
     */
    private void updateCancelState(boolean cancel) {
        if (!isRecording) {
            return;
        }
        if (isCancelState == cancel) {
            return;
        }
        isCancelState = cancel;
        updateRecordHint(cancel);
    }

    /**
     * The recorder is built once and reused; onDetachedFromWindow clears it, so the next press
     * builds a new one.
     */
    private void initRecorder() {
        if (audioRecorder == null) {
            audioRecorder = new AudioRecorder(getContext(), RecordType.AAC, 120, this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Leaving the window cancels any recording in progress and drops the recorder.
        if (audioRecorder != null) {
            audioRecorder.completeRecord(true);
            audioRecorder = null;
        }
    }

    /**
     * In the cancel state the tip turns red and shows the release-to-cancel text; otherwise the
     * background is cleared.
     */
    private void updateRecordHint(boolean cancel) {
        if (cancel) {
            timerTipView.setText(R.string.recording_cancel_tip);
            timerTipLayout.setBackgroundResource(R.drawable.nim_cancel_record_red_bg);
        } else {
            timerTipView.setText(R.string.recording_cancel);
            timerTipLayout.setBackgroundResource(0);
        }
    }

    private void startRecording() {
        // Keeps the screen on while recording; completeRecord clears the flag.
        inputListener.getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        audioRecorder.startRecord();
        // Resets the cancel state so that the first move event outside the button triggers the
        // hint.
        isCancelState = false;
    }

    private void showTextInputView() {
        audioRecordButton.setVisibility(View.GONE);
        messageEditText.setVisibility(View.VISIBLE);
        buttonTextMessage.setVisibility(View.GONE);
        buttonAudioMessage.setVisibility(View.VISIBLE);
    }

    /**
     * Always hides the picker and shows the text bar; show=true posts the keyboard after 200 ms,
     * and hideKeyboard can cancel that post, while show=false hides the keyboard at once.
     */
    private void showTextInput(boolean show) {
        hideEmoticonPicker();
        audioRecordButton.setVisibility(View.GONE);
        messageEditText.setVisibility(View.VISIBLE);
        buttonTextMessage.setVisibility(View.GONE);
        buttonAudioMessage.setVisibility(View.VISIBLE);
        textMessageLayout.setVisibility(View.VISIBLE);
        if (show) {
            this.postDelayed(this.toggleInputRunnable, 200);
        } else {
            this.hideKeyboard();
        }

    }

    private void showRecordTimer() {
        this.audioTimerLayout.setVisibility(VISIBLE);
        // Resets the base to now so the chronometer counts from 00:00 for each clip.
        this.timerView.setBase(SystemClock.elapsedRealtime());
        this.timerView.start();
    }

    /**
     * 收起面板
     *
     * @param now 是否现在执行收起面板。false：等待一个时间后再执行
     */
    private void hidePanelDelayed(boolean now) {
        if (hideInputRunnable == null) {
            hideInputRunnable = new Runnable() {
                @Override
                public void run() {
                    hideKeyboard();
                    hideEmoticonPicker();
                }
            };
        }
        // A delayed collapse waits one double-tap timeout; now=true posts with no delay, which
        // still runs on a later frame.
        long duration = now ? 0 : ViewConfiguration.getDoubleTapTimeout();
        this.postDelayed(hideInputRunnable, duration);
    }

    private void hideRecordTimer() {
        audioTimerLayout.setVisibility(View.GONE);
        this.timerView.stop();
        // Resets the base so that a stopped timer does not show the previous clip's elapsed time.
        this.timerView.setBase(SystemClock.elapsedRealtime());
    }

    /**
     * 发送文本，检查待发送文字内是否有@
     */
    private void sendText() {
        // The trimmed text is sent, but mentions are matched against the untrimmed text.
        String text = messageEditText.getText().toString().trim();
        List<String> mentionedUserList = new ArrayList<>();
        if (pendingAtMentions.size() > 0) { //true则表示有@群成员
            for (AtMention mention : pendingAtMentions) { //遍历所有被@的群成员
                // A mention counts only if its full "@"-prefixed text is still present. For
                // example, with mentions "@Ann" and "@Bob" and text "@Ann hi", only Ann's name is
                // passed.
                if (messageEditText.getText().toString().contains(mention.text)) { //true则表示待发送的文字内容依然包含被@群成员
                    mentionedUserList.add(mention.name);
                }
            }
            // The pending list is cleared whether or not the send succeeds.
            pendingAtMentions.clear();
        }
        // Only when the listener returns true is the box cleared and the panel collapsed at once;
        // on false the text stays for a retry.
        if (mentionedUserList.size() > 0 ? inputListener.sendTextWithMentions(text, mentionedUserList) : inputListener.sendText(text)) {
            this.resetInput(true);
            this.hidePanelDelayed(true);
        }

    }

    /**
     * Hides the keyboard and picker so that only the hold-to-record button remains.
     */
    private void showAudioInput() {
        messageEditText.setVisibility(GONE);
        audioRecordButton.setVisibility(VISIBLE);
        hideKeyboard();
        hideEmoticonPicker();
        buttonAudioMessage.setVisibility(GONE);
        buttonTextMessage.setVisibility(VISIBLE);
    }

    private void showEmoticonPicker() {
        hideKeyboard();
        showTextInputView();
        messageEditText.requestFocus();
        // Shows the picker now and again after 200 ms, so it stays visible once the keyboard has
        // finished hiding; hideEmoticonPicker cancels the second step.
        this.postDelayed(this.showEmoticonRunnable, 200);
        emoticonPicker.setVisibility(View.VISIBLE);
        // Registers this panel to receive onEmojiSelected and onStickerSelected.
        emoticonPicker.show(this);
    }

    private void toggleEmoticonPicker() {
        // A null picker is treated as hidden.
        if (emoticonPicker == null || emoticonPicker.getVisibility() == View.GONE) {
            showEmoticonPicker();
        } else {
            hideEmoticonPicker();
        }

    }

    private void hideEmoticonPicker() {
        // Drops any pending delayed show so that the picker cannot reappear after this hide.
        removeCallbacks(showEmoticonRunnable);
        if (emoticonPicker != null) {
            emoticonPicker.setVisibility(View.GONE);
        }
    }

    private void hideKeyboard() {
        // Allows the next keyboard show to move the cursor to the end.
        skipSelection = false;
        // Cancels a pending delayed keyboard show so that it cannot pop up after this hide.
        removeCallbacks(toggleInputRunnable);

        ((InputMethodManager) getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(messageEditText.getWindowToken(), 0);
        // Clearing focus triggers the focus listener, which switches back to the more-function
        // button.
        messageEditText.clearFocus();
    }

    /**
     * Can be called only once, because a ViewStub removes itself from its parent when inflated.
     */
    public void inflateViewStub(@LayoutRes int layoutResource) {
        viewStub.setLayoutResource(layoutResource);
        viewStub.inflate();
    }

    public void addTextWatcher(TextWatcher watcher) {
        if (watcher != null) {
            messageEditText.addTextChangedListener(watcher);
        }
    }

    /**
     * Inserts at the cursor start without replacing any selection; the stored text gains an "@"
     * prefix if it lacks one.
     */
    public void insertAtMention(String atName, String atText) {
        int st = this.messageEditText.getSelectionStart();
        this.messageEditText.getText().insert(st, atText);
        pendingAtMentions.add(new AtMention(atName, atText));
    }

    /**
     * 收起面板
     *
     * @param immediately 是否立即执行
     * @return 表情面板是否在显示
     */
    public boolean collapseEmoticonPicker(boolean immediately) {
        boolean showing = emoticonPicker != null && emoticonPicker.getVisibility() == View.VISIBLE;
        hidePanelDelayed(immediately);
        return showing;
    }

    public String getInput() {
        return messageEditText.getText().toString().trim();
    }

    public ImageView getReservedView() {
        return reservedView;
    }

    @Override
    public void onEmojiSelected(String key) {
        Editable mEditable = messageEditText.getText();
        // The "/DEL" key acts like a backspace key press rather than inserting text.
        if (key.equals("/DEL")) {
            messageEditText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        } else {
            // Replaces the current selection, or inserts at the cursor when nothing is selected; a
            // negative start is clamped to 0.
            int start = messageEditText.getSelectionStart();
            int end = messageEditText.getSelectionEnd();
            if (start < 0) {
                start = 0;
            }
            mEditable.replace(start, (start < 0 ? 0 : end), key);
        }
    }

    @Override
    public void onRecordCancel() {

    }

    @Override
    public void onRecordFail() {
        // Shows the error toast only if recording had actually started.
        if (isRecording) {
            ToastUtil.show(R.string.recording_error);
        }
    }

    @Override
    public void onRecordReachedMaxTime(final int maxTime) {
        // The timer stops as soon as the limit is reached; the clip is finished only after the
        // user confirms.
        hideRecordTimer();
        DialogBuilderFactory.createBuilder(getContext()).setMessage(getContext().getString(R.string.recording_max_time)).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Confirming ends the recording at maxTime, and "取消" only closes the dialog; the
                // dialog cannot be dismissed in any other way.
                if (audioRecorder != null) {
                    audioRecorder.handleEndRecord(true, maxTime);
                }
            }
        }).setNegativeButton("取消", null).setCancelable(false).show();
    }

    @Override
    public void onRecordReady() {

    }

    @Override
    public void onRecordStart(File audioFile, RecordType recordType) {
        // Recording counts as started even if the finger was already lifted, so a later
        // completeRecord still resets the state.
        isRecording = true;
        if (!isTouching) {
            return;
        }
        audioRecordButton.setText(R.string.record_audio_end);
        audioRecordButton .setBackgroundResource(R.drawable.nim_message_input_edittext_box_pressed);
        updateRecordHint(false);
        showRecordTimer();
    }

    @Override
    public void onRecordSuccess(File audioFile, long audioLength, RecordType recordType) {
        // Requires a listener; its return value is ignored here.
        this.inputListener.sendAudio(audioFile, audioLength);
    }

    @Override
    public void onStickerSelected(String name, String catalog) {
        if (this.inputListener != null) {
            this.inputListener.sendSticker(name, catalog);
        }
        // After a sticker is sent, the keyboard and picker close at once.
        hidePanelDelayed(true);
    }

    public void setHint(String hint) {
        messageEditText.setHint(hint);
    }

    public void setInput(String input) {
        messageEditText.setText(input);
        // Places the cursor after the new text.
        messageEditText.setSelection(messageEditText.getText().length());
    }

    public void setInputBarVisible(boolean visible) {
        textMessageLayout.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setInputListener(InputListener inputListener) {
        this.inputListener = inputListener;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (messageEditText != null) {
            // Replaces every filter on the box with a single length filter; values set before the
            // views exist are applied later by initViews.
            messageEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        }
    }

    public interface InputListener {
        void onInputShown();

        void onMoreFunctionClick();

        boolean sendText(String text);

        boolean sendAudio(File audioFile, long audioLength);

        void sendSticker(String name, String catalog);

        boolean canStartRecord();

        Activity getActivity();

        /**
         * 发送Text文字，并且该文字内容包含@,则把@群成员的姓名作为列表传入该方法，否则不会调用该方法
         * (参见方法sendText)
         */
        boolean sendTextWithMentions(String text, List<String> mentionList);
    }

    /**
     * Pairs a member name with the text shown for them; the text always starts with "@", which is
     * the form that sendText and the watcher look for.
     */
    private class AtMention {
        String name;
        CharSequence text;

        public AtMention(String name, CharSequence text) {
            this.name = name;
            if (text.toString().startsWith("@")) {
                this.text = text;
            } else {
                this.text = "@" + text;
            }
        }
    }

}
