package com.brasaren.fiveseven.model;

/**
 * One row of a bet ticket: the number bet on, its odds and the money.
 */
public class PrintTableItemModel {
    private String number, odds, betmoney;

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getOdds() {
        return odds;
    }

    public void setOdds(String odds) {
        this.odds = odds;
    }

    public String getBetmoney() {
        return betmoney;
    }

    public void setBetmoney(String betmoney) {
        this.betmoney = betmoney;
    }
}
