/*
 * Stand-in for the ZCSmart virtual card SDK: the identity a user registers with.
 */
package com.zcsmart.virtualcard;

public class UserInfo {
    String pidType;
    String cell;
    String pidCd;
    String extUserId;

    public void setPidType(String pidType) {
        this.pidType = pidType;
    }

    public void setCell(String cell) {
        this.cell = cell;
    }

    public void setPidCd(String pidCd) {
        this.pidCd = pidCd;
    }

    public void setExtUserId(String extUserId) {
        this.extUserId = extUserId;
    }
}
