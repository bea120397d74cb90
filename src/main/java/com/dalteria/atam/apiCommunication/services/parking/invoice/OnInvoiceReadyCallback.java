package com.dalteria.atam.apiCommunication.services.parking.invoice;

import android.content.Context;

public interface OnInvoiceReadyCallback {
    /**
     * Requests the invoice for a parking; the outcome arrives later as a text message.
     */
    void getInvoice(Context context, long parkingId, OnInvoiceReadyCallback.OnInvoiceReady onInvoiceReady);

    interface OnInvoiceReady {
        void OnInvoiceSuccess(String message);

        void OnInvoiceServiceError(String message);
    }
}
