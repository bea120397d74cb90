/*
 * Requests the balance and reports it to a listener asynchronously. A failed reply with an error
 * body is parsed into an ErrorResponse and also handled app-wide: a 412 shows a dialog and a 401
 * forces logout. In both cases the listener still receives the parsed error text afterwards.
 */
package com.dalteria.atam.apiCommunication.services.balance;

import android.content.Context;
import android.util.Log;

import com.dalteria.atam.DTO.BalanceResponse;
import com.dalteria.atam.DTO.ErrorResponse;
import com.dalteria.atam.apiCommunication.ApiService;
import com.dalteria.atam.apiCommunication.ServiceGenerator;
import com.dalteria.atam.utils.ApiErrorUtils;

import java.net.HttpURLConnection;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BalanceInteractor implements OnBalanceReadyCallback {


    @Override
    public void getBalance(final Context context, final OnBalanceReadyCallback.OnBalanceReady listener) {

        ApiService apiService = ServiceGenerator.createService(ApiService.class);
        Call<BalanceResponse> call = apiService.getBalance();

        call.enqueue(new Callback<BalanceResponse>() {
            @Override
            public void onResponse(Call<BalanceResponse> call, Response<BalanceResponse> response) {

                if(!response.isSuccessful()){
                    if(response.errorBody() != null) {
                        ErrorResponse error = ApiErrorUtils.parseError(response);
                        // Example: a 412 reply shows the server's error text in a dialog and then
                        // falls through to the listener call below. A 401 logs out and likewise
                        // falls through, unlike the parking interactors, which return early.
                        if(response.code() == HttpURLConnection.HTTP_PRECON_FAILED)
                            ApiErrorUtils.showDialog(context,error.getError());
                        else if(response.code() == HttpURLConnection.HTTP_UNAUTHORIZED)
                            ApiErrorUtils.forceLogout(context);
                        listener.OnBalanceServiceError(error.getError());
                    }
                }else{
                    // A 2xx reply is expected to carry a body, and its data field, a string, is
                    // passed on unchanged.
                    String balance = response.body().getData();
                    listener.OnBalanceSuccess(balance);

                }

            }

            @Override
            public void onFailure(Call<BalanceResponse> call, Throwable t) {

                Log.d("onFailure",t.toString());
                listener.OnBalanceServiceError(t.toString());

            }
        });

    }
}
