/*
 * Reads all bytes behind a content Uri through the application context's ContentResolver and
 * returns them Base64-encoded as one String.
 */
package com.cyvilio.petowner.util;

import android.net.Uri;
import android.util.Base64;

import com.cyvilio.petowner.PPApplication;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public final class FileUtils {

    public static String fileToString(Uri uri) {

        String encodedString = "";

        // Try-with-resources closes the stream; any failure, including a Uri that cannot be
        // opened, is printed and leaves the empty string as the result.
        try (InputStream inputStream = PPApplication.getContext().getContentResolver().openInputStream(uri)) {
            ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();

            int bufferSize = 1024;
            byte[] buffer = new byte[bufferSize];

            int len = 0;
            while ((len = inputStream.read(buffer, 0, bufferSize)) > 0) {
                byteBuffer.write(buffer, 0, len);
            }

            // Base64.DEFAULT wraps the output with line breaks.
            encodedString = Base64.encodeToString(byteBuffer.toByteArray(), Base64.DEFAULT);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return encodedString;

    }

}
