/*
 * Fetches a short list of a pet's events, fixed at three entries, with an authenticated GET that
 * returns a JSON array.
 */
package com.cyvilio.petowner.network.request;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonRequest;
import com.cyvilio.petowner.manager.DataManager;
import com.cyvilio.petowner.network.JsonArrayRequestBase;
import com.cyvilio.petowner.network.JsonObjectArrayRequest;
import com.cyvilio.petowner.network.RequestBase;
import com.cyvilio.petowner.network.Urls;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class GetPetEventsSmartsListRequest extends JsonArrayRequestBase  {

    /**
     * The field initializer runs before the constructor body, so the value read there is always 3;
     * changing it changes the size sent to the server.
     */
    private int countOfSmartListEvents = 3;
    private String url;

    public GetPetEventsSmartsListRequest(int petID) {
         // "?size=3" is appended to the template before formatting, so String.format fills in
         // petID and the suffix passes through; the URL is built once and reused.
         url = String.format(Locale.US, Urls.Events.GET_EVENTS_SMART_LIST + "?size=" + countOfSmartListEvents, petID);
    }

    @Override
    public JsonRequest getJsonRequest() {
        return new JsonObjectArrayRequest(Request.Method.GET, url, null,  getListener(), getErrorListener()) {
            @Override
            public Map<String, String> getHeaders() {
                // The token is read at header time and the shared headers are merged after it.
                String token = DataManager.getInstance().getToken();
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("X-Auth-Token", token);
                headers.putAll(RequestBase.getHeadersMap());
                return headers;
            }
        };

    }
}
