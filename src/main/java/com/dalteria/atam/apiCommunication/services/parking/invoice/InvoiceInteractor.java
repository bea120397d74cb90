/*
 * Requests the invoice for one parking session by id and passes the server's message string to the
 * caller's listener. The endpoint is built from a format constant and the call is queued, so
 * getInvoice returns at once. Outcomes split into success with the body's message, a dialog
 * followed by an error on 412, a forced logout on 401, or a plain error for other failures and
 * network exceptions.
 */
package com.dalteria.atam.apiCommunication.services.parking.invoice;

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

public class InvoiceInteractor implements OnInvoiceReadyCallback {

    public InvoiceInteractor() {

    }

    @Override
    public void getInvoice(final Context context, final long parkingId, final OnInvoiceReady listener) {
        // The parking id fills the invoice URL format's placeholder.
        String endpoint = String.format(Constant.URL_PARKING_INVOICE_SERVICE, parkingId);


        ApiService apiService = ServiceGenerator.createService(ApiService.class);
        Call<GenericResponse> call = apiService.getInvoice(endpoint);
        call.enqueue(new Callback<GenericResponse>() {
            @Override
            public void onResponse(Call<GenericResponse> call, Response<GenericResponse> response) {
                if (response.isSuccessful()) {
                    // On success only the message text of the generic response is handed on, not
                    // any other body data.
                    String message = response.body().getMessage();
                    listener.OnInvoiceSuccess(message);
                } else {
                    // Without an error body an unsuccessful response is dropped with no listener
                    // call.
                    if (response.errorBody() != null) {
                        ErrorResponse errorResponse = ApiErrorUtils.parseError(response);
                        // A 412 is both shown to the user and passed to the listener. A 401 logs
                        // the user out and stops before any listener call.
                        if (response.code() == HttpURLConnection.HTTP_PRECON_FAILED) {
                            ApiErrorUtils.showDialog(context, errorResponse.getError());
                        } else if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                            ApiErrorUtils.forceLogout(context);
                            return;
                        }
                        listener.OnInvoiceServiceError(errorResponse.getError());
                    }
                }
            }

            @Override
            public void onFailure(Call<GenericResponse> call, Throwable t) {
                Log.d("onFailure", t.toString());
                // Network or parsing failures reach the listener as the throwable's string form
                // rather than a server message.
                listener.OnInvoiceServiceError(t.toString());
            }
        });
    }
}
