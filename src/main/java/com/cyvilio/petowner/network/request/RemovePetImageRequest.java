/*
 * Removes a pet's cover photo by sending an authenticated DELETE to that pet's cover-photo URL.
 * The constructor stores the pet ID, which is formatted into the URL on every getJsonRequest call.
 */
package com.cyvilio.petowner.network.request;

import com.android.volley.Request;
import com.android.volley.toolbox.EmptyJsonObjectRequest;
import com.android.volley.toolbox.JsonRequest;
import com.cyvilio.petowner.manager.DataManager;
import com.cyvilio.petowner.network.JsonObjectRequestBase;
import com.cyvilio.petowner.network.RequestBase;
import com.cyvilio.petowner.network.Urls;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class RemovePetImageRequest extends JsonObjectRequestBase {

    private int petID;

    public RemovePetImageRequest(int petID) {
        this.petID = petID;
    }

    @Override
    public JsonRequest getJsonRequest() {
        // This reuses the cover-photo update template, and the DELETE method is what makes it a
        // removal. Locale.US keeps the ID in ASCII digits.
        String endpoint = String.format(Locale.US, Urls.Photo.UPDATE_COVER_PHOTO, petID);

        // No body is sent, so the URL alone identifies the photo.
        return new EmptyJsonObjectRequest(Request.Method.DELETE,
                endpoint,
                null,
                getListener(),
                getErrorListener()) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                // The token is looked up when headers are requested, and the shared headers are
                // merged afterwards.
                headers.put("X-Auth-Token", DataManager.getInstance().getToken());
                headers.putAll(RequestBase.getHeadersMap());
                return headers;
            }
        };
    }
}
