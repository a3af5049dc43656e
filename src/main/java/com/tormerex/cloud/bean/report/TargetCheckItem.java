/*
 * Cloneable check entry with tenant, description, examiner and an integer status; its string
 * fields start as empty strings rather than null.
 */
package com.tormerex.cloud.bean.report;

public class TargetCheckItem implements Cloneable{
    public String Id;
    public String TenantName = "";
    public String Desc = "";
    public String ExamineUserName = "";
    public String ExamineUserId = "";
    public int Status;

    @Override
    public TargetCheckItem clone() {
        try {
            // Field-by-field copy; the fields are strings, which cannot change, and an int, so the
            // copy does not affect the original.
            return (TargetCheckItem) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }
}
