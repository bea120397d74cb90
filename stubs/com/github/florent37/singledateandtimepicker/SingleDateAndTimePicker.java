// Stand-in for com.github.florent37:singledateandtimepicker, which no registry serves: the picker
// handed to a DisplayListener. It only keeps the date the dialogs open on; the dialog shows
// Android's own date and time pickers in its place.
package com.github.florent37.singledateandtimepicker;

import java.util.Date;

public class SingleDateAndTimePicker {

    private Date date = new Date();

    public void setDefaultDate(Date date) {
        this.date = date;
    }

    public Date getDate() {
        return date;
    }
}
