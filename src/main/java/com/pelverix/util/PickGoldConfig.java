package com.pelverix.util;

/**
 * The pick-gold game's settings as the server returns them (UserApi.getPickGoldConfig). No
 * caller reads a setting, so no field is declared; Gson skips the unknown ones.
 */
public class PickGoldConfig {
}
