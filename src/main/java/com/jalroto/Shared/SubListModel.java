package com.jalroto.Shared;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

//  Custom ListModel class.
//
//  Parent Class:  AbstractListModel
//
//  Class Uses:  ListModelFilter
//
//  Description
//  -----------
//	This class creates a subset ListModel based upon some filtering criteria.
//	It also optionally sorts the model corresponding to a supplied Comparator
//   class.  If no Comparator is supplied, compares using the default
//   compareTo() method (in which case it expects the filtered list objects to
//   implement the Comparable interface).  The filtering and sorting is
//   accomplished using an internal Vector, since it is possible for the set
//  of valid entries to change whenever the master ListModel changes.  The
//  supplied filter object is simply responsible for indicating whether or
//  not each ListModel object is a member of the focus set.  If no filtering
//  is required, this can be accomplished using this class' SubListModelNonFilter
//  filter.

public class SubListModel extends AbstractListModel implements ListDataListener, ComboBoxModel {

  // This is a fixed empty model.  It should return 0 for getSize(), null
  // for getElementAt(), and ignore any changes made to its contents.

  public static SubListModel getFixedEmptyModel() {
    // The backing model stays empty because no reference to it escapes, so the returned model
    // never gets an add or change event.
    DefaultListModel emptyModel = new DefaultListModel();
    return new SubListModel( emptyModel, null );
  }

  // Filter and optional sort provided.

  public SubListModel( ListModel masterList, ListModelFilter listFilter ) { this( masterList, listFilter, null ); }
  /**
   * The constructor computes the filtered, sorted set and the initial selection before it
   * registers as a listener, so no event can arrive while these fields are still unset.
   */
  public SubListModel( ListModel masterList, ListModelFilter listFilter, Comparator sortCriteria ) {
    allItems = masterList;
    // A null filter is replaced by the non-filter, which admits every non-null item; filter is
    // therefore never null afterwards.
    filter = ( listFilter != null )? listFilter: new SubListModelNonFilter();
    sorter = sortCriteria;
    currentSet = generateSet();
    // The selection starts at the first sorted entry, or null when nothing passes the filter.
    currentSelection = ( currentSet.size() != 0 )? currentSet.elementAt( 0 ): null;
    // The master list keeps only a weak reference to this model through the listener registration,
    // so this model can be collected; finalize then removes the registration.
    masterListener = new WeakListDataListener( this );
    allItems.addListDataListener( masterListener );
  }

  // Returns the number of filtered entries in this model.

  public int getSize() { return currentSet.size(); }

  // Returns the filtered entry at the designated index.  Returns null if the
  // designated index is out of bounds.

  public Object getElementAt( int index ) {
    // An out-of-range index returns null and throws nothing, so a view may ask for any index.
    if( ( index >= 0 ) && ( index < currentSet.size() ) )
      return currentSet.elementAt( index );
    else
      return null;
  }

  // Returns a boolean indicating whether or not the filtered entries contains the designated object.

  public boolean contains( Object findThis ) {
    if( findThis == null )
      return false;
    else
      return currentSet.contains( findThis );
  }

  // This method indicates whether it is OK to add the candidate object to the ListModel.  If
  // this method is being called because of an "add" request, existingEntry should be set to null.
  // If this method is being called because of a "change" request, existingEntry should be set
  // to the Object being changed (i.e., the Object being replaced in the ListModel).

  public boolean addOrModifyOK( Object newObject, Object existingEntry ) {
    // A null object can never be added.
    if( newObject == null )
      return false;
    // When existingIndex stays at -1, no position is skipped, so an add is refused if any entry
    // equals the new object.
    int existingIndex = -1;
    if( existingEntry != null )
      existingIndex = currentSet.indexOf( existingEntry );
    int currentSetSize = currentSet.size();
    for( int i = 0; i < currentSetSize; i++ ) {
      // The entry being replaced is skipped, so a change that keeps an equal value is allowed; any
      // other equal entry is a duplicate and blocks it.
      if( ( i != existingIndex ) && currentSet.elementAt( i ).equals( newObject ) )
        return false;
    }
    return true;
  }

  // This method is called whenever any data in the master ListModel changes.
  // If the whole master list changed, we just rebuild our internal list entirely;
  // otherwise we update only what is affected.

  public void contentsChanged( ListDataEvent e ) {
    // This is a full rebuild only when the event covers index 0 through the last master index. For
    // a master of 5 items that is 0..4; any smaller range goes through masterListModified.
    if( ( e.getIndex0() == 0 ) && ( e.getIndex1() == allItems.getSize() - 1 ) )
      rebuildList();
    else
      masterListModified( e );
  }

  // This method is called whenever any data is added in the master ListModel.
  // In this case, we simply determine whether or not the new objects meet
  // our filtering requirements.  If so, we add them to our display list and
  // re-sort if necessary.

  public void intervalAdded( ListDataEvent e ) {
    masterListModified( e );
  }

  // This method is called whenever any data is removed from the master ListModel.
  // In this case, we simply determine whether or not the removed objects were
  // currently in our display set.  If so, we remove them from our display list
  // and re-sort if necessary.

  public void intervalRemoved( ListDataEvent e ) {
    masterListModified( e );
  }

  // ComboBoxModel implementation methods.

  public Object getSelectedItem( ) { return currentSelection; }
  /**
   * The selection is stored even when the item is not in the filtered set; indexOf then gives -1
   * and the event reports index -1.
   */
  public void setSelectedItem( Object anItem ) {
    currentSelection = anItem;
    int selectedIndex = ( anItem != null )? currentSet.indexOf( anItem ): -1;
    fireContentsChanged( this, selectedIndex, selectedIndex );
  }

  // Returns all of the filtered and sorted entries in the ListModel as an Object array.

  public Object[] toArray() {
    return currentSet.toArray();
  }

  // Rebuilds the entire filtered set.

  protected void rebuildList() {
    // The old size is captured before the set is replaced, because the removal event must cover
    // the entries that were there before.
    int oldSetSize = currentSet.size();
    currentSet = generateSet();
    // A selection that is no longer in the set moves to the first entry, or to null when the set
    // is empty.
    if( ( currentSelection != null ) && ( ! currentSet.contains( currentSelection ) ) ) {
      if( currentSet.size() == 0 )
        currentSelection = null;
      else
        currentSelection = currentSet.elementAt( 0 );
    }
    // When the set becomes empty only a removal is fired, covering old indexes 0..oldSize-1.
    // Otherwise one contentsChanged covers the whole new set.
    if( currentSet.size() == 0 ) {
      if( oldSetSize != 0 )
        fireIntervalRemoved( this, 0, oldSetSize - 1 );
    }
    else
      fireContentsChanged( this, 0, currentSet.size() - 1 );
  }

  // The finalize method ensures that we unhook from the master ListModel

  protected void finalize() throws Throwable {
    // Once this model is collected, its forwarding listener is detached from the master list.
    allItems.removeListDataListener( masterListener );
    super.finalize();
  }

  // This method builds a set containing all of the entries meeting our filtering requirements,
  // sorted as per our sorting Comparator (or the default compareTo method if no Comparator is
  // supplied at construction time).

  private Vector generateSet() {

    // Add all of the candidate elements to a Vector, then sort the Vector.

    Vector newSet = new Vector();
    // Every master entry is tested against the filter again on each call, so each event costs a
    // full pass over the master list and a sort.
    int masterListSize = allItems.getSize();
    for( int i = 0; i < masterListSize; i++ ) {
      Object item = allItems.getElementAt( i );
      if( filter.isMember( item ) )
        newSet.add( item );
    }
    // Without a Comparator, Collections.sort needs every member to be Comparable; otherwise it
    // throws ClassCastException.
    if( sorter != null )
      Collections.sort( newSet, sorter );
    else
      Collections.sort( newSet );
    return newSet;
  }

  // This method handles the case of the master list changing.  It is called for
  // all types of data events.  Its job is to ensure that our subset is properly
  // updated to reflect the content change of the master list.

  private void masterListModified( ListDataEvent e ) {
    // The new set is always rebuilt from scratch. The old and new sets are then compared to decide
    // which events to fire, and the event's own indexes are used only for a same-size change.
    Vector newSet = generateSet();

    // First we handle the case of the master list having shrunk without us being told.

    if( newSet.size() < currentSet.size() ) {
      // currentSet is replaced before any events fire, so listeners that call back during
      // fireIntervalRemoved see the new contents.
      Vector oldSet = currentSet;
      currentSet = newSet;
      if( newSet.size() == 0 ) {
        currentSelection = null;
        fireIntervalRemoved( this, 0, oldSet.size() - 1 );
      }
      else {
        int newSetIndex = newSet.size() - 1;
        int oldSetIndex = oldSet.size() - 1;
        // Both sets are walked from the end. Where the entries differ, the old set is searched
        // backward for the new item, and the run between is reported as removed. For example, with
        // old [a,b,c,d] and new [a,d], c and b are skipped and removal 1..2 is fired.
        for( ; ( oldSetIndex >= 0 ) && ( newSetIndex >= 0 ); newSetIndex--, oldSetIndex-- ) {
          Object newSetItem = newSet.elementAt( newSetIndex );
          if( ! oldSet.elementAt( oldSetIndex ).equals( newSetItem ) ) {
            int i;
            // If the item is never found, i ends at -1 and the removal covers old indexes
            // 0..oldSetIndex.
            for( i = oldSetIndex - 1; i >= 0 ; i-- ) {
              if( oldSet.elementAt( i ).equals( newSetItem ) )
                break;
            }
            fireIntervalRemoved( this, i + 1, oldSetIndex );
            oldSetIndex = i;
          }
        }
        // Old entries left over in front of the first matched new entry were removed from the head
        // of the list.
        if( oldSetIndex >= 0 )
          fireIntervalRemoved( this, 0, oldSetIndex );
        // A selection that was filtered out moves to the first remaining entry.
        if( ( currentSelection != null ) && ( ! currentSet.contains( currentSelection ) ) ) {
          int changeIndex = 0;
          if( currentSet.size() == 0 ) {
            changeIndex = -1;
            currentSelection = null;
          }
          else {
            currentSelection = currentSet.elementAt( 0 );
            changeIndex = 0;
          }
          fireContentsChanged( this, changeIndex, changeIndex );
        }
      }
    }

    // Handle the case of the master list having grown without us being told to look for an add.

    else if( newSet.size() > currentSet.size() ) {
      Vector oldSet = currentSet;
      currentSet = newSet;
      int newSetIndex = -1;
      // The first index where old and new differ is taken as the first inserted position. If no
      // difference is found, the new items were appended at the end.
      for( int i = 0; i < oldSet.size(); i++ ) {
        if( ! oldSet.elementAt( i ).equals( newSet.elementAt( i ) ) ) {
          newSetIndex = i;
          break;
        }
      }
      if( newSetIndex == -1 )
        newSetIndex = oldSet.size();
      // One added interval covers as many entries as the new set grew by.
      fireIntervalAdded( this, newSetIndex, newSetIndex + newSet.size() - oldSet.size() - 1 );

      // If we currently have no selected object but our ListModel is now
      // non-empty, set a new selected object (the 1st object in our subset)
      // and inform any attached views of the change.

      if( ( currentSelection == null ) && ( currentSet.size() > 0 ) ) {
        currentSelection = currentSet.elementAt( 0 );
        fireContentsChanged( this, 0, 0 );
      }
    }

    // Handle simple members of our subset being updated.

    else if( e.getType() == ListDataEvent.CONTENTS_CHANGED ) {
      // Both sets have the same size here, so newSet.elementAt(i) stays in range for every old
      // index.
      Vector oldSet = currentSet;
      currentSet = newSet;

      // Find the beginning of the list where values have changed.  This could be
      // because of sorting by the updated value (i.e., new value is in a different
      // spot), or because the updated value has caused the entry to no longer be
      // included in the data subset, or a combination of both.

      int i;
      for( i = 0; i < oldSet.size(); i++ ) {
        if( ! oldSet.elementAt( i ).equals( newSet.elementAt( i ) ) )
          break;
      }

      // Find the end of the list where values have changed.  If the new value for the
      // changed entry sorts later than its prior value, then the end of the list will
      // be found before i reaches 0.  If the new value for the changed entry sorts
      // prior to its former value, then everything between i and the changed entry's
      // new location is considered changed, and we will end with j = i.

      if( i < oldSet.size( ) ) {
        int j;
        // j scans back no further than i, so the fired range always has i <= j.
        for( j = oldSet.size() - 1; j > i; j-- ) {
          if( ! oldSet.elementAt( j ).equals( newSet.elementAt( j ) ) )
            break;
        }
        fireContentsChanged( this, i, j );
      }

      // If we got here, then every single kept entry in the sub data model has not been
      // changed.  This may be because the one entry that changed belongs to the master
      // list model, but not the subset model.  However, it can also be because the changed
      // entry has caused an add to the subset which was significant enough to cause every
      // item in the new subset set to be distinct from every corresponding item in the
      // old subset set.

      else {
        // The master event's indexes can arrive in either order; they are put in order before the
        // loop.
        int i0 = e.getIndex0( );
        int i1 = e.getIndex1( );

        // If we have a range where i1 is before i0, swap them.

        if( i0 > i1 ) {
          i1 = i0;
          i0 = e.getIndex1( );
        }

        // We will track changed entries by tracking the first changed entry in the
        // subset (these are the top-most entries we will need to redraw) and the last
        // changed entry in the subset (these are the bottom-most entries we will need
        // to redraw).

        int minModelIndex = newSet.size( );
        int maxModelIndex = -1;

        // Loop through our indexes in the ListModel that are indicated as having possibly
        // changed.  If the entry at these indexes are part of the new subset list, see
        // if we have a new minimum or maximum index in the subset list.

        for( i = i0; i <= i1; i++ ) {
          Object masterEntry = allItems.getElementAt( i );
          int modelIndex = newSet.indexOf( masterEntry );
          if( modelIndex != -1 ) {
            if( modelIndex < minModelIndex )
              minModelIndex = modelIndex;
            if( modelIndex > maxModelIndex )
              maxModelIndex = modelIndex;
          }
        }

        // If none of the indexes changed in ListModel were relevant to our subset, there
        // is nothing more for us to do, but if they were relevant we should put out a
        // contentsChanged event covering the range of indexes pulled from the subset
        // which may have been affected.

        if( maxModelIndex != -1 )
          fireContentsChanged( this, minModelIndex, maxModelIndex );
      }
    }
  }

  // This class implements a "dummy" non-filter that returns true for all non-null
  // objects.  This is the default filter to use when constructing a SubListModel
  // class for sorting only (ala ListModel -> comboBoxModel).

  private class SubListModelNonFilter implements ListModelFilter {
    /**
     * Null entries in the master list are never admitted, so the sort and equals calls never see
     * null.
     */
    public boolean isMember( Object candidate ) { return ( candidate != null ); }
  }

  // Passes the master list's events on to a model that it holds only weakly.

  private static class WeakListDataListener implements ListDataListener {
    private final WeakReference<ListDataListener> target;
    WeakListDataListener( ListDataListener listener ) { target = new WeakReference<ListDataListener>( listener ); }
    public void contentsChanged( ListDataEvent e ) { ListDataListener l = target.get(); if( l != null ) l.contentsChanged( e ); }
    public void intervalAdded( ListDataEvent e ) { ListDataListener l = target.get(); if( l != null ) l.intervalAdded( e ); }
    public void intervalRemoved( ListDataEvent e ) { ListDataListener l = target.get(); if( l != null ) l.intervalRemoved( e ); }
  }

  // Class data

  private ListModel allItems;
  private ListDataListener masterListener;
  private ListModelFilter filter;
  private Comparator sorter;
  /**
   * Filtered and sorted copy of the master entries; it is replaced, never edited in place.
   */
  private Vector currentSet;
  private Object currentSelection;

}
