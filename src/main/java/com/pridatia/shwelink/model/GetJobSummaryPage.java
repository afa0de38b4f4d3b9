package com.pridatia.shwelink.model;

/**
 * Answer of GetJobSummaryPage. Kept as File_Confix_Data.getJobSummaryPage_list.
 */
public class GetJobSummaryPage {

    private boolean status;
    private String result_code;

    public boolean isStatus() {
        return status;
    }

    public String getResult_code() {
        return result_code;
    }
}
