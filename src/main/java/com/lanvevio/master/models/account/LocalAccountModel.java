/*
 * Locally kept account that holds only a token; isEmpty decides emptiness by passing that token to
 * DateTextUtils.isBlank.
 */
package com.lanvevio.master.models.account;

import util.DateTextUtils;

public class LocalAccountModel {
    private String token;

    public String getToken() {
        return token;
    }

    public boolean isEmpty() {
        return DateTextUtils.isBlank(token);
    }

    public void setToken(String token) {
        this.token = token;
    }
}
