/*
 * A class with no members: instances carry no data or behaviour.
 */
package com.pelverix.model;

public class UserWeekReadTimeResult {
}
