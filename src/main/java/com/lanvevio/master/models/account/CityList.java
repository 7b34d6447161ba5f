/*
 * Wraps a public, directly assignable City list of CityAllMode entries and has no accessors.
 */
package com.lanvevio.master.models.account;

import java.util.List;

public class CityList {
    public List<CityAllMode> City;
}
