package com.pelverix.task;

/**
 * Binding a phone number with an SMS code. Operate_Type says what the code confirms: a new
 * password, binding the phone, or registering with it.
 */
public class BindTelVerificationCodeToBindTask {

    public enum Operate_Type {
        Set, Bind, Register
    }
}
