/*
 * Shows one HintType as a prompt with its hint text, action label, cancel label and an optional
 * video button, and reports each button to an OperateListener. show stores the hint and fills all
 * labels, while refresh only re-shows the stored hint with its action and hint text. Every button
 * hides the view. Cancel marks the hint with setHint(true). The action button starts the hint's
 * activity and drops the hint, unless the listener's onOk returns true.
 */
package com.tormerex.cloud.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.bean.HintType;

/** 体验提醒view */ 
public class GuideHintView extends RelativeLayout implements View.OnClickListener
{
    public GuideHintView(Context context){
        this(context, null);
    }

    public GuideHintView(Context context, AttributeSet attrs){
        this(context, attrs, 0);
    }

    public GuideHintView(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.view_experience_layout, this);
        // The root is clickable too, but onClick has no branch for it, so taps on the background
        // are consumed without effect.
        setOnClickListener(this);
        closeView = findViewById(R.id.experienceAlertClose);
        closeView.setOnClickListener(this);
        textView = (TextView) findViewById(R.id.experienceAlertText);
        cancelView = (TextView) findViewById(R.id.experienceAlertCancel);
        cancelView.setOnClickListener(this);
        videoView = (TextView) findViewById(R.id.experienceAlertVideo);
        videoView.setOnClickListener(this);
        okView = (TextView) findViewById(R.id.experienceAlertOk);
        okView.setOnClickListener(this);
    }

    private View closeView;
    private TextView textView;
    private TextView cancelView;
    private TextView videoView;
    private TextView okView;

    private HintType hintType;
    private OperateListener operateListener;

    /** 刷新当前的提示 */ 
    public void refresh(){
        // Does nothing when no hint has been shown yet or the last one was already started.
        if(hintType!=null){
            if(operateListener!=null)operateListener.onShow();
            setVisibility(View.VISIBLE);

            okView.setText(hintType.getDoText());
            textView.setText(hintType.getHintText());
        }
    }

    /** 显示某一个提示 */
    public void show(HintType item){
        setVisibility(View.VISIBLE);
        // onShow is reported before the new hint is stored.
        if(operateListener!=null)operateListener.onShow();
        hintType = item;
        okView.setText(hintType.getDoText());
        textView.setText(item.getHintText());
        cancelView.setText(item.getCancelText());
        videoView.setVisibility(hintType.isShowVideo() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v){
        if(v==closeView){
            setVisibility(View.GONE);
            if(operateListener!=null)operateListener.onClose();
        }else if(v==cancelView){
            setVisibility(View.GONE);
            if(operateListener!=null)operateListener.onCancel();
            if(hintType!=null)hintType.setHint(true);
        }else if(v==videoView){
            setVisibility(View.GONE);
            if(operateListener!=null){
                operateListener.onVideo();
            }
        }else if(v==okView){
            setVisibility(View.GONE);
            if(operateListener!=null){
                boolean result = operateListener.onOk();
                // When the listener takes over, hintType is kept, so a later refresh shows the
                // same hint again.
                if(result)
                    return;
            }
            if(hintType!=null){
                hintType.startActicity();
                hintType = null;
            }
        }
    }

    public interface OperateListener {
        void onShow();
        void onClose();

        void onCancel();
        void onVideo();
        /** @return 如果返回true则表示由使用者自己控制acitivty的启动，false则由hintItem内自动启动对应的activity */
        boolean onOk();
    }

    public void setOperateListener(OperateListener operateListener){
        this.operateListener = operateListener;
    }
}
