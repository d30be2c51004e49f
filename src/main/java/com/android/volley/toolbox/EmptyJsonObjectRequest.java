/*
 * Sends an optional JSON object body and delivers the answer as a JSONObject, where a missing or
 * blank answer counts as success with an empty object instead of a parse error.
 */
package com.android.volley.toolbox;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A JsonObjectRequest for calls that may answer with no body: an empty body is a success,
 * delivered as an empty JSONObject.
 */
public class EmptyJsonObjectRequest extends JsonRequest<JSONObject> {

    public EmptyJsonObjectRequest(int method, String url, JSONObject body, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, body == null ? null : body.toString(), listener, errorListener);
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset comes from the Content-Type header, falling back to PROTOCOL_CHARSET;
            // null data becomes "" so it takes the empty branch below.
            String json = response.data == null ? "" : new String(response.data, HttpHeaderParser.parseCharset(response.headers, PROTOCOL_CHARSET));
            // E.g. a body of "  \n" trims to empty and yields {}, while "[1]" throws JSONException
            // and reaches the error listener as a ParseError.
            JSONObject result = json.trim().isEmpty() ? new JSONObject() : new JSONObject(json);
            return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException | JSONException e) {
            return Response.error(new ParseError(e));
        }
    }
}
