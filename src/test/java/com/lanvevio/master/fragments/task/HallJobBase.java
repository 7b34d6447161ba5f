package com.lanvevio.master.fragments.task;

import org.junit.Before;

/** Shared set-up of the tests that start from the task hall: the stand-in server, MainActivity logged in as m1. */
public abstract class HallJobBase extends HallScreenBase {

    @Before
    public void openHall() {
        // JUnit runs the superclass's @Before first, so the server is already started here.
        screen = HallScreen.open("seed-token-m1");
    }
}
