package com.tormerex.cloud.bean.foundation;

import com.tormerex.cloud.bean.CloudFile;
import com.tormerex.cloud.bean.TimeObject;

import java.io.Serializable;
import java.util.List;

/**
 * Holds one training record on top of TimeObject: creator, tenant, state, begin, end and sign-up
 * end times, range, note, pictures, comments, files, and registration and sign-in counts. It and
 * its nested Comment and Pic classes implement Serializable, so a Train can be passed whole with
 * Java serialization.
 */
public class Train extends TimeObject implements Serializable{
    public String id;
    public String title;

    public String creatorId;
    public String creator;
    public String creatorHeadIco;
    /**没有品牌返回空字符串**/
    public String tenantName;

    public String tenantId;
    public int state;
    public String beginTime;
    public String endTime;
    public String signEndTime;
    public List<String> dRange;
    public String note;

    public List<Pic> pics;		//现有用途，在搜索中为草稿封面，他处为课程宣传图片，TrainInsc不要
    public List<Comment> comments;
    public List<CloudFile> files;   //培训内容 课件

    public String createTime;

    public int registered;
    public int signed;

    public int currentRegister;

    public int currentSign;

    /**
     * Serializable because Train holds a list of these; an element that is not serializable would
     * make serializing a Train fail.
     */
    public static class Comment implements Serializable{
        public String id;
        public String tNoticeId;

        public String creatorId;
        public String creator;
        public String creatorHeadIco;

        public String tenantName;
        public String positionName;

        public String note;
        public String createTime;
    }

    public static class Pic implements Serializable{
        public String Url;
        public String MinUrl;
    }
}
