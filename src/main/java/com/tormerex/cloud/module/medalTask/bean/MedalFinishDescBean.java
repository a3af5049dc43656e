/*
 * Models a description of one honor together with two lists of users, CompletedUserInfos and
 * IncompleteUserInfos. Each user entry records a current and a needed count, a completion flag and
 * its own list of per-honor items, so the data nests three levels: description, user, then that
 * user's honor items. All classes are passive holders. Every getter returns the stored reference,
 * including the lists, so changes made through a returned list show in the bean. Unset object
 * fields stay null and unset ints stay 0.
 */
package com.tormerex.cloud.module.medalTask.bean;

import java.util.List;

public class MedalFinishDescBean {


    private HonorBean Honor;
    private List<BaseUserInfosBean> CompletedUserInfos;
    private List<BaseUserInfosBean> IncompleteUserInfos;

    public HonorBean getHonor() {
        return Honor;
    }

    public List<BaseUserInfosBean> getCompletedUserInfos() {
        return CompletedUserInfos;
    }

    public List<BaseUserInfosBean> getIncompleteUserInfos() {
        return IncompleteUserInfos;
    }

    public void setHonor(HonorBean Honor) {
        this.Honor = Honor;
    }

    public void setCompletedUserInfos(List<BaseUserInfosBean> CompletedUserInfos) {
        this.CompletedUserInfos = CompletedUserInfos;
    }

    public void setIncompleteUserInfos(List<BaseUserInfosBean> IncompleteUserInfos) {
        this.IncompleteUserInfos = IncompleteUserInfos;
    }

    /**
     * A separate nested type: its fields match MissionMedalDescBean.PostTasksBean.HonorBean, but
     * the two are distinct classes and cannot be assigned to each other, so values must be copied
     * field by field.
     */
    public static class HonorBean {


        private String HonorName;
        private String HonorPic;
        private String Id;

        public String getHonorName() {
            return HonorName;
        }

        public String getHonorPic() {
            return HonorPic;
        }

        public String getId() {
            return Id;
        }

        public void setHonorName(String HonorName) {
            this.HonorName = HonorName;
        }

        public void setHonorPic(String HonorPic) {
            this.HonorPic = HonorPic;
        }

        public void setId(String Id) {
            this.Id = Id;
        }


    }

    /**
     * Shared element type of both user lists; which list an entry sits in is decided by whoever
     * fills the bean, not by this class.
     */
    public static class BaseUserInfosBean {

        private int CurrentCount;
        private String Head;
        private String Id;
        /**
         * Kept as an int as received; nothing here computes it from CurrentCount and NeedCount, so
         * an entry with CurrentCount 3 and NeedCount 5 can still carry any IsCompleted value.
         */
        private int IsCompleted;
        private String Name;
        private int NeedCount;
        /**
         * Null until set, so callers iterating it must check for null first.
         */
        private List<UserHonorItemsBean> UserHonorItems;

        public int getCurrentCount() {
            return CurrentCount;
        }

        public String getHead() {
            return Head;
        }

        public String getId() {
            return Id;
        }

        public int getIsCompleted() {
            return IsCompleted;
        }

        public String getName() {
            return Name;
        }

        public int getNeedCount() {
            return NeedCount;
        }

        public List<UserHonorItemsBean> getUserHonorItems() {
            return UserHonorItems;
        }

        public void setCurrentCount(int CurrentCount) {
            this.CurrentCount = CurrentCount;
        }

        public void setHead(String Head) {
            this.Head = Head;
        }

        public void setId(String Id) {
            this.Id = Id;
        }

        public void setIsCompleted(int IsCompleted) {
            this.IsCompleted = IsCompleted;
        }

        public void setName(String Name) {
            this.Name = Name;
        }

        public void setNeedCount(int NeedCount) {
            this.NeedCount = NeedCount;
        }

        public void setUserHonorItems(List<UserHonorItemsBean> UserHonorItems) {
            this.UserHonorItems = UserHonorItems;
        }

        /**
         * Per-honor progress for one user, again a CurrentCount and NeedCount pair stored as
         * given, with no check that CurrentCount stays within NeedCount.
         */
        public static class UserHonorItemsBean {

            private int CurrentCount;
            private String HonorName;
            private String HonorPic;
            private String Id;
            private int NeedCount;

            public int getCurrentCount() {
                return CurrentCount;
            }

            public String getHonorName() {
                return HonorName;
            }

            public String getHonorPic() {
                return HonorPic;
            }

            public String getId() {
                return Id;
            }

            public int getNeedCount() {
                return NeedCount;
            }

            public void setCurrentCount(int CurrentCount) {
                this.CurrentCount = CurrentCount;
            }

            public void setHonorName(String HonorName) {
                this.HonorName = HonorName;
            }

            public void setHonorPic(String HonorPic) {
                this.HonorPic = HonorPic;
            }

            public void setId(String Id) {
                this.Id = Id;
            }

            public void setNeedCount(int NeedCount) {
                this.NeedCount = NeedCount;
            }
        }
    }


    /**
     * Adds no members, so it behaves exactly as BaseUserInfosBean; the list fields above are typed
     * with the base class, so either subclass or the base itself can be stored in them.
     */
    public static class CompletedUserInfosBean extends BaseUserInfosBean {

    }

    /**
     * Like CompletedUserInfosBean, an empty subclass with no behavior of its own.
     */
    public static class IncompleteUserInfosBean extends BaseUserInfosBean {

    }



}
