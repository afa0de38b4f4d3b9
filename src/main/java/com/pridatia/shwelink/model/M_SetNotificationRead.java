/*
 * Carries only the success flag and result code returned after marking a notification read.
 */
package com.pridatia.shwelink.model;

/**
 * Answer of SetNotificationRead.
 */
public class M_SetNotificationRead {

    private boolean status;
    private String result_code;

    public boolean isStatus() {
        return status;
    }

    public String getResult_code() {
        return result_code;
    }
}
