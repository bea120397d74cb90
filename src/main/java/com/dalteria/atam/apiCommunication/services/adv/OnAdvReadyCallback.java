/*
 * Contract for loading an advertisement by type and coordinates; the nested listener receives the
 * ad or an error text.
 */
package com.dalteria.atam.apiCommunication.services.adv;

import com.dalteria.atam.model.Adv;

public interface OnAdvReadyCallback {


    interface OnAdvReady {
        void onAdvSuccess(Adv adv);
        void onAdvServiceError(String errorMessage);
    }

    void getAdv(OnAdvReady listener,String type,Double latitude,Double longitude);

}
