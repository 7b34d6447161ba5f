/*
 * Checks that getMsgWhatCode gives each MsgWhat constant its own code.
 */
package com.lanvevio.master.common;

import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class HandlerManagerTest {

    @Test
    public void everyKindOfMessageHasItsOwnCode() {
        Set<Integer> codes = new HashSet<>();
        for (HandlerManager.MsgWhat what : HandlerManager.MsgWhat.values()) {
            // Set.add returns false on a repeated code, and the failure then names the constant.
            assertTrue(what.name(), codes.add(HandlerManager.getMsgWhatCode(what)));
        }
    }
}
