/*
 * Registers or unregisters a device for push notifications with an authenticated POST. The
 * constructor gathers the registration ID, a subscribe flag, and a nested JSON object describing
 * the device build, locale and time zone. getJsonRequest sends these as the body along with the
 * token and the shared headers.
 */
package com.cyvilio.petowner.network.request;

import android.os.Build;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.JsonRequest;
import com.cyvilio.petowner.manager.DataManager;
import com.cyvilio.petowner.manager.LocaleManager;
import com.cyvilio.petowner.network.JsonObjectRequestBase;
import com.cyvilio.petowner.network.RequestBase;
import com.cyvilio.petowner.util.StringUtils;
import com.cyvilio.petowner.network.Urls;

import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterNotificationRequest extends JsonObjectRequestBase
{

    public RegisterNotificationRequest(String registrationId, boolean subscribe)
    {
        addParameter("registrationId", registrationId);
        // The flag travels as the integer 1 or 0, not as a JSON boolean.
        addParameter("receiveNotification", subscribe ? 1 : 0);
        try
        {
            // If building the client info throws, the catch only logs it, and the body goes out
            // with just the first two fields.
            addParameter("clientInfo", getClientInfo());
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public JsonRequest getJsonRequest()
    {
        return new JsonObjectRequest(Request.Method.POST,
                Urls.Notifications.REGISTER_NOTIFICATION,
                getBodyJson(),
                getListener(),
                getErrorListener())
        {
            @Override
            public Map<String, String> getHeaders()
            {
                Map<String, String> headers = new HashMap<>();
                // The token is read when Volley requests headers, and the shared headers are
                // merged afterwards.
                headers.put("X-Auth-Token", DataManager.getInstance().getToken());
                headers.putAll(RequestBase.getHeadersMap());
                return headers;
            }
        };
    }

    /**
     * Collects device build fields plus locale and time zone into one object, with a fixed
     * appVersion string. org.json's put drops a key whose value is null, so a null locale simply
     * leaves "locale" out.
     */
    private static JSONObject getClientInfo() throws JSONException
    {
        JSONObject result = new JSONObject();

        String locale = LocaleManager.getLocaleCodeForServer();
        String timeZone = StringUtils.displayTimeZone(TimeZone.getDefault());

        // os_version takes Build.VERSION.CODENAME, while the release number is sent separately as
        // version_release.
        result.put("os_version", Build.VERSION.CODENAME)
                .put("version_release", Build.VERSION.RELEASE)
                .put("manufacturer", Build.MANUFACTURER)
                .put("device", Build.DEVICE)
                .put("board", Build.BOARD)
                .put("model", Build.MODEL)
                .put("product", Build.PRODUCT)
                .put("brand", Build.BRAND)
                .put("display", Build.DISPLAY)
                .put("hardware", Build.HARDWARE)
                .put("id", Build.ID)
                .put("user", Build.USER)
                .put("host", Build.HOST)
                .put("locale", locale)
                .put("timezone", timeZone)
                .put("appVersion", "4.2.1");
        return result;
    }
}
