package com.dalteria.atam.model;

/**
 * Payload of TimetableResponse. Nothing reads its content.
 */
public class Timetable {
}
