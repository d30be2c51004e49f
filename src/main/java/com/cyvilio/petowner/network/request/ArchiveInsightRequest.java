/*
 * Marks one insight as archived with an authenticated PUT, where the URL rather than the body
 * carries the pet and insight ids.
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

public class ArchiveInsightRequest extends JsonObjectRequestBase {

    /**
     * Starts as the unformatted template and is overwritten once in the constructor, so
     * getJsonRequest always sees the finished URL.
     */
    private String url = Urls.Insights.PUT_ARCHIVE_INSIGHT;

    public ArchiveInsightRequest(int petID, Insight insight) {
        // petID fills the template with Locale.US formatting, then the insight id is appended; for
        // an insight with id 42 the URL ends in "&ids=42".
        url = String.format(Locale.US, url, petID) + "&ids=" + insight.getId();
    }

    @Override
    public JsonRequest getJsonRequest() {
        // The body is null, so only the URL identifies which insight to archive.
        return new JsonObjectRequest(Request.Method.PUT, url, null, getListener(), getErrorListener()) {
            @Override
            public Map<String, String> getHeaders() {
                String token = DataManager.getInstance().getToken();

                Map<String, String> headers = new HashMap<String, String>();
                headers.put("X-Auth-Token", token);
                headers.putAll(RequestBase.getHeadersMap());
                return headers;
            }
        };
    }
}
