package com.syvero.user.common.tnp;

/**
 * One row of the settings and about lists: what it shows, and for rows without a fixed action the
 * route it opens (with its parameters) after the permissions it names are granted.
 */
public class TNPUserCommonSettingItem {
    private int id;
    private String name;
    /** The row starts a new group (a gap above it). */
    private boolean show;
    private String rightText;
    private String[] permissionName;
    private String operatorUrl;
    private Object operatorParams;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isShow() {
        return show;
    }

    public void setShow(boolean show) {
        this.show = show;
    }

    public String getRightText() {
        return rightText;
    }

    public void setRightText(String rightText) {
        this.rightText = rightText;
    }

    public String[] getPermissionName() {
        return permissionName;
    }

    public void setPermissionName(String[] permissionName) {
        this.permissionName = permissionName;
    }

    public String getOperatorUrl() {
        return operatorUrl;
    }

    public void setOperatorUrl(String operatorUrl) {
        this.operatorUrl = operatorUrl;
    }

    /** A String, List or Map of the route's parameters, or null. */
    public Object getOperatorParams() {
        return operatorParams;
    }

    public void setOperatorParams(Object operatorParams) {
        this.operatorParams = operatorParams;
    }
}
