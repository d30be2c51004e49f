/*
 * Fetches one insight by its ID with an authenticated GET that returns a JSON object. The
 * constructor appends the ID to the base URL. getJsonRequest then wraps that fixed URL with a null
 * body.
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

public class GetSingleInsightRequest extends JsonObjectRequestBase
{
    private String url = Urls.Insights.GET_SINGLE_INSIGHT;

    public GetSingleInsightRequest(int id)
    {
        // This runs after the field initializer, so id 42 yields the base URL plus "?id=42".
        url += "?id=" + id;
    }

    @Override
    public JsonRequest getJsonRequest()
    {
        return new JsonObjectRequest(Request.Method.GET,
                url,
                null,
                getListener(),
                getErrorListener())
        {

            @Override
            public Map<String, String> getHeaders()
            {
                Map<String, String> headers = new HashMap<>();
                // The token is looked up when headers are requested, and the shared headers are
                // merged on top of it.
                headers.put("X-Auth-Token", DataManager.getInstance().getToken());
                headers.putAll(RequestBase.getHeadersMap());
                return headers;
            }
        };
    }

}
