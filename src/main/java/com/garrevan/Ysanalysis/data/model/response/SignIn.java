/*
 * Response model for check-in data: a list of SignInData entries plus the number of check-in days,
 * which is kept as a string.
 */
package com.garrevan.Ysanalysis.data.model.response;

import java.util.List;

public class SignIn {


    /**
     * 签到列表
     */
    private List<SignInData> signInList;

    /**
     * 签到天数
     */
    private String signInDays;

    /**
     * Returns the stored list reference directly; the value is null until it has been set.
     */
    public List<SignInData> getSignInList() {
        return signInList;
    }

    public void setSignInList(List<SignInData> signInList) {
        this.signInList = signInList;
    }

    /**
     * The day count is text, so any arithmetic on it has to parse the string first and handle
     * null.
     */
    public String getSignInDays() {
        return signInDays;
    }

    public void setSignInDays(String signInDays) {
        this.signInDays = signInDays;
    }

    @Override
    public String toString() {
        return "SignIn{" +
                "signInList=" + signInList +
                ", signInDays='" + signInDays + '\'' +
                '}';
    }
}
