/*
 * Removes an insight's status for a pet through an authenticated DELETE whose parameters sit in
 * the URL. The constructor formats the pet ID into the template and appends the insight ID.
 * getJsonRequest sends that URL with no body.
 */
package com.cyvilio.petowner.network.request;

import com.android.volley.Request;
import com.android.volley.toolbox.EmptyJsonObjectRequest;
import com.android.volley.toolbox.JsonRequest;
import com.cyvilio.petowner.dataModels.models.Insight;
import com.cyvilio.petowner.manager.DataManager;
import com.cyvilio.petowner.network.JsonObjectRequestBase;
import com.cyvilio.petowner.network.RequestBase;
import com.cyvilio.petowner.network.Urls;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class RemoveInsightRequest extends JsonObjectRequestBase
{
    private String url = Urls.Insights.DELETE_INSIGHT_STATUS;

    public RemoveInsightRequest(int petId, Insight insight)
    {
        url = String.format(Locale.US, url, petId);
        // The ID is joined with "&", so insight 10 adds "&ids=10".
        url += "&ids=" + insight.getId();
    }

    @Override
    public JsonRequest getJsonRequest()
    {
        return new EmptyJsonObjectRequest(Request.Method.DELETE,
                url,
                null,
                getListener(),
                getErrorListener())
        {

            @Override
            public Map<String, String> getHeaders()
            {
                Map<String, String> headers = new HashMap<>();
                // The token is read at send time, and the shared headers are merged after it.
                headers.put("X-Auth-Token", DataManager.getInstance().getToken());
                headers.putAll(RequestBase.getHeadersMap());
                return headers;
            }
        };
    }
}
