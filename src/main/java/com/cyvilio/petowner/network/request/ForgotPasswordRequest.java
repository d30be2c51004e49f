/*
 * Asks the server to start a password reset for a username by POSTing it in the JSON body.
 */
package com.cyvilio.petowner.network.request;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.JsonRequest;
import com.cyvilio.petowner.network.JsonObjectRequestBase;
import com.cyvilio.petowner.network.Urls;

public class ForgotPasswordRequest extends JsonObjectRequestBase {

    public ForgotPasswordRequest(String username) {
        addParameter("username", username);
    }

    @Override
    public JsonRequest getJsonRequest() {
        // No header override is made, so nothing here reads the DataManager token or adds the
        // shared headers.
        return new JsonObjectRequest(Request.Method.POST, Urls.Auth.FORGOT_PASSWORD, getBodyJson(), getListener(), getErrorListener());
    }
}
