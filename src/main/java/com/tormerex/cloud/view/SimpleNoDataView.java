/*
 * Placeholder shown over empty, loading or failed content, made of an image and a text inside a
 * content layout. Every public show method ends in showContent, which picks the image, sets the
 * text and makes the view visible. The error variants then attach a click listener to both the
 * image and the text for retrying. showIf hides the whole view when its condition is false.
 */
package com.tormerex.cloud.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormerex.cloud.core.R;

/**
 * 自定义单张图片无数据View
 * 
 * 
 */
public class SimpleNoDataView extends RelativeLayout{
    /**图片*/
    private ImageView imageView;
    /**文本*/
    private TextView textView;
    /**内容布局*/
    private final LinearLayout contentLayout;

    public SimpleNoDataView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(R.layout.single_view_for_empty, this);
        
        contentLayout = (LinearLayout) findViewById(R.id.ll);
        // 处理点击事件，不让其穿透
        contentLayout.setOnClickListener(null);
        imageView = (ImageView) findViewById(R.id.iv);
        textView = (TextView) findViewById(R.id.tv);
    }

    public SimpleNoDataView(Context context) {
        this(context, null);
    }

    public SimpleNoDataView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    /**
     * 图片和文本点击事件
     */
    private void setClickListener(View.OnClickListener listener){
        imageView.setOnClickListener(listener);
        textView.setOnClickListener(listener);
    }
    
    /**
     * 设置图片
     */
    private void setPic(int id){
        // Applied as a background, so the drawable fills the ImageView's bounds.
        imageView.setBackgroundResource(id);
    }
    
    /**
     * 设置文本
     */
    private void setText(String text){
        textView.setText(text);
    }
    
    /**
     * 显示正在加载数据
     */
    public void showLoading() {
        // Loading reuses the no-data image with a waiting message.
        showNoData("正在加载数据,请稍等...");
    }
    
    /**
     * 用指定图片显示正在加载数据
     */
    public void showLoadingWithPic(int picId) {
        showWithPic(picId, "正在加载数据,请稍等...");
    }
    /**
     * 显示图片和文本
     */
    public void showWithPic(int picId, String text) {
        showContent(picId, text);
    }
    
    /**
     * 显示错误，可点击重试
     */
    public void showErrorRetry(View.OnClickListener listener) {
        // The listener stays attached after later show calls, because showContent does not clear
        // it.
        showContent(R.drawable.error, "数据加载失败,请点击重试...");
        setClickListener(listener);
    }
    
    /**
     * 显示空布局
     */
    public void showNoData(String text) {
        showContent(R.drawable.image_no_data, text);
    }
    
    /**
     * 出错后重试和刷新
     */
    public void showError(String text, View.OnClickListener listener) {
        showContent(R.drawable.error, text);
        setClickListener(listener);
    }
    
    /**
     * 条件成立时显示内容并设置点击事件，否则隐藏
     */
    public void showIf(boolean condition, int picId, String text, View.OnClickListener listener) {
        if(condition) {
            showContent(picId, text);
            setClickListener(listener);
        }else {
            // Only visibility changes; the image, text and listener keep their previous values.
            setVisibility(View.GONE);
        }
    }
    
    /**
     * 显示图片和文本，图片为0时使用默认无数据图片
     */
    public void showContent(int picId, String text) {
        // 0 is never a valid resource id, so it selects the default no-data image.
        if(picId == 0){
            setPic(R.drawable.image_no_data);
        }else{
            setPic(picId);
        }
        setText(text);
        setVisibility(View.VISIBLE);
    }
    
    @Override
    public void setBackgroundColor(int color) {
        // Redirected to the content layout, so the root view's own background stays untouched.
        contentLayout.setBackgroundColor(color);
    }
}
