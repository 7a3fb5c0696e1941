package com.jalroto.Shared;

import java.util.ArrayList;
import java.util.Vector;

import javax.swing.AbstractListModel;

import org.w3c.dom.Element;

	/*************************************************************************************
	 * Models a list of RemoteMatchInfo. It has methods to populate the list from a set of
	 * match elements and to dynamically update it as match updates are received. It
	 * also provides a location filter.
	 ************************************************************************************/
	public class MatchInfoList extends AbstractListModel 
	{
	    private ArrayList<RemoteMatchInfo> matches;

		// Constructors
		public MatchInfoList(XmlUtils.FileInfo response, Vector<Element> matchSet) 
		{	
			matches = new ArrayList<RemoteMatchInfo>();

			// Elements that fail RemoteMatchInfo.isValid() are logged and skipped, so list indices
			// need not match matchSet indices.
			if (null != response && null != matchSet && 0 < matchSet.size()) 
				for (int i = 0; i < matchSet.size(); i++)
				{
					RemoteMatchInfo entry = new RemoteMatchInfo(response, matchSet.get(i));
					if (entry.isValid())
						matches.add(entry);
					else
						System.err.println("MatchInfoList constructor: Illegal Element at index " + i + ".");
				}
		}
		
		// List Data Model
		@ Override
		public int getSize() { return matches.size(); }

		@ Override
		public Object getElementAt(int index) {
			return index >= 0 && index < matches.size() ? matches.get(index) : null; }
		
		public RemoteMatchInfo getMatchAt(int index) {
			return index >= 0 && index < matches.size() ? matches.get(index) : null; }
		
		public RemoteMatchInfo getMatchByNumber(int matchNumber) {
			int i;
			for (i = 0; i < matches.size(); i++)
				if (matches.get(i).getNumber() == matchNumber)
					break; // Bingo!
			return i < matches.size() ? matches.get(i) : null; }
		
		public ListModelFilter getFilter(String loc) { return new MatchInfoListFilter(loc); }
		
		// Update (dynamic list)
		
		public void processUpdates(XmlUtils.FileInfo response, Vector<Element> matchSet)
		{
			if (null == response || null == matchSet || 0 == matchSet.size())
				return;
			
			for (int i = 0; i < matchSet.size(); i++)
			{
				RemoteMatchInfo entry = new RemoteMatchInfo(response, matchSet.get(i));
				if (entry.isValid())
					update(entry);
				else
					System.err.println("MatchInfoList.processUpdates(): Illegal Element at index " + i + ".");
			}
		}
		
		/*
		 * Updates the location and card sent time of the listed match whose number is supplied, leaving
		 * its location index unchanged. Returns false if the match number is not found in the list or
		 * nothing changed. The search is linear.
		 */
		public boolean update(int number, String newLocation, long time)
		{
			int i;
			// Only the first entry with this number is updated.
			for (i = 0; i < matches.size() && matches.get(i).getNumber() != number; i++)
				; // Linear search
			if (i == matches.size())
				return false;
			
			RemoteMatchInfo changeMe = matches.get(i);
			// Passing -1 for the location index leaves it unchanged.
			boolean didUpdate = changeMe.update(newLocation, -1, time, false);
			if (didUpdate)
				fireContentsChanged(this, i, i);

			return didUpdate;
		}
		
		private void update(RemoteMatchInfo entry) 
		{
			if (null == entry || entry.isOverview())
				return;
			
			// Note well index returned maybe -1 (not found).
			int i = matches.indexOf(entry);
			if (i == -1)
			{
				// Not found in list...
				if (!entry.indicatesComplete())
				{ // Add unfinished...
					matches.add(entry);
					int last = matches.size() - 1;
					// Listeners must be told of each change with the right index, or a JList
					// showing this model falls out of step.
					fireIntervalAdded(this, last, last);
				}
				// Else we don't add completed matches
			}
			else if (entry.indicatesComplete())
			{ // Remove finished matches
				// A listed match whose update shows it complete is removed, so the list holds only
				// unfinished matches.
				matches.remove(i);
				fireIntervalRemoved(this, i, i);
			}
			else
			{ // Already in list. Update unfinished matches...
				RemoteMatchInfo changeMe = matches.get(i);
				boolean didUpdate = changeMe.update(entry.getPlace(),
				                                    entry.getLocationIndex(),
				                                    entry.getCardSentTime(),
				                                    true);
				if (didUpdate)
					fireContentsChanged(this, i, i);
			}
			
		}
		
		// Filter
		public class MatchInfoListFilter implements ListModelFilter
		{
			private String targetLocation;
			
			// Construction
			public MatchInfoListFilter(String location)
	        {
				targetLocation = location;
	        }
			
			// Filter Implementation
			public boolean isMember(Object check)
			{
				if (!(check instanceof RemoteMatchInfo))
					return false;
				RemoteMatchInfo checkMe = (RemoteMatchInfo)check;
				
				// A null targetLocation means unassigned: no card sent yet.
				if (null == targetLocation)
					return 0 == checkMe.getCardSentTime();

				// A non-null targetLocation means assigned to given location
				if (null == checkMe.getPlace() || 0 == checkMe.getCardSentTime())
					return false;
					
				// Location names compare without regard to case.
				return targetLocation.equalsIgnoreCase(checkMe.getPlace());
			}
		}
    }
