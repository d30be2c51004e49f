/*
 * Changes the signed-in user's password with an authenticated POST whose JSON body carries the new
 * value under "password".
 */
package com.cyvilio.petowner.network.request;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.JsonRequest;
import com.cyvilio.petowner.manager.DataManager;
import com.cyvilio.petowner.network.JsonObjectRequestBase;
import com.cyvilio.petowner.network.RequestBase;
import com.cyvilio.petowner.network.Urls;

import java.util.HashMap;
import java.util.Map;

public class ChangePasswordRequest extends JsonObjectRequestBase {

    public ChangePasswordRequest(String password) {
        // The string is passed on as given; no length or format check happens in this class.
        this.addParameter("password", password);
    }

    @Override
    public JsonRequest getJsonRequest() {
        return new JsonObjectRequest(Request.Method.POST, Urls.Auth.CHANGE_PASSWORD, getBodyJson(), getListener(), getErrorListener()) {
            @Override
            public Map<String, String> getHeaders() {
                // The header map is rebuilt on every call, token first and shared headers merged
                // after, so shared keys override it.
                String token = DataManager.getInstance().getToken();
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("X-Auth-Token", token);
                headers.putAll(RequestBase.getHeadersMap());
                return headers;
            }
        };
    }
}
