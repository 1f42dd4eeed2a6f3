/*
 * Holds one member's figures for a period: period number, seconds, credit assigned and member name
 * as strings, plus an int period status, each read and written through a plain getter and setter
 * with no checks or conversion.
 */
package com.brasaren.fiveseven.model;

public class MemberInfoModel {
    /**
     * All four stay null until set; nothing here parses them, so callers that need numbers convert
     * them themselves.
     */
    private String periodNumber,seconds,creditAssigned,memberName ;
    /**
     * Defaults to 0 until setPeriodStatus is called.
     */
    private int periodStatus;

    public int getPeriodStatus() {
        return periodStatus;
    }
    public void setPeriodStatus(int periodStatus) {
        this.periodStatus = periodStatus;
    }

    public String getMemberName() {
        return memberName;
    }

    public void setMemberName(String memberName) {
        this.memberName = memberName;
    }

    public String getCreditAssigned() {
        return creditAssigned;
    }

    public void setCreditAssigned(String creditAssigned) {
        this.creditAssigned = creditAssigned;
    }

    public String getSeconds() {
        return seconds;
    }

    public void setSeconds(String seconds) {
        this.seconds = seconds;
    }

    public String getPeriodNumber() {
        return periodNumber;
    }

    public void setPeriodNumber(String periodNumber) {
        this.periodNumber = periodNumber;
    }
}
