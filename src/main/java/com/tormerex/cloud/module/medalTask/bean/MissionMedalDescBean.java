/*
 * Describes one person's mission progress: Head, Id and Name, Received and Total counts, a list of
 * post tasks and an untyped list of extra tasks. Each post task pairs an honor with its sub tasks.
 * Each sub task has its own honor, star count, content, standard text and a CurrentCount against a
 * NeedCount, giving a tree of description, then post task, then sub task. Every class only stores
 * what it is given: no count is derived from the lists, and lists come back by reference.
 */
package com.tormerex.cloud.module.medalTask.bean;

import java.util.List;

public class MissionMedalDescBean {

    /**
     * The element type is a wildcard, so callers can read entries only as Object and can add
     * nothing but null through this reference; any cast to a concrete type is unchecked.
     */
    private List<?> ExtraTasks;
    private String Head;
    private String Id;
    private String Name;

    /**
     * Received and Total are stored as given; nothing here keeps Received within Total or recounts
     * either from PostTasks.
     */
    private int Received;
    private int Total;
    private List<PostTasksBean> PostTasks;

    public List<?> getExtraTasks() {
        return ExtraTasks;
    }

    public String getHead() {
        return Head;
    }

    public String getId() {
        return Id;
    }

    public String getName() {
        return Name;
    }


    public int getReceived() {
        return Received;
    }

    public int getTotal() {
        return Total;
    }

    public List<PostTasksBean> getPostTasks() {
        return PostTasks;
    }

    public void setExtraTasks(List<?> ExtraTasks) {
        this.ExtraTasks = ExtraTasks;
    }

    public void setHead(String Head) {
        this.Head = Head;
    }

    public void setId(String Id) {
        this.Id = Id;
    }

    public void setName(String Name) {
        this.Name = Name;
    }


    public void setReceived(int Received) {
        this.Received = Received;
    }

    public void setTotal(int Total) {
        this.Total = Total;
    }

    public void setPostTasks(List<PostTasksBean> PostTasks) {
        this.PostTasks = PostTasks;
    }


    /**
     * One post-level task, made of an honor plus the sub tasks listed for it; both are null until
     * set.
     */
    public static class PostTasksBean {


        private HonorBean Honor;
        private List<SubTasksBean> SubTasks;

        public HonorBean getHonor() {
            return Honor;
        }

        public List<SubTasksBean> getSubTasks() {
            return SubTasks;
        }

        public void setHonor(HonorBean Honor) {
            this.Honor = Honor;
        }

        public void setSubTasks(List<SubTasksBean> SubTasks) {
            this.SubTasks = SubTasks;
        }


        /**
         * Has the same fields as MedalFinishDescBean.HonorBean and as HonorBeanX below, but each
         * is a separate class, so values must be copied field by field between them.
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
         * CurrentCount and NeedCount are plain ints with no bound check, so CurrentCount can
         * exceed NeedCount or be negative if it is supplied that way.
         */
        public static class SubTasksBean {

            private int CompleteStars;
            private String Content;
            private int CurrentCount;
            /**
             * Uses HonorBeanX rather than the post-level HonorBean, so a sub task's honor is a
             * different type from its parent's even though the fields are the same.
             */
            private HonorBeanX Honor;
            private int NeedCount;
            private String Standard;

            public int getCompleteStars() {
                return CompleteStars;
            }

            public String getContent() {
                return Content;
            }

            public int getCurrentCount() {
                return CurrentCount;
            }

            public HonorBeanX getHonor() {
                return Honor;
            }

            public int getNeedCount() {
                return NeedCount;
            }

            public String getStandard() {
                return Standard;
            }

            public void setCompleteStars(int CompleteStars) {
                this.CompleteStars = CompleteStars;
            }

            public void setContent(String Content) {
                this.Content = Content;
            }

            public void setCurrentCount(int CurrentCount) {
                this.CurrentCount = CurrentCount;
            }

            public void setHonor(HonorBeanX Honor) {
                this.Honor = Honor;
            }

            public void setNeedCount(int NeedCount) {
                this.NeedCount = NeedCount;
            }

            public void setStandard(String Standard) {
                this.Standard = Standard;
            }

            /**
             * Holds the same three Strings as HonorBean; the separate name keeps it a distinct
             * nested type.
             */
            public static class HonorBeanX {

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
        }
    }

}
