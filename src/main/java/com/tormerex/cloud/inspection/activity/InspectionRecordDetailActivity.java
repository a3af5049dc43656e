/*
 * Shows one inspection result in detail, opened with a serialized inspection attachment in the
 * intent. onCreate copies the attachment's ids into fields, binds the views, then asks the server
 * for the detail record with those ids. The JSON callback fills the header, the text fields, the
 * image grid and the audio player from the returned bean, with a progress dialog shown for the
 * length of the request. Any playing audio is stopped when the screen stops.
 */
package com.tormerex.cloud.inspection.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.internal.util.Predicate;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.app.AppContext;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.InspectionDetailBean;
import com.tormerex.cloud.bean.Picture;
import com.tormerex.cloud.bean.Sound;
import com.tormerex.cloud.im.attachment.InspectionAttachment;
import com.tormerex.cloud.inspection.R;
import com.tormerex.cloud.k.JsonCallback;
import com.tormerex.cloud.r.AudioPlayer;
import com.tormerex.cloud.r.DateUtils;
import com.tormerex.cloud.r.HttpHelper;
import com.tormerex.cloud.view.AudioView;
import com.tormerex.cloud.view.ImageGridView;
import com.tormerex.cloud.view.UserHeadView;
import com.tormerex.cloud.view.UserNameView;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

public class InspectionRecordDetailActivity extends BaseActivity {

    private int status;
    private String tenantId;
    private String itemId;
    private String itemResultsId;
    private String currentUserId;
    private String pointId;
    private String qscType;
    private UserHeadView headView;
    private UserNameView userNameView;
    private TextView nameView;      //抄送名称
    private TextView timeView;      //答复时间
    private TextView itemView;      //抄送项目
    private TextView personView;    //责任人
    private TextView resultView;    //检查结果
    private TextView recordView;    //检查记录
    private ImageGridView imageGridView;
    private AudioView audioView; //音频
    /**
     * Holds the images handed to the grid; showDetail appends the response's images here before
     * passing the list on.
     */
    private List<Picture> pictures = new ArrayList<>();

    public InspectionRecordDetailActivity() {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inspection_record_detail);
        
        // The intent must carry this under the key "attachment"; without it the screen has no ids
        // to request.
        InspectionAttachment attachment = (InspectionAttachment) getIntent().getSerializableExtra("attachment");
        // A missing attachment ends the activity at once, so no request is sent and no views are
        // bound.
        if(attachment != null){
            status = attachment.getStatus();
            tenantId = attachment.getTenantId();
            itemId = attachment.getItemId();
            itemResultsId = attachment.getcommentId();
            // Assumes a user is logged in, since the current user's Id is read directly.
            currentUserId = AppContext.getInstance().getCurrentUser().Id;
            pointId = attachment.getPointId();
            qscType = attachment.getQSCType();
            getHeadBar().applyTheme(CustomTheme.PURPLE);
            // Views are bound before the request starts, because the success callback writes
            // straight into these fields.
            bindViews();
            loadDetail();
        }else{
            destroyCurrentActivity();
        }
    }

    @Override
    public CustomTheme initCustomTheme() {
        return CustomTheme.PURPLE;
    }

    /**
     * 加载巡检抄送数据
     */
    private void loadDetail(){
        // Starts from the shared base parameters and adds the four ids taken from the attachment.
        RequestParams params = new RequestParams(AppContext.requestBase);
        params.put("ItemResultsId", itemResultsId);
        params.put("InspectionPointsId", pointId);
        params.put("InspectionPointItemsId", itemId);
        params.put("qsc", qscType);

        // The callback parses the response into InspectionDetailBean; handStart and handFinish
        // bracket the request with the loading dialog.
        HttpHelper.request(mContext, "Inspection/InspectionDetails", params, new JsonCallback<InspectionDetailBean>(InspectionDetailBean.class) {
            {
                if (Boolean.FALSE) {
                    System.out.println(Predicate.class);
                }
            }

            @Override
            public void onSuccess(InspectionDetailBean inspectionDetailBean) {
                // A null bean leaves every view as the layout set it.
                if(inspectionDetailBean != null){
                    showDetail(inspectionDetailBean);
                }
            }


            @Override
            protected void handStart() {
                showMyDialog();
            }

            @Override
            protected void handFinish() {
                closeMyDialog();
            }
        });
    }

    /**
     * 显示数据
     */
    private void showDetail(InspectionDetailBean inspectionDetailBean) {
        getHeadBar().setTitleText(inspectionDetailBean.InspectionName);
        headView.setUser(inspectionDetailBean.UserId, inspectionDetailBean.HeadImg, inspectionDetailBean.UserName);
        userNameView.setUser(inspectionDetailBean.UserId, inspectionDetailBean.UserName);
        timeView.setText(DateUtils.formatTime(inspectionDetailBean.CreateTime));
        nameView.setText(inspectionDetailBean.InspectionPointsName);
        itemView.setText(inspectionDetailBean.InspectionPointItemsName);
        personView.setText(inspectionDetailBean.DutyName);
        // An empty or null result is shown as "无"; for example Results "" displays "无", while "合格"
        // is shown as is.
        if(TextUtils.isEmpty(inspectionDetailBean.Results)){
            resultView.setText("无");
        }else{
            resultView.setText(inspectionDetailBean.Results);
        }

        // With no content, the record view keeps whatever text the layout gives it.
        if(!TextUtils.isEmpty(inspectionDetailBean.Content)){
            recordView.setText(inspectionDetailBean.Content);
        }
        
        // If the response has no Attachment, the grid and audio views keep their layout
        // visibility, because neither branch below runs.
        if(inspectionDetailBean.Attachment != null){
            // The grid is shown only when at least one image exists; an empty or null list hides
            // it.
            if(inspectionDetailBean.Attachment.Imgs != null && inspectionDetailBean.Attachment.Imgs.size() > 0){
                pictures.addAll(inspectionDetailBean.Attachment.Imgs);
                imageGridView.setVisibility(View.VISIBLE);
                imageGridView.setPictures(pictures);
            }
            else{
                imageGridView.setVisibility(View.GONE);
            }
            // Sounds are handled separately, so a response with images but no sounds hides only
            // the audio view.
            showSounds(inspectionDetailBean.Attachment.Sounds);
        }
    }
    
    /**
     * 显示音频<br>
     * @param sounds 语音列表
     */
    private void showSounds(List<Sound> sounds) {
        // Null and empty lists both hide the audio view.
        if(sounds != null && !sounds.isEmpty()){
            audioView.setVisibility(View.VISIBLE);
            // Only the first clip is played; with three sounds, the Url and Size of sounds.get(0)
            // are used and the other two are ignored.
            audioView.setAudio(sounds.get(0).Url, sounds.get(0).Size);
        }else{
            audioView.setVisibility(View.GONE);
        }
    }

    /**
     * 绑定view
     */
    private void bindViews(){
        // Each view is cast to the type its id is expected to hold in
        // activity_inspection_record_detail; a different view type there fails at this cast.
        headView = (UserHeadView) findViewById(R.id.iv_head);
        userNameView = (UserNameView) findViewById(R.id.userName);
        nameView = (TextView) findViewById(R.id.tv_name);
        timeView = (TextView) findViewById(R.id.tv_time);
        itemView = (TextView) findViewById(R.id.tv_item);
        personView = (TextView) findViewById(R.id.tv_person);
        resultView = (TextView) findViewById(R.id.tv_result);
        recordView = (TextView) findViewById(R.id.tv_record);
        imageGridView = (ImageGridView) findViewById(R.id.gridView);
        audioView = (AudioView) findViewById(R.id.audioLayout);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stopping in onStop keeps a clip from playing on after the screen leaves the foreground.
        AudioPlayer.stop();// 关闭音频播放
    }
    


}
