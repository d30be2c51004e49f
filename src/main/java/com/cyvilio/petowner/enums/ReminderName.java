/*
 * Lists preset reminder names with keys, resolving each key's localized label resource once at
 * class load and offering lookup from key to constant through a shared map.
 */
package com.cyvilio.petowner.enums;

import com.cyvilio.petowner.PPApplication;
import com.cyvilio.petowner.manager.LocaleManager;

import java.util.HashMap;
import java.util.Map;

public enum ReminderName {

	foodTime("food_time"),
	medicineTime("medicine_time"),
	antiFlea("anti_flea"),
	grooming("grooming"),
	vetAppointment("vet_appointment"),
	vaccination("vaccination"),
	walkingTime("walking_time");
	
	final String name;

	public static int[] allDisplayNameIDs = new int[ReminderName.values().length];

	static {
		// Resource names are reminders_ plus the key, e.g. reminders_food_time, so the application
		// context must exist when this enum loads.
		for (int i = 0; i < allDisplayNameIDs.length; i++){
			allDisplayNameIDs[i] = PPApplication.getContext().getResources().getIdentifier("reminders_" + ReminderName.values()[i].name, "string", PPApplication.getContext().getPackageName());
		}
	}
	
	public static Map<String, ReminderName> valuesMap = new HashMap<String, ReminderName>();
	
	static{
		// Runs after the id block since static initializers execute in textual order; maps
		// food_time to foodTime and so on.
		for(int i = 0; i < allDisplayNameIDs.length; i++)
			valuesMap.put(values()[i].name, values()[i]);
	}
	 
	ReminderName(String name) {
		this.name = name;
	}
	
	public static String[] getAllDisplayNames(){
		String[] names = new String[allDisplayNameIDs.length];
		for(int i = 0; i < names.length; i++){
			names[i] = LocaleManager.getString(allDisplayNameIDs[i]);
		}
		return names;
	}

	public String getName() {
		return name;
	}

	public int getDisplayNameID() {
		return allDisplayNameIDs[ordinal()];
	}

}
