package com.cyvilio.petowner.manager;

/**
 * Metric types that can be requested for a pet.
 * vitals - a request for a pet's vitals.
 * goals - a request for a pet's completed goals.
 * reminders - a request for a pet's reminders.
 * events - a request for a pet's events.
 * alerts - a request for a pet's alerts.
 * insights - a request for a pet's insights.
 */
enum petMetricsType
{
	/**
	 * Constant names are sent as-is in requests, so renaming one changes the request.
	 */
	vitals, goals, reminders, events, alerts, insights
}
