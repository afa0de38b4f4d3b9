/*
 * Carries only the success flag of a temporary job image upload.
 */
package com.pridatia.shwelink.model;

/**
 * Answer of UploadImageJobTemporary.
 */
public class M_UploadImage {

    private boolean status;

    public boolean isStatus() {
        return status;
    }
}
