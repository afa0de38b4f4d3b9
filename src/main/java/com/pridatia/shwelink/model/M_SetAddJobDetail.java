/*
 * Holds the reply to adding a job. The new job id arrives as text in technicial_job_id, which the
 * tests read to build the "JB-" job number.
 */
package com.pridatia.shwelink.model;

/**
 * Answer of SetAddJobDetail: the new job's id. Kept as File_Confix_Data.jobDetail.
 */
public class M_SetAddJobDetail {

    private boolean status;
    private String result_code;
    private String result_desc;
    private String technicial_job_id;

    public boolean isStatus() {
        return status;
    }

    public String getResult_code() {
        return result_code;
    }

    public String getResult_desc() {
        return result_desc;
    }

    public String getTechnicial_job_id() {
        return technicial_job_id;
    }
}
