/*
 * Extends the Volley listener with a callback that also receives the request method name.
 */
package com.dorrotec.suzhou;

import com.android.volley.Response;

public interface ResponseListenerWithMethod<T> extends Response.Listener<T> {
    void onResponse(T response, String method);   //多传一个method
}
