/*
 * Fetches a pet's metrics from the server with GetPetDataRequest and folds the JSON reply into the
 * pet's sensors, dashboard data and goal completion levels. Each fetch method builds a request
 * that lists the metric and sensor types it wants and queues it on NetworkManager. On success,
 * most of them hand the response to processVitalsForPet, which parses each sensor's vitals through
 * a processor from SensorDataProcessorFactory. Results reach the caller only through the
 * Completion callback, with null for success and an error reason otherwise. The dashboard path
 * also refreshes collars before parsing and, for all pets, loads goals and posts a
 * PET_DATA_UPDATED event per pet.
 */
package com.cyvilio.petowner.manager;

import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.cyvilio.petowner.broadcast.BroadcastData;
import com.cyvilio.petowner.dataModels.models.Goal;
import com.cyvilio.petowner.dataModels.models.Pet;
import com.cyvilio.petowner.dataModels.sensorDataProcessors.SensorDataProcessorFactory;
import com.cyvilio.petowner.dataModels.sensors.SensorBase;
import com.cyvilio.petowner.dataModels.sensors.dataPoints.SensorDataBase;
import com.cyvilio.petowner.dataModels.sensors.enums.SensorDataInterval;
import com.cyvilio.petowner.dataModels.sensors.enums.SensorType;
import com.cyvilio.petowner.network.RequestBase;
import com.cyvilio.petowner.network.request.GetPetDataRequest;
import com.cyvilio.petowner.tools.Completion;
import com.cyvilio.petowner.util.DateUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.greenrobot.eventbus.EventBus;
import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MetricsDataManager
{
	/**
	 * Eagerly created single instance; the private constructor keeps it the only one, and the
	 * class has no instance fields, so all state lives in the pets passed in.
	 */
	private static final MetricsDataManager sharedInstance = new MetricsDataManager();

	public static MetricsDataManager getInstance()
	{
		return sharedInstance;
	}

	private MetricsDataManager()
	{

	}

	/**
	 * Refreshes today's dashboard for every pet in DataManager's list, then loads each pet's
	 * goals; completion gets null once every pet has succeeded, or an error reason. pendingCount
	 * starts at the pet count and each success lowers it until the last success sees 1 and
	 * reports. With three pets, successes move it 3 to 2 to 1, and the third success reports null.
	 * An error swaps the count to 0, so later successes only push it below zero and never report.
	 */
	public void updateDashboardDataForAllPets(final boolean updateVitalsAndActivity, final Completion<String> completion)
	{
		final List<Pet> userPets = DataManager.getInstance().getPetsList();
		final AtomicReference<Integer> pendingCount = new AtomicReference<>(userPets.size());
		// The loop below queues nothing for an empty list, so this is the only call to completion
		// in that case.
		if (userPets.isEmpty())
		{
			completion.completed(null);
		}
		for (final Pet pet : userPets)
		{
			// Each pet uses the current day's bounds from DateUtils and passes
			// updateVitalsAndActivity through, so false parses vitals into a throwaway Pet.
			updateDashboardDataForPet(pet, new DateTime(DateUtils.getStartOfDay(DateTime.now().getMillis())), new DateTime(DateUtils.getEndOfDay(DateTime.now().getMillis())), updateVitalsAndActivity, new Completion<String>()
			{
				@Override
				public void completed(String errorReason)
				{
					if (errorReason == null)
					{
						DataManager.getInstance().getGoalsForPet(pet, new Completion<String>()
						{
							@Override
							public void completed(String errorReason)
							{
								if (errorReason == null)
								{
									if (pendingCount.get() == 1)
									{
										completion.completed(null);
									}
									else
									{
										pendingCount.set(pendingCount.get() - 1);
									}

									// Posted for each pet once its goals load, whether or not this
									// success was the one that reported completion.
									EventBus.getDefault().post(new BroadcastData("PET_DATA_UPDATED", pet));
								}
								else if (pendingCount.getAndSet(0) != 0)
								{
									completion.completed(errorReason);
								}
							}
						});
					}
					else if (pendingCount.getAndSet(0) != 0)
					{
						completion.completed(errorReason);
					}
				}
			});
		}
	}

    /**
     * Reloads the day the pet's dashboard currently shows, from its start to DateUtils' end of
     * that day, with updateVitalsAndActivity false so vitals are parsed into a throwaway Pet
     * instead of the pet's own sensors.
     */
    public void updateDashboardDataForPet(final Pet pet, final Completion<String> completion)
    {
        final long currentDashboardStartMillis = pet.getDashboardData()
                .getCurrentDataDayStartInMillis();

        final long currentDashboardEndMillis = DateUtils.getEndOfDay(currentDashboardStartMillis);

        updateDashboardDataForPet(pet, new DateTime(currentDashboardStartMillis), new DateTime
                (currentDashboardEndMillis), false, completion);
    }

    /**
     * Requests the six metric types plus the sensor types for the window, then refreshes collars
     * before any parsing. A collar or vitals error goes to completion and leaves the pet's
     * dashboard as it was. On success, the dashboard built on finalPet is handed to the pet, while
     * goal completion levels are written straight onto the caller's pet.
     */
    public void updateDashboardDataForPet(final Pet pet, final DateTime start, final DateTime end,
                                          final boolean updateVitalsAndActivity, final Completion<String> completion)
    {
        // The array is sized from the enum, but the six fixed assignments below fill every slot
        // only while the enum has exactly these six values.
        final String[] metricsTypes = new String[petMetricsType.values().length];
        metricsTypes[0] = petMetricsType.vitals.toString();
        metricsTypes[1] = petMetricsType.goals.toString();
        metricsTypes[2] = petMetricsType.reminders.toString();
        metricsTypes[3] = petMetricsType.events.toString();
        metricsTypes[4] = petMetricsType.alerts.toString();
        metricsTypes[5] = petMetricsType.insights.toString();

        final String[] sensorsTypes = SensorType.sensorTypesString();

        GetPetDataRequest request = new GetPetDataRequest(pet.getPetID(), start, end, metricsTypes, sensorsTypes);

        request.setListener(new Listener<JSONObject>()
        {
            @Override
            public void onResponse(final JSONObject response)
            {

                // The response is held by this closure and parsed only after the collar refresh
                // succeeds.
                DataManager.getInstance().requestCollars(new Completion<String>()
                {
                    @Override
                    public void completed(final String errorReason)
                    {
                        if (errorReason == null)
                        {
                            final Pet finalPet;
                            // When vitals and activity are not to be updated, parsing targets a
                            // fresh Pet, so the caller's pet keeps its sensor data.
                            if (!updateVitalsAndActivity)
                            {
                                finalPet = new Pet();
                            }
                            else
                            {
                                finalPet = pet;
                            }

                            processVitalsForPet(finalPet, SensorDataInterval.DAY, response, start, end, true, new Completion<String>()
                            {
                                @Override
                                public void completed(String errorReason)
                                {
                                    if (errorReason == null)
                                    {
                                        finalPet.getDashboardData().updateDashboardDataUsingPet(finalPet, start);
                                        finalPet.getDashboardData().processRemEventAlertsInsightsData(response);

                                        // Goal completion is written to the caller's pet, not
                                        // finalPet, so it lands even when finalPet is a throwaway.
                                        processGoalsCompletedLevelForPet(pet, response);
                                        pet.setDashboardData(finalPet.getDashboardData());

                                        // Important - Process the insights data only after we have initialized the finalPet's dashboard data (using updateDashboardDataUsingPet, above)

                                        finalPet.getDashboardData()
                                                .processInsightsData(response);
                                    }
                                    // Reached after both a successful parse and a vitals error, so
                                    // completion is called once for this response either way.
                                    completion.completed(errorReason);
                                }
                            });


                        }
                        else
                        {
                            completion.completed(errorReason);
                        }
                    }
                });
            }
        });

        request.setErrorListener(new ErrorListener()
        {
            @Override
            public void onErrorResponse(final VolleyError error)
            {
                // Network or server failures become a reason string via RequestBase and are
                // reported without touching the pet.
                completion.completed(RequestBase.getErrorReason(error));
            }
        });

        NetworkManager.getInstance().addToRequestQueue(request);
    }

    /**
     * Refreshes only reminders, events, alerts and insights for the dashboard's current day.
     * sensorsTypes is null because no vitals are requested. The reply goes straight into the pet's
     * existing dashboard object, with no collar refresh.
     */
    public void updateDashboardDataExceptVitals(final Pet pet, final Completion<String> completion)
    {
        final String[] metricsTypes = new String[4];
        metricsTypes[0] = petMetricsType.reminders.toString();
        metricsTypes[1] = petMetricsType.events.toString();
        metricsTypes[2] = petMetricsType.alerts.toString();
        metricsTypes[3] = petMetricsType.insights.toString();

        final DateTime start = new DateTime(pet.getDashboardData().getCurrentDataDayStartInMillis());
        final DateTime end = new DateTime(DateUtils.getEndOfDay(pet.getDashboardData().getCurrentDataDayStartInMillis()));


        final GetPetDataRequest request = new GetPetDataRequest(pet.getPetID(), start, end, metricsTypes, null);
        request.setListener(new Response.Listener<JSONObject>()
        {
            @Override
            public void onResponse(final JSONObject response)
            {
                pet.getDashboardData().processRemEventAlertsInsightsData(response);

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

    /**
     * Loads vitals for the given sensors over the window at dataInterval. The reply is parsed with
     * reset on, so each sensor named in the response drops its current points before the new ones
     * are inserted.
     */
    public void fetchDataForPet(final Pet pet, final ArrayList<SensorBase> sensors, final DateTime start, final DateTime end, final SensorDataInterval dataInterval, final boolean resetData, final Completion<String> completion)
    {
        final String[] metricsTypes = new String[1];
        metricsTypes[0] = petMetricsType.vitals.toString();

        // One type string per sensor, in list order; an empty list gives an empty array.
        final String[] sensorsTypes = new String[sensors.size()];
        for (int i = 0; i < sensors.size(); i++)
        {
            sensorsTypes[i] = sensors.get(i).getType().toString();
        }

        GetPetDataRequest request = new GetPetDataRequest(pet.getPetID(), start, end, metricsTypes, sensorsTypes);

        request.setListener(new Listener<JSONObject>()
        {
            @Override
            public void onResponse(final JSONObject response)
            {
                processVitalsForPet(pet, dataInterval, response, start, end, true, completion);
            }
        });

        request.setErrorListener(new ErrorListener()
        {
            @Override
            public void onErrorResponse(final VolleyError error)
            {
                completion.completed(RequestBase.getErrorReason(error));
            }
        });

        NetworkManager.getInstance().addToRequestQueue(request);
    }

    /**
     * Builds the same request as fetchDataForPet for all of the pet's sensors, but parses without
     * reset, so the new window's points are added to the ones already loaded.
     */
    public void fetchMoreDataForPet(final Pet pet, final DateTime start, final DateTime end, final SensorDataInterval dataInterval, final Completion<String> completion)
    {
        final ArrayList<SensorBase> sensors = pet.getAllSensors();

        final String[] metricsTypes = new String[1];
        metricsTypes[0] = petMetricsType.vitals.toString();

        final String[] sensorsTypes = new String[sensors.size()];
        for (int i = 0; i < sensors.size(); i++)
        {
            sensorsTypes[i] = sensors.get(i).getType().toString();
        }

        GetPetDataRequest request = new GetPetDataRequest(pet.getPetID(), start, end, metricsTypes, sensorsTypes);

        request.setListener(new Listener<JSONObject>()
        {
            @Override
            public void onResponse(final JSONObject response)
            {
                processVitalsForPet(pet, dataInterval, response, start, end, false, completion);
            }
        });

        request.setErrorListener(new ErrorListener()
        {
            @Override
            public void onErrorResponse(final VolleyError error)
            {
                completion.completed(RequestBase.getErrorReason(error));
            }
        });

        NetworkManager.getInstance().addToRequestQueue(request);
    }

    /**
     * Fetches one interval's worth of vitals for a single sensor, starting at start; the pet comes
     * from DataManager's current selection rather than from the sensor.
     */
    public void fetchMoreDataForSensor(final SensorBase sensor, final DateTime start, final Completion<String> completion)
    {
        final SensorDataInterval dataInterval = sensor.getCurrentDataInterval();
        // The end is DateUtils.secondMillis short of start plus the interval length, so the window
        // stops before the next interval begins. With an interval length of 86,400,000 ms and
        // secondMillis of 1,000, a window starting at midnight ends at 23:59:59.
        final DateTime end = new DateTime(start.getMillis() + DateUtils.getMillisForInterval(sensor.getCurrentDataInterval()) - DateUtils.secondMillis);

        final String[] metricsTypes = new String[1];
        metricsTypes[0] = petMetricsType.vitals.toString();

        final String[] sensorsTypes = new String[1];
        sensorsTypes[0] = sensor.getType().toString();

        final Pet pet = DataManager.getInstance().getSelectedPet();

        GetPetDataRequest request = new GetPetDataRequest(pet.getPetID(), start, end, metricsTypes, sensorsTypes);

        request.setListener(new Listener<JSONObject>()
        {
            @Override
            public void onResponse(final JSONObject response)
            {
                // Reset is on here, so the sensor's current points are replaced by this
                // interval's.
                processVitalsForPet(pet, dataInterval, response, start, end, true, completion);
            }
        });

        request.setErrorListener(new ErrorListener()
        {
            @Override
            public void onErrorResponse(final VolleyError error)
            {
                completion.completed(RequestBase.getErrorReason(error));
            }
        });

        NetworkManager.getInstance().addToRequestQueue(request);
    }

    /**
     * Returns true as soon as any one sensor reports cached data for the interval at start; only
     * start is checked, and an empty list returns false.
     */
    private boolean hasDataInRAMCache(final ArrayList<SensorBase> sensors, final SensorDataInterval interval, final DateTime start, final DateTime end)
    {
        for (final SensorBase sensor : sensors)
        {
            if (sensor.hasDataInCacheForInterval(interval, start))
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Refills each sensor from its in-memory cache for the interval at start, clearing current
     * data first when resetData is true. An IllegalArgumentException from the processor lookup or
     * the insertion is printed and only that sensor is skipped. When resetData is true, a skipped
     * sensor has already been cleared.
     */
    private void loadDataFromRAMCacheForPet(final Pet pet, final ArrayList<SensorBase> sensors, final SensorDataInterval interval, final DateTime start, final DateTime end, final boolean resetData)
    {
        for (final SensorBase sensor : sensors)
        {
            if (resetData)
            {
                sensor.resetCurrentData();
            }

            final ArrayList<SensorDataBase> points = sensor.pointsFromCacheForInterval(interval, start);

            try
            {
                SensorDataProcessorFactory.dataProcessorForSensor(sensor, pet).insertPointsToSensor(points, start, end);
            }
            catch (final IllegalArgumentException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Parses the response's vitals object, whose keys are sensor type names, into the matching
     * sensors of pet. A response with no vitals object reports "No vitals" and resets nothing. A
     * key that is no SensorType name makes valueOf throw IllegalArgumentException, and keys for
     * sensors the pet lacks are skipped, so neither fails the call. Once the vitals object exists,
     * completion gets null.
     */
    private void processVitalsForPet(final Pet pet, final SensorDataInterval interval, final JSONObject response, final DateTime start, final DateTime end, final boolean resetData, final Completion<String> completion)
    {
        final JSONObject vitalsObject = response.optJSONObject("vitals");
        if (vitalsObject == null)
        {
            completion.completed("No vitals");
            return;
        }
        Iterator<String> dataKeys = vitalsObject.keys();

        while (dataKeys.hasNext())
        {
            final String sensorTypeString = dataKeys.next();

            try
            {
                final SensorType sensorType = SensorType.valueOf(sensorTypeString);
                final SensorBase sensor = pet.getSensorOfType(sensorType);
                if (sensor == null)
                {
                    continue;
                }

                // Reset sensor data when requesting new date (i.e. back/forward buttons), but not when requesting more data (i.e. scrolling left/right)
                if (resetData)
                {
                    sensor.resetCurrentData();
                }

                // getJSONObject throws when the value is not an object; the catch below then skips
                // this sensor, which has already been cleared when resetData is true.
                final JSONObject sensorDataJSON = vitalsObject.getJSONObject(sensorTypeString);

                // The processor chosen for this sensor and pet turns the JSON into points for the
                // start-to-end window at the given interval.
                SensorDataProcessorFactory.dataProcessorForSensor(sensor, pet).parseJSONData(sensorDataJSON, start, end, interval);
            }
            catch (final JSONException e)
            {
                e.printStackTrace();
            }
            catch (IllegalArgumentException e)
            {
                e.printStackTrace();
            }
        }

        completion.completed(null);
    }

    /**
     * Copies each goal's completed level from the response's goals array onto the pet's two goals.
     * Entries flagged as activity set the activity goal and every other entry sets the calories
     * goal, so a later entry of the same kind overwrites an earlier one. With no goals array, both
     * levels stay null.
     */
    private void processGoalsCompletedLevelForPet(Pet pet, JSONObject jsonResponse) {
        JSONArray goalsArr = null;
        // Reset the completed levels so values from a previous update don't remain.
        pet.getActivityGoal().setCompleted(null);
        pet.getCaloriesGoal().setCompleted(null);


        goalsArr = jsonResponse.optJSONArray("goals");
        if (goalsArr == null) {
            return;
        }
        for (int i=0; i<goalsArr.length(); ++i) {
            final Goal goal = new Goal(goalsArr.optJSONObject(i));
            if (goal.isActivityGoal()) {
                pet.getActivityGoal().setCompleted(goal.getCompleted());
            } else {
                pet.getCaloriesGoal().setCompleted(goal.getCompleted());
            }
        }
    }

    private ArrayList<SensorDataBase> getDataFromDBForPet(final Pet pet, final DateTime start, final DateTime end, final SensorDataInterval interval)
    {
        return null;
    }
}
