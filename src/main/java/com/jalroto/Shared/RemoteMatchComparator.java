package com.jalroto.Shared;

import java.util.Comparator;

/*************************************************************************************************
 * Used for sorting RemoteMatchInfo objects. Supports sort by time, by bracket, or by round,
 * each followed by location and then the default RemoteMatchInfo comparison.
 ***********************************************************************************************/
class RemoteMatchComparator implements Comparator<Object>
{
	private int sortMode;
	
	public RemoteMatchComparator(int mode)
	{
		sortMode = mode;
	}
	
	public int compare(Object o1, Object o2) 
	{
		RemoteMatchInfo r1 = (RemoteMatchInfo)(o1);
		RemoteMatchInfo r2 = (RemoteMatchInfo)(o2);
		
		switch (sortMode)
		{
		case LocationSpecificMatchList.START_TIME_ORDER: // Sort by time
			long r1Time = r1.getEarliestStartTime();
			long r2Time = r2.getEarliestStartTime();
			// Match start times earlier than now compare as equal, so order among past matches
			// comes from the later steps and may change as time passes.
			long creationTime = System.currentTimeMillis();
			if (r1Time < creationTime && r2Time < creationTime)
			{
				// Both earliest start times are in the past: treat them as equal.
			}
			else
			{
				if (r1Time < r2Time)
					return -1;
				if (r1Time > r2Time)
					return 1;
			}
			break;
		case LocationSpecificMatchList.BRACKET_TITLE_ORDER: // Sort by bracket
			String[] r1Parts = RemoteBracketInfo.elementsFromString(r1.getBracket());
			// Assumes each bracket string parses; a null from elementsFromString() throws
			// NullPointerException here.
			RemoteBracketInfo rbi1 = new RemoteBracketInfo(r1Parts[0], r1Parts[1], r1Parts[2]);
			String[] r2Parts = RemoteBracketInfo.elementsFromString(r2.getBracket());
			RemoteBracketInfo rbi2 = new RemoteBracketInfo(r2Parts[0], r2Parts[1], r2Parts[2]);

			int result = rbi1.compareTo(rbi2);
			if (0 != result)
				return result;
			break;
		case LocationSpecificMatchList.ROUND_NUMBER_ORDER: // Sort by round
			// Rounds are subtracted; this stays correct while round numbers are small enough not
			// to overflow.
			result = r1.getRound() - r2.getRound();
			if (0 != result)
				return result;
			break;
		default:
			break;
		}

		// Two known, different locations are ordered by location index; otherwise fall back
		// to the default match comparison.
		int r1LocationIndex = r1.getLocationIndex();
		int r2LocationIndex = r2.getLocationIndex();
		// Location index 0 counts as unknown and is never used to order matches.
		if (0 == r1LocationIndex || 0 == r2LocationIndex || r1LocationIndex == r2LocationIndex)
		{
			// Same or unknown location.
		}
		else
		{			
			// We know we have two defined locations, and they are different.
			return r1LocationIndex - r2LocationIndex;
		}
		return r1.compareTo(r2);
	}
	
	/**
	 * Two comparators are equal when sort modes match, since the mode alone decides ordering.
	 */
	public boolean equals(Object obj)
	{
		if (obj instanceof RemoteMatchComparator)
		{
			return ((RemoteMatchComparator)obj).sortMode == sortMode;
		}
		else
			return false;
	}
}
