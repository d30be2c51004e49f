/*
 * Downloads the event metadata list and groups its entries into event categories keyed by display
 * name. initializeEvents queues the request, and on success processEventsMeta rebuilds both the
 * ordered category list and the display-name map before completion gets null. The getters then
 * expose these shared collections.
 */
package com.cyvilio.petowner.manager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cyvilio.petowner.dataModels.models.Event;
import com.cyvilio.petowner.dataModels.models.EventCategory;
import com.cyvilio.petowner.network.RequestBase;
import com.cyvilio.petowner.network.request.GetPetEventsMetaRequest;
import com.cyvilio.petowner.tools.Completion;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PetEventsManager
{
	public static final PetEventsManager sharedInstance = new PetEventsManager();

	public static PetEventsManager getInstance()
	{
		return sharedInstance;
	}

	private PetEventsManager()
	{

	}

	private ArrayList<EventCategory> categoriesList = new ArrayList<>();
	/**
	 * Map and list hold the same category objects: the list keeps first-seen order, and the map
	 * gives lookup by display name.
	 */
	private Map<String, EventCategory> categoriesMapByDisplayName = new HashMap<>();


	public void initializeEvents(final Completion<String> completion)
	{
		final GetPetEventsMetaRequest request = new GetPetEventsMetaRequest();

		request.setListener(new Response.Listener<JSONArray>()
		{
			@Override
			public void onResponse(final JSONArray response)
			{
				processEventsMeta(response);

				completion.completed(null);
			}
		});

		request.setErrorListener(new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(final VolleyError error)
			{

				completion.completed(RequestBase.getErrorReason(error));
			}
		});

		NetworkManager.getInstance().addToRequestQueue(request);

	}

	private void processEventsMeta(final JSONArray eventsArr)
	{
		// Cleared first, so a repeated initializeEvents replaces the earlier categories instead of
		// adding to them.
		categoriesList.clear();
		categoriesMapByDisplayName.clear();

		for (int i = 0; i < eventsArr.length(); i++)
		{
			final JSONObject eventJson = eventsArr.optJSONObject(i);

			// An entry without categoryDisplay throws JSONException and is skipped; the rest of
			// the array is still processed.
			try
			{
				final String categoryDisplayName = eventJson.getString("categoryDisplay");
				final Event event = new Event();
				event.parse(eventJson);

				// A category is parsed from the first entry that carries its display name; later
				// entries with that name only add their events to it.
				EventCategory category = categoriesMapByDisplayName.get(categoryDisplayName);

				if (category == null)
				{
					category = new EventCategory();
					category.parse(eventJson);

					categoriesMapByDisplayName.put(categoryDisplayName, category);
					categoriesList.add(category);
				}

				event.setCategory(category);
				category.addEvent(event);
			}
			catch (final JSONException e)
			{

				e.getStackTrace();
			}
		}
	}

	public EventCategory getCategoryByName(final String displayName)
	{
		return categoriesMapByDisplayName.get(displayName);
	}

    /**
     * Returns the manager's own list, so any change a caller makes alters it for everyone.
     */
    public ArrayList<EventCategory> getCategoriesList() { return categoriesList; }

	public Map<String, EventCategory> getCategoryMapByDisplayName() {
		return categoriesMapByDisplayName;
	}
}
