/*
 * Entry screen that on first launch shows a four-page guide and the privacy prompt, and otherwise
 * goes straight to StartAppActivity. The stored "isFirst" flag defaults to true, and leaving the
 * guide by tapping the last page or by dragging past it sets the flag false, so later launches
 * skip the guide. The page-change listener keeps the last selected page and a pending flag;
 * together these detect a drag beyond the last page. The privacy dialog appears only while
 * "agreePrivacy" is unset. Agreeing stores the flag and runs app initialisation and push setup,
 * while exiting closes the activity.
 */
package com.tormerex.cloud.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.ViewPager.OnPageChangeListener;

import com.tormerex.cloud.R;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.app.TimeManager;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.im.tool.UMTool;
import com.tormerex.core.app.BaseApplication;
import com.tormerex.core.app.DialogBuilderFactory;

import java.util.ArrayList;
import java.util.List;

public class SplashActivity extends BaseActivity {
    /**
     * 页面集合
     */
    private List<View> pageViews = new ArrayList<View>();
    /**
     * ViewPager需要显示的页面
     */
    private View firstPage, secondPage, thirdPage, lastPage;
    /**
     * ViewPager的小点
     */
    private ImageView imageView1, imageView2, imageView3, imageView4;
    private ImageView[] imageViews;
    /**
     * ViewPager的适配器
     */
    private PageAdapter adapter;
    private ViewPager viewPager;
    /**
     * 用于加载ViewPager页面的布局
     */
    private LayoutInflater inflater;
    private LinearLayout imagell;

    /**是否第一次启动*/
    private boolean isFirstLaunch;
    
    @Override
    protected boolean showHeadBar() {
        return false;
    }

    @Override
    public CustomTheme initCustomTheme() {
        return CustomTheme.BLUE;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /**
         * 以FLAG_ACTIVITY_BROUGHT_TO_FRONT启动时直接结束SplashActivity
         */
        if((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }
        TimeManager.getInstance().stopAllSync();
        setContentView(R.layout.activity_splash);
        // The default of true makes a fresh install count as a first launch.
        isFirstLaunch = BaseApplication.getInstance().getBoolean2("isFirst", true);
        if(isFirstLaunch) {
        	// bindViews must run before setupViewPager, which uses viewPager and lastPage.
        	bindViews();
        	setupViewPager();
                // The privacy prompt is reached only through this branch, so once "isFirst" is
                // false it is not shown again, even if "agreePrivacy" is still unset.
                showPrivacyDialog();
        }else {
        	jumpToActivity(StartAppActivity.class);
    		destroyCurrentActivity();
        }
    }
    
	/**绑定控件*/
    private void bindViews() {
        viewPager = (ViewPager) findViewById(R.id.vp);
        imageView1 = (ImageView) findViewById(R.id.image1);
        imageView2 = (ImageView) findViewById(R.id.image2);
        imageView3 = (ImageView) findViewById(R.id.image3);
        imageView4 = (ImageView) findViewById(R.id.image4);
        
        imagell = (LinearLayout) findViewById(R.id.imagell);
        imageViews = new ImageView[] { imageView1, imageView2, imageView3, imageView4 };
        inflater = LayoutInflater.from(this);
        // Pages are inflated without a parent because the adapter adds and removes them from the
        // pager container itself.
        firstPage = inflater.inflate(R.layout.splash_view1, null);
        secondPage = inflater.inflate(R.layout.splash_view2, null);
        thirdPage = inflater.inflate(R.layout.splash_view3, null);
        lastPage = inflater.inflate(R.layout.splash_view4, null);
        
        pageViews.add(firstPage);
        pageViews.add(secondPage);
        pageViews.add(thirdPage);
        pageViews.add(lastPage);
    }
	
	/**初始化布局*/
    private void setupViewPager() {
        // Tapping anywhere on the last page clears the first-launch flag and leaves the guide.
        lastPage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	BaseApplication.getInstance().putBoolean("isFirst", false);
				jumpToActivity(StartAppActivity.class);
        		destroyCurrentActivity();
            }
        });
        adapter = new PageAdapter();
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new OnPageChangeListener() {
        	// Starting at -1 means no page counts as the last one until onPageSelected has fired.
        	public int selectedPage = -1;
        	public boolean jumpPending = false;
        	@Override
        	public void onPageScrollStateChanged(int state) {
        		// The flag is true only while the user is dragging and the selected page is the
        		// last one; settling or idle states reset it to false.
        		jumpPending = ViewPager.SCROLL_STATE_DRAGGING == state && selectedPage == pageViews.size() - 1;
        	}
        	
			@Override
			public void onPageScrolled(int first, float offset, int remain) {
				//在最后一页继续向后拖动时进入启动页
				if (first == pageViews.size() - 1 && offset == 0 && remain == 0 && jumpPending == true) {
					// Clearing the flag first means the repeated scroll callbacks of a single drag
					// post only one jump.
					jumpPending = false;
					BaseApplication.getInstance().putBoolean("isFirst", false);
					// The jump is posted with a 150 ms delay rather than run inside the scroll
					// callback.
					post(new Runnable() {
						@Override
						public void run() {
							jumpToActivity(StartAppActivity.class);
		                    destroyCurrentActivity();
						}
					}, 150);
				}
			}
			
            @Override
            public void onPageSelected(int position) {
            	selectedPage = position;
            }
        });
        viewPager.setCurrentItem(0);
    }

	/**
	 * 引导页的PagerAdapter
	 */
	private class PageAdapter extends PagerAdapter {
	    @Override
	    public int getCount() {
	        return pageViews.size();
	    }
	
	    @Override
	    public void destroyItem(ViewGroup container, int position, Object object) {
	        // Only detaches the view; pageViews keeps it, so instantiateItem can add the same
	        // instance back later.
	        container.removeView(pageViews.get(position));
	    }
	
	    @Override
	    public Object instantiateItem(ViewGroup container, int position) {
	        container.addView(pageViews.get(position));
	        // The page view itself is the key object, which isViewFromObject matches by identity.
	        return pageViews.get(position);
	    }
	
	    @Override
	    public boolean isViewFromObject(View view, Object object) {
	        return view == object;
	    }
	}
    
    /**隐私协议提示框*/
    private AlertDialog privacyDialog;
    
    /**弹出隐私保护协议提示*/
    private void showPrivacyDialog() {
	    // Missing consent defaults to false, so the dialog shows until the user agrees.
	    boolean agreePrivacy = BaseApplication.getInstance().getBoolean2("agreePrivacy", false);
	    if (!agreePrivacy) {
	    	View dialogView = getLayoutInflater().inflate(R.layout.view_privacy_layout, null);
		    TextView hintView = (TextView) dialogView.findViewById(R.id.hintView);
		    TextView agreeView = (TextView) dialogView.findViewById(R.id.agreeView);
		    TextView exitView = (TextView) dialogView.findViewById(R.id.exitView);
		    //提示文案
		    String hintText = "欢迎使用星河办公！\n\n在使用我们产品和服务前，请您阅读并了解《用户服务条款》以及《隐私保密协议》。"
		    + "\n\n我们将按照上述协议为您提供服务，保护您的信息安全，点击“同意”即表示您已经阅读并同意全部条款，可以继续使用我们的产品和服务。";
		    SpannableString spanString = new SpannableString(hintText);
		    ClickableSpan span = new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					Intent intent = new Intent(mContext, WebViewActivity.class);
		    		intent.putExtra("url", "https://www.company.example/mobilehtml/service_provision.html");
		        	intent.putExtra("title", "服务条款");
		        	intent.putExtra("right", false);
		            jumpToActivity(intent);
				}
			};
			// The span covers characters 30 to 37, the book-title marks and the six characters
			// between them: nine greeting characters and two newlines put the following text at
			// index 11, so the first opening mark lands at 30 and its closing mark at 37. Any edit
			// to the hint text shifts these offsets.
			spanString.setSpan(span, 30, 38, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			
			ClickableSpan span2 = new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					Intent intent = new Intent(mContext, WebViewActivity.class);
		    		intent.putExtra("url", "https://www.company.example/mobilehtml/confidentiality.html");
		        	intent.putExtra("title", "保密协议");
		        	intent.putExtra("right", false);
		            jumpToActivity(intent);
				}
			};
			// After the two characters at 38 and 39, the second title mark opens at 40 and closes
			// at 47, which the end-exclusive 48 includes.
			spanString.setSpan(span2, 40, 48, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			
		    hintView.setText(spanString);
		    // Without LinkMovementMethod, taps on the TextView would not reach the clickable
		    // spans.
		    hintView.setMovementMethod(LinkMovementMethod.getInstance());
		    
		    // Because the dialog is not cancelable, back or an outside tap cannot close it, and
		    // the user must choose agree or exit.
		    privacyDialog = DialogBuilderFactory.createBuilder(this).setView(dialogView).setCancelable(false).show();
		    agreeView.setOnClickListener(new OnClickListener() {
		    	@Override
				public void onClick(View v) {
		    		privacyDialog.dismiss();
		    		BaseApplication.getInstance().putBoolean("agreePrivacy", true);
		    		//初始化App
		            App.getInstance().init();
		    		UMTool.initPush(BaseApplication.getInstance(), true, true);
				}
			});
		    exitView.setOnClickListener(new OnClickListener() {
		    	@Override
		    	public void onClick(View v) {
		    		privacyDialog.dismiss();
		    		// The finish is posted 200 ms after the dismiss rather than run at once.
		    		post(new Runnable() {
		    			@Override
		    			public void run() {
		    				finish();
		    			}
		    		}, 200);
		    	}
		    });
	    }
    }
    
}
