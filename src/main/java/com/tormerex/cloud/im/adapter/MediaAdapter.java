/*
 * Shows a grid of chat images and videos broken up by title rows, and tracks which media the user
 * has ticked. Each MessageMediaFile decides its row type: a group title with no message becomes a
 * title row, a positive duration makes a video, and anything else is an image. The selection is
 * one set shared by all bound rows, capped at the maximum given to the constructor and read back
 * through getSelectFiles. Checkboxes appear only after setShowCheckBox(true), and taps on media
 * rows go to the registered OnItemClickListener with the row position.
 */
package com.tormerex.cloud.im.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.im.bean.MessageMediaFile;
import com.tormerex.cloud.util.BitmapUtils;
import com.tormerex.cloud.util.DateUtil;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.core.view.CheckBox;
import com.tormerex.core.view.SquareRelativeLayout;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class MediaAdapter extends RecyclerView.Adapter<MediaAdapter.BaseHolder> {
    private Context mContext;
    private List<MessageMediaFile> mMediaFileList;
    private int mMaxCount;
    private OnItemClickListener mOnItemClickListener;
    /**
     * Holds the ticked items and is keyed by data, not by holder, so a selection survives view
     * recycling. Membership follows MessageMediaFile's equals and hashCode.
     */
    private Set<MessageMediaFile> mSelectFiles = new HashSet<>();

    /**
     * Read only while binding, so changing it needs a rebind before visible rows update.
     */
    private boolean isShowCheckBox = false;

    public MediaAdapter(Context context, List<MessageMediaFile> mediaFileList, int maxCount) {
        this.mContext = context;
        this.mMediaFileList = mediaFileList;
        this.mMaxCount = maxCount;
    }

    /**
     * Buckets a timestamp against the current date, narrowest range first. The same day gives 今天,
     * then the same week of the same year gives 本周, then the same month of the same year gives 本月,
     * and anything else gives year and month as yyyy/MM. A time from earlier this week but not
     * today returns 本周.
     */
    public static String getImageTime(long millisecond) {
        Calendar today = Calendar.getInstance();
        today.setTime(new Date());
        Calendar sdate = Calendar.getInstance();
        sdate.setTimeInMillis(millisecond);
        if (today.get(Calendar.DAY_OF_YEAR) == sdate.get(Calendar.DAY_OF_YEAR)
                && today.get(Calendar.YEAR) == sdate.get(Calendar.YEAR)) {
            return "今天";
        } else if (today.get(Calendar.WEEK_OF_YEAR) == sdate.get(Calendar.WEEK_OF_YEAR)
                && today.get(Calendar.YEAR) == sdate.get(Calendar.YEAR)) {
            return "本周";
        } else if (today.get(Calendar.MONTH) == sdate.get(Calendar.MONTH)
                && today.get(Calendar.YEAR) == sdate.get(Calendar.YEAR)) {
            return "本月";
        }else{
            Date date = new Date(millisecond);
            // Uses the default locale; the pattern prints only digits and a slash.
            SimpleDateFormat format = new SimpleDateFormat("yyyy/MM");
            return format.format(date);
        }
    }

    /**
     * Formats milliseconds as MM:SS, showing anything under one second as 00:01 and otherwise
     * truncating, so 125000 gives 02:05. Minutes never roll over into hours: 3700000 gives 61:40.
     */
    public static String getVideoDuration(long millisecond) {
        if (millisecond < 1000) {
            return "00:01";
        }
        return String.format(Locale.US, "%02d:%02d", millisecond / 60000, (millisecond / 1000) % 60);
    }

    /**
     * Only empties the set. The caller must notify the adapter, or the checkboxes and dimming on
     * screen stay as they were.
     */
    public void clearCheck() {
        mSelectFiles.clear();
    }

    /**
     * Scans the list in order and returns the first item whose getData equals the URL. Returns
     * null for an empty URL, an empty list or no match.
     */
    public MessageMediaFile getItemByUrl(String url){
        if(mMediaFileList != null && mMediaFileList.size() > 0 && !TextUtils.isEmpty(url)) {
            for(MessageMediaFile item : mMediaFileList) {
                if(TextUtils.equals(url,item.getData())) {
                    return item;
                }
            }
        }
        return null;
    }

    @Override
    public int getItemCount() {
        return mMediaFileList == null ? 0 : mMediaFileList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Assumes a non-null list. The literals returned here must match the ItemType constants
        // used when creating and binding holders.
        if (mMediaFileList.get(position).groupTitle != null && mMediaFileList.get(position).imMessage == null) {
            return 3;
        } else if (mMediaFileList.get(position).getDuration() > 0) {
            return 2;
        } else {
            return 1;
        }
    }

    public MessageMediaFile getMediaFile(int position) {
        // An index outside the list yields null instead of an exception.
        if (position < 0) {
            return null;
        }
        if (position >= mMediaFileList.size()) {//根据position获取数据源
            return null;
        }
        return mMediaFileList.get(position);
    }

    public List<MessageMediaFile> getSelectFiles() {
        // Returns a copy, so callers cannot change the selection through it. The order follows the
        // set's iteration, not the order in which items were ticked.
        return new ArrayList<>(mSelectFiles);
    }

    @Override
    public void onBindViewHolder(@NonNull BaseHolder holder, int position) {
        final int itemType = getItemViewType(position);
        final MessageMediaFile mediaFile = getMediaFile(position);
        switch (itemType) {
            case ItemType.ITEM_TYPE_IMAGE:
            case ItemType.ITEM_TYPE_VIDEO:
                MediaHolder mp = (MediaHolder) holder;
                bindMedia(mp, position, mediaFile);
                // The click listener is attached only if one was registered when the row was
                // bound. It reports the position captured at bind time.
                if (null != mOnItemClickListener) {
                    ((MediaHolder) holder).mSquareRelativeLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mOnItemClickListener.onMediaClick(view, position);
                        }
                    });
                }
                break;
            case ItemType.ITEM_TYPE_GROUP_TITLE:
                if (holder instanceof GroupTitleHolder) {
                    ((GroupTitleHolder) holder).tv_groupTitle.setText(mediaFile.groupTitle);
                }
                break;
        }
    }

    private void bindMedia(MediaHolder holder, final int position, final MessageMediaFile mediaFile) {
        String url = mediaFile.getData();
        // The old listener is detached before setChecked. Otherwise, restoring a recycled holder's
        // state would run the previous item's listener and change the selection.
        holder.mImageCheck.setOnCheckedChangeListener(null);
        if (mSelectFiles.contains(mediaFile)) {
            // Besides the tick, selected media are dimmed with a translucent black filter.
            holder.mImageView.setColorFilter(Color.parseColor("#77000000"));
            holder.mImageCheck.setChecked(true);
        } else {
            holder.mImageView.setColorFilter(null);
            holder.mImageCheck.setChecked(false);
        }

        holder.mImageCheck.setVisibility(isShowCheckBox?View.VISIBLE:View.GONE);

        try {
            LogManager.warn("LYF:图片地址为：" + url);
            if (!url.contains("://")) {
                ImageLoader.getInstance().displayImage("file://" + url, holder.mImageView, BitmapUtils.coverOptions());
            }else{
                ImageLoader.getInstance().displayImage(url, holder.mImageView, BitmapUtils.coverOptions());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (holder instanceof ImageHolder) {
            if(!TextUtils.isEmpty(url)) {
                // Compares the text after the last dot, ignoring case. With no dot, lastIndexOf
                // returns -1 and the whole URL is compared.
                if (url.substring(url.lastIndexOf(".") + 1).toUpperCase().equals("GIF")) {
                    ((ImageHolder) holder).mImageGif.setVisibility(View.VISIBLE);
                } else {
                    ((ImageHolder) holder).mImageGif.setVisibility(View.GONE);
                }
                // A zero or negative modify time leaves the date blank instead of showing the
                // epoch.
                if (mediaFile.getModifyTime() > 0) {
                    ((ImageHolder) holder).tv_date.setText(DateUtil.formatTime(mediaFile.getModifyTime(), "yyyy-MM-dd HH:mm:ss"));
                } else {
                    ((ImageHolder) holder).tv_date.setText("");
                }
            }
        }

        if (holder instanceof VideoHolder) {
            String content = getVideoDuration(mediaFile.getDuration());
            ((VideoHolder) holder).mVideoDuration.setText(content);
        }

        holder.mImageCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (null != mediaFile) {
                    if (isChecked) {
                        // At the cap the tick is refused: the item is not added, and
                        // notifyItemChanged rebinds the row, which unticks it because it is not in
                        // the set. With a cap of 9 and nine already chosen, a tenth tick shows the
                        // toast and reverts.
                        if (mSelectFiles.size() >= mMaxCount) {
                            Toast.makeText(compoundButton.getContext(), "最多选择" + mMaxCount + "张图片 ", Toast.LENGTH_SHORT).show();
                            notifyItemChanged(position);

                        } else {
                            if (!mSelectFiles.contains(mediaFile)) {
                                mSelectFiles.add(mediaFile);
                            }
                        }
                    } else {
                        mSelectFiles.remove(mediaFile);
                    }
                }
            }
        });
    }

    @Override
    @NonNull
    public BaseHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == ItemType.ITEM_TYPE_IMAGE) {
            // Inflated with a null parent, so layout parameters on the XML root are not applied
            // against the RecyclerView.
            View root = LayoutInflater.from(mContext).inflate(R.layout.item_recyclerview_image2, null);
            return new ImageHolder(root);
        } else if (viewType == ItemType.ITEM_TYPE_VIDEO) {
            View root = LayoutInflater.from(mContext).inflate(R.layout.item_recyclerview_video, null);
            return new VideoHolder(root);
        } else if (viewType == ItemType.ITEM_TYPE_GROUP_TITLE) {
            View root = LayoutInflater.from(mContext).inflate(R.layout.item_recyclerview_image2_grouptitle, null);
            return new GroupTitleHolder(root);
        }
        // Reached only for a type other than the three ItemType values, which getItemViewType
        // never returns.
        return null;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public void setShowCheckBox(boolean isShow){
        isShowCheckBox = isShow;
    }

    class BaseHolder extends RecyclerView.ViewHolder {
        public BaseHolder(View itemView) {
            super(itemView);
        }
    }

    class MediaHolder extends BaseHolder {
        public SquareRelativeLayout mSquareRelativeLayout;
        public ImageView mImageView;
        public CheckBox mImageCheck;

        public MediaHolder(View itemView) {
            super(itemView);
            mSquareRelativeLayout = itemView.findViewById(R.id.srl_item);
            mImageView = itemView.findViewById(R.id.iv_item_image);
            mImageCheck = itemView.findViewById(R.id.iv_item_check);
        }
    }

    class ImageHolder extends MediaHolder {
        /**
         * Shadows MediaHolder's field of the same name, and both are found from the same view id.
         * onBindViewHolder uses the inherited field through its MediaHolder cast.
         */
        public SquareRelativeLayout mSquareRelativeLayout;
        public ImageView mImageGif;
        public TextView tv_date;

        public ImageHolder(View itemView) {
            super(itemView);
            mSquareRelativeLayout = itemView.findViewById(R.id.srl_item);
            mImageGif = itemView.findViewById(R.id.iv_item_gif);
            tv_date = itemView.findViewById(R.id.tv_date);
        }
    }

    class GroupTitleHolder extends BaseHolder {
        public TextView tv_groupTitle;

        public GroupTitleHolder(View itemView) {
            super(itemView);
            tv_groupTitle = itemView.findViewById(R.id.tv_groupTitle);
        }
    }

    class VideoHolder extends MediaHolder {
        private TextView mVideoDuration;
        public SquareRelativeLayout mSquareRelativeLayout;

        public VideoHolder(View itemView) {
            super(itemView);
            mSquareRelativeLayout = itemView.findViewById(R.id.srl_item);
            mVideoDuration = itemView.findViewById(R.id.tv_item_videoDuration);
        }
    }

    public interface OnItemClickListener {
        void onMediaClick(View view, int position);
    }

    /**
     * These values must stay in step with the literals returned by getItemViewType.
     */
    public class ItemType {
        public static final int ITEM_TYPE_IMAGE = 1;
        public static final int ITEM_TYPE_VIDEO = 2;
        public static final int ITEM_TYPE_GROUP_TITLE = 3;
    }
}
