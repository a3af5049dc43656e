/*
 * Shows replies that arrived by push and were stored locally as InstantReply rows. onCreate clears
 * the stored reply preview and count, opens the xUtils database and sets RESULT_OK up front, so
 * the caller sees OK however the screen is left. Each onStart reads every stored reply, newest
 * first, off the main flow and then deletes them, so each row is read from the database once.
 * Tapping a row opens InstantReplyDetailActivity with the row's Id and drops the reply table.
 */
package com.tormerex.cloud.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.adapter.BaseListAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.bean.push.InstantReply;
import com.tormerex.cloud.util.BitmapUtils;
import com.tormerex.cloud.util.DateUtil;
import com.tormerex.cloud.util.StringHelper;
import com.tormerex.core.app.BaseApplication;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 推送来的新回复列表
 *
 */
public class BriefInstantReplyActivity extends BaseActivity {
    private ListView listView;

    private DbUtils dbUtils;

    /**
     * 获取所有回复信息
     */
    private void loadReplies() {
        asyOperation(new OperationCallback() {

            List<InstantReply> replies;

            @Override
            public void prepare() {
                showMyDialog();
            }

            @Override
            public void runInBackground() {
                try {
                    // Rows come newest first by descending _id. deleteAll runs only if findAll
                    // succeeded, since both share one try; a failure in findAll leaves replies
                    // null.
                    replies = dbUtils.findAll(Selector.from(InstantReply.class).orderBy("_id", true));// 降序排列
                    dbUtils.deleteAll(InstantReply.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onComplete() {
                // With null or no replies, showReplies does nothing, so a later onStart that finds
                // the table empty leaves the earlier list on screen.
                showReplies(replies);
                closeMyDialog();
            }
        });
    }


    private void showReplies(List<InstantReply> replies) {
        if (replies != null && replies.size() > 0) {
            listView.setAdapter(new BaseListAdapter
                    (this, replies,
                            R.layout.item_instant_repaly) {
                public void bindView(ViewHolder holder, InstantReply bean, final int position) {
                    // 评论的头像
                    ImageView iv_headerpic = (ImageView) holder
                            .findView(R.id.iv_reply);
                    ImageLoader.getInstance().displayImage(bean.Img,
                            iv_headerpic, BitmapUtils.avatarOptions());
                    // 动态发布者图片
                    ImageView tv_cover = (ImageView) holder
                            .findView(R.id.iv_publish);
                    // 姓名
                    holder.setText2(R.id.tv_name, StringHelper.firstNonEmpty(bean.Name, ""));
                    // 评论状态 （赞，评论）
                    TextView tv_operation = (TextView) holder
                            .findView(R.id.tv_content);
                    // Only an IsPraise of "1" counts as a praise. Any other value, null included,
                    // clears the drawable, so a reused row does not keep it.
                    if (TextUtils.isEmpty(bean.IsPraise) == false
                            && TextUtils.equals(bean.IsPraise, "1")) {// 如果是点赞
                        Drawable drawable = getResources().getDrawable(
                                R.drawable.have_praise);
                        // setCompoundDrawables uses the drawable's own bounds, so they are set to
                        // its minimum size first.
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                                drawable.getMinimumHeight());
                        tv_operation.setCompoundDrawables(drawable, null, null, null);
                    } else {
                        tv_operation.setCompoundDrawables(null, null, null, null);
                    }
                    // 评论内容
                    holder.setText2(R.id.tv_content, StringHelper.firstNonEmpty(bean.Content, ""));
                    // 评论的时间
                    holder.setText2(R.id.tv_time, DateUtil.convertDateFormat(bean.CreateTime, "yyyy-MM-dd HH:ss:mm", "yyyy-MM-dd HH:ss"));

                    // Rows with no Picture hide the cover image. Otherwise it loads through
                    // ImageLoader with one of two BitmapUtils option sets, chosen by whether the
                    // view already holds a drawable.
                    if (TextUtils.isEmpty(bean.Picture)) {
                        tv_cover.setVisibility(View.GONE);
                    } else {
                        ImageLoader.getInstance()
                                .displayImage(
                                        bean.Picture,
                                        tv_cover,
                                        tv_cover.getDrawable() == null ? BitmapUtils
                                                .coverOptions()
                                                : BitmapUtils
                                                .coverFailImageOptions());
                        tv_cover.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void bindData(ViewHolder holder, Object item, int position) {
                    bindView(holder, (InstantReply) item, position);
                }
            });

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Only InstantReply items open the detail screen; the row's Id is passed as
                    // systemPublishId.
                    Object obj = parent.getItemAtPosition(position);
                    if (obj instanceof InstantReply) {
                        // 系统动态Id
                        String systemPublishId = ((InstantReply) obj).Id;
                        Intent intent = new Intent(BriefInstantReplyActivity.this, InstantReplyDetailActivity.class);
                        intent.putExtra("systemPublishId", systemPublishId);
                        jumpToActivity(intent);
                        try {
                            // The whole InstantReply table is dropped after the detail screen is
                            // started; a DbException is only printed and does not stop the jump.
                            dbUtils.dropTable(InstantReply.class);// 删除回复表
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 清空数据
        BaseApplication.getInstance().putString(true, "instant_repaly", "");
        BaseApplication.getInstance().putInt(true, "instant_repaly_count", 0);

        setContentView(R.layout.activity_brief_instant_reply);
        getHeadBar().setTitleText("动态回复");
        listView = (ListView) findViewById(R.id.listView);

        dbUtils = DbUtils.create(this);
        dbUtils.configAllowTransaction(true);
        dbUtils.configDebug(true);
        setResult(RESULT_OK);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Loading in onStart rereads the table every time the screen comes back to the foreground.
        loadReplies();
    }
}
