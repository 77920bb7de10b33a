/*
 * A Volley error type that can carry the server's NetworkResponse, so a caller can pull a readable
 * message out of it. Only the constructor that takes a response stores one; the others set it to
 * null.
 */
package com.obbetra.wiccacalendar.utils;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonResultError extends VolleyError {

    /**
     * Stays 0 until the package-level setter below is called; getNetworkTimeMs returns this field.
     */
    private long networkTimeMs;

    /** The network response associated with this error, if any. */
    public final NetworkResponse networkResponse;

    public JsonResultError() {
        networkResponse = null;
    }

    public JsonResultError(NetworkResponse response) {
        networkResponse = response;
    }

    public JsonResultError(String exceptionMessage) {
        super(exceptionMessage);
        networkResponse = null;
    }

    public JsonResultError(String exceptionMessage, Throwable reason) {
        super(exceptionMessage, reason);
        networkResponse = null;
    }

    public JsonResultError(Throwable cause) {
        super(cause);
        networkResponse = null;
    }

    /* package */
    void setNetworkTimeMs(long networkTimeMs) {
        this.networkTimeMs = networkTimeMs;
    }

    @Override
    public long getNetworkTimeMs() {
        return networkTimeMs;
    }

    /**
     * Returns an empty string when there is no response or the body is not valid JSON. With a
     * body, it uses the body's errorMessage field, which optString gives as an empty string if the
     * field is absent. With no body, it reports the HTTP status, for example "Error code: 404".
     */
    public String getErrorMessage() {

        String error = "";
        if (networkResponse != null) {
            try {
                if(networkResponse.data != null) {
                    JSONObject dataError = new JSONObject(new String(networkResponse.data));
                    if (dataError.optString("errorMessage") != null) {
                        error = dataError.optString("errorMessage");
                    }
                } else {
                    error = "Error code: " + networkResponse.statusCode;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return error;
    }
}
