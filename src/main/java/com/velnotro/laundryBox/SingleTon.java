/*
 * Holds one process-wide set of values (a balance, a reward point figure and two message strings)
 * in an instance created eagerly when the class loads; getInstance always hands back that same
 * object.
 */
package com.velnotro.laundryBox;

public class SingleTon {

    private static final SingleTon ourInstance = new SingleTon();

    public static SingleTon getInstance() {
        return ourInstance;
    }


    /**
     * Plain, unsynchronized fields that stay at zero or null until a setter runs, and last only as
     * long as the process.
     */
    float balance, rewardPoint;
    String ruleMsg;
    String bookingMsg;

    /**
     * Private so getInstance is the only way to reach the object.
     */
    private SingleTon() {
    }

    public float getBalance() {
        return balance;
    }

    public void setBalance(float balance) {
        this.balance = balance;
    }

    public float getRewardPoint() {
        return rewardPoint;
    }

    public void setRewardPoint(float rewardPoint) {
        this.rewardPoint = rewardPoint;
    }


    public String getRuleMsg() {
        return ruleMsg;
    }

    public void setRuleMsg(String ruleMsg) {
        this.ruleMsg = ruleMsg;
    }

    public String getBookingMsg() {
        return bookingMsg;
    }

    public void setBookingMsg(String bookingMsg) {
        this.bookingMsg = bookingMsg;
    }
}
