/*
 * Pairs a user id with a score kept as text; both are set only through the public constructor.
 */
package com.tormerex.cloud.bean.performance;

public class CheckWorkUpDate {
    public  String userId;
    public String score;
    private CheckWorkUpDate(){}
    public CheckWorkUpDate(String id, String scoreText){
        userId=id;
        score=scoreText;
    }

}
