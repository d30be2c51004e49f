/*
 * Lists reminder repeat options, each with a key used for lookup and to locate its localized
 * label, whose resource id is resolved once at class load.
 */
package com.cyvilio.petowner.enums;

import com.cyvilio.petowner.PPApplication;
import com.cyvilio.petowner.manager.LocaleManager;

public enum ReminderFrequency {

	Once("freq_once"),
	EveryDay("freq_every_day"),
	EveryWeek("freq_every_week"),
	EveryTwoWeeks("freq_every_two_weeks"),
	EveryMonth("freq_every_month");

	String name;

	public static int[] allDisplayNamesIDs = new int[ReminderFrequency.values().length];

	static {
		for (int i = 0; i < allDisplayNamesIDs.length; i++) {
			allDisplayNamesIDs[i] = PPApplication.getContext().getResources().getIdentifier("reminders_" + ReminderFrequency.values()[i].name, "string", PPApplication.getContext().getPackageName());
		}
	}

	private ReminderFrequency(String name) {
		this.name = name;
	}

	public static String[] getAllDisplayNames() {
		String[] names = new String[allDisplayNamesIDs.length];
		for (int i = 0; i < names.length; i++) {
			names[i] = LocaleManager.getString(allDisplayNamesIDs[i]);
		}
		return names;
	}

	public String getName() {
		return name;
	}

	public String getDisplayName() {
		return LocaleManager.getString(getDisplayNameID());
	}

	private int getDisplayNameID() {
		return allDisplayNamesIDs[ordinal()];
	}

	/**
	 * Exact key match, e.g. freq_every_day gives EveryDay; unknown or null input returns null.
	 */
	public static ReminderFrequency getByName(String name) {
		for (ReminderFrequency frequency : values()) {
			if (frequency.name.equals(name)) {
				return frequency;
			}
		}

		return null;
	}
}
