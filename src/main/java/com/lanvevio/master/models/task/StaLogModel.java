/*
 * Holds the same Ident, Name, Explanation and DTime Strings as OrderStatusModel but keeps Location
 * as a LocationModel, so the two cannot be copied field for field.
 */
package com.lanvevio.master.models.task;

import com.lanvevio.master.models.account.LocationModel;

public class StaLogModel {
    private String Ident,Name,Explanation,DTime;
    private LocationModel Location;

    public String getDTime() {
        return DTime;
    }

    public String getExplanation() {
        return Explanation;
    }

    public String getIdent() {
        return Ident;
    }

    public LocationModel getLocation() {
        return Location;
    }

    public String getName() {
        return Name;
    }

    public void setDTime(String DTime) {
        this.DTime = DTime;
    }

    public void setExplanation(String explanation) {
        Explanation = explanation;
    }

    public void setIdent(String ident) {
        Ident = ident;
    }

    /**
     * Stores the LocationModel reference as given, which may be null.
     */
    public void setLocation(LocationModel location) {
        Location = location;
    }

    public void setName(String name) {
        Name = name;
    }

}
