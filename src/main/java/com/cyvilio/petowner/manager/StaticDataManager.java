/*
 * Keeps the dog and cat breed lists in the BREEDS shared preferences, under the keys DOGS and
 * CATS, and downloads them when missing. getAllBreedsData checks that cache and, unless both lists
 * are present, issues one BreedsRequest per species through getBreeds. processBreedsData stores
 * each reply, and getBreedsArray reads a list back sorted. The methods that do the work are
 * static; the singleton instance holds no state.
 */
package com.cyvilio.petowner.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cyvilio.petowner.PPApplication;
import com.cyvilio.petowner.network.RequestBase;
import com.cyvilio.petowner.network.request.BreedsRequest;
import com.cyvilio.petowner.tools.Completion;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;

public class StaticDataManager
{
	private static final StaticDataManager sharedInstance = new StaticDataManager();

	public static StaticDataManager getInstance()
	{
		return sharedInstance;
	}

	private StaticDataManager()
	{

	}

	public static void getAllBreedsData(final Completion<String> completion)
	{

		final Set<String> dogBreeds = getBreedsSetFromCache(true);
		final Set<String> catBreeds = getBreedsSetFromCache(false);

		// Both sets must be non-empty to skip the network; if only one is cached, both lists are
		// fetched again.
		if (dogBreeds.size() != 0 && catBreeds.size() != 0)
		{
			completion.completed(null);
			return;
		}

		// Two requests are pending. The second one to succeed reports null, and the first failure
		// reports its message at once.
		final AtomicReference<Integer> pendingRequests = new AtomicReference<>(2);

		getBreeds(true, new Completion<String>()
		{
			@Override
			public void completed(String errorReason)
			{
				if (errorReason == null)
				{
					if (pendingRequests.get() == 1)
					{
						completion.completed(null);
					}
					else
					{
						// If a failure has already zeroed the counter, a later success only moves
						// it below zero, so it never reports.
						pendingRequests.set(pendingRequests.get() - 1);
					}
				}
				else if (pendingRequests.getAndSet(0) != 0)
				{
					completion.completed(errorReason);
				}
			}
		});

		getBreeds(false, new Completion<String>()
		{
			@Override
			public void completed(String errorReason)
			{
				if (errorReason == null)
				{
					if (pendingRequests.get() == 1)
					{
						completion.completed(null);
					}
					else
					{
						pendingRequests.set(pendingRequests.get() - 1);
					}
				}
				else if (pendingRequests.getAndSet(0) != 0)
				{
					completion.completed(errorReason);
				}
			}
		});

	}

	public static ArrayList<String> getBreedsArray(final boolean dogBreeds)
	{
		final Set<String> breedsSet = getBreedsSetFromCache(dogBreeds);
		final ArrayList<String> breeds = new ArrayList<String>(breedsSet);
		// Returns a new sorted list; an uncached species gives an empty list.
		Collections.sort(breeds);
		return breeds;
	}

	private static Set<String> getBreedsSetFromCache(final boolean dogBreeds)
	{
		final String key = (dogBreeds) ? "DOGS" : "CATS";

		final SharedPreferences preferences = PPApplication.getContext().getSharedPreferences("BREEDS", Context.MODE_PRIVATE);
		// A missing key yields the empty default set, which getAllBreedsData treats as not cached.
		return preferences.getStringSet(key, new HashSet<String>());
	}


	private static void getBreeds(final boolean dogBreeds, final Completion<String> completion)
	{
		final BreedsRequest request = new BreedsRequest(dogBreeds);

		request.setListener(new Response.Listener<JSONArray>() {
			@Override
			public void onResponse(final JSONArray response)
			{
				processBreedsData(response, dogBreeds);

				completion.completed(null);
			}
		});

		request.setErrorListener(new Response.ErrorListener() {
			@Override
			public void onErrorResponse(final VolleyError error)
			{
				// This path reports RequestBase.getErrorMessage of the Volley error, while the
				// other managers here report getErrorReason.
				completion.completed(RequestBase.getErrorMessage(error));
			}
		});

		NetworkManager.getInstance().addToRequestQueue(request);
	}

	private static void processBreedsData(final JSONArray jsonArray, final boolean dogBreeds)
	{
		final String key = (dogBreeds) ? "DOGS" : "CATS";

		// Names go into a set, so duplicates in the reply collapse to one entry.
		final Set<String> breedsSet = new HashSet<String>();

		for(int i = 0; i < jsonArray.length(); i++){
			final String breed =jsonArray.optString(i);
			breedsSet.add(breed);
		}

		final SharedPreferences preferences = PPApplication.getContext().getSharedPreferences("BREEDS", Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = preferences.edit();
		editor.putStringSet(key, breedsSet);
		// apply updates the in-memory preferences at once and writes to disk in the background, so
		// getBreedsSetFromCache sees the new set as soon as this returns.
		editor.apply();
	}
}
