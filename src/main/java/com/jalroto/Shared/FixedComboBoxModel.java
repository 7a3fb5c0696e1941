package com.jalroto.Shared;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;

/**
* This class implements a ComboBoxModel that you can use for fixed contents
* such as an enumerated list.
* <p>
* The list of items is immutable; only the selection can change.  You provide
* the items in the constructor, and can never change them.
*
*/
//===============================================================================
public class FixedComboBoxModel extends AbstractListModel implements ComboBoxModel {
//-------------------------------------------------------------------------------
// PRIVATE
//-------------------------------------------------------------------------------

// List of items.
private Object[] listItems;
// Index number for item that is currently selected, or -1 if none is selected.
private int selectedItemIndex;
// Set to true if the selection has been changed.
private boolean hasChanged;

//-------------------------------------------------------------------------------
/**
* Constructor that creates a model holding a copy of the items, with the
* default choice selected if valid, else the first item.
*
* @param items Array of items used to build the displayed items.
* @param selectedIndex Index of the item that will be selected by default.
*/
//-------------------------------------------------------------------------------
public FixedComboBoxModel (Object[] items, int selectedIndex) {
	super();
	if (items == null || items.length == 0) {
		listItems = new Object[0];
		// With no items, -1 is the only valid selection.
		selectedItemIndex = -1;
	} else {
		// The array is cloned so later changes to the caller's array cannot alter the fixed item
		// list.
		listItems = items.clone();
		// An out-of-range default selects the first item rather than leaving nothing selected.
		if (selectedIndex < 0 || selectedIndex >= listItems.length) {
			selectedItemIndex = 0;
		} else {
			selectedItemIndex = selectedIndex;
		}
	}
	hasChanged = false;
}

//--------------------------------------------------------------------------
/**
* Method implemented to conform to ListModel.
* <p>
*
* @return The number of items.
*/
//--------------------------------------------------------------------------
public int getSize() {
	return (listItems.length);
}

//--------------------------------------------------------------------------
/**
* Method implemented to conform to ListModel.
* <p>
* Returns the item at the index value, or null if not found.
*
* @param index Index for the data to be retrieved.
* @return Object corresponding to that index, or null.
*/
//--------------------------------------------------------------------------
public Object getElementAt(int index) {
	// Out-of-range indexes return null instead of throwing. This lets getSelectedItem return null
	// when the index is -1.
	if (index < 0 || index >= listItems.length) return (null);
	return (listItems[index]);
}

//--------------------------------------------------------------------------
/**
* Method implemented to conform to ComboBoxModel.
* <p>
*
* @return The currently selected item or null if there is none.
*/
//--------------------------------------------------------------------------
public Object getSelectedItem() {
	return (getElementAt(selectedItemIndex));
}

//--------------------------------------------------------------------------
/**
* Method implemented to conform to ComboBoxModel.
* <p>
*
* @param anItem Item to select if valid.
*/
//--------------------------------------------------------------------------
public void setSelectedItem(Object anItem) {
	// A null item, or one not equal to any entry, clears the selection to -1.
	if (anItem != null) {
		for (int i=0; i<listItems.length; i++) {
			if (anItem.equals(listItems[i])) {
				setSelectedIndex(i);
				return;
			}
		}
	}
	setSelectedIndex(-1);
}

//-------------------------------------------------------------------------------
/**
* Get the index of the currently selected item or -1.
*
* @return Index of selection, or -1 if none.
*/
//-------------------------------------------------------------------------------
public int getSelectedIndex() {
	return (selectedItemIndex);
}

//-------------------------------------------------------------------------------
/**
* Set the index of the new selected item, coercing to -1 if invalid.
*
* @param index Index to select.
*/
//-------------------------------------------------------------------------------
public void setSelectedIndex(int index) {
	if (index < 0 || index >= listItems.length) {
		index = -1;
	}
	// The changed flag is set only when the index actually differs. It stays set until
	// resetChanged is called.
	if (index != selectedItemIndex) {
		hasChanged = true;
	}
	selectedItemIndex = index;
	// Listeners are notified even when the selection is unchanged. An index of -1 gives the range
	// -1..-1.
	fireContentsChanged(this, index, index);
}

//-------------------------------------------------------------------------------
/**
* Returns true if the model has been changed.
*
* @return <code>true</code> if the model has been changed, <code>false</code>
* otherwise.
*/
//-------------------------------------------------------------------------------
public boolean hasBeenChanged() {
	return (hasChanged);
}

//-------------------------------------------------------------------------------
/**
* Set the changed flag to false.
*/
//-------------------------------------------------------------------------------
public void resetChanged() {
	hasChanged = false;
}


}
