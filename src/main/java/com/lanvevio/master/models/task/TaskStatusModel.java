/*
 * Describes one status step with the string fields Ident, Name, Location, DTime and Explanation.
 * The next field holds a list of further TaskStatusModel objects, so a status can nest the steps
 * that follow it; the sample below shows S001 with a single S002 entry. The accessors only store
 * and return values.
 */
package com.lanvevio.master.models.task;

import java.util.List;

public class TaskStatusModel {

    /**
     * Ident : S001
     * Name : 待分单
     * Location : 订单已付款，待分单
     * DTime : 2017-10-14T17:23:11+08:00
     * Explanation : 待修改为跟编号一样的东西
     * next : [{"Ident":"S002","Name":"待接单","Location":"等待接单人员接单","DTime":"","Explanation":"待修改为跟编号一样的东西"}]
     */

    private String Ident;
    /**
     * Field names start with a capital letter, while the accessors follow the usual
     * getName/setName form.
     */
    private String Name;
    private String Location;
    private String DTime;
    private String Explanation;
    /**
     * May be null or empty; there is no depth limit or cycle check on the nesting here.
     */
    private List<TaskStatusModel> next;

    public TaskStatusModel() {
    }

    public String getIdent() {
        return Ident;
    }

    public void setIdent(String Ident) {
        this.Ident = Ident;
    }

    public String getName() {
        return Name;
    }

    public void setName(String Name) {
        this.Name = Name;
    }

    public String getLocation() {
        return Location;
    }

    public void setLocation(String Location) {
        this.Location = Location;
    }

    public String getDTime() {
        return DTime;
    }

    public void setDTime(String DTime) {
        this.DTime = DTime;
    }

    public String getExplanation() {
        return Explanation;
    }

    public void setExplanation(String Explanation) {
        this.Explanation = Explanation;
    }

    public List<TaskStatusModel> getNext() {
        return next;
    }

    public void setNext(List<TaskStatusModel> next) {
        this.next = next;
    }

}
