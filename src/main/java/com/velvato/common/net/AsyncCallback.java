/*
 * Declares one callback for a raw HTTP response with its status code and one for the response body
 * entity.
 */
package com.velvato.common.net;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;

public interface AsyncCallback {

	void dispatchResponse(int statusCode, HttpResponse response);

	void onGetResponse(HttpEntity responseBody);

}
