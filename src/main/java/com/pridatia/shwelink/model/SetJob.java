package com.pridatia.shwelink.model;

/**
 * Answer of the Set* calls that return only a result (SetJobReceived, SetJobCancel, ...).
 */
public class SetJob {

    private boolean status;
    private String result_code;
    private String result_desc;

    public boolean isStatus() {
        return status;
    }

    public String getResult_code() {
        return result_code;
    }

    public String getResult_desc() {
        return result_desc;
    }
}
