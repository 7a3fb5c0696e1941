package com.jalroto.Shared;

/**
 * TsrServiceConstants
 * 
 * This interface defines the constants used by all classes which respond to TournamentSR service calls
 */

public interface TsrServiceConstants {

	// Elements defining a request/response document type, an attribute defining the time when
	// the document was created, and elements for the service type and any apropriate
	// status value.
	
	public static final String SERVICE_REQUEST = "tsr:service_request";
	/**
	 * These names carry the "tsr:" prefix, which the XMLNS attribute binds to TSR_NAMESPACE on the
	 * document type element.
	 */
	public static final String SERVICE_RESPONSE = "tsr:service_response";
	public static final String SERVICE_DATA_UPDATE = "tsr:data_update";
	public static final String XMLNS = "xmlns:tsr";
	/**
	 * getDocumentType accepts a document only if this exact string is its namespace attribute, so
	 * both ends must use the same value.
	 */
	public static final String TSR_NAMESPACE = "http://www.scoring-service.example/tsr/service";
	public static final String TIMESTAMP = "tsr:timestamp";
	public static final String SERVICE_TYPE = "tsr:service";
	public static final String SERVICE_STATUS = "tsr:status";
	public static final String SERVICE_PASSWORD = "tsr:password";
	public static final String SERVICE_USER = "tsr:user";
	
	// Optional data associated with a service call

	public static final String SERVICE_DATA = "tsr:data";
	public static final String DATA_TYPE = "tsr:data_type";
	public static final String DATA_BLOB = "tsr:bulk_data";
	
	// Default port for the TournamentSR servsice API
	
	public static final int DEFAULT_SERVER_PORT = 12644;
	
	// Defined service status values.
	
	public static final String SERVICE_STATUS_OK = "OK";
	public static final String SERVICE_STATUS_UNSUPPORTED = "Unsupported";
	public static final String SERVICE_STATUS_UNAVAILABLE = "Unavailable";
	public static final String SERVICE_STATUS_BAD_PASSWORD = "BadPassword";
	public static final String SERVICE_STATUS_CORRUPT = "Corrupt";
	public static final String SERVICE_STATUS_NOTFOUND = "NotFound";
	public static final String SERVICE_STATUS_NO_LOCATIONS = "NoLocations";
	
	// TournamentSR recognized service call names

	public static final String LOCATION_ASSIGNMENT = "LocationAssignmentV2";
	public static final String RESULTS_ENTRY = "ResultsEntryV2";
	public static final String DATA_UPLOAD = "DataUpload";
	public static final String REGISTRATION = "Registration";
	
	// Data types referenced in update blobs.

	public static final String LOCATION_SET_DATA = "LocationSet";
	public static final String LOCATION_SET_ENTRY = "Location";
	public static final String MATCH_DETAIL_DATA = "MatchSet";
	public static final String MATCH_LOCATION_DATA = "MatchAssignment";
	public static final String MATCH_RESULT = "MatchResult";

	// Tags for elements within standard blobs
	
	public static final String TOURNAMENT_HEADER = "TournamentHeader";
	public static final String TOURNAMENT_NAME = "TournamentName";
	public static final String TOURNAMENT_DATA = "TournamentDB";

	// Tags for elements within match result blobs.
	
	public static final String TOURNAMENT_ID = "TournamentId";
	public static final String TOURNAMENT_UUID   = "TournamentUuid";
	public static final String TEAM_SET = "TeamSet";
	public static final String BRACKET_SET = "BracketSet";
	public static final String PLAYER_SET = "PlayerSet";
	
	// Tags for elements  within update blobs.
	
	public static final String TEAM_UPDATES = "TeamUpdates";
	public static final String BRACKET_UPDATES = "BracketUpdates";
	public static final String PLAYER_UPDATES = "PlayerUpdates";
	
	public static final String UPDATE_ENTRY = "Update";
	public static final String OLD_VERSION = "OldVersion";
	public static final String NEW_VERSION = "NewVersion";
	
	// Tag for list of names of authorized scorekeepers

	public static final String OFFICIAL_NAMES_SET = "OfficialSet";
	public static final String OFFICIAL_NAME = "Official";
}
