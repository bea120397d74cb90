/*
 * Contract for redeeming a coupon code; the listener separates a rejected code from other service
 * errors and from success.
 */
package com.dalteria.atam.apiCommunication.services.coupons.add;

import android.content.Context;

public interface OnCouponReadyCallback {


    interface OnCouponReady {
        void OnCouponSuccess(String message);
        void OnCouponServiceError(String errorMessage);
        void OnCouponWrongCode(String errorMessage);
    }

    void addCoupon(Context context,String couponCode,OnCouponReady listener);

}
