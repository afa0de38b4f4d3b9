/*
 * Wraps one month's finished jobs as M_List_Job_activity.JobListBean rows, so a history month uses
 * the same row type as that job list.
 */
package com.pridatia.shwelink.model;

import java.util.List;

/**
 * Answer of GetJobHistoryListByMonthAndYear: the finished jobs of one month.
 */
public class GetJobHistoryListByMonthAndYear {

    private boolean status;
    private String result_code;
    private List<M_List_Job_activity.JobListBean> jobList;

    public boolean isStatus() {
        return status;
    }

    public String getResult_code() {
        return result_code;
    }

    public List<M_List_Job_activity.JobListBean> getJobList() {
        return jobList;
    }
}
