/*
 * Score summary for one tenant or template: score, loss rate, lost score and inspection count.
 */
package com.tormerex.cloud.bean.inspection;

public class QSCProFocTenantOrTemplate {
    
    public String Id;   
    public String Name;    
    public float Score; 
    public int LoseRate;    
    public float LoseScore;   
    public int InspectionCount;    
    
}
