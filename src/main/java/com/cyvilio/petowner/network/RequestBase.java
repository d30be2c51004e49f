/*
 * Holds the JSON body and error listener for a request that a subclass turns into a Volley Request
 * through getJsonRequest. The static helpers pull a user-facing text from a failed response. They
 * try its "message" field, then its "reason" field, then a localized no-internet title. They also
 * build the common header set with the device's current time zone.
 */
package com.cyvilio.petowner.network;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cyvilio.petowner.R;
import com.cyvilio.petowner.manager.LocaleManager;
import com.cyvilio.petowner.util.StringUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class RequestBase {

    private final JSONObject bodyJson;
    private Response.ErrorListener errorListener;

    public RequestBase() {
        this.bodyJson = new JSONObject();
    }

    public JSONObject getBodyJson() {
        return bodyJson;
    }

    public void addParameter(String key, Object value) {
        // Null values are dropped, so the key stays absent rather than holding JSON null; a
        // repeated key replaces the earlier value.
        if (value == null) {
            return;
        }
        try {
            bodyJson.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static String getErrorReason(VolleyError error) {
        try {
            // A null networkResponse or a non-JSON body throws here and falls through to the
            // localized fallback.
            JSONObject jsonObject = new JSONObject(new String(error.networkResponse.data));
            String reason = jsonObject.optString("reason");
            if (reason.isEmpty()) {
                return LocaleManager.getString(R.string.no_internet_error_title);
            }
            return reason;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return LocaleManager.getString(R.string.no_internet_error_title);
    }

    public static String getErrorMessage(VolleyError error) {
        try {
            JSONObject jsonObject = new JSONObject(new String(error.networkResponse.data));
            // Example: body {"message":"","reason":"Card expired"} gives "Card expired" through
            // getErrorReason, while a body with neither field gives the localized title.
            String message = jsonObject.optString("message");
            if (message.isEmpty()) {
                return getErrorReason(error);
            }
            return message;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return LocaleManager.getString(R.string.no_internet_error_title);
    }

    public static Map<String, String> getHeadersMap() {
        Map<String, String> headers = new HashMap<>();
        headers.put("Accept-Language", LocaleManager.getLocaleCodeForServer());
        headers.put("platform_name", "android");
        headers.put("platform_application", "pet_owner");
        headers.put("platform_version", "4.2.1");
        // Read on each call, so a device time zone change shows on the next request.
        headers.put("timezone", StringUtils.displayTimeZone(TimeZone.getDefault()));
        return headers;
    }

    public abstract Request getJsonRequest();

    public Response.ErrorListener getErrorListener() {
        return errorListener;
    }

    public void setErrorListener(Response.ErrorListener errorListener) {
        this.errorListener = errorListener;
    }
}
