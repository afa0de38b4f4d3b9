/*
 * Holds one job's full detail answer as read-only fields behind getters. Reflection-based filling
 * such as Gson sets the private fields by their exact snake_case names. The outer object carries
 * the status flag and result code, and the nested JobDetailBean carries the job, its customer and
 * its place.
 */
package com.pridatia.shwelink.model;

/**
 * Answer of GetTechnicialJobDetail. Kept as File_Confix_Data.data_list_JobDetailData.
 */
public class M_JobDetailData {

    private boolean status;
    private String result_code;
    /**
     * A single bean rather than a list, and null unless the answer supplied it.
     */
    private JobDetailBean jobDetail;

    public boolean isStatus() {
        return status;
    }

    public String getResult_code() {
        return result_code;
    }

    public JobDetailBean getJobDetail() {
        return jobDetail;
    }

    public static class JobDetailBean {

        /**
         * Holds the id as a String here, while the job-list answer holds it as an int, so matching
         * a list entry to its detail needs a conversion.
         */
        private String job_id;
        private String job_number;
        private String job_title;
        private String job_created;
        private String job_detail;
        private String customer_contact;
        private String customer_telephone;
        private String customer_address;
        /**
         * Coordinates stay as text, as the tests also store them (for example "16.8409"), so code
         * that uses them on a map must parse them first.
         */
        private String customer_latitude;
        private String customer_longitude;
        private String job_status;
        /**
         * Only the detail answer has this field; the list entries have none.
         */
        private String partner_banner;

        public String getJob_id() {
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

        public String getPartner_banner() {
            return partner_banner;
        }
    }
}
