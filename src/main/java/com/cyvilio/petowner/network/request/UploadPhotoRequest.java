/*
 * Builds a POST to one pet's cover-photo URL whose body is a single multipart part holding the
 * file's bytes, and hands the answer text to the listener unparsed.
 */
package com.cyvilio.petowner.network.request;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.cyvilio.petowner.network.MultipartRequestBase;
import com.cyvilio.petowner.network.Urls;
import com.cyvilio.petowner.network.VolleyResponseListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

/**
 * Uploads a pet's photo as one multipart/form-data part. The answer is the image's
 * protocol-relative path as plain text.
 */
public class UploadPhotoRequest extends MultipartRequestBase<String> {

    /**
     * Fixed when the class loads, so every upload in the process shares it; the content type and
     * the body both read it, which keeps them matching.
     */
    private static final String BOUNDARY = "PetPhotoBoundary" + System.currentTimeMillis();

    private final String filePath;

    public UploadPhotoRequest(Integer petId, String filePath, VolleyResponseListener<String> listener) {
        // Locale.US keeps the pet id in ASCII digits whatever the device language.
        super(null, Request.Method.POST, String.format(Locale.US, Urls.Photo.UPDATE_COVER_PHOTO, petId), listener);
        this.filePath = filePath;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + BOUNDARY;
    }

    @Override
    public byte[] getBody() {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try {
            // Only the last path element is sent as filename, e.g. /sdcard/DCIM/pet.jpg gives
            // pet.jpg.
            String name = new File(filePath).getName();
            // Part layout: two dashes and the boundary, the two part headers, an empty line, then
            // the raw bytes; the part is always labelled image/jpeg.
            body.write(("--" + BOUNDARY + "\r\n"
                    + "Content-Disposition: form-data; name=\"file\"; filename=\"" + name + "\"\r\n"
                    + "Content-Type: image/jpeg\r\n\r\n").getBytes("UTF-8"));
            InputStream in = new FileInputStream(filePath);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                body.write(buffer, 0, read);
            }
            in.close();
            // The closing delimiter starts on its own line and ends with two extra dashes, marking
            // the last part.
            body.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return body.toByteArray();
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        // new String without a charset decodes with the platform default.
        return Response.success(new String(response.data), HttpHeaderParser.parseCacheHeaders(response));
    }
}
