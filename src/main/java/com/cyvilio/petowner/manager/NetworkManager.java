/*
 * Sends the app's Volley requests over a fixed pool of eight request queues, each with its own
 * two-megabyte disk cache folder and a single network thread, and reports whether a Wi-Fi or
 * mobile connection is up. start builds and starts the pool once and must run before any
 * addToRequestQueue call. Each addToRequestQueue call picks a queue in round-robin order. The
 * static connectivity checks do not use the pool.
 */
package com.cyvilio.petowner.manager;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.PetPaceHurlStack;
import com.cyvilio.petowner.network.InputStreamVolleyRequest;
import com.cyvilio.petowner.network.RequestBase;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class NetworkManager
{

	public enum CurrentNetwork
	{
	    Unavailable, Mobile, WiFi
	}

    private static final NetworkManager instance = new NetworkManager();

    /**
     * Per-request timeout in milliseconds (30 seconds), used with zero retries and a backoff
     * multiplier of 1 in the retry policies below.
     */
    private final int SOCKET_TIMEOUT = 30 * 1000;


	private final int QUEUE_COUNT = 8;
    private final List<RequestQueue> requestQueues = new ArrayList<RequestQueue>();

	private int queueIndex = 0;


	public static NetworkManager getInstance()
	{
		return instance;
	}


    private NetworkManager()
    {

    }

    public void start(final Context context)
    {
        // A repeat call finds the pool already built and returns, so queues and cache folders are
        // set up only on the first call.
        if (requestQueues.size() > 0)
        {
            return;
        }

	    for(int i = 0; i<QUEUE_COUNT; i++){
		    final DiskBasedCache cache = new DiskBasedCache(new File(context.getCacheDir(), "volley" + i), 2 * 1024 * 1024);
		    final BasicNetwork network = new BasicNetwork(new PetPaceHurlStack());
		    // One dispatcher thread per queue, so with eight queues up to eight requests are in
		    // flight at once.
		    final RequestQueue queue = new RequestQueue(cache, network, 1);

		    requestQueues.add(queue);
		    queue.start();
	    }
    }

    /**
     * Throws IndexOutOfBoundsException if start has not yet filled requestQueues; the request goes
     * out with no retries and is tagged with its RequestBase wrapper.
     */
    public void addToRequestQueue(final RequestBase requestBase)
    {
        final Request request = requestBase.getJsonRequest();
        final RetryPolicy retryPolicy = new DefaultRetryPolicy(SOCKET_TIMEOUT, 0, 1);
        request.setRetryPolicy(retryPolicy);

        request.setTag(requestBase);


	    requestQueues.get(getQueueIndex()).add(request);
    }

	public void addToRequestQueue(final InputStreamVolleyRequest request)
	{
		final RetryPolicy retryPolicy = new DefaultRetryPolicy(SOCKET_TIMEOUT, 0, 1);
		request.setRetryPolicy(retryPolicy);

		request.setTag(request);


		requestQueues.get(getQueueIndex()).add(request);
	}

	public void addToRequestQueue(final Request request)
	{
		final RetryPolicy retryPolicy = new DefaultRetryPolicy(SOCKET_TIMEOUT, 0, 1);
		request.setRetryPolicy(retryPolicy);

		request.setTag(request);


		requestQueues.get(getQueueIndex()).add(request);
	}

	/**
	 * Unlike the other overloads, this one leaves the request's retry policy and tag as they are.
	 */
	public void addToRequestQueue(final JsonObjectRequest request)
	{
		requestQueues.get(getQueueIndex()).add(request);
	}

	// Round-robin over the request queues.
	private int getQueueIndex()
	{
		// Starting from 0, successive calls return 0, 1, through 7, and then 0 again.
		final int index = queueIndex;
		queueIndex = (queueIndex + 1) % QUEUE_COUNT;

		return index;
	}


	/**
	 * Reports the type of the first connected network in the list that is Wi-Fi or mobile. When both exist,
	 * list order decides which one is returned.
	 */
	private static CurrentNetwork getNetworkConnection(final Context context)
	{
		final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		final Network[] networks = connectivityManager.getAllNetworks();
		for (final Network network : networks)
		{
			final NetworkInfo networkInfo = connectivityManager.getNetworkInfo(network);
			if (networkInfo == null || !networkInfo.isConnected())
			{
				continue;
			}

			if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI)
			{
				return CurrentNetwork.WiFi;
			}

			if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE)
			{
				return CurrentNetwork.Mobile;
			}

		}

		return CurrentNetwork.Unavailable;
	}

	/**
	 * Each call queries ConnectivityManager afresh; no result is kept.
	 */
	public static boolean connectionIsAvailable(final Context context)
	{
		final CurrentNetwork network = getNetworkConnection(context);

		return network != CurrentNetwork.Unavailable;
	}

	public static boolean connectionIsUnavailable(final Context context)
	{
		final CurrentNetwork network = getNetworkConnection(context);

		return network == CurrentNetwork.Unavailable;
	}

}
