/*
 * Builds an authenticated GET that fetches a pet's insights as a JSON array, starting from a given
 * time and capped at a given count. The constructor builds the full query URL once. getJsonRequest
 * wraps that fixed URL in a request whose headers are assembled only when Volley asks for them.
 */
package com.cyvilio.petowner.network.request;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonRequest;
import com.cyvilio.petowner.dataModels.models.Pet;
import com.cyvilio.petowner.manager.DataManager;
import com.cyvilio.petowner.network.JsonArrayRequestBase;
import com.cyvilio.petowner.network.JsonObjectArrayRequest;
import com.cyvilio.petowner.network.RequestBase;
import com.cyvilio.petowner.util.DateUtils;
import com.cyvilio.petowner.network.Urls;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class GetPetInsightsRequest extends JsonArrayRequestBase
{
    private String urlInsights = Urls.Insights.GET_PET_INSIGHTS;

    public GetPetInsightsRequest(Pet pet, long from, int size)
    {
        try
        {
            // The field initializer has already set the base URL. For example, pet 7 with size 20
            // appends "?petID=7&from=<encoded date>&size=20". The formatted date is URL-encoded so
            // its characters survive the query string. If encoding throws, the += never completes
            // and the URL stays the bare base.
            urlInsights += "?petID=" + pet.getPetID() + "&from=" + URLEncoder.encode(DateUtils.getRequestDateFormat(from), "UTF-8") + "&size=" + size;
        }
        catch (UnsupportedEncodingException ex)
        {
            ex.getStackTrace();
        }
    }

    @Override
    public JsonRequest getJsonRequest()
    {
        return new JsonObjectArrayRequest(Request.Method.GET,
                urlInsights,
                null,
                getListener(),
                getErrorListener())
        {

            @Override
            public Map<String, String> getHeaders()
            {
                Map<String, String> headers = new HashMap<>();
                // The token is read when Volley asks for headers, not at construction. putAll runs
                // afterwards, so a same-named entry in the shared map would replace it.
                headers.put("X-Auth-Token", DataManager.getInstance().getToken());
                headers.putAll(RequestBase.getHeadersMap());
                return headers;
            }
        };
    }

}
