/*
 * Stores one team score adjustment, a value plus a trimmed reason, and writes both as child
 * elements of a caller-supplied XML element.
 */
package com.jalroto.Shared;

import org.w3c.dom.Element;

public class TeamScoreAdjustment {
	public static final String TEAM_SCORE_ADJUSTMENT_SET		= "TeamScoreAdjustmentSet";
	public static final String TEAM_SCORE_ADJUSTMENT			= "TeamScoreAdjustment";
	public static final String FULL_TEAM_NAME					= "TeamName";
	public static final String VALUE							= "value";
	public static final String DESCRIPTION						= "description";
	
	public TeamScoreAdjustment(double adjustment, String reason) {
		value = adjustment;
		// A null or whitespace-only reason such as "  " is replaced by a fixed default, so
		// getReason never returns null or blank text.
		if( ( reason == null ) || ( reason.trim( ).length() == 0 ) )
			description = "No reason entered";
		else
			description = reason.trim( );
	}
	
	public double getValue() { return value; }
	public String getReason() { return description; }

	public void save(XmlUtils.FileInfo file, Element parent) {
		XmlUtils.addChildElement( file, parent, VALUE, value );
		XmlUtils.addChildElement( file, parent, DESCRIPTION, description );
	}
	
	/**
	 * For example, value 2.5 with reason "Late" gives "2.5:Late".
	 */
	public String toString() { return Double.toString( value ) + ":" + description; }
	
	
	
	private double value;
	private String description;
}
