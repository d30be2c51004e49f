/*
 * Sends an optional JSON object and parses the whole answer as a JSONArray, reporting any charset
 * or JSON failure to the error listener as a ParseError.
 */
package com.cyvilio.petowner.network;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends a JSON object body (or none) and parses the answer as a JSON array.
 */
public class JsonObjectArrayRequest extends JsonRequest<JSONArray> {

    public JsonObjectArrayRequest(int method, String url, JSONObject body, Response.Listener<JSONArray> listener, Response.ErrorListener errorListener) {
        // A null body stays null, so no body is sent, which the GET list requests rely on.
        super(method, url, body == null ? null : body.toString(), listener, errorListener);
    }

    @Override
    protected Response<JSONArray> parseNetworkResponse(NetworkResponse response) {
        try {
            // No empty-body case here: an empty answer fails new JSONArray and arrives as a
            // ParseError; the charset comes from Content-Type, else PROTOCOL_CHARSET.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, PROTOCOL_CHARSET));
            return Response.success(new JSONArray(json), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException | JSONException e) {
            return Response.error(new ParseError(e));
        }
    }
}
