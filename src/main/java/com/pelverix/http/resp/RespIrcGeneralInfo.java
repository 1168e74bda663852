/*
 * An empty reply type: it declares no fields, so holds no data.
 */
package com.pelverix.http.resp;

public class RespIrcGeneralInfo {
}
