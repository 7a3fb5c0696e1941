package com.jalroto.Shared;

/**
* Implements the Strategy Pattern for filtering items in a collection.  The
* class that wants to be able to filter items in a collection must implement
* this.  Clients can then apply such filter objects to the collection.
*
*/
//===============================================================================
public interface ListModelFilter {
//-------------------------------------------------------------------------------
// PUBLIC
//-------------------------------------------------------------------------------

//-------------------------------------------------------------------------------
/**
* This method must return true if the item belongs to the filtered collection,
* else it must return false if it does not appear therein.
*
* @param item Item being tested by the filter.
* @return true if the item belongs in the filtered collection, else false. 
*/
//-------------------------------------------------------------------------------
public boolean isMember(Object item);

}
