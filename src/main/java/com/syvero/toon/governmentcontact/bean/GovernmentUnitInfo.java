/*
 * One unit as Gson parses it from a reply: it has only getters, and its fields are filled from
 * JSON keys of the same names.
 */
package com.syvero.toon.governmentcontact.bean;

/**
 * A government unit and its phone.
 */
public class GovernmentUnitInfo {
    private String unitId;
    private String unitName;
    private String phone;

    public String getUnitId() {
        return unitId;
    }

    public String getUnitName() {
        return unitName;
    }

    public String getPhone() {
        return phone;
    }
}
