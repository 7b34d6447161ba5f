/*
 * Holds five Strings, Ident, Name, Explanation, DTime and Location. StaLogModel has the same shape
 * except that Location is a LocationModel object.
 */
package com.lanvevio.master.models.task;

public class OrderStatusModel {


    private String Ident,Name,Explanation,DTime,Location;

    public String getDTime() {
        return DTime;
    }

    public String getExplanation() {
        return Explanation;
    }

    public String getIdent() {
        return Ident;
    }

    public String getLocation() {
        return Location;
    }

    public String getName() {
        return Name;
    }

    /**
     * Here the parameter has the field's exact name, so this is required; the other setters differ
     * only in case and assign directly.
     */
    public void setDTime(String DTime) {
        this.DTime = DTime;
    }

    public void setExplanation(String explanation) {
        Explanation = explanation;
    }

    public void setIdent(String ident) {
        Ident = ident;
    }

    public void setLocation(String location) {
        Location = location;
    }

    public void setName(String name) {
        Name = name;
    }
}
