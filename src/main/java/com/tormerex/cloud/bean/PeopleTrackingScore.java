package com.tormerex.cloud.bean;

import java.util.List;

/**
 * Scores are kept as strings, per person and per work item.
 */
public class PeopleTrackingScore {

    public String score;
    public List<WorksEntity> works;

    public static class WorksEntity {
        public String score;
        public String workContent;
        public String workId;
        public String AimedUserId;
        public String checkors;
    }
}
