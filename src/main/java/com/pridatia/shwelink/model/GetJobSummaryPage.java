/*
 * Holds the summary page answer: one job detail in the shared M_JobDetailData.JobDetailBean type
 * and a list of image entries.
 */
package com.pridatia.shwelink.model;

import java.util.List;

/**
 * Answer of GetJobSummaryPage. Kept as File_Confix_Data.getJobSummaryPage_list.
 */
public class GetJobSummaryPage {

    private boolean status;
    private String result_code;
    private M_JobDetailData.JobDetailBean jobDetail;
    private List<ImageTaskBean> imageTask;

    public boolean isStatus() {
        return status;
    }

    public String getResult_code() {
        return result_code;
    }

    public M_JobDetailData.JobDetailBean getJobDetail() {
        return jobDetail;
    }

    public List<ImageTaskBean> getImageTask() {
        return imageTask;
    }

    /**
     * Not the same type as GetJobImageTask.ImageTaskBean: this one carries file_name and the other
     * carries prefix, so code using either must qualify the name.
     */
    public static class ImageTaskBean {

        private String file_name;

        public String getFile_name() {
            return file_name;
        }
    }
}
