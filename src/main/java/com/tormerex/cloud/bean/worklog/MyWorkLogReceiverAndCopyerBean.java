/*
 * Carries a last-plan text plus receiver and copyer user lists, each entry a user id and name,
 * behind getter and setter pairs. The two nested classes have the same fields but are separate
 * types, so a list of one cannot be passed where the other is expected. Each toString prints its
 * fields with strings quoted, and lists print through their elements' toString.
 */
package com.tormerex.cloud.bean.worklog;

import java.io.Serializable;
import java.util.List;

public class MyWorkLogReceiverAndCopyerBean implements Serializable{

    private String LastPlan;
    private List<ReceiverListBean> ReceiverList;
    private List<CopyerListBean> CopyerList;

    public String getLastPlan() {
        return LastPlan;
    }

    public void setLastPlan(String LastPlan) {
        this.LastPlan = LastPlan;
    }

    /**
     * Returns the stored list itself, which is null if the setter was never called.
     */
    public List<ReceiverListBean> getReceiverList() {
        return ReceiverList;
    }

    /**
     * Stores the caller's list reference without copying, so later changes to that list show
     * through getReceiverList.
     */
    public void setReceiverList(List<ReceiverListBean> ReceiverList) {
        this.ReceiverList = ReceiverList;
    }

    public List<CopyerListBean> getCopyerList() {
        return CopyerList;
    }

    /**
     * Same as setReceiverList: the reference is kept as given, null included.
     */
    public void setCopyerList(List<CopyerListBean> CopyerList) {
        this.CopyerList = CopyerList;
    }

    @Override
    public String toString() {
        // A null LastPlan prints inside the quotes as LastPlan='null', and a null list prints as
        // null; a non-null list prints through List.toString, which calls each element's toString
        // below.
        return "MyWorkLogReceiverAndCopyerBean{" +
                "LastPlan='" + LastPlan + '\'' +
                ", ReceiverList=" + ReceiverList +
                ", CopyerList=" + CopyerList +
                '}';
    }

    /**
     * One receiver, with a user id and a display name.
     */
    public static class ReceiverListBean {

        private String UserId;
        private String UserName;

        public String getUserId() {
            return UserId;
        }

        public void setUserId(String UserId) {
            this.UserId = UserId;
        }

        public String getUserName() {
            return UserName;
        }

        public void setUserName(String UserName) {
            this.UserName = UserName;
        }

        @Override
        public String toString() {
            // Prints like ReceiverListBean{UserId='u1', UserName='A'}.
            return "ReceiverListBean{" +
                    "UserId='" + UserId + '\'' +
                    ", UserName='" + UserName + '\'' +
                    '}';
        }
    }

    /**
     * Same fields as ReceiverListBean, but kept as a separate type for copied users.
     */
    public static class CopyerListBean {

        private String UserId;
        private String UserName;

        public String getUserId() {
            return UserId;
        }

        public void setUserId(String UserId) {
            this.UserId = UserId;
        }

        public String getUserName() {
            return UserName;
        }

        public void setUserName(String UserName) {
            this.UserName = UserName;
        }

        @Override
        public String toString() {
            return "CopyerListBean{" +
                    "UserId='" + UserId + '\'' +
                    ", UserName='" + UserName + '\'' +
                    '}';
        }
    }



}
