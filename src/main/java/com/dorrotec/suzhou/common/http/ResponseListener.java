package com.dorrotec.suzhou.common.http;

/**
 * The callback of both request classes: {@code onResponse(method, dataSource, message)} and
 * {@code onErrorResponse(error)}, so one listener can be given to either.
 */
public interface ResponseListener extends com.dorrotec.suzhou.common.HttpRequest.ResponseListener {
}
