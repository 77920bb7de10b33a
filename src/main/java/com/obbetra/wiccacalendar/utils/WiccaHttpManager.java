/*
 * Builds GET requests for community pages and adds them to one Volley queue made in the
 * constructor; each request carries a User-Agent made of the package name and version name.
 * Answers and errors reach the caller's listeners. An error with a server response becomes a
 * JsonResultError, which getCompleteError turns into a message.
 */
package com.obbetra.wiccacalendar.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import com.android.volley.AuthFailureError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Richieste REST al server delle pagine della community, su un'unica coda Volley.
 */
public class WiccaHttpManager {

    private static final String API_PAGES = ApiManager.BASE + "/pages";

    private final RequestQueue queue;
    private final String userAgent;

    /**
     * Reads the app's version for the User-Agent; NameNotFoundException reaches the caller.
     */
    public WiccaHttpManager(Context context) throws PackageManager.NameNotFoundException {
        // A null versionName is written into the User-Agent as the text null.
        String versione = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        userAgent = context.getPackageName() + "/" + versione;
        queue = Volley.newRequestQueue(context);
    }

    /**
     * Pages of a category (0 = all) in the current language, older than lastId (-1 = newest).
     */
    public void getPages(int idCategoria, long lastId, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // With idCategoria 3, lastId -1 and a current language of it, the URL is API_PAGES
        // followed by ?categoria=3&lastid=-1&lingua=it.
        String url = API_PAGES + "?categoria=" + idCategoria + "&lastid=" + lastId + "&lingua=" + LinguaUtils.getLinguaCorrente();
        queue.add(new WiccaRequest(url, listener, errorListener));
    }

    public void getPage(long id, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        queue.add(new WiccaRequest(API_PAGES + "/" + id, listener, errorListener));
    }

    /**
     * The server's errorMessage when it sent one, else a readable description of the error.
     */
    public String getCompleteError(VolleyError error) {
        // Checked first, since a JsonResultError carries the server's answer; with neither a
        // message nor a response it falls through to the generic cases below.
        if (error instanceof JsonResultError) {
            String messaggio = ((JsonResultError) error).getErrorMessage();
            if (messaggio != null && !messaggio.isEmpty()) {
                return messaggio;
            }
            if (((JsonResultError) error).networkResponse != null) {
                return "Error code: " + ((JsonResultError) error).networkResponse.statusCode;
            }
        }
        if (error instanceof NoConnectionError) {
            return "No connection";
        }
        if (error instanceof TimeoutError) {
            return "Timeout";
        }
        // For a VolleyError without a message, such as a ParseError, this gives Error: ParseError.
        return error.getMessage() != null ? "Error: " + error.getMessage() : "Error: " + error.getClass().getSimpleName();
    }

    /**
     * Not static, so each request reads the userAgent of the manager that made it.
     */
    private class WiccaRequest extends JsonObjectRequest {

        WiccaRequest(String url, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
            super(Request.Method.GET, url, listener, errorListener);
        }

        @Override
        public Map<String, String> getHeaders() throws AuthFailureError {
            // Copied into a HashMap because the map from super may not accept put; Volley's
            // default headers are an empty immutable map.
            Map<String, String> headers = new HashMap<>(super.getHeaders());
            headers.put("User-Agent", userAgent);
            return headers;
        }

        /**
         * An answer with a body (an error status) becomes a JsonResultError carrying it.
         */
        @Override
        protected VolleyError parseNetworkError(VolleyError volleyError) {
            // networkResponse is set when the server answered, for example with status 404.
            // Without it, as with no connection or a timeout, the original error is kept so
            // getCompleteError can still match NoConnectionError and TimeoutError.
            if (volleyError.networkResponse != null) {
                return new JsonResultError(volleyError.networkResponse);
            }
            return volleyError;
        }
    }
}
