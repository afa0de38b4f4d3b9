/*
 * Holds the job list answer as read-only fields behind getters, which reflection-based filling
 * such as Gson sets by their exact snake_case names. Each JobListBean mirrors the detail bean's
 * job and customer fields except partner_banner. Here job_id is an int.
 */
package com.pridatia.shwelink.model;

import java.util.List;

/**
 * Answer of GetTechnicialJobList: the jobs offered to or taken by the technician.
 */
public class M_List_Job_activity {

    private boolean status;
    private String result_code;
    /**
     * This list is returned as is by getJobList and stays null unless filled, so callers must
     * check it before iterating.
     */
    private List<JobListBean> jobList;

    public boolean isStatus() {
        return status;
    }

    public String getResult_code() {
        return result_code;
    }

    public List<JobListBean> getJobList() {
        return jobList;
    }

    public static class JobListBean {

        /**
         * An int, so a missing id reads as 0 rather than null.
         */
        private int job_id;
        private String job_number;
        private String job_title;
        private String job_created;
        private String job_detail;
        private String customer_contact;
        private String customer_telephone;
        private String customer_address;
        private String customer_latitude;
        private String customer_longitude;
        /**
         * Free text; the tests see "success" for a finished job and query the list with
         * "unsuccess" for open ones.
         */
        private String job_status;

        public int getJob_id() {
            return job_id;
        }

        public String getJob_number() {
            return job_number;
        }

        public String getJob_title() {
            return job_title;
        }

        public String getJob_created() {
            return job_created;
        }

        public String getJob_detail() {
            return job_detail;
        }

        public String getCustomer_contact() {
            return customer_contact;
        }

        public String getCustomer_telephone() {
            return customer_telephone;
        }

        public String getCustomer_address() {
            return customer_address;
        }

        public String getCustomer_latitude() {
            return customer_latitude;
        }

        public String getCustomer_longitude() {
            return customer_longitude;
        }

        public String getJob_status() {
            return job_status;
        }
    }
}
