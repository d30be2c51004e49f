/*
 * Requests a pet's data over a time window: the constructor prepares URL query fragments for the
 * pet, the start and end times, the data types and optional vital types, and getJsonRequest joins
 * them with fixed flags into an authenticated GET that returns a JSON object.
 */
package com.cyvilio.petowner.network.request;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.JsonRequest;
import com.cyvilio.petowner.manager.DataManager;
import com.cyvilio.petowner.network.JsonObjectRequestBase;
import com.cyvilio.petowner.network.RequestBase;
import com.cyvilio.petowner.util.DateUtils;
import com.cyvilio.petowner.network.Urls;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.joda.time.DateTime;

public class GetPetDataRequest extends JsonObjectRequestBase {

    /**
     * Each field holds a ready query fragment: petIdQuery starts with "?" and the others with "&".
     * So they must be joined with petIdQuery first.
     */
    private String petIdQuery;
    private String startQuery;
    private String endQuery;
    private String typesString;
    /**
     * Defaults to empty, so a null vitalTypes array leaves it out of the URL entirely.
     */
    private String vitalTypesString = "";

    public GetPetDataRequest(int petID, DateTime start, DateTime end, String[] types, String[] vitalTypes) {

        this.petIdQuery = "?petId=" + petID;

        try {
            // Both times are converted to milliseconds, formatted by DateUtils and URL-encoded as
            // UTF-8, so reserved characters in the date text cannot split the query.
            startQuery = "&start=" + URLEncoder.encode(DateUtils.getRequestDateFormat(start.getMillis()), "UTF-8");
            endQuery = "&end=" + URLEncoder.encode(DateUtils.getRequestDateFormat(end.getMillis()), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Each type becomes its own repeated "&types=" pair; types {"a","b"} gives
        // "&types=a&types=b". Values are appended without encoding, a null array throws
        // NullPointerException, and an empty one adds nothing.
        StringBuilder builder = new StringBuilder();
        for (String s : types) {
            builder.append("&types=");
            builder.append(s);
        }
        typesString = builder.toString();

        // Unlike types, vitalTypes may be null; then no vitalTypes pairs are added.
        if (vitalTypes != null) {
            StringBuilder builderVitals = new StringBuilder();
            for (String s : vitalTypes) {
                builderVitals.append("&vitalTypes=");
                builderVitals.append(s);
            }
            vitalTypesString = builderVitals.toString();
        }
    }

    @Override
    public JsonRequest getJsonRequest() {
        // petIdQuery has to come first because it opens the query with "?"; every request also
        // ends with "&rawVitals=false&stats=true".
        String url = Urls.Pets.GET_PET_DATA + petIdQuery + startQuery + endQuery + typesString + vitalTypesString + "&rawVitals=false&stats=true";

        return new JsonObjectRequest(Request.Method.GET, url, null, getListener(), getErrorListener()) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The token is read when headers are requested, with the shared headers merged
                // over it.
                String token = DataManager.getInstance().getToken();
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("X-Auth-Token", token);
                headers.putAll(RequestBase.getHeadersMap());
                return headers;
            }
        };
    }
}
