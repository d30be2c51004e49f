/*
 * Extends the stock HurlStack so that DELETE requests also send their body; the class sits in
 * Volley's toolbox package because the overridden method is package-private.
 */
package com.android.volley.toolbox;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * The HurlStack every request goes through. Stock HurlStack writes no body for DELETE; the API
 * reads one there (a goal to remove, a collar to unassign), so this stack writes it.
 */
public class PetPaceHurlStack extends HurlStack {

    @Override
    void setConnectionParametersForRequest(HttpURLConnection connection, Request<?> request) throws IOException, AuthFailureError {
        super.setConnectionParametersForRequest(connection, request);
        // Runs after super has set the method and headers; requests of any other method keep
        // super's handling untouched.
        if (request.getMethod() == Request.Method.DELETE) {
            byte[] body = request.getBody();
            if (body != null) {
                // Output must be enabled before createOutputStream opens the stream, or
                // HttpURLConnection refuses to write.
                connection.setDoOutput(true);
                connection.setRequestProperty(HttpHeaderParser.HEADER_CONTENT_TYPE, request.getBodyContentType());
                OutputStream out = createOutputStream(request, connection, body.length);
                out.write(body);
                out.close();
            }
        }
    }
}
