package com.pelverix.model.temp;

/**
 * Login reply: resultType 1 = ok (the user is set), 2 = login failed, 3 = unknown user name,
 * 4 = wrong password.
 */
public class TempUserData {

    private int resultType;

    private TempUser user;

    public int getResultType() {
        return resultType;
    }

    public TempUser getUser() {
        return user;
    }
}
