package com.gallenex.mymohid.mohiddataconnector.datamodel;

/**
 * Program records of the data library.
 */
public class PRInfo {

    /** One coupon of a program, as the server's "coupons" entries give it. */
    public static class PrCoupon {
        /**
         * Both are stored as the server's strings; the discount is not parsed as a number.
         */
        public String coupon_code;
        public String coupon_discount;

        public PrCoupon(String coupon_code, String coupon_discount) {
            this.coupon_code = coupon_code;
            this.coupon_discount = coupon_discount;
        }
    }
}
