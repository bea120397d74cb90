package com.dalteria.atam.model;

/**
 * A local notification to schedule through LocalNotification. date is epoch seconds;
 * identificator is the alarm's request code (0 means the date is used instead); type picks the
 * screen AlarmReceiver opens ("parking", "parking_subscription", else the tickets).
 */
public class ScheduleNotification {
    private long identificator;
    private long date;
    private String message;
    private String type;

    public ScheduleNotification(long identificator, long date, String message, String type) {
        this.identificator = identificator;
        this.date = date;
        this.message = message;
        this.type = type;
    }

    public long getIdentificator() {
        return identificator;
    }

    public long getDate() {
        return date;
    }

    public String getMessage() {
        return message;
    }

    public String getType() {
        return type;
    }
}
