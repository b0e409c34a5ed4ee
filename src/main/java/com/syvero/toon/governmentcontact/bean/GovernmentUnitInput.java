/*
 * Request for the government calls, with setters only. The activity sets the user id plus either
 * the parent id or the unit id, and unset fields stay null.
 */
package com.syvero.toon.governmentcontact.bean;

public class GovernmentUnitInput {
    private String userId;
    private String unitId;
    private String parentId;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }
}
