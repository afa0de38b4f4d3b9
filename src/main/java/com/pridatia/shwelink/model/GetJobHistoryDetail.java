/*
 * Wraps one job detail in M_JobDetailData.JobDetailBean, the same type GetJobSummaryPage uses, so
 * the same code can read both detail screens.
 */
package com.pridatia.shwelink.model;

/**
 * Answer of GetJobHistoryDetail: one finished job. Kept as File_Confix_Data.getHistoryDetail.
 */
public class GetJobHistoryDetail {

    private boolean status;
    private String result_code;
    private M_JobDetailData.JobDetailBean jobDetail;

    public boolean isStatus() {
        return status;
    }

    public String getResult_code() {
        return result_code;
    }

    public M_JobDetailData.JobDetailBean getJobDetail() {
        return jobDetail;
    }
}
