/*
 * Holds the technician's customer list, each customer with an int id and text fields for contact,
 * phone, product serial, address and expiry.
 */
package com.pridatia.shwelink.model;

import java.util.List;

/**
 * Answer of GetTechnicialCustomer: the technician's customers.
 */
public class M_GetTechnicialCustomer {

    private boolean status;
    private String result_code;
    private List<TechnicialCustomerBean> technicialCustomer;

    public boolean isStatus() {
        return status;
    }

    public String getResult_code() {
        return result_code;
    }

    public List<TechnicialCustomerBean> getTechnicialCustomer() {
        return technicialCustomer;
    }

    public static class TechnicialCustomerBean {

        private int customer_id;
        private String customer_contact;
        /**
         * Kept as a string, so leading zeros and symbols in the number survive.
         */
        private String customer_telephone;
        private String product_serial_number;
        private String address;
        /**
         * Expiry comes as unparsed text, and any date comparison needs it parsed first.
         */
        private String expire_datetime;

        /**
         * Returns the expiry exactly as received.
         */
        public String getExpire_datetime() {
            return expire_datetime;
        }

        public int getCustomer_id() {
            return customer_id;
        }

        public String getCustomer_contact() {
            return customer_contact;
        }

        public String getCustomer_telephone() {
            return customer_telephone;
        }

        public String getProduct_serial_number() {
            return product_serial_number;
        }

        public String getAddress() {
            return address;
        }
    }
}
