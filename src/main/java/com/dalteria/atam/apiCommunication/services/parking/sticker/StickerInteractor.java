/*
 * Requests a sticker from the server through Retrofit and passes the returned message string to
 * the caller's listener. The endpoint comes from a constant and the call is queued, so getSticker
 * returns before any result. Responses end in success with the body's message, a dialog followed
 * by an error on 412, a forced logout on 401, or an error string.
 */
package com.dalteria.atam.apiCommunication.services.parking.sticker;

import android.content.Context;
import android.util.Log;

import com.dalteria.atam.DTO.ErrorResponse;
import com.dalteria.atam.DTO.GenericResponse;
import com.dalteria.atam.apiCommunication.ApiService;
import com.dalteria.atam.apiCommunication.ServiceGenerator;
import com.dalteria.atam.configuration.Constant;
import com.dalteria.atam.utils.ApiErrorUtils;

import java.net.HttpURLConnection;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StickerInteractor implements OnStickerReadyCallback {

    public StickerInteractor() {

    }

    @Override
    public void getSticker(final Context context, final OnStickerReady listener) {
        // Formatting with no arguments yields the constant's text, so the sticker path does not
        // depend on any id or user input here.
        String endpoint = String.format(Constant.URL_PARKING_STICKER_SERVICE);


        ApiService apiService = ServiceGenerator.createService(ApiService.class);
        Call<GenericResponse> call = apiService.getSticker(endpoint);
        call.enqueue(new Callback<GenericResponse>() {
            @Override
            public void onResponse(Call<GenericResponse> call, Response<GenericResponse> response) {
                if (response.isSuccessful()) {
                    // Only the message field of the generic response is passed on when the request
                    // succeeds.
                    String message = response.body().getMessage();
                    listener.OnStickerSuccess(message);
                } else {
                    // An unsuccessful response with no error body calls neither listener method.
                    if (response.errorBody() != null) {
                        ErrorResponse errorResponse = ApiErrorUtils.parseError(response);
                        // On 412 the error appears in a dialog and is also reported to the
                        // listener. On 401 the user is logged out and the return skips the
                        // listener.
                        if (response.code() == HttpURLConnection.HTTP_PRECON_FAILED) {
                            ApiErrorUtils.showDialog(context, errorResponse.getError());
                        } else if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                            ApiErrorUtils.forceLogout(context);
                            return;
                        }
                        listener.OnStickerServiceError(errorResponse.getError());
                    }
                }
            }

            @Override
            public void onFailure(Call<GenericResponse> call, Throwable t) {
                Log.d("onFailure", t.toString());
                listener.OnStickerServiceError(t.toString());
            }
        });
    }
}
