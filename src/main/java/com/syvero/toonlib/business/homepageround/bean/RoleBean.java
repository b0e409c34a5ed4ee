package com.syvero.toonlib.business.homepageround.bean;

/**
 * A group of residents with its own home page (role "2005": the disabled persons' federation).
 */
public class RoleBean {
    private String title;
    private String role;

    public String getTitle() {
        return title;
    }

    public String getRole() {
        return role;
    }
}
