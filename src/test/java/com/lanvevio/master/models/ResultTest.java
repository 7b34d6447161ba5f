/*
 * Checks how fastjson maps server replies onto Result and when isEmpty holds. The three replies
 * carrying a status plus data or a message are not empty; the one with only a blank message is.
 */
package com.lanvevio.master.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;

import org.junit.Test;

public class ResultTest {

    @Test
    public void onlyAReplyWithNothingInItIsEmpty() {
        Result ok = JSON.parseObject("{\"status\":1,\"message\":\"\",\"data\":{\"id\":7}}", Result.class);
        // The data object comes back as its JSON text, for callers to parse into their own model.
        assertEquals("{\"id\":7}", ok.getData());
        assertFalse(ok.isEmpty());
        assertFalse(JSON.parseObject("{\"status\":0,\"message\":\"验证码错误\"}", Result.class).isEmpty());
        assertFalse(JSON.parseObject("{\"status\":0,\"data\":\"tel:13800000000\"}", Result.class).isEmpty());
        assertTrue(JSON.parseObject("{\"message\":\" \"}", Result.class).isEmpty());
    }
}
