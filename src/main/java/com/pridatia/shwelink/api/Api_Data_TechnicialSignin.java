/*
 * Holds the sign-in answer. Login parses it with Gson and branches on isStatus, and
 * SplashScreenActivity parses it again from the saved JSON, so the field names have to keep
 * matching the answer's keys.
 */
package com.pridatia.shwelink.api;

/**
 * Answer of TechnicialSignin. Kept as File_Confix_Data.data_list_TechnicialSignin.
 */
public class Api_Data_TechnicialSignin {

    /**
     * When false, Login shows result_desc in a warning and stays on screen.
     */
    private boolean status;
    private String result_code;
    private String result_desc;
    private DataBean data;

    public boolean isStatus() {
        return status;
    }

    public String getResult_code() {
        return result_code;
    }

    public String getResult_desc() {
        return result_desc;
    }

    public DataBean getData() {
        return data;
    }

    /**
     * Both the technician id and the storage token are kept as strings.
     */
    public static class DataBean {

        private String technicial_id;
        private String storage_token;

        public String getTechnicial_id() {
            return technicial_id;
        }

        public String getStorage_token() {
            return storage_token;
        }
    }
}
