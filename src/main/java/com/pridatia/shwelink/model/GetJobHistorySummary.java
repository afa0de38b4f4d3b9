/*
 * Holds one entry per month of a year, each with a month key, a display name and two job counts
 * taken straight from the answer. Nothing here derives one count from the other or checks them
 * against each other.
 */
package com.pridatia.shwelink.model;

import java.util.List;

/**
 * Answer of GetJobHistorySummary: per month of one year, finished and unapproved jobs.
 */
public class GetJobHistorySummary {

    private boolean status;
    private String result_code;
    private List<HistorySummaryBean> historySummary;

    public boolean isStatus() {
        return status;
    }

    public String getResult_code() {
        return result_code;
    }

    public List<HistorySummaryBean> getHistorySummary() {
        return historySummary;
    }

    public static class HistorySummaryBean {

        /**
         * month and month_name are separate strings: the first can be sent back as a key, and the
         * second is the display text.
         */
        private String month;
        private String month_name;
        /**
         * Counts arrive as ints, and a missing key gives 0.
         */
        private int total_job;
        /**
         * Read from the answer as sent, separately from total_job.
         */
        private int total_job_unapproved;

        public String getMonth() {
            return month;
        }

        public String getMonth_name() {
            return month_name;
        }

        public int getTotal_job() {
            return total_job;
        }

        public int getTotal_job_unapproved() {
            return total_job_unapproved;
        }
    }
}
