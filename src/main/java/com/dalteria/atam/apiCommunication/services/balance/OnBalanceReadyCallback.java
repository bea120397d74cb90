package com.dalteria.atam.apiCommunication.services.balance;

import android.content.Context;

public interface OnBalanceReadyCallback {


    /**
     * Success receives the balance as text; failures receive one error message.
     */
    interface OnBalanceReady {
        void OnBalanceSuccess(String balance);
        void OnBalanceServiceError(String errorMessage);
    }

    void getBalance(Context context, OnBalanceReady listener);

}
