/*
 * Carries three String values, HasDynomic, HonorPic and UserId, in private fields with matching
 * getters and setters, and adds no logic or validation of its own.
 */
package com.tormerex.cloud.module.medalTask.bean;

public class MedalBean {

    /**
     * Typed as String rather than boolean, so any flag test must compare its text, and it is null
     * when never set.
     */
    private String HasDynomic;
    private String HonorPic;
    private String UserId;

    public String getHasDynomic() {
        return HasDynomic;
    }

    public String getHonorPic() {
        return HonorPic;
    }

    public String getUserId() {
        return UserId;
    }

    public void setHasDynomic(String HasDynomic) {
        this.HasDynomic = HasDynomic;
    }

    public void setHonorPic(String HonorPic) {
        this.HonorPic = HonorPic;
    }

    public void setUserId(String UserId) {
        this.UserId = UserId;
    }
}
