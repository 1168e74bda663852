package com.pelverix.http.resp;

import java.lang.reflect.Type;

import okhttp3.Response;

/**
 * Turns an HTTP response into the object the API call asked for.
 */
public interface HttpResponseHandler {

    <T> T handResposne(Response response, Type resultType) throws Exception;
}
