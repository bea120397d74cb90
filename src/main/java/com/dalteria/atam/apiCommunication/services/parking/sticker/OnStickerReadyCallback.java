/*
 * Contract for requesting a sticker, with a nested listener that receives either a message string
 * or an error message.
 */
package com.dalteria.atam.apiCommunication.services.parking.sticker;

import android.content.Context;

public interface OnStickerReadyCallback {

    void getSticker(Context context, OnStickerReadyCallback.OnStickerReady onStickerReady);

    interface OnStickerReady {
        void OnStickerSuccess(String message);

        void OnStickerServiceError(String message);
    }
}
