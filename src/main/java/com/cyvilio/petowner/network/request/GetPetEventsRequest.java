/*
 * Pages through a pet's events: the constructor builds the query from the pet id, a start time and
 * a page size, and getJsonRequest sends it as an authenticated GET that returns a JSON array.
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

/**
 * Request for Pet Events information.
 */

public class GetPetEventsRequest extends JsonArrayRequestBase {

    /**
     * Begins as the bare endpoint; the constructor replaces it with the endpoint plus its query
     * string.
     */
    private String urlEvents = Urls.Events.GET_EVENTS;

    public GetPetEventsRequest(Pet pet, long fromTime, int size) {

        try {
            // The start time is formatted by DateUtils and URL-encoded; for pet 3 and size 10 the
            // result is the endpoint followed by "?petID=3&from=<encoded date>&size=10".
            urlEvents = urlEvents + "?petID=" + pet.getPetID() + "&from="
                    + URLEncoder.encode(DateUtils.getRequestDateFormat(fromTime), "UTF-8")
                    + "&size=" + size;
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always available in Java, so this branch exists only for the checked
            // exception; if reached, urlEvents stays the bare endpoint.
            e.getStackTrace();
        }
    }

    @Override
    public JsonRequest getJsonRequest() {

        return new JsonObjectArrayRequest(Request.Method.GET, urlEvents, null, getListener(), getErrorListener()) {
            @Override
            public Map<String, String> getHeaders() {
                // Token and shared headers are gathered afresh on each call, shared entries last
                // so they override.
                String token = DataManager.getInstance().getToken();
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("X-Auth-Token", token);
                headers.putAll(RequestBase.getHeadersMap());
                return headers;
            }
        };
    }
}
