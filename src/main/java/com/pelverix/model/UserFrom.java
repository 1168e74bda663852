package com.pelverix.model;

/**
 * Where a loaded user came from: the local store or a server reply.
 */
public enum UserFrom {
    Local, Server
}
