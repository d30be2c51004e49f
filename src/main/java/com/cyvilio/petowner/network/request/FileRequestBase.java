/*
 * Holds the success and error listeners of a download without being a Volley request itself; a
 * subclass reads them when it starts the download, and the success listener takes a File. Both
 * stay null until set.
 */
package com.cyvilio.petowner.network.request;

import com.android.volley.Response;

import java.io.File;

/**
 * Base for requests that download a file; the subclass starts the download itself.
 */
public abstract class FileRequestBase
{
    private Response.Listener<File> listener;
    private Response.ErrorListener errorListener;

    public Response.Listener<File> getListener()
    {
        return listener;
    }

    public void setListener(Response.Listener<File> listener)
    {
        this.listener = listener;
    }

    public Response.ErrorListener getErrorListener()
    {
        return errorListener;
    }

    public void setErrorListener(Response.ErrorListener errorListener)
    {
        this.errorListener = errorListener;
    }
}
