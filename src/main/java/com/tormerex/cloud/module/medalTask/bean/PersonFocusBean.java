/*
 * Describes one person by Head, Id, Name and TenantId, with a list of honors. HonorsBean is the
 * per-honor element and also the base class of ParamHonorBean, so changes to its members affect
 * that subclass. Everything here is a plain holder, and lists are stored and returned by
 * reference.
 */
package com.tormerex.cloud.module.medalTask.bean;

import java.util.List;

public class PersonFocusBean {

    private String Head;
    private String Id;
    private String Name;
    private String TenantId;
    private List<HonorsBean> Honors;


    public String getHead() {
        return Head;
    }

    public String getId() {
        return Id;
    }

    public String getName() {
        return Name;
    }

    public String getTenantId() {
        return TenantId;
    }

    public List<HonorsBean> getHonors() {
        return Honors;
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

    public void setTenantId(String TenantId) {
        this.TenantId = TenantId;
    }

    public void setHonors(List<HonorsBean> Honors) {
        this.Honors = Honors;
    }



    /**
     * Does not implement Serializable, so when a serializable subclass such as ParamHonorBean is
     * serialized, these fields are skipped and then rebuilt by this class's no-arg constructor.
     */
    public static class HonorsBean {

        /**
         * Public and not reached by any getter or setter; it starts at 0 for every new instance,
         * including one made by such deserialization.
         */
        public int localColorType = 0;

        private String Id;
        private String HonorName;
        private String HonorPic;

        public String getId() {
            return Id;
        }

        public String getHonorName() {
            return HonorName;
        }

        public String getHonorPic() {
            return HonorPic;
        }


        public void setId(String Id) {
            this.Id = Id;
        }

        public void setHonorName(String HonorName) {
            this.HonorName = HonorName;
        }

        public void setHonorPic(String HonorPic) {
            this.HonorPic = HonorPic;
        }

    }



}
