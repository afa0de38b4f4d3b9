/*
 * Holds the pin-code login answer: a status, a text, a new token, a profile and a per-product
 * availability list. It has no constructor and no setters, so its fields can only be set by
 * reflection, as Gson does for the sign-in answer in Login, with each field name matching a key of
 * the answer. A key missing from the answer leaves status false and the other fields null.
 */
package com.pridatia.shwelink.api;

import java.util.List;

/**
 * Answer of CheckTechnicialLoginByPinCode: a fresh token and the technician's profile.
 */
public class Api_Data_CheckTechnicialLoginByPinCode {

    private boolean status;
    private String result_desc;
    private String token;
    /**
     * Profile block. The residence latitude and longitude arrive as text and have to be parsed by
     * any caller that needs numbers.
     */
    private DataBean data;
    /**
     * One entry per product, each carrying only an availability flag.
     */
    private List<TechnicialProductAvailableBean> technicialProductAvailable;

    public boolean isStatus() {
        return status;
    }

    public String getResult_desc() {
        return result_desc;
    }

    public String getToken() {
        return token;
    }

    public DataBean getData() {
        return data;
    }

    public List<TechnicialProductAvailableBean> getTechnicialProductAvailable() {
        return technicialProductAvailable;
    }

    public static class DataBean {

        private String image_profile;
        private String shop_name;
        private String firstname;
        private String lastname;
        private String code;
        private String residence_latitude;
        private String residence_longitude;

        public String getImage_profile() {
            return image_profile;
        }

        public String getShop_name() {
            return shop_name;
        }

        public String getFirstname() {
            return firstname;
        }

        public String getLastname() {
            return lastname;
        }

        public String getCode() {
            return code;
        }

        public String getResidence_latitude() {
            return residence_latitude;
        }

        public String getResidence_longitude() {
            return residence_longitude;
        }
    }

    public static class TechnicialProductAvailableBean {

        /**
         * False if the answer leaves out the key, because Java's default for a boolean is false.
         */
        private boolean technicial_available_this;

        public boolean isTechnicial_available_this() {
            return technicial_available_this;
        }
    }
}
