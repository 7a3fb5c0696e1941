package com.jalroto.Shared;

/**
 * Defines the supported match scoring schemes to the projects that use this
 * interface.
 */
public interface ScoreProcessorTypes {
	/**
	 * These exact strings are stored in match XML and compared on load, so changing them makes
	 * stored matches fall back to scholastic scoring.
	 */
	public static final String SCHOLASTIC_WRESTLING = "Scholastic wrestling";

	public static final String COLLEGE_WRESTLING = "College wrestling";
}  // end interface ScoreProcessorTypes
