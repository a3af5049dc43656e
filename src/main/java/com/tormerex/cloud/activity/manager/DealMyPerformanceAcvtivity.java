/*
 * Shows the performance appeals waiting for the current user to handle, one month at a time, and
 * lets the user step back as far as the same month one year earlier. onCreate records the current
 * month and that lower bound, then calls loadAppeals. loadAppeals posts the month to the server,
 * passes a non-null list to showAppeals and stores it in appealCache under that month's key. The
 * left and right arrows in onClick move monthOffset, rebuild selectedMonth and set arrow
 * visibility, then show the month from the cache or fetch it. Tapping a row opens
 * DealMyPerformanceComplaintActivity for that appeal.
 */
package com.tormerex.cloud.activity.manager;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.adapter.CommonAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.app.BaseApp;
import com.tormerex.cloud.dot.DotHelper;
import com.tormerex.cloud.bean.DotType;
import com.tormerex.cloud.bean.MyAppeal;
import com.tormerex.cloud.http.ListResponseHandler;
import com.tormerex.cloud.sortkey.HttpHelper;
import com.tormerex.cloud.sortkey.LogUtil;
import com.tormerex.cloud.sortkey.NetworkUtil;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DealMyPerformanceAcvtivity extends BaseActivity implements View.OnClickListener{
    private TextView dateText;
    private TextView totalText;
    private ListView listView;
    /**
     * The displayed month, the bound checks and the cache keys all come from this pattern, so two
     * times in the same month give equal strings.
     */
    private SimpleDateFormat  monthFormat = new SimpleDateFormat("yyyy-MM");//只需要精确到月就行了
    private String minMonth;//最小的月份
    private String currentMonth;//当前月份
    private String selectedMonth;//选择的月份
    private View emptyView;
    private TextView emptyText;
    private LinearLayout allLayout;
    
    private LinearLayout leftLayout;
    private LinearLayout rightLayout;
    /**
     * Months relative to now: 0 is the current month and -1 the month before. From 0, twelve left
     * taps give -12, whose string equals minMonth, so the left arrow hides there.
     */
    private int monthOffset = 0;

    private CommonAdapter adapter;
    /**
     * Lists already fetched, keyed by month string. A list is stored only after a successful
     * non-null response and is never removed while the activity lives, so revisiting a month shows
     * the stored list without a request.
     */
    private Map<String, List<MyAppeal>> appealCache;
    
    private String getLastYearMonth(){
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.YEAR, -1);
        return monthFormat.format(calendar.getTime());
    }
    
   /**
    * The offset is applied to a fresh Calendar on every call, so the result is always relative to
    * today. Calendar carries across years, so offset -1 in January gives December of the previous
    * year.
    */
   private String getMonthByOffset(int offset){
       Calendar calendar = Calendar.getInstance();
       calendar.add(Calendar.MONTH, offset);
       return monthFormat.format(calendar.getTime());
       
   }
    
   /**
    * month is final because the callback uses it as the cache key when the response arrives, even
    * if the user has moved to another month by then.
    */
   private void loadAppeals(final String month){
       RequestParams params = new RequestParams(BaseApp.commonParams);
       params.put("selectedMonth", month);
       
       HttpHelper.post(this, "MyPerformance/GetPerformanceAppealNeedHandle", params, new ListResponseHandler<MyAppeal>(MyAppeal.class,false) {
           @Override
           public void onSuccess(List<MyAppeal> result) {
               // A null list leaves allLayout unchanged and caches nothing, so the next visit to
               // this month requests it again.
               if(result != null){
                   allLayout.setVisibility(View.VISIBLE);
                   showAppeals(result);
                   appealCache.put(month, result);
               }
           }


           @Override
           protected void handStart() {
               showMyDialog();
           }

           // Runs when a request finishes. The empty message is chosen by connectivity at that
           // moment, and the empty view appears only when the adapter has no rows.
           protected void handFinish() {
               closeMyDialog();
               if (!NetworkUtil.isNetworkAvailable(DealMyPerformanceAcvtivity.this)) {//加载失败
                   emptyText.setText("网络不给力呀~");
               }else{
                   emptyText.setText("当前没有申诉需要处理");
               }
               
               listView.setEmptyView(emptyView);
           };
       });
   }
   
   /**
    * The adapter is built and bound once. Later calls swap its data through refreshData instead of
    * creating a new adapter.
    */
   private void showAppeals(List<MyAppeal> appeals){
       if(adapter == null){
           adapter = new CommonAdapter(this, appeals, R.layout.item_fragment_deal_my_appeal) {
               public void fillItem(ViewHolder holder, MyAppeal appeal, int position) {
                   TextView tipText = (TextView) holder.getView(R.id.tv_new_message);
                   // The new-message tag is read from DotHelper each time a row is bound, so after
                   // the detail screen marks an appeal read, a rebind hides its tag.
                   tipText.setVisibility(DotHelper.hasNew(DotType.APPEAL_2B_DEAL, appeal.Id)?View.VISIBLE:View.GONE);
                   holder.setText(R.id.tv_time, appeal.CreateTime+"");
                   holder.setText(R.id.tv_name, "申诉人:"+appeal.CheckorName);
                   holder.setUserLink(DealMyPerformanceAcvtivity.this, R.id.tv_name, appeal.AimedUserId);
                   holder.setText(R.id.tv_content, "工作内容:"+appeal.WorkContent);
                   // Statu 1, 2 and 3 map to in progress, done and expired.
                   if(1 == appeal.Statu){
                       holder.setText(R.id.tv_statu, "处理中");
                   }else if(2 == appeal.Statu){
                       holder.setText(R.id.tv_statu, "已完成");
                   }else if(3 == appeal.Statu){
                       holder.setText(R.id.tv_statu, "已过期");
                   }
               };

               @Override
               public void bindData(ViewHolder holder, Object object, int position) {
                   fillItem(holder, (MyAppeal)object, position);
               }
           };
           listView.setAdapter(adapter);
       }else{//刷新一下
           adapter.refreshData(appeals);
       }
   }
   

    @Override
    public void onClick(View v) {
       if(v.getId() == R.id.ll_left){
           monthOffset--;
           selectedMonth = getMonthByOffset(monthOffset);
           // After any step back there is a later month to return to, so the right arrow is shown.
           rightLayout.setVisibility(View.VISIBLE);
       }else if(v.getId() == R.id.ll_right){
           monthOffset++;
           selectedMonth = getMonthByOffset(monthOffset);
       }
       dateText.setText(""+selectedMonth);
       LogUtil.log("i======="+monthOffset);
       LogUtil.log("selectMonth======="+selectedMonth);
       // Both arrows' visibility is worked out again from the month strings after every step, so
       // it stays correct whichever arrow was tapped.
       if(TextUtils.equals(minMonth, selectedMonth)){
           leftLayout.setVisibility(View.INVISIBLE);
       }else{
           leftLayout.setVisibility(View.VISIBLE);
       }
       
       if(TextUtils.equals(selectedMonth, currentMonth)){
           rightLayout.setVisibility(View.INVISIBLE);
       }else{
           rightLayout.setVisibility(View.VISIBLE);
       }
       List<MyAppeal> cache = appealCache.get(selectedMonth);
       if(cache != null){
           showAppeals(cache);
           LogUtil.log("map获取");
       }else{
           // Clearing the rows before the request keeps the previous month's appeals off the
           // screen while the new month loads.
           if(adapter != null){
               adapter.refreshData(new ArrayList<MyAppeal>());
           }
           loadAppeals(selectedMonth);
           LogUtil.log("联网获取");
       }
    }

    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_my_performance);
        getHeadBar().setTitleText("处理申诉");
        appealCache = new HashMap<String, List<MyAppeal>>();
        dateText = (TextView) findViewById(R.id.tv_date);
        totalText = (TextView) findViewById(R.id.tv_total);
        totalText.setVisibility(View.GONE);
        leftLayout = (LinearLayout) this.findViewById(R.id.ll_left);
        allLayout = (LinearLayout) this.findViewById(R.id.ll_all);
        rightLayout = (LinearLayout) this.findViewById(R.id.ll_right);
        leftLayout.setOnClickListener(this);
        rightLayout.setOnClickListener(this);
        listView = (ListView) findViewById(R.id.pull_refresh_list);
        
        currentMonth = monthFormat.format(new Date());
        selectedMonth = ""+currentMonth;
        minMonth = getLastYearMonth();
        dateText.setText(""+selectedMonth);
        loadAppeals(selectedMonth);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MyAppeal appeal = (MyAppeal) parent.getItemAtPosition(position);
                if(appeal != null){
                    // Only the appeal id is passed; the detail screen reads it from the "workId"
                    // extra and fetches the full record with it.
                    Intent intent = new Intent(DealMyPerformanceAcvtivity.this,DealMyPerformanceComplaintActivity.class);
                    intent.putExtra("workId", appeal.Id);
                    jumpToActivityForResult(intent, 189);
                }
            }

        });
        
        emptyView = findViewById(R.id.emptyView);
        emptyText = (TextView) emptyView.findViewById(R.id.tv_content);
        emptyText.setText("当前没有申诉需要处理");
        
        
    }


    @Override
    protected void onRestart() {
        super.onRestart();
        // 刷新一下
        if (adapter != null) {
            // Returning from the detail screen rebinds the visible rows, which reads the
            // new-message tags again. The cached lists are not reloaded.
            adapter.notifyDataSetChanged();
        }
    }
}
