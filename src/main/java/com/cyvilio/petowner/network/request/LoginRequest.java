/*
 * Posts a username and password as a JSON body to the login endpoint. Unlike the token-bearing
 * requests, it sends only the shared headers.
 */
package com.cyvilio.petowner.network.request;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.JsonRequest;
import com.cyvilio.petowner.network.JsonObjectRequestBase;
import com.cyvilio.petowner.network.RequestBase;
import com.cyvilio.petowner.network.Urls;

import java.util.HashMap;
import java.util.Map;

public class LoginRequest extends JsonObjectRequestBase
{

    public LoginRequest(String login, String password)
    {
        // The credentials go in through addParameter, and getJsonRequest sends getBodyJson() as
        // the POST body rather than putting them in the URL.
        addParameter("username", login);
        addParameter("password", password);
    }

    @Override
    public JsonRequest getJsonRequest()
    {
        return new JsonObjectRequest(Request.Method.POST,
                Urls.Auth.LOGIN,
                getBodyJson(),
                getListener(),
                getErrorListener())
        {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                // No X-Auth-Token is added here. The shared header entries are copied into a new
                // HashMap, and that map is returned.
                HashMap<String, String> headers = new HashMap<>(RequestBase.getHeadersMap());

                return headers;
            }
        };
    }
}
