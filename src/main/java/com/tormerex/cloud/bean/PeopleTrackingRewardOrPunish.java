package com.tormerex.cloud.bean;

import java.util.List;

/**
 * Amounts are kept as strings; type is an integer code.
 */
public class PeopleTrackingRewardOrPunish {

    public String amount;
    public int type;
    public List<SanctionsEntity> sanctions;

    public static class SanctionsEntity {
        public String sendTime;
        public String amount;
        public String content;
        public String AimedUserId;
        public String sender;
        public List<Picture> Files;
    }
}
