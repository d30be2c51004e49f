/*
 * Two-value mode flag with no data or behavior of its own.
 */
package com.cyvilio.petowner.enums;

public enum PetWizardMode {
	Create,
	Edit
}
