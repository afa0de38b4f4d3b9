/*
 * Holds coupon packages, each with display fields, a duration in days, a coupon count and the list
 * of coupon ids. The price and currency stay as strings, so no arithmetic on them is done here.
 */
package com.pridatia.shwelink.model;

import java.util.List;

/**
 * Answer of GetTechnicialCouponSummary: coupon packages, each with its unused coupons.
 */
public class M_GetTechnicialCoupon {

    private boolean status;
    private String result_code;
    private List<TechnicialCouponBean> technicialCoupon;

    public boolean isStatus() {
        return status;
    }

    public String getResult_code() {
        return result_code;
    }

    public List<TechnicialCouponBean> getTechnicialCoupon() {
        return technicialCoupon;
    }

    public static class TechnicialCouponBean {

        private String package_name;
        /**
         * The amount is kept as text exactly as sent, and a caller must parse it before doing any
         * sums.
         */
        private String package_total_to_pay;
        private String package_currency;
        /**
         * Length of the package in days, as an int.
         */
        private int package_days;
        private String package_image;
        /**
         * Taken from the answer as sent rather than counted from coupon_list.
         */
        private int total_coupon;
        private List<CouponListBean> coupon_list;

        public String getPackage_name() {
            return package_name;
        }

        public String getPackage_total_to_pay() {
            return package_total_to_pay;
        }

        public String getPackage_currency() {
            return package_currency;
        }

        public int getPackage_days() {
            return package_days;
        }

        public String getPackage_image() {
            return package_image;
        }

        public int getTotal_coupon() {
            return total_coupon;
        }

        public List<CouponListBean> getCoupon_list() {
            return coupon_list;
        }

        /**
         * Each coupon carries only its int id.
         */
        public static class CouponListBean {

            private int coupon_id;

            public int getCoupon_id() {
                return coupon_id;
            }
        }
    }
}
