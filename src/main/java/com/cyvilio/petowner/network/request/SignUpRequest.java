/*
 * Registers a new user account by posting the user's details, with the address nested as its own
 * JSON object. The constructor flattens the User into body parameters, and getJsonRequest posts
 * them. No headers are overridden, so neither a token nor the shared headers are added.
 */
package com.cyvilio.petowner.network.request;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.JsonRequest;
import com.cyvilio.petowner.dataModels.models.User;
import com.cyvilio.petowner.network.JsonObjectRequestBase;
import com.cyvilio.petowner.network.Urls;

import org.json.JSONException;
import org.json.JSONObject;

public class SignUpRequest extends JsonObjectRequestBase
{
    public SignUpRequest(User newUser)
    {
        // The country name is read once and used both at the top level and inside the address, so
        // getCountry() must not return null.
        String country = newUser.getCountry().getName();

        addParameter("fullname", newUser.getFullName());
        addParameter("email", newUser.getEmail());
        addParameter("password", newUser.getPassword());
        addParameter("country", country);
        addParameter("phone", newUser.getPhoneNumber());
        addParameter("address", addressToJson(newUser.getRegion(), newUser.getCity(), newUser.getZipcode(), newUser.getStreet(), country));
    }

    @Override
    public JsonRequest getJsonRequest()
    {
        return new JsonObjectRequest(Request.Method.POST,
                Urls.Auth.REGISTER,
                getBodyJson(),
                getListener(),
                getErrorListener());
    }

    /**
     * Builds the nested address object. org.json drops any key whose value is null, so missing
     * address parts are omitted rather than sent as null.
     */
    private JSONObject addressToJson(String region, String city, String zipcode, String street, String countryName) {
        JSONObject address = new JSONObject();
        try {
            address.put("region", region);
            address.put("city", city);
            address.put("zipcode", zipcode);
            address.put("street", street);
            address.put("country", countryName);
        } catch (JSONException e) {
            // On failure the catch only logs, and the partly filled object is still returned.
            e.printStackTrace();
        }
        return address;
    }
}
