/*
 * Holds one match's schedule and result and moves it to and from a "Match" XML element, or builds
 * it straight from values. An entry with no bracket name is an overview: the XML constructor stops
 * reading after the number, location, card time, opponents and result fields, and save writes only
 * that same subset. Each opponent string is split into player and team parts when the object is
 * built. update records whether local edits have been confirmed by the server. Equality uses only
 * the match number, ordering uses card-sent time first, and the number is offered as a string for
 * data transfer.
 */
package com.jalroto.Shared;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.util.ArrayList;
import java.util.Vector;

import org.w3c.dom.Element;

/**
 * Keeps data pertaining to any type of match.
 */
public class RemoteMatchInfo extends MatchCommon implements Comparable<RemoteMatchInfo>, Transferable {
	public static final String ENTRY_PARENT = "Match";
	public static final String BRACKET = "Bracket";
	public static final String IS_PLACING = "SetsPlacing";
	public static final String START_TIME = "EarliestStart";
	public static final String SCORE_PROCESSOR_TYPE = "ScoreType";
	public static final String PERIOD_TIMES = "PeriodTimes";
	public static final String PREVIOUS_DURATION = "Duration";
	public static final String SCORE = "Score";
	public static final String TEAM_NAME = "TeamName";

	/**
	 * Zero marks the object as invalid: isValid tests it, the XML constructor stops reading when
	 * it finds zero, and save writes nothing.
	 */
	private int matchNumber;
	private boolean isConsolation;
	private String location;
	/**
	 * Zero means no sub-location. getLocationText then shows the location alone, and save omits
	 * the element, which the XML constructor reads back as 0.
	 */
	private int locationIndex;
	private int roundNumber;
	/**
	 * A null bracket marks an overview entry (isOverview), and it decides which fields the XML
	 * constructor reads and save writes.
	 */
	private String myBracket;
	/**
	 * Index 0 holds the north player and index 1 the south player. The field stays null when an
	 * XML entry has no opponents element.
	 */
	private String[] opponents;
	/**
	 * Parallel to opponents. Each slot holds the name part that getPlayerAndTeam split off the
	 * combined string; teamNames holds the team part.
	 */
	private String[] playerNames;
	private String[] teamNames;
	private int resultCode;
	private boolean isPlacing;
	private long earliestStartTime;
	/**
	 * A value of 0 means no card time, and compareTo then orders by match number instead.
	 */
	private long cardSent;
	private String scoreType;
	private String periodTimes;
	private String scoreDetails;
	private String previousDuration;
	private String officialName;
	private long actualEnd;
	private String finalScore;
	private ArrayList<RemoteScoreAdjustment> scoreAdjustments;
	/**
	 * Becomes false after a local change in update, and true again once an update arrives from the
	 * server.
	 */
	private boolean isConfirmed;

	public RemoteMatchInfo(XmlUtils.FileInfo document, Element parent) {
		// Defaults are set before any parsing so that each early return leaves a complete object:
		// invalid when the number is 0, an overview when no bracket was read.
		matchNumber = 0;
		isConsolation = false;
		location = null;
		locationIndex = 0;
		roundNumber = -1;
		myBracket = null;
		opponents = null;
		playerNames = null;
		teamNames = null;
		resultCode = NOT_COMPLETED;
		isPlacing = false;
		cardSent = 0L;
		earliestStartTime = 0L;
		scoreType = ScoreProcessorTypes.SCHOLASTIC_WRESTLING;
		periodTimes = "2,2,2";
		scoreDetails = null;
		previousDuration = null;
		officialName = null;
		actualEnd = 0L;
		finalScore = null;
		scoreAdjustments = new ArrayList<RemoteScoreAdjustment>();
		isConfirmed = true;

		// A null input or a tag other than "Match" returns with matchNumber 0, so isValid reports
		// false.
		if ((document == null) || (parent == null) || (!parent.getTagName().equals(ENTRY_PARENT))) {
			return;
		}
		matchNumber = XmlUtils.getChildInteger(document, parent, MATCH_NUMBER, 0);
		if (matchNumber == 0) {
			return;
		}
		location = XmlUtils.getChildString(document, parent, MATCH_LOCATION, null);
		locationIndex = XmlUtils.getChildInteger(document, parent, LOCATION_INDEX, 0);
		cardSent = XmlUtils.getChildLong(document, parent, CARD_SENT_TIME, 0L);

		myBracket = XmlUtils.getChildString(document, parent, BRACKET, null);
		Element players = XmlUtils.getChildElement(document, parent, OPPONENTS);
		if (players == null) {
			opponents = null;
		} else {
			opponents = new String[2];
			opponents[0] = XmlUtils.getChildString(document, players, THE_NORTH_PLAYER, null);
			opponents[1] = XmlUtils.getChildString(document, players, THE_SOUTH_PLAYER, null);
			playerNames = new String[2];
			teamNames = new String[2];
			// A combined opponent such as "Jo Smith (Central)" becomes player "Jo Smith" and team
			// "Central".
			String[] nameParts = getPlayerAndTeam(opponents[0]);
			playerNames[0] = nameParts[0];
			teamNames[0] = nameParts[1];
			nameParts = getPlayerAndTeam(opponents[1]);
			playerNames[1] = nameParts[0];
			teamNames[1] = nameParts[1];
		}
		resultCode = XmlUtils.getChildInteger(document, parent, RESULT, resultCode);
		actualEnd = XmlUtils.getChildLong(document, parent, ACTUAL_END, actualEnd);
		finalScore = XmlUtils.getChildString(document, parent, SCORE, finalScore);

		if (myBracket == null) {
			// we're done.
			return;
		}

		// Only bracket entries carry these fields. An overview keeps the defaults set above, such
		// as round -1 and scholastic scoring.
		isConsolation = XmlUtils.getChildBoolean(document, parent, IS_CONSOLATION, false);
		roundNumber = XmlUtils.getChildInteger(document, parent, ROUND_NUMBER, -1);
		isPlacing = XmlUtils.getChildBoolean(document, parent, IS_PLACING, false);
		earliestStartTime = XmlUtils.getChildLong(document, parent, START_TIME, 0L);
		scoreType = XmlUtils.getChildString(document, parent, SCORE_PROCESSOR_TYPE, scoreType);

		// The stored value is normalized to one of the two known constants, so later comparisons
		// can rely on it.
		if (scoreType.equals(ScoreProcessorTypes.COLLEGE_WRESTLING)) {
			scoreType = ScoreProcessorTypes.COLLEGE_WRESTLING;
		} else {
			// anything unrecognized falls back to scholastic scoring.
			scoreType = ScoreProcessorTypes.SCHOLASTIC_WRESTLING;
		}
		periodTimes = XmlUtils.getChildString(document, parent, PERIOD_TIMES, periodTimes);
		scoreDetails = XmlUtils.getChildString(document, parent, DETAILED_SCORING, scoreDetails);
		previousDuration = XmlUtils.getChildString(document, parent, PREVIOUS_DURATION, previousDuration);
		officialName = XmlUtils.getChildString(document, parent, CERTIFIED_BY, officialName);
		Element e = XmlUtils.getChildElement(document, parent, TeamScoreAdjustment.TEAM_SCORE_ADJUSTMENT_SET);
		if (e != null) {
			Vector<Element> adjustments = XmlUtils.getChildElements(document, e, TeamScoreAdjustment.TEAM_SCORE_ADJUSTMENT);
			boolean isOK;
			for (int i = 0; i < adjustments.size(); i++) {
				e = adjustments.get(i);
				String team = XmlUtils.getChildString(document, e, TEAM_NAME, null);
				String description = XmlUtils.getChildString(document, e, TeamScoreAdjustment.DESCRIPTION, null);
				// Double.MIN_VALUE serves as the missing-value marker. An entry lacking its team,
				// description or value is logged with its index and skipped, so the list keeps
				// only complete adjustments.
				double value = XmlUtils.getChildDouble(document, e, TeamScoreAdjustment.VALUE, Double.MIN_VALUE);
				isOK =  (team != null) && (description != null) && (value != Double.MIN_VALUE);
				if (isOK) {
					scoreAdjustments.add(new RemoteScoreAdjustment(team, description, value));
				} else {
					System.err.println("RemoteMatchInfo.init(XML) invalid team score adjustment entry at index " + i + ".");
				}
			}  // end for (index)
		}  // end if have score adjustments
		return;
	}  // end constructor with XML parameters

	public RemoteMatchInfo(int number, boolean consolation, String place, int round, String bracket, String northPlayer,
			String southPlayer, boolean setsPlacing, long earliestTime, long sentTime, String processorType, String perPeriodMinutes) {
		matchNumber = number;
		isConsolation = consolation;
		location = place;
		locationIndex = 0;
		roundNumber = round;
		myBracket = bracket;
		opponents = new String[2];
		opponents[0] = northPlayer;
		opponents[1] = southPlayer;
		playerNames = new String[2];
		teamNames = new String[2];
		String[] nameParts = getPlayerAndTeam(opponents[0]);
		playerNames[0] = nameParts[0];
		teamNames[0] = nameParts[1];
		nameParts = getPlayerAndTeam(opponents[1]);
		playerNames[1] = nameParts[0];
		teamNames[1] = nameParts[1];
		resultCode = NOT_COMPLETED;
		isPlacing = setsPlacing;
		earliestStartTime = earliestTime;
		cardSent = sentTime;
		if ((processorType != null) && processorType.equals(ScoreProcessorTypes.COLLEGE_WRESTLING)) {
			scoreType = ScoreProcessorTypes.COLLEGE_WRESTLING;
		} else {
			scoreType = ScoreProcessorTypes.SCHOLASTIC_WRESTLING;
		}
		periodTimes = ((perPeriodMinutes != null) ? perPeriodMinutes : "2,2,2");
		scoreDetails = null;
		previousDuration = null;
		officialName = null;
		actualEnd = 0L;
		finalScore = null;
		scoreAdjustments = new ArrayList<RemoteScoreAdjustment>();
		isConfirmed = true;
	}  // end standard constructor

	public boolean isValid() {
		return (matchNumber != 0);
	}

	public boolean isOverview() {
		return (myBracket == null);
	}

	public int getNumber() {
		return matchNumber;
	}

	public String getNumberText() {
		return getNumberText(matchNumber);
	}

	public boolean getConsolation() {
		return isConsolation;
	}

	public String getPlace() {
		return location;
	}

	public int getLocationIndex() {
		return locationIndex;
	}

	/**
	 * For example, location "Mat 3" with index 2 gives "Mat 3/2", and with index 0 it gives just
	 * "Mat 3".
	 */
	public String getLocationText() {
		if (location == null) {
			return null;
		} else if (locationIndex == 0) {
			return location;
		} else {
			return location + "/" + Integer.toString(locationIndex);
		}
	}

	/**
	 * A null location or a negative index means keep the current value. Locations compare without
	 * case, so "mat 1" does not replace "Mat 1", while any differing card time is stored. A server
	 * update confirms the entry and reports a change when the entry was unconfirmed, so callers
	 * refresh. Any local change clears the confirmation.
	 */
	public boolean update(String newLocation, int newLocationIndex, long cardSentTime, boolean fromServer) {
		boolean didChange;

		didChange = false;
		if ((newLocation != null) && ((location == null) || (!newLocation.equalsIgnoreCase(location)))) {
			location = newLocation;
			didChange = true;
		}
		if ((newLocationIndex >= 0) && (newLocationIndex != locationIndex)) {
			locationIndex = newLocationIndex;
			didChange = true;
		}
		if (cardSentTime != cardSent) {
			cardSent = cardSentTime;
			didChange = true;
		}
		if (fromServer) {
			if (!isConfirmed) {
				didChange = true;
			}
			isConfirmed = true;
		} else if (didChange) {
			isConfirmed = false;
		}
		return didChange;
	}

	public int getRound() {
		return roundNumber;
	}

	public String getBracket() {
		return myBracket;
	}

	/**
	 * Positions other than 0 (north) and 1 (south) return null, as does an entry with no
	 * opponents.
	 */
	public String getPlayer(int position) {
		if ((opponents == null) || ((position != 0) && (position != 1))) {
			return null;
		}
		return opponents[position];
	}

	public String getPlayerName(int position) {
		if ((position != 0) && (position != 1)) {
			return null;
		}
		return playerNames[position];
	}

	public String getTeamName(int position) {
		if ((position != 0) && (position != 1)) {
			return null;
		}
		return teamNames[position];
	}

	public int getResult() {
		return resultCode;
	}
	
	public boolean indicatesComplete() {
		return indicatesComplete(resultCode);
	}

	public boolean isPlacingMatch() {
		return isPlacing;
	}

	public long getEarliestStartTime() {
		return earliestStartTime;
	}

	public long getCardSentTime() {
		return cardSent;
	}

	/**
	 * @return the scoreType
	 */
	public String getScoreProcessorType() {
		return scoreType;
	}

	/**
	 * @return the periodTimes
	 */
	public String getPeriodTimes() {
		return periodTimes;
	}

	/**
	 * @return the scoreDetails
	 */
	public String getScoreDetails() {
		return scoreDetails;
	}

	/**
	 * @return the previousDuration
	 */
	public String getPreviousDuration() {
		return previousDuration;
	}

	/**
	 * @return the officialName
	 */
	public String getCertifiedBy() {
		return officialName;
	}

	/**
	 * @return the actualEnd
	 */
	public long getEndTime() {
		return actualEnd;
	}

	/**
	 * @return the finalScore
	 */
	public String getFinalScore() {
		return finalScore;
	}

	public void setResultInformation(int result, long endTime, String score, String details, String official) {
		resultCode = result;
		// A negative end time stamps the result with the current clock time.
		actualEnd = ((endTime < 0L) ? System.currentTimeMillis() : endTime);
		finalScore = score;
		scoreDetails = details;
		officialName = official;
	}

	/**
	 * True when exactly one side is present: (null, "A") and ("A", null) give true, while two
	 * nulls or two players give false.
	 */
	public boolean isBye() {
		if (opponents[0] == null) {
			return (opponents[1] != null);
		}
		if (opponents[1] == null) {
			return true;
		}
		return false;
	}

	/**
	 * @return the number of score adjustments
	 */
	public int getAdjustmentsSize() {
		return scoreAdjustments.size();
	}

	/**
	 * @return the score adjustment at the given index, or null if out of range
	 */
	public RemoteScoreAdjustment getAdjustmentAt(int index) {
		if ((index >= 0) && (index < scoreAdjustments.size())) {
			return scoreAdjustments.get(index);
		}
		return null;
	}

	public void addAdjustment(String team, TeamScoreAdjustment adjustment) {
		// A null or empty team, or a null adjustment, is ignored. Otherwise the reason and value
		// are copied into a new team-tagged adjustment.
		if ((team == null) || (team.length() <= 0) || (adjustment == null)) {
			return;
		}
		scoreAdjustments.add(new RemoteScoreAdjustment(team, adjustment.getReason(), adjustment.getValue()));
	}

	public boolean getIsConfirmed() {
		return isConfirmed;
	}

	public boolean save(XmlUtils.FileInfo file, Element parent) {
		// An invalid match adds no element, and false tells the caller nothing was written.
		if (!isValid()) {
			return false;
		}

		Element entry = XmlUtils.addChildElement(file, parent, ENTRY_PARENT);
		// The overview branch writes the same subset the XML constructor reads before its bracket
		// check, so a saved overview loads back as an overview.
		if (isOverview()) {
			XmlUtils.addChildElement(file, entry, MATCH_NUMBER, matchNumber);
			XmlUtils.addChildElement(file, entry, MATCH_LOCATION, location);
			if (locationIndex != 0) {
				XmlUtils.addChildElement(file, entry, LOCATION_INDEX, locationIndex);
			}
			XmlUtils.addChildElement(file, entry, CARD_SENT_TIME, cardSent);
			if (opponents != null) {
				Element e = XmlUtils.addChildElement(file, entry, OPPONENTS);
				XmlUtils.addChildElement(file, e, THE_NORTH_PLAYER, opponents[0]);
				XmlUtils.addChildElement(file, e, THE_SOUTH_PLAYER, opponents[1]);
			}
			XmlUtils.addChildElement(file, entry, RESULT, resultCode);
			XmlUtils.addChildElement(file, entry, ACTUAL_END, actualEnd);
			XmlUtils.addChildElement(file, entry, SCORE, finalScore);
		} else {
			XmlUtils.addChildElement(file, entry, MATCH_NUMBER, matchNumber);
			XmlUtils.addChildElement(file, entry, IS_CONSOLATION, isConsolation);
			XmlUtils.addChildElement(file, entry, MATCH_LOCATION, location);
			if (locationIndex != 0) {
				XmlUtils.addChildElement(file, entry, LOCATION_INDEX, locationIndex);
			}
			XmlUtils.addChildElement(file, entry, ROUND_NUMBER, roundNumber);
			XmlUtils.addChildElement(file, entry, BRACKET, myBracket);
			Element e = XmlUtils.addChildElement(file, entry, OPPONENTS);
			XmlUtils.addChildElement(file, e, THE_NORTH_PLAYER, opponents[0]);
			XmlUtils.addChildElement(file, e, THE_SOUTH_PLAYER, opponents[1]);
			XmlUtils.addChildElement(file, entry, RESULT, resultCode);
			XmlUtils.addChildElement(file, entry, IS_PLACING, isPlacing);
			XmlUtils.addChildElement(file, entry, START_TIME, earliestStartTime);
			XmlUtils.addChildElement(file, entry, CARD_SENT_TIME, cardSent);
			XmlUtils.addChildElement(file, entry, SCORE_PROCESSOR_TYPE, scoreType);
			XmlUtils.addChildElement(file, entry, PERIOD_TIMES, periodTimes);
			// Optional strings are written only when set. On load, absent elements keep the null
			// defaults.
			if (scoreDetails != null) {
				XmlUtils.addChildElement(file, entry, DETAILED_SCORING, scoreDetails);
			}
			if (previousDuration != null) {
				XmlUtils.addChildElement(file, entry, PREVIOUS_DURATION, previousDuration);
			}
			if (officialName != null) {
				XmlUtils.addChildElement(file, entry, CERTIFIED_BY, officialName);
			}
			XmlUtils.addChildElement(file, entry, ACTUAL_END, actualEnd);
			XmlUtils.addChildElement(file, entry, SCORE, finalScore);
			// The set element is written only when adjustments exist. Each adjustment adds its own
			// child elements through RemoteScoreAdjustment.save.
			if (scoreAdjustments.size() > 0) {
				e = XmlUtils.addChildElement(file, entry, TeamScoreAdjustment.TEAM_SCORE_ADJUSTMENT_SET);
				for (int i = 0; i < scoreAdjustments.size(); i++) {
					scoreAdjustments.get(i).save(file, e);
				}
			}
		}
		return true;
	}  // end save(XML parent element)

	/**
	 * Matches with the same number are equal whatever their other fields hold, which agrees with
	 * hashCode.
	 */
	@Override
	public boolean equals(Object object) {
		RemoteMatchInfo other;

		if (object instanceof RemoteMatchInfo) {
			other = (RemoteMatchInfo) object;
			return (other.matchNumber == matchNumber);
		}
		return false;
	}  // end equals(Object)

	@Override
	public int hashCode() {
		return matchNumber;
	}

	public int compareTo(RemoteMatchInfo o) {
		// When either card time is 0 or both are equal, the order falls back to match number. Two
		// negative numbers sort in reverse, so -1 comes before -2 (-2 - -1 = -1). Otherwise an
		// earlier card-sent time sorts first.
		if ((o.cardSent == 0L) || (cardSent == 0L) || (o.cardSent == cardSent)) {
			if ((matchNumber < 0) && (o.matchNumber < 0)) {
				return o.matchNumber - matchNumber;
			}
			return matchNumber - o.matchNumber;
		}
		return (int) (cardSent - o.cardSent);
	}  // end compareTo(RemoteMatchInfo)

	@Override
	public String toString() {
		// For a bracket entry whose south side is empty, the text holds the number, the bracket
		// and "X BYE", followed by " @" and the location when the location is not empty.
		if (!isValid()) {
			return "Invalid match";
		}
		StringBuffer returnMe = new StringBuffer("#");
		returnMe.append(getNumberText());
		if (!isOverview()) {
			returnMe.append(' ');
			returnMe.append(myBracket);
			returnMe.append(' ');
			String north = getPlayer(0);
			String south = getPlayer(1);
			if ((north == null) && (south == null)) {
				returnMe.append("Empty");
			} else if (north == null) {
				returnMe.append(south);
				returnMe.append(" BYE");
			} else if (south == null) {
				returnMe.append(north);
				returnMe.append(" BYE");
			} else {
				returnMe.append(north);
				returnMe.append(" vs ");
				returnMe.append(south);
			}
		}
		if ((location != null) && (location.length() > 0)) {
			returnMe.append(" @");
			returnMe.append(location);
		}
		return returnMe.toString();
	}  // end toString()

	public DataFlavor[] getTransferDataFlavors() {
		DataFlavor[] supportedTypes = new DataFlavor[1];
		supportedTypes[0] = DataFlavor.stringFlavor;
		return supportedTypes;
	}

	public boolean isDataFlavorSupported(DataFlavor flavor) {
		return ((flavor != null) && flavor.equals(DataFlavor.stringFlavor));
	}

	/**
	 * The returned object is the match number as a String, for example "42".
	 */
	public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
		// Only the string flavor is offered, matching getTransferDataFlavors. Any other flavor or
		// null throws.
		if ((flavor == null) || (!flavor.equals(DataFlavor.stringFlavor))) {
			throw new UnsupportedFlavorException(flavor);
		}
		return Integer.toString(matchNumber);
	}	

	/**
	 * Splits at the last ")" and the "(" before it. "Jo Smith (Central)" gives ["Jo Smith",
	 * "Central"]. Text without a matching pair, or "()" where both parts come out empty, is kept
	 * whole as the player. Null or empty input gives two empty strings.
	 */
	public String[] getPlayerAndTeam(String combinedName) {
		String[] parts = new String[2];
		int preTeamParen;
		int postTeamParen;
		
		parts[0] = "";
		parts[1] = "";
		if ((combinedName != null) && (combinedName.length() != 0)) {
			postTeamParen = combinedName.lastIndexOf(')');
			if (postTeamParen != -1) {
				preTeamParen = combinedName.lastIndexOf('(', postTeamParen);
				if (preTeamParen != -1) {
					parts[1] = combinedName.substring(preTeamParen + 1, postTeamParen);
					parts[0] = combinedName.substring(0, preTeamParen).trim();
				}
			}
			if ((parts[0].length() == 0) && (parts[1].length() == 0)) {
				parts[0] = combinedName;
			}
		}
		return parts;
	}

	public void setEarliestStartTime(long startTime) {
		earliestStartTime = startTime;
	}

	/**
	 * Adds the team name to an adjustment. save writes an adjustment element holding a TEAM_NAME
	 * child and then lets the parent class fill in the rest, which is the layout the XML
	 * constructor reads back.
	 */
	public class RemoteScoreAdjustment extends TeamScoreAdjustment {
		private String teamName;

		public RemoteScoreAdjustment(String team, String description, double value) {
			super(value, description);
			teamName = team;
		}

		/**
		 * @return the team
		 */
		public String getTeam() {
			return teamName;
		}

		@Override
		public void save(XmlUtils.FileInfo file, Element parent) {
			Element adjustment = XmlUtils.addChildElement(file, parent, TeamScoreAdjustment.TEAM_SCORE_ADJUSTMENT);
			XmlUtils.addChildElement(file, adjustment, TEAM_NAME, teamName);
			super.save(file, adjustment);
		}
	}
}  // end class RemoteMatchInfo
