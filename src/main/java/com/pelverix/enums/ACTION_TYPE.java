package com.pelverix.enums;

/**
 * Kind of user action reported through UserApi.uploadDgMessage: {@link #value} is sent as "Type",
 * name() as "ActionDetail". No action kinds are reported by the code yet.
 */
public enum ACTION_TYPE {
    ;

    public final int value;

    ACTION_TYPE(int value) {
        this.value = value;
    }
}
