package com.dalteria.atam.DTO;

/**
 * Body of a non-2xx reply, read by ApiErrorUtils.parseError. The error text is what the 412
 * dialogs show.
 */
public class ErrorResponse {
    private String error;

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }
}
