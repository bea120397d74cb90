// Stand-in for com.github.florent37:singledateandtimepicker, which no registry serves: the date and
// time picker dialog. It shows Android's own DatePickerDialog, then TimePickerDialog, and hands the
// chosen moment to the listener.
package com.github.florent37.singledateandtimepicker.dialog;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.github.florent37.singledateandtimepicker.SingleDateAndTimePicker;

import java.util.Calendar;
import java.util.Date;

public class SingleDateAndTimePickerDialog {

    public interface Listener {
        void onDateSelected(Date date);
    }

    public interface DisplayListener {
        void onDisplayed(SingleDateAndTimePicker picker);
    }

    public static class Builder {
        private final Context context;
        private boolean mustBeOnFuture;
        private boolean displayAmPm = true;
        private Integer mainColor;
        private DisplayListener displayListener;
        private Listener listener;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * The library slides its picker up from the bottom; Android's dialogs show centred.
         */
        public Builder bottomSheet() {
            return this;
        }

        /**
         * No day before today can be picked, and a time already past on today becomes now.
         */
        public Builder mustBeOnFuture() {
            this.mustBeOnFuture = true;
            return this;
        }

        /**
         * false shows the time picker in 24-hour form.
         */
        public Builder displayAmPm(boolean displayAmPm) {
            this.displayAmPm = displayAmPm;
            return this;
        }

        /**
         * The colour of the dialogs' buttons.
         */
        public Builder mainColor(int mainColor) {
            this.mainColor = mainColor;
            return this;
        }

        public Builder displayListener(DisplayListener displayListener) {
            this.displayListener = displayListener;
            return this;
        }

        public Builder listener(Listener listener) {
            this.listener = listener;
            return this;
        }

        public void display() {
            SingleDateAndTimePicker picker = new SingleDateAndTimePicker();
            // Here the display listener runs before any dialog appears, on a picker that is never
            // shown, and only the date it sets with setDefaultDate is read back to seed both
            // dialogs; the library instead hands over the picker widget the user actually sees.
            if (displayListener != null) displayListener.onDisplayed(picker);
            final Calendar chosen = Calendar.getInstance();
            chosen.setTime(picker.getDate());

            DatePickerDialog datePickerDialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                    chosen.set(year, month, dayOfMonth);
                    showTimePicker(chosen);
                }
            }, chosen.get(Calendar.YEAR), chosen.get(Calendar.MONTH), chosen.get(Calendar.DAY_OF_MONTH));
            if (mustBeOnFuture) datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
            show(datePickerDialog);
        }

        private void showTimePicker(final Calendar chosen) {
            TimePickerDialog timePickerDialog = new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    chosen.set(Calendar.HOUR_OF_DAY, hourOfDay);
                    chosen.set(Calendar.MINUTE, minute);
                    chosen.set(Calendar.SECOND, 0);
                    chosen.set(Calendar.MILLISECOND, 0);
                    Date date = chosen.getTime();
                    if (mustBeOnFuture && date.before(new Date())) date = new Date();
                    if (listener != null) listener.onDateSelected(date);
                }
            }, chosen.get(Calendar.HOUR_OF_DAY), chosen.get(Calendar.MINUTE), !displayAmPm);
            show(timePickerDialog);
        }

        private void show(final AlertDialog dialog) {
            if (mainColor != null) {
                dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface d) {
                        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(mainColor);
                        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(mainColor);
                    }
                });
            }
            dialog.show();
        }
    }
}
