package com.jalroto.Shared;

/**
*  This class contains static methods that help you do special comparisons.
*
*/
//===============================================================================
public class CompareUtils {
//-------------------------------------------------------------------------------
/**
* Compare two strings for numeric value. This has special handling for
* names with numeric values at the start of the string, intended mostly
* for object and view names.
* <p>
* <p>A string is judged to be numeric if the first character is a number
* or a period. In cases where both strings are numeric, we will substitute
* for the address the numeric value of the string. If that fails, we just
* end up doing a normal string comparison.
*
* @param s1 The first argument in the comparison.
* @param s2 The second argument in the comparison.
* @return -1 if s1 is lexicographically less than s2, 0 if equal or 1 if
* s1 is lexicographically greater than s2.
*/
//-------------------------------------------------------------------------------
public static int numericStrings(String s1, String s2) {

	// Check for simple equality or empty string.
	if (s1 == s2) return (0);
	// An empty string sorts before any non-empty one, and two empty strings are equal.
	if (s1.length() == 0) {
		if (s2.length() == 0) return (0);
		else return (-1);
	}
	if (s2.length() == 0) return (1);

	// Check first character for digit or period.
	String s1Original = s1;
	String s2Original = s2;
	char s1Char = s1.charAt(0);
	char s2Char = s2.charAt(0);
	if ((s1Char == '.' || (s1Char >= '0' && s1Char <= '9')) &&
		 (s2Char == '.' || (s2Char >= '0' && s2Char <= '9'))) {

		// Only compare the numeric prefix by truncating strings at the first
		// non-numeric character.
		for (int i=1; (i < s1.length() || i < s2.length()); i++) {
			if (i < s1.length()) {
				s1Char = s1.charAt(i);
				if (s1Char != '.' && (s1Char < '0' || s1Char > '9')) {
					s1 = s1.substring(0, i);
				}
			}
			if (i < s2.length()) {
				s2Char = s2.charAt(i);
				if (s2Char != '.' && (s2Char < '0' || s2Char > '9')) {
					s2 = s2.substring(0, i);
				}
			}
		}

		// Convert to double values.
		boolean convertOK = true;
		double s1Value = 0.0;
		double s2Value = 0.0;
		try {
			// A prefix such as "1.2.3" or "." does not parse, so the comparison falls back to
			// comparing the full original strings.
			s1Value = Double.parseDouble(s1);
			s2Value = Double.parseDouble(s2);
		} catch (NumberFormatException nfe) {
			System.err.println ("CompareUtils.numericStrings(" + s1 +
				"," + s2 + "):");
			System.err.println ("Exception: " + nfe);
			convertOK = false;
		}

		// Work unless equal.
		if (convertOK) {
			// Equal values, as in "01a" vs "1b", fall through to the plain string compare, so the
			// result is still deterministic. That result is compareTo's signed value, not just -1,
			// 0 or 1.
			if (s1Value != s2Value) {
				return ((s1Value < s2Value) ? -1 : 1);
			}
		}
	}

	// Do regular string compare.
	return (s1Original.compareTo(s2Original));

}

}
