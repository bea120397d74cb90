/*
 * Fetches the current user's parking subscriptions and passes the list, or an error string, to the
 * OnSubscriptionsReady listener. The request takes no parameters from the caller, and the context
 * is used only for the error dialog and the forced logout.
 */
package com.dalteria.atam.apiCommunication.services.parkingSubscriptions.get;

import android.content.Context;
import android.util.Log;

import com.dalteria.atam.DTO.ErrorResponse;
import com.dalteria.atam.DTO.SubscriptionsResponse;
import com.dalteria.atam.apiCommunication.ApiService;
import com.dalteria.atam.apiCommunication.ServiceGenerator;
import com.dalteria.atam.dao.ParkingSubscription;
import com.dalteria.atam.utils.ApiErrorUtils;

import java.net.HttpURLConnection;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Interactor that loads the parking subscriptions
 */
public class SubscriptionsInteractor implements OnSubscriptionsReadyCallback {

    /**
     * A method that get the parking subscriptions of the user
     */
    @Override
    public void getSubscriptions(final Context context, final OnSubscriptionsReady listener) {
        ApiService service = ServiceGenerator.createService(ApiService.class);
        Call<SubscriptionsResponse> call = service.getSubscriptions();
        call.enqueue(new Callback<SubscriptionsResponse>() {
            @Override
            public void onResponse(Call<SubscriptionsResponse> call, Response<SubscriptionsResponse> response) {
                // An unsuccessful status with a null error body falls through both branches, so
                // the listener is never told about it.
                if (!response.isSuccessful()) {
                    if (response.errorBody() != null) {
                        ErrorResponse errorResponse = ApiErrorUtils.parseError(response);
                        // A 412 shows the message in a dialog and then still reports it to the
                        // listener. A 401 logs the user out and returns before the listener is
                        // called.
                        if (response.code() == HttpURLConnection.HTTP_PRECON_FAILED)
                            ApiErrorUtils.showDialog(context, errorResponse.getError());
                        else if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                            ApiErrorUtils.forceLogout(context);
                            return;
                        }
                        listener.OnSubscriptionsServiceError(errorResponse.getError());
                    }

                } else {
                    // The list is passed on exactly as the body holds it, with no empty check, so
                    // an empty list still counts as success.
                    List<ParkingSubscription> parkingSubscriptions = response.body().getData();
                    listener.OnSubscriptionsSuccess(parkingSubscriptions);
                }
            }

            @Override
            public void onFailure(Call<SubscriptionsResponse> call, Throwable t) {
                // Transport or conversion failures are turned into an error string from the
                // throwable's text.
                Log.d("onFailure", t.toString());
                listener.OnSubscriptionsServiceError(t.toString());
            }
        });
    }
}
