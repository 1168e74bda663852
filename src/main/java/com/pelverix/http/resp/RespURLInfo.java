/*
 * Holds a reply's feedbackPre string, which stays null when it is never filled.
 */
package com.pelverix.http.resp;

public class RespURLInfo {

    private String feedbackPre;

    public String getFeedbackPre() {
        return feedbackPre;
    }
}
