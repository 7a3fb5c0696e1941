package com.jalroto.Shared;

import java.util.ArrayList;

/***************************************************** 
 * Common methods for use with Match, RemoteMatchInfo, 
 * and other related classes. Includes:
 *   a) Conversion of match numbers to/from strings with
 *      an optional two letter prefix, used for numbers
 *      larger than PREFIX_MULTIPLIER.
 *   b) Getting a Match duration from a string.
 *   c) Parsing period times.
 *****************************************************/
public abstract class MatchCommon
{
	// Nodes and Attributes used in writing results files
	static public final String RESULTS_ROOT_TAG   = "MatchScorerSR";  // Root tag for results file (document root element).
	static public final String MATCH_NUMBER       = "MatchNumber";      // Match number.
	static public final String IS_CONSOLATION     = "IsConsolation";    // Is this a consolation match?
	static public final String MATCH_LOCATION     = "MatchLocation";    // Current location for match.
	static public final String LOCATION_INDEX     = "LocIdx";           // Location index number.
	static public final String ROUND_NUMBER       = "RoundNumber";      // Round number.
	static public final String OPPONENTS          = "Opponents";
	static public final String THE_NORTH_PLAYER   = "NorthPlayer"; 
	static public final String THE_SOUTH_PLAYER   = "SouthPlayer"; 
	static public final String RESULT             = "Result";           // Match result string.
	static public final String ACTUAL_END         = "ActualEnd";        // Time of actual result.
	static public final String CARD_SENT_TIME     = "CardSent";         // Time that the score card was sent.
	static public final String DETAILED_SCORING   = "Details";
	static public final String CERTIFIED_BY       = "CertifiedBy";      // Name of the certifier.

	static public final int    ILLEGAL_RESULT     = -10;

	// Result codes for matches without a normal winner.
	static public final int    NOT_COMPLETED      = -1;
	static public final int    NO_WINNER          = -2;
	static public final int    PLAYERS_TIE        = -3;

	static public final int    NORTH_PLAYER       = 0;
	static public final int    SOUTH_PLAYER       = 1;
	
	static public final String BYE                = "BYE";
	static public final String TIE                = "Tie";
	static public final String EJECTION           = "Ejection";
	static public final String FORFEIT            = "Forfeit";
	static public final String DOUBLE_FORFEIT     = "Double Forfeit";
	static public final String SKIPPED_MATCH      = "Skipped";
	
	// Determines whether or not match is complete.
	static public boolean indicatesComplete(int result) { return (result == NORTH_PLAYER) || (result == SOUTH_PLAYER) || (result == NO_WINNER) || (result == PLAYERS_TIE); }

	static public final int    PREFIX_MULTIPLIER  = 122000; // Numbers above this get a two letter prefix.
		
	// Pattern for a match duration, such as "8:16" or ":16.4".
	static public final String DURATION_PATTERN = "^(:|[0-9]:|[0-5][0-9]:)[0-5][0-9](\\.|\\.[0-9])?$";

	static public final String RESULTS_FILE_SUFFIX = ".results.xml"; // Suffix of results file names.
	static final public String DONT_SPECIFY_CERTIFIER        = "- Don't specify -";
	
	// Parse utilities
	
	// Non ASCII fraction chars
	public static final char HALF_MINUTE_CHAR          = (char)189;
	public static final char ONE_QUARTER_MINUTE_CHAR   = (char)188;
	public static final char THREE_QUARTER_MINUTE_CHAR = (char)190;

	/***************************************
	* Generates the presentation form of a match number. Numbers up to PREFIX_MULTIPLIER are
	* returned as digits. For larger numbers, (number / PREFIX_MULTIPLIER - 1) is encoded as two
	* leading upper case letters (AA, AB, ... ZZ) and the remainder follows as digits.
	* Negative numbers get a 'P' (or 'p' after a prefix) before the digits.
	***************************************/
	static public String getNumberText(int matchNumber) 
	{ 
		StringBuffer numberText = new StringBuffer(10); // Long enough to fit integer plus leader
		
		int posMatchNumber = Math.abs(matchNumber);
		if (posMatchNumber > PREFIX_MULTIPLIER)	{
			// Worked example: 250000 gives prefixValue 1 and remainder 6000, so the text is
			// "AB6000"; 122001 gives "AA1".
			int prefixValue = (posMatchNumber / PREFIX_MULTIPLIER) - 1;
			posMatchNumber %= PREFIX_MULTIPLIER;
			// The two letters hold prefixValue 0 to 675, so numbers from 677 * PREFIX_MULTIPLIER
			// up produce characters past 'Z'.
			char firstLetter = (char)((prefixValue / 26) + 'A');
			numberText.append(firstLetter);
			char secondLetter = (char)((prefixValue % 26) + 'A');
			numberText.append(secondLetter);
		}
		
		// An exact multiple of PREFIX_MULTIPLIER above it leaves remainder 0 and yields only the
		// letters, which parseNumberText() reads as 0; zero itself yields an empty string.
		if (posMatchNumber != 0) {
			if (matchNumber < 0)	{
				// Negative flag: upper case without a prefix, lower case after one.
				char negativeFlag = (numberText.length() == 0) ? 'P' : 'p';
				numberText.append(negativeFlag);
			}
			numberText.append(posMatchNumber);
		}

		return numberText.toString(); 
	}
	
	/***************************************
	 * Parses a value returned by getNumberText(). This parses strings of optional upper case letters
	 * followed by an integer string. Returns 0 on any parse error; strings like "0" and "0000" map to 0.
	 ***************************************/
		static public int parseNumberText(String numberText) 
		{
			if (null == numberText)
				return 0;
			numberText = numberText.trim();
			if (0 == numberText.length())
				return 0;
			numberText = numberText.toUpperCase();
			char firstChar = numberText.charAt(0);
			int retVal = 0;
			int multiplier = 1;
			if (!Character.isDigit(firstChar))
			{
				if (numberText.length() < 2)
					return 0;				// Need at least two characters
				char secondChar = numberText.charAt(1);
				if (!Character.isDigit(secondChar))
				{
					// Two letter prefix.
					if (secondChar >= 'A' && secondChar <= 'Z')
					{
						if (numberText.length() < 3)
							return 0;									// Need at least three characters
						// Inverse of getNumberText(): "AB" is (0*26 + 1 + 1) * 122000 = 244000,
						// and the digits are added on top.
						retVal = (((firstChar-'A')* 26) + (secondChar-'A') +1) * PREFIX_MULTIPLIER;
						secondChar = numberText.charAt(2); 		// Need to check for negative indicator first
						if (secondChar == 'P')
						{
							if (numberText.length() < 4)
								return 0;								// Can't have P and no number!
							secondChar = numberText.charAt(3);
							multiplier = -1;
							numberText = numberText.substring(3); 	// Strip leader and P
						}
						else
							numberText = numberText.substring(2); 	// Strip leader
						if (!Character.isDigit(secondChar))
							return 0;		 								// Bad number
					}
					else
						return 0;										// Illegal character
				}
				else if (firstChar == 'P')
				{
					multiplier = -1;
					numberText = numberText.substring(1); 	// Strip P
				}
				else
					return 0;			// Bad character
			}

			int parsed = 0;
			try {
				parsed = Integer.parseInt(numberText);
			} 
			catch (NumberFormatException nfe) { ; }
			// Rejects zero, negative digit strings and overflow, because parseInt fails on
			// overflow and leaves parsed at 0.
			if (parsed <= 0)
				return 0;
			// The sign applies to the whole sum, so "ABP6000" parses to -250000, matching
			// getNumberText(-250000).
			return (parsed + retVal) * multiplier;
		}
	
	/***************************************
	* Returns the last whitespace separated token of checkMe that matches DURATION_PATTERN,
	* e.g. "8:16" or ":16.4". Returns null if no token matches.
	***************************************/
	static public String getDurationFrom(String checkMe) 
	{
		if (null == checkMe)
			return null;
		
		// Leading whitespace gives an empty first token, which never matches the pattern.
		String elements[] = checkMe.split("\\s+");
		
		int lastMatch;
		// Scanning from the end returns the last matching token, so a duration after other numbers
		// wins.
		for (lastMatch = elements.length - 1; lastMatch >= 0; lastMatch--)
			if (elements[lastMatch].matches(DURATION_PATTERN))
				break;
		
		return 0 <= lastMatch ? elements[lastMatch] : null;
	}
	
	/**************************************************************
	 * Gets period lengths from a comma separated string. Each period is formatted "M[:SS]"
	 * or "M[.HH]" (hundredths of a minute); the characters for one quarter, one half and
	 * three quarters stand for 15, 30 and 45 seconds. Other characters are ignored.
	 *@param   timesText String holding the period lengths.
	 *@return  long array holding the supplied periods lengths, in milliseconds, in order.
	 **************************************************************/
	static public long[] getPeriodTimesInMs(String timesText) 
	{
		ArrayList<Long> values = new ArrayList<Long>();
		
		if (null != timesText)
		{
			timesText = timesText.trim();
			// Keeps only digits, separators and the three fraction characters, so "8 min, 2:30"
			// becomes "8,2:30".
			StringBuilder cleanText = new StringBuilder(timesText.length());
			for (int i = 0; i < timesText.length(); i++) {
				char c = timesText.charAt(i);
				switch (c) {
					case ':':
					case '.':
					case ',':
						cleanText.append(c);
						break;
					case HALF_MINUTE_CHAR:
					case ONE_QUARTER_MINUTE_CHAR:
					case THREE_QUARTER_MINUTE_CHAR:
						cleanText.append(c);
						break;
					default:
						if (c >= '0' && c <= '9')
							cleanText.append(c);
						break;
				}
			}
			// Empty tokens from ",," or a trailing comma are skipped below and add no entry.
			String[] periodText = cleanText.toString().split(",");
			
			for (int i = 0; i < periodText.length; i++) {
				
				if (periodText[i].length() == 0)
					continue;

				boolean haveColon      = false;
				boolean havePeriod     = false;
				boolean havePrefixChar = false;
				// Both fields count up from zero, so a period with only a separator such as ":"
				// yields 0 ms.
				long holdMin = 0, holdSec = 0;
				
				for (int j = 0; j < periodText[i].length(); j++) {
					char c = periodText[i].charAt(j);
					switch (c) {
						case '.':
							havePeriod = true;
							haveColon = false;
							break;
						case ':':
							haveColon = true;
							havePeriod = false;
							break;							
						// A fraction character counts as a colon, so digits after it append to the
						// 30, 15 or 45 already held.
						case HALF_MINUTE_CHAR:
							haveColon = true;
							havePeriod = false;
							holdSec = 30;
							break;
						case ONE_QUARTER_MINUTE_CHAR:
							haveColon = true;
							havePeriod = false;
							holdSec = 15;
							break;
						case THREE_QUARTER_MINUTE_CHAR:
							haveColon = true;
							havePeriod = false;
							holdSec = 45;
							break;
						default:
							if (c >= '0' && c <= '9') {
								// ASCII digit parsing
								if (haveColon || havePeriod) {
									holdSec *= 10;
									holdSec += c - '0';
								} else {
									holdMin *= 10;
									holdMin += c - '0';
								}
							}
							break;
					}
				}
				
				// After '.', seconds count as hundredths of a minute: "2.50" is 2*60000 + 50*600 =
				// 150000 ms; "2:30" is also 150000 ms.
				long ms = havePeriod ? holdSec * 60000 / 100 : holdSec * 1000;
				values.add(new Long(holdMin * 60000 + ms));
			}
		}
		
		long[] returnMe = new long[values.size()];
		for (int i = 0; i < returnMe.length; i++)
			returnMe[i] = values.get(i).longValue();
		
		return returnMe;
	}
}
