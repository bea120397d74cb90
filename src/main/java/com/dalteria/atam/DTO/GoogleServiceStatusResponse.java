/*
 * Holds a GoogleServiceStatus as the typed data payload, adding it to what GenericResponse
 * carries.
 */
package com.dalteria.atam.DTO;

import com.dalteria.atam.model.GoogleServiceStatus;

public class GoogleServiceStatusResponse extends GenericResponse {
    private GoogleServiceStatus data;

    public GoogleServiceStatus getData() {
        return data;
    }

    public void setData(GoogleServiceStatus data) {
        this.data = data;
    }

}
