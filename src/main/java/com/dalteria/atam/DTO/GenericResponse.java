package com.dalteria.atam.DTO;

/**
 * Fields every envelope may carry: a message for the user and an error text. Also the reply type
 * of calls whose body holds nothing else.
 */
public class GenericResponse {
    private String message;
    private String error;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }
}
