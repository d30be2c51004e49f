/*
 * Downloads a pet's report file for a date range, and the download starts as soon as the object is
 * constructed rather than through a JSON request. When the download callback fires, a received
 * file goes to the listener. A missing file goes to the error listener instead.
 */
package com.cyvilio.petowner.network.request;

import com.android.volley.VolleyError;
import com.cyvilio.petowner.network.InputStreamVolleyRequest;
import com.cyvilio.petowner.util.DateUtils;
import com.cyvilio.petowner.network.Urls;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class GetPetReportRequest extends FileRequestBase
{
    private String url;

    public GetPetReportRequest(int petId, long fromDate, long endDate)
    {
        url = String.format(Locale.US, Urls.Report.GET_REPORT, petId);

        try
        {
            // Both range bounds pass through DateUtils and then URL encoding, and are appended
            // after the pet-specific path.
            url += "?fromDate=" + URLEncoder.encode(DateUtils.getRequestDateFormat(fromDate), "UTF-8") + "&endDate=" + URLEncoder.encode(DateUtils.getRequestDateFormat(endDate), "UTF-8");
        }
        catch (UnsupportedEncodingException ex)
        {
            ex.getStackTrace();
        }

        // The file name is the pet ID, an underscore, and the current time in the pattern
        // dd_MM_yyyy_HH_mm_ss, so pet 5 gets "5_" plus that stamp. Downloads started in different
        // seconds therefore get different names.
        InputStreamVolleyRequest.downloadFile(url, petId + "_" + new SimpleDateFormat("dd_MM_yyyy_HH_mm_ss").format(new Date(DateUtils.now())), (file) ->
        {
            // A null file is the only failure signal here, and it is reported as a generic
            // VolleyError.
            if(file != null)
                getListener().onResponse(file);
            else
                getErrorListener().onErrorResponse(new VolleyError("Error"));
        });
    }
}
