/*
 * Lists files shared in chat, with file rows interleaved with local group headings. A
 * MessageFileBean with an empty localGroupName becomes a file row showing sender, time, name, size
 * and a type icon; one with a localGroupName becomes a heading. Taps on a file row go to the
 * registered listener with the item and its bind-time position. The list passed in is kept as the
 * same object, so deleteItem also removes from the caller's list.
 */
package com.tormerex.cloud.im.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.im.bean.MessageFileBean;
import com.tormerex.cloud.util.FileIcons;
import com.tormerex.cloud.view.UserHeadView;
import com.netease.nim.uikit.common.util.file.FileUtil;

import java.util.ArrayList;

public class MessageFileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int ITEM_TYPE_BOTTOM = 2;      //尾部
    public static final int ITEM_TYPE_HEADER = 1;      //头部
    /**
     * Marks file rows, while ITEM_TYPE_CONTENT2 marks group headings.
     */
    public static final int ITEM_TYPE_CONTENT1 = 11;      //内容
    public static final int ITEM_TYPE_CONTENT2 = 12;      //内容

    private Context mContext;
    private MyMessageFileItemOnClickListener myMessageFileItemOnClickListener;

    public MessageFileAdapter(Context ctx, ArrayList<MessageFileBean> fileList) {
        mContext = ctx;
        mFileList = fileList;
    }

    private ArrayList<MessageFileBean> mFileList;


    /**
     * Removes without notifying the adapter, so the caller must notify. An index outside the list
     * throws from ArrayList.remove.
     */
    public void deleteItem(int position) {
        if (mFileList != null) {
            mFileList.remove(position);
        }
    }

    @Override
    public int getItemCount() {
        return mFileList == null ? 0 : mFileList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Assumes a non-null list. A null or empty group name both produce a file row.
        if(TextUtils.isEmpty(mFileList.get(position).localGroupName)){
            return ITEM_TYPE_CONTENT1;
        }
        return ITEM_TYPE_CONTENT2;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder baseViewHolder, int i) {
        int itemViewType = getItemViewType(i);
        final MessageFileBean item = mFileList.get(i);
        //内容类型
        if (itemViewType == ITEM_TYPE_CONTENT1) {
            BaseHolder baseHolder = (BaseHolder) baseViewHolder;
            baseHolder.nameView.setText(item.fromNick);
            baseHolder.headView.showIMUser(item.fromAccount);
            baseHolder.timeView.setText(item.CreateTime);
            baseHolder.fileName.setText(item.name);
            // size is multiplied by 1024 before formatting, so a stored 2048 is passed as 2097152.
            // The long multiplier makes the product a long.
            baseHolder.fileSize.setText("" + FileUtil.formatFileSize(item.size * 1024L));
            // The icon is chosen from name and extension joined with no separator, while the name
            // text shows name alone.
            int iconRes = FileIcons.getIcon(item.name+item.extension);
            baseHolder.fileIcon.setImageResource(iconRes);

            // The listener field is read at click time, so a listener set after binding still
            // receives clicks.
            baseHolder.ll_file.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(myMessageFileItemOnClickListener != null){
                        myMessageFileItemOnClickListener.onMessageFileItemOnClick(item,i);
                    }
                }
            });
        }
        // A heading row only sets its text and gets no click handling.
        if (itemViewType == ITEM_TYPE_CONTENT2) {
            GroupHolder groupHolder = (GroupHolder) baseViewHolder;
            groupHolder.tv_localGroupName.setText(item.localGroupName);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == ITEM_TYPE_CONTENT1) {
            // Any other view type returns null; getItemViewType yields only the two types handled
            // here.
            View root = LayoutInflater.from(mContext).inflate(R.layout.item_message_file_layout, null);
            return new BaseHolder(root);
        }else if (viewType == ITEM_TYPE_CONTENT2) {
            View root = LayoutInflater.from(mContext).inflate(R.layout.item_message_file_group_layout, null);
            return new GroupHolder(root);
        }
        return null;
    }

    public class BaseHolder extends RecyclerView.ViewHolder {
        public UserHeadView headView;
        public TextView nameView;
        public TextView timeView;
        public TextView fileSize;
        public TextView fileName;
        public ImageView fileIcon;
        public LinearLayout ll_file;

        public BaseHolder(View itemView) {
            super(itemView);
            headView =  itemView.findViewById(R.id.headView);
            nameView =  itemView.findViewById(R.id.nameView);
            timeView =  itemView.findViewById(R.id.timeView);
            fileSize =  itemView.findViewById(R.id.file_size);
            fileName =  itemView.findViewById(R.id.file_name);
            fileIcon =  itemView.findViewById(R.id.file_icon);
            ll_file =  itemView.findViewById(R.id.ll_file);
        }
    }

    public class GroupHolder extends RecyclerView.ViewHolder {
        public TextView tv_localGroupName;

        public GroupHolder(View itemView) {
            super(itemView);
            tv_localGroupName = itemView.findViewById(R.id.tv_localGroupName);
        }
    }

    public void setMyMessageFileItemOnClickListener(MyMessageFileItemOnClickListener myMessageFileItemOnClickListener){
        this.myMessageFileItemOnClickListener = myMessageFileItemOnClickListener;
    }
    public interface MyMessageFileItemOnClickListener{
        public void onMessageFileItemOnClick(MessageFileBean item, int position);
    }
}
