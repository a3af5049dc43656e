package com.tormerex.cloud.bean;

import com.android.internal.util.Predicate;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class InspectionPosts implements Serializable {
    //发表人id
    public String UserId;
    //CompanyId
    public String CompanyId;
    public String Id;
    //推送通过,Offline,PushType,Type,Params
    //Type,1,帖子动态，I001，帖子动态回复，2，评论回复，3，评论点赞，4
    public int Type;
    //发布人姓名
    public String UserName;
    // 头像地址
    public String UserUrl;
    // 机构名称
    public String TenantName;
    // 职位名称
    public String PositionName;
    // 帖子内容
    public String Content;
    // 图片JSON
    public List<Picture> Imgs;
    // 语音JSON
    public ArrayList<Sound> Sounds;
    //跳转参数格式Params:{id:xx，type：Type}
    public String Params;
    // 创建时间
    public String CreateTime;
    //回复数量
    public int ReplyCount;
    //回复列表
    public List<PostsReplys> ReplysList;
    //@员工的列表
    public List<AtUser> AtUsers;
    /**
     * Raw JSON text that is never parsed here.
     */
    public String ProblemsFocusedJson;

    public InspectionPosts() {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }

    /**
     * A reply holds its own sub-replies in ReplysItem, so replies form a tree.
     */
    public static class PostsReplys implements Serializable {
        //回复Id
        public String Id;
        //回复内容
        public String Content;
        //发表人Id
        public String UserId;
        //发表人姓名
        public String UserName;
        // 头像地址
        public String ReplysUserUrl;
        // 机构名称
        public String ReplysTenantName;
        // 职位名称
        public String ReplysPositionname;
        //回复父id(如果为0那么是回复帖子,如果为具体表示某条评论)
        public String ParentId;
        //回复时间
        public String CreateTime;
        //是否点赞了
        public int IsPraises;
        //点赞数量
        public int PraisesCount;
        //子回复列表
        public List<PostsReplys> ReplysItem;

        public PostsReplys() {
            if (Boolean.FALSE) {
                System.out.println(Predicate.class);
            }
        }

        /**
         * Two replies are equal only when both carry the same non-null Id. A reply with a null Id
         * equals only itself. List contains, indexOf and remove use this test, and hashCode
         * follows the Id when it is set.
         */
        @Override
        public boolean equals(Object o){
            if(this==o){
                return true;
            }
            if(o==null||!(o instanceof PostsReplys)){
                return false;
            }
            PostsReplys other=(PostsReplys)o;
            return Id!=null&&Id.equals(other.Id);
        }

        @Override
        public int hashCode(){
            return Id!=null?Id.hashCode():System.identityHashCode(this);
        }
    }
}
