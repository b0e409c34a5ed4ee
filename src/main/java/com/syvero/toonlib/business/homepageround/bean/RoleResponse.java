package com.syvero.toonlib.business.homepageround.bean;

import java.util.List;

/**
 * The roles of the role selector; roleStatus 1 when the selector is on.
 */
public class RoleResponse {
    private int roleStatus;
    private List<RoleBean> roles;

    public int getRoleStatus() {
        return roleStatus;
    }

    public List<RoleBean> getRoles() {
        return roles;
    }
}
