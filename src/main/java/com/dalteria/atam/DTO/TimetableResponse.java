/*
 * Holds a Timetable as the data payload on top of GenericResponse.
 */
package com.dalteria.atam.DTO;

import com.dalteria.atam.model.Timetable;

public class TimetableResponse extends GenericResponse{
    /**
     * Package-private rather than private, so classes in this package can read it without the
     * getter.
     */
    Timetable data;

    public Timetable getData() {
        return data;
    }

    public void setData(Timetable data) {
        this.data = data;
    }
}
