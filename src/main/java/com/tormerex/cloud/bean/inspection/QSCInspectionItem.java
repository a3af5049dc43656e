/*
 * One inspection item with status, scores, duty users, comments and cached input. equals matches
 * by Id and compareTo orders by index. The list Copy relies on both: it merges a fresh list into
 * an existing one by Id, then sorts it back into the fresh order. As a TextWatcher, it keeps the
 * trimmed typed text in inputCache and reports its length to an optional listener.
 */
package com.tormerex.cloud.bean.inspection;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QSCInspectionItem  implements  TextWatcher,Serializable,Comparable<QSCInspectionItem>{
    public String Id;
    public int Status;
    public String Content;
    public List<InspectionComment> Comments;
    public int CommentsNumber; //评论数
    public int KeyPoint;
    public String Checkor;
    public String CheckTime;
    public boolean IsUploadImage;
    public float MarkScore;
    public boolean Check;
    public int index;
    public List<DutyUser> DutyUserList = new ArrayList<>();
    public int Score;
    public boolean IsExistsImage;
    public int Change;//评论内容与实际状态不一致，0(默认)无更改，1:改成符合，2：改成不符合,
    public String inputCache;//缓存输入框的内容
    public boolean HasProcedure;

    /**
     * Overwrites dest's content, status, checker, time, key point, change code, scores, comment
     * count and index with those of src. Other fields keep dest's values, and a non-null
     * DutyUserList is shared by reference rather than copied.
     */
    public static void Copy(QSCInspectionItem src ,QSCInspectionItem dest){
        dest.Content = src.Content;
        dest.index = src.index;
        dest.Status = src.Status;
        dest.CheckTime = src.CheckTime;
        dest.Checkor = src.Checkor;
        dest.KeyPoint = src.KeyPoint;
        dest.Change = src.Change;
        dest.MarkScore = src.MarkScore;
        dest.Score = src.Score;
        dest.CommentsNumber = src.CommentsNumber;
        if (src.DutyUserList != null) dest.DutyUserList = src.DutyUserList;

    }
    /**
     * Merges from into to by Id: matched items are updated in place, items missing from from are
     * dropped, new ones are appended, and to ends up in from's order. An empty to is filled from
     * from.
     */
    public static void Copy(List<QSCInspectionItem> from,List<QSCInspectionItem> to){
        Map<String,QSCInspectionItem> fromMap = new HashMap<>();
        if (from != null && from.size() > 0) {
            for (int i = 0; i < from.size(); i++) {
                // Stamps each item with its position so the final sort restores from's order. With
                // duplicate Ids, the map keeps the last item.
                from.get(i).index = i;
                fromMap.put(from.get(i).Id,from.get(i));
            }
        }
        if (to != null && (to.size() > 0 || from != null)) {
            for (int i = 0; i < to.size(); i++) {
                QSCInspectionItem fromItem = fromMap.get(to.get(i).Id);
                if (fromItem != null) {
                    Copy(fromItem,to.get(i));
                }else{
                    // Removal shifts the next item into slot i, so i steps back to examine it.
                    to.remove(i);
                    i--;
                }
            }

            //补充新增的项
            if (to.size() < from.size()) {
                // contains uses the Id-based equals. If from is A,B,C and to kept A,C, then B is
                // appended and the sort gives A,B,C.
                for (int i = 0; i < from.size(); i++) {
                    if (!to.contains(from.get(i))) {
                        to.add(from.get(i));
                    }
                }
            }

            // Sorts on the index values copied from from's positions. compareTo returns only 1 or
            // -1, never 0.
            Collections.sort(to);
        }
    }

    @Override
    public boolean equals(Object obj) {
        boolean result = false;
        if(obj instanceof QSCInspectionItem) {
            result = TextUtils.equals(((QSCInspectionItem) obj).Id,Id);
        }
        return result;
    }

    @Override
    public int compareTo(QSCInspectionItem another) {
        if(index > another.index){
            return 1;
        }
        return -1;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Trimmed first, so text of only spaces reports a length of 0.
        inputCache = s.toString().trim();
        if (onTextLengthChangedListener != null) {
            onTextLengthChangedListener.onTextChanged(Id,inputCache.length());
        }
    }

    /**
     * Transient, so it is null after deserialization and must be set again.
     */
    public transient OnTextLengthChangedListener onTextLengthChangedListener;

    public void setOnTextLengthChangedListener(OnTextLengthChangedListener onTextLengthChangedListener) {
        this.onTextLengthChangedListener = onTextLengthChangedListener;
    }

    public interface OnTextLengthChangedListener {
        void onTextChanged(String id, int size);
    }

}
