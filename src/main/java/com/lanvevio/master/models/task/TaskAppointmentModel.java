/*
 * Serializable pair of strings for the window's start and end. Nothing here parses them or checks
 * that start comes before end.
 */
package com.lanvevio.master.models.task;

import java.io.Serializable;

/**
 * Appointment window of a task.
 */
public class TaskAppointmentModel implements Serializable {
    private String start;
    private String end;

    public String getStart() {
        return start;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public String getEnd() {
        return end;
    }

    public void setEnd(String end) {
        this.end = end;
    }
}
