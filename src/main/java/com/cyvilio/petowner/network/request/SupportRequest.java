/*
 * Sends a support message as an authenticated POST, filling in the reply address and sender name
 * from the current session. The constructor reads the user from DataManager, so a user must
 * already be loaded before construction. The custom parser treats an empty reply with status 200
 * as success.
 */
package com.cyvilio.petowner.network.request;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.JsonRequest;
import com.cyvilio.petowner.manager.DataManager;
import com.cyvilio.petowner.network.JsonObjectRequestBase;
import com.cyvilio.petowner.network.RequestBase;
import com.cyvilio.petowner.network.Urls;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SupportRequest extends JsonObjectRequestBase
{
    public SupportRequest(String subject, String body, String inquiryType)
    {
        addParameter("body", body);
        addParameter("subject", subject);
        addParameter("inquiryType", inquiryType);
        // getUser() is called twice here, and both calls must return a user or construction fails.
        addParameter("replyTo", DataManager.getInstance().getUser().getEmail());
        addParameter("from", DataManager.getInstance().getUser().getFullName());
    }

    @Override
    public JsonRequest getJsonRequest()
    {
        return new JsonObjectRequest(Request.Method.POST,
                Urls.Support.SUPPORT_TICKET,
                getBodyJson(),
                getListener(),
                getErrorListener()) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                // The token is read at send time, and the shared headers are merged after it.
                headers.put("X-Auth-Token", DataManager.getInstance().getToken());
                headers.putAll(RequestBase.getHeadersMap());
                return headers;
            }

            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                // An empty or missing body with status 200 counts as success with a null result,
                // so the listener gets null instead of a parse error. Cache headers are still
                // taken from the response.
                if((response.data == null || response.data.length == 0) && response.statusCode == 200) {
                    return Response.success(
                            null,
                            HttpHeaderParser.parseCacheHeaders(response));
                } else {
                    // Every other case, including an empty body with a different status, goes to
                    // JsonObjectRequest's own parsing. That parsing reports unparsable text as a
                    // ParseError.
                    return super.parseNetworkResponse(response);
                }
            }
        };
    }
}
