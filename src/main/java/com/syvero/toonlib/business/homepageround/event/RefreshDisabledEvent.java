package com.syvero.toonlib.business.homepageround.event;

/**
 * Sent on RxBus with the user's disabled-person card: name, gender and card number.
 */
public class RefreshDisabledEvent {
    private final String name;
    private final String gender;
    private final String disabledCardNum;

    public RefreshDisabledEvent(String name, String gender, String disabledCardNum) {
        this.name = name;
        this.gender = gender;
        this.disabledCardNum = disabledCardNum;
    }

    public String getName() {
        return name;
    }

    public String getGender() {
        return gender;
    }

    public String getDisabledCardNum() {
        return disabledCardNum;
    }
}
