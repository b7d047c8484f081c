/*
 * Pairs a message with a time: the one-argument constructor stamps the current moment, and
 * toString renders "Event", then the date, a colon and the message.
 */
package com.veltania.birdseye.helper;

import java.util.Date;

public class InternalEvent {

    public Date when;
    public String what;

    public InternalEvent(String what) {
        this.when = new Date();
        this.what = what;
    }

    public InternalEvent(Date when, String what) {
        this.when = when;
        this.what = what;
    }

    @Override
    public String toString() {
        return "Event" + when.toString() + ":" + what;
    }
}
