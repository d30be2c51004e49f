/*
 * Downloads a binary document over Volley and saves it as a PDF in a downloads folder under the
 * app's cache directory. downloadFile builds a GET request, queues it, and on success writes the
 * raw bytes to the file from getOutputFile before passing that File to the completion. The
 * request's headers combine the stored auth token with getHeadersMap. Network errors and write
 * failures both complete with null. parseNetworkResponse records the response headers and hands
 * the body bytes unchanged to deliverResponse, which forwards them to the listener.
 */
package com.cyvilio.petowner.network;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.cyvilio.petowner.PPApplication;
import com.cyvilio.petowner.manager.DataManager;
import com.cyvilio.petowner.manager.LocaleManager;
import com.cyvilio.petowner.manager.NetworkManager;
import com.cyvilio.petowner.tools.Completion;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

public class InputStreamVolleyRequest extends Request<byte[]> {
    private final Response.Listener<byte[]> mListener;
    /**
     * Taken from the application once, when this class loads; getFileDirectory dereferences it on
     * every call.
     */
    private static Context context = PPApplication.getContext();
    private Map<String, String> mParams;

    /**
     * Set by parseNetworkResponse; stays null until a response has been parsed.
     */
    public Map<String, String> responseHeaders ;
    public InputStreamVolleyRequest(int method, String url ,Response.Listener<byte[]> listener,
                                    Response.ErrorListener errorListener, HashMap<String, String> params) {
        super(method, url, errorListener);
        // this request would never use cache.
        setShouldCache(false);
        mListener = listener;
        mParams=params;
    }

    /**
     * Shared by downloadFile's getHeaders. Accept-Language follows the locale LocaleManager
     * reports at call time; the other values are constants.
     */
    public static Map<String, String> getHeadersMap() {
        Map<String, String> headers = new HashMap<>();
        headers.put("Accept-Language", LocaleManager.getLocaleCodeForServer());
        headers.put("platform_name", "android");
        headers.put("platform_application", "pet_owner");
        headers.put("platform_version", "4.2.1");
        headers.put("timezone", "GMT+4");
        return headers;
    }

    // path of the application download directory in the cache
    public static String getFileDirectory() {
        return context.getCacheDir().getPath() + "/downloads";
    }

    //create application download directory if didn't exists
    public static File getOutputFile(String petName) {
        File downloadDirectory = new File(getFileDirectory());
        // Returns null only when the directory is missing and mkdirs fails; an existing directory
        // is reused as is.
        if (!downloadDirectory.exists() && !downloadDirectory.mkdirs())
            return null;

        // Example: petName "Rex" gives <cache>/downloads/report_Rex.pdf, and a later download for
        // the same name overwrites that file.
        return new File(downloadDirectory.getPath() + File.separator + "report_" + petName + ".pdf");
    }

    public static void downloadFile(String fileUrl, String petName, Completion<File> completion) {
        InputStreamVolleyRequest request = new InputStreamVolleyRequest(Request.Method.GET, fileUrl,
                response -> {
                    if (response != null) {
                        try {
                            File file = getOutputFile(petName);
                            // A null file from getOutputFile makes this constructor throw, so the
                            // catch below reports null instead; try-with-resources closes the
                            // stream before the completion runs.
                            try (FileOutputStream outputStream = new FileOutputStream(file)) {
                                outputStream.write(response);
                            }
                            completion.completed(file);
                        } catch (Exception e) {
                            e.printStackTrace();
                            completion.completed(null);
                        }
                    }
                }, error -> completion.completed(null), null
        ){
            @Override
            public Map<String, String> getHeaders()
            {
                Map<String, String> headers = new HashMap<>();
                // The token is read when Volley asks for headers, not when the request object is
                // built.
                headers.put("X-Auth-Token", DataManager.getInstance().getToken());
                headers.putAll(getHeadersMap());
                return headers;
            }
        };
        NetworkManager.getInstance().addToRequestQueue(request);
    }

    @Override
    protected Map<String, String> getParams() {
        return mParams;
    }

    @Override
    protected void deliverResponse(byte[] response) {
        mListener.onResponse(response);
    }



    @Override
    protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
        responseHeaders=response.headers;
        // Body bytes pass through untouched; cache headers are parsed even though
        // setShouldCache(false) keeps the response out of the cache.
        return Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));
    }
}
