/*
 * Holds a status response: a success flag, a technician id, a result code and description, and a
 * list of customer records. Each customer record carries contact details, a product serial number,
 * remaining days, an expiry time and expiry and connection status strings. Every field is read and
 * written only through plain getters and setters with no checks, so any value, including null, is
 * stored exactly as given.
 */
package com.pridatia.shwelink.model;

import java.util.List;

public class M_GetClientAndIpStatus {

    private boolean status;
    /**
     * As an int field this reads 0 until it is set, so 0 cannot be told apart from an id that was
     * never set.
     */
    private int technicial_id;
    private String result_code;
    private String result_desc;
    /**
     * The setter keeps the caller's list object and the getter returns that same object, so
     * changes made through either side are shared. It stays null until it is set.
     */
    private List<CustomersBean> Customers;

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public int getTechnicial_id() {
        return technicial_id;
    }

    public void setTechnicial_id(int technicial_id) {
        this.technicial_id = technicial_id;
    }

    public String getResult_code() {
        return result_code;
    }

    public void setResult_code(String result_code) {
        this.result_code = result_code;
    }

    public String getResult_desc() {
        return result_desc;
    }

    public void setResult_desc(String result_desc) {
        this.result_desc = result_desc;
    }

    public List<CustomersBean> getCustomers() {
        return Customers;
    }

    public void setCustomers(List<CustomersBean> Customers) {
        this.Customers = Customers;
    }

    /**
     * Being static, it can be created without an enclosing response instance.
     */
    public static class CustomersBean {

        private int customer_id;
        private String customer_firstname;
        private String customer_lastname;
        private String customer_telephone;
        private String product_serial_number;
        /**
         * Kept apart from expire_datetime, and nothing here derives one from the other, so the two
         * can disagree if they are set inconsistently.
         */
        private int remaining_days;
        /**
         * Held as text, with no parsing or format check in this class.
         */
        private String expire_datetime;
        private String expire_status;

        /**
         * Free text like expire_status, with no set of allowed values enforced.
         */
        private  String connnect_status;

        public int getCustomer_id() {
            return customer_id;
        }

        public void setCustomer_id(int customer_id) {
            this.customer_id = customer_id;
        }

        public String getCustomer_firstname() {
            return customer_firstname;
        }

        public void setCustomer_firstname(String customer_firstname) {
            this.customer_firstname = customer_firstname;
        }

        public String getCustomer_lastname() {
            return customer_lastname;
        }

        public void setCustomer_lastname(String customer_lastname) {
            this.customer_lastname = customer_lastname;
        }

        public String getCustomer_telephone() {
            return customer_telephone;
        }

        public void setCustomer_telephone(String customer_telephone) {
            this.customer_telephone = customer_telephone;
        }

        public String getProduct_serial_number() {
            return product_serial_number;
        }

        public void setProduct_serial_number(String product_serial_number) {
            this.product_serial_number = product_serial_number;
        }

        public int getRemaining_days() {
            return remaining_days;
        }

        public void setRemaining_days(int remaining_days) {
            this.remaining_days = remaining_days;
        }

        public String getExpire_datetime() {
            return expire_datetime;
        }

        public void setExpire_datetime(String expire_datetime) {
            this.expire_datetime = expire_datetime;
        }

        public String getExpire_status() {
            return expire_status;
        }

        public void setExpire_status(String expire_status) {
            this.expire_status = expire_status;
        }

        public String getConnnect_status() {
            return connnect_status;
        }

        public void setConnnect_status(String connnect_status) {
            this.connnect_status = connnect_status;
        }
    }
}
