package com.lanvevio.master.fragments.task;

import com.lanvevio.master.TestSupport;

import org.junit.After;
import org.junit.Before;

/** Shared set-up of the tests that open MainActivity as a HallScreen: the stand-in server, and the screen closed after. */
public abstract class HallScreenBase {
    protected HallScreen screen;

    @Before
    public void startServer() {
        TestSupport.startServer();
    }

    @After
    public void closeHall() {
        // Null when a test opened no screen or closed it itself.
        if (screen != null) {
            screen.close();
        }
    }
}
