package com.lanvevio.master.fragments.task;

import com.lanvevio.master.TestSupport;

import org.junit.After;
import org.junit.Before;

/** Shared set-up of the tests that start from the task hall: the stand-in server, MainActivity logged in as m1. */
public abstract class HallJobBase {
    protected HallScreen screen;

    @Before
    public void openHall() {
        TestSupport.startServer();
        screen = HallScreen.open("seed-token-m1");
    }

    @After
    public void closeHall() {
        screen.close();
    }
}
