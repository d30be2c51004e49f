/*
 * Records whether an insight was helpful by sending an authenticated PUT in which all data travels
 * in the URL. The constructor formats the pet ID into the template and appends the insight ID and
 * the vote. getJsonRequest then sends that URL with a null body.
 */
package com.cyvilio.petowner.network.request;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.JsonRequest;
import com.cyvilio.petowner.dataModels.models.Insight;
import com.cyvilio.petowner.manager.DataManager;
import com.cyvilio.petowner.network.JsonObjectRequestBase;
import com.cyvilio.petowner.network.RequestBase;
import com.cyvilio.petowner.network.Urls;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class HelpfulInsightRequest extends JsonObjectRequestBase
{
    private String url = Urls.Insights.PUT_INSIGHT_HELPFUL;

    public HelpfulInsightRequest(int petId, Insight insight, boolean isHelpful)
    {
        // The pet ID fills the template's format slot, and Locale.US keeps its digits ASCII.
        url = String.format(Locale.US, url, petId);
        // These fields are joined with "&", not "?". Insight 10 marked helpful appends
        // "&insightID=10&wasThisHelpful=true", because a concatenated boolean becomes true or
        // false.
        url += "&insightID=" + insight.getId() + "&wasThisHelpful=" + isHelpful;
    }

    @Override
    public JsonRequest getJsonRequest()
    {
        return new JsonObjectRequest(Request.Method.PUT,
                url,
                null,
                getListener(),
                getErrorListener())
        {
            @Override
            public Map<String, String> getHeaders()
            {
                Map<String, String> headers = new HashMap<>();
                // The token is read at send time, then the shared headers are added over it.
                headers.put("X-Auth-Token", DataManager.getInstance().getToken());
                headers.putAll(RequestBase.getHeadersMap());
                return headers;
            }
        };
    }
}
