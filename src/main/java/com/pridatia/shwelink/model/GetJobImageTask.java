package com.pridatia.shwelink.model;

import java.util.List;

/**
 * Answer of GetJobImageTask: a job's photo tasks; a prefix names an upload's form part.
 */
public class GetJobImageTask {

    private boolean status;
    private String result_code;
    private List<ImageTaskBean> imageTask;

    public boolean isStatus() {
        return status;
    }

    public String getResult_code() {
        return result_code;
    }

    public List<ImageTaskBean> getImageTask() {
        return imageTask;
    }

    public static class ImageTaskBean {

        private String prefix;

        public String getPrefix() {
            return prefix;
        }
    }
}
