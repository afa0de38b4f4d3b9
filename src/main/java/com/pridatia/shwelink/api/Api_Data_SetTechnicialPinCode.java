package com.pridatia.shwelink.api;

/**
 * Answer of SetTechnicialPinCode; its token becomes File_Confix_Data.getToken.
 */
public class Api_Data_SetTechnicialPinCode {

    private String token;

    public String getToken() {
        return token;
    }
}
