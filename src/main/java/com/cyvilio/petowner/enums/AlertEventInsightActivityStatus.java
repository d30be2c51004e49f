/*
 * Maps integer codes onto three activity states, each carrying a display string equal to its name.
 */
package com.cyvilio.petowner.enums;

public enum AlertEventInsightActivityStatus {

	ACTIVE("ACTIVE"),
	ARCHIVED("ARCHIVED"),
	DELETED("DELETED");

	public final String displayName;

	private AlertEventInsightActivityStatus(String displayName){
		this.displayName = displayName;
	}

	public String getDisplayName() {
		return displayName;
	}


	public static AlertEventInsightActivityStatus initWithIntValue(int intValue){
		switch(intValue){
			case 3:
				return ACTIVE;
			case 5:
				return ARCHIVED;
			// Code 6 and every unlisted value, such as 0 or 4, fall back to DELETED.
			case 6:
			default:
				return DELETED;
		}
	}

}
