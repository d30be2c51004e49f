/*
 * Builds a GET with no body for the collar list, wiring in the listeners from the base class; the
 * answer must be a JSON array or it becomes a ParseError.
 */
package com.cyvilio.petowner.network.request;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonRequest;
import com.cyvilio.petowner.manager.DataManager;
import com.cyvilio.petowner.network.JsonArrayRequestBase;
import com.cyvilio.petowner.network.JsonObjectArrayRequest;
import com.cyvilio.petowner.network.RequestBase;
import com.cyvilio.petowner.network.Urls;

import java.util.HashMap;
import java.util.Map;

/**
 * Lists the user's collars, assigned or not.
 */
public class GetCollarsRequest extends JsonArrayRequestBase
{
    @Override
    public JsonRequest getJsonRequest()
    {
        return new JsonObjectArrayRequest(Request.Method.GET,
                Urls.Collar.GET_COLLARS,
                null,
                getListener(),
                getErrorListener())
        {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError
            {
                // Volley asks for headers when sending, so the token is read then, not when the
                // request is built; the shared headers go in after it, so an X-Auth-Token among
                // them would replace this one.
                Map<String, String> headers = new HashMap<>();
                headers.put("X-Auth-Token", DataManager.getInstance().getToken());
                headers.putAll(RequestBase.getHeadersMap());
                return headers;
            }
        };
    }
}
