/*
 * Submits a coupon code and tells a listener whether it was accepted, rejected as a wrong code, or
 * failed. An error reply is parsed once and routed by status: a 412 also shows a dialog, and a 401
 * forces logout and stops without notifying the listener. A 422 becomes a wrong-code callback, and
 * every other code becomes a generic service error.
 */
package com.dalteria.atam.apiCommunication.services.coupons.add;

import android.content.Context;
import android.util.Log;

import com.dalteria.atam.DTO.ErrorResponse;
import com.dalteria.atam.DTO.GenericResponse;
import com.dalteria.atam.apiCommunication.ApiService;
import com.dalteria.atam.apiCommunication.ServiceGenerator;
import com.dalteria.atam.utils.ApiErrorUtils;

import java.net.HttpURLConnection;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CouponInteractor implements OnCouponReadyCallback {

    /**
     * Status 422, which HttpURLConnection has no constant for, is what separates a rejected code
     * from other errors.
     */
    public static final int HTTP_UNPROCESSABLE_ENTITY = 422;

    @Override
    public void addCoupon(final Context context, String couponCode,final OnCouponReadyCallback.OnCouponReady listener) {

        ApiService apiService = ServiceGenerator.createService(ApiService.class);
        Call<GenericResponse> call = apiService.addCoupon(couponCode);

        call.enqueue(new Callback<GenericResponse>() {
            @Override
            public void onResponse(Call<GenericResponse> call, Response<GenericResponse> response) {

                if(!response.isSuccessful()){
                    if(response.errorBody() != null) {
                        ErrorResponse error = ApiErrorUtils.parseError(response);
                        // These are separate ifs, not an else chain. After a 412 dialog, the code
                        // still reaches the 422 check below and reports a service error to the
                        // listener.
                        if(response.code() == HttpURLConnection.HTTP_PRECON_FAILED)
                            ApiErrorUtils.showDialog(context,error.getError());
                        if(response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                            ApiErrorUtils.forceLogout(context);
                            return;
                        }
                        if(response.code() == HTTP_UNPROCESSABLE_ENTITY)
                            listener.OnCouponWrongCode(error.getError());
                        else
                            listener.OnCouponServiceError(error.getError());
                    }
                }else{
                    // On success, the body's message text is forwarded rather than a data payload.
                    String message = response.body().getMessage();
                    listener.OnCouponSuccess(message);

                }

            }

            @Override
            public void onFailure(Call<GenericResponse> call, Throwable t) {

                Log.d("onFailure",t.toString());
                listener.OnCouponServiceError(t.toString());

            }
        });

    }
}
