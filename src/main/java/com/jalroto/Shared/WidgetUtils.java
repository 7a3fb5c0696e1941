package com.jalroto.Shared;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.beans.PropertyVetoException;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.JViewport;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListDataEvent;
import javax.swing.filechooser.FileSystemView;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;
import javax.swing.text.JTextComponent;

/**
 * WidgetUtils is a static helper class which provides services which help with the
 * U/I, such as positioning and sizing frames.
*/
public class WidgetUtils
{
    //
    //	Constant definitions
    //
    public static final int WIDGET_FOREGROUND_COLOR = 0;
    /**
     * These values are the colorType arguments accepted by updateColor(); any other value is
     * ignored.
     */
    public static final int WIDGET_BACKGROUND_COLOR = 1;
    public static final int WIDGET_SELECTED_FOREGROUND_COLOR = 2;
    public static final int WIDGET_SELECTED_BACKGROUND_COLOR = 3;
    /**
     * To ensure the usability of any MDI child frame, we have established
     * a minimum child height and width:
     */
    private final static Dimension MIN_CHILD_DIMENSION
        = new Dimension(100, 80);
    /**
     * The child's size will be divided by these denominators to establish
     * a "tile"; placement of the child will be attempted at every tile
     * position:
     */
    private final static int WIDTH_DENOMINATOR = 4;
    /**
     * Dividing by 4 and 3 gives a grid of tile positions finer than the child itself, so nearby
     * offsets are tried.
     */
    private final static int HEIGHT_DENOMINATOR = 3;
    //
    //	Public methods
    //
    /**
     * Determine if the host operating system is Windows. Some of what
     * we do would be conditional on that result.
     * @return boolean Flag with true if we are running on an Windows system,
     * false if not.
     */
    public static boolean isWindowsOS()
    {
        // The check is on the prefix only, so every Windows version is matched regardless of case.
        return System.getProperty("os.name").toLowerCase().startsWith("windows");
    }

    /**
     * If it is possible to do so, this method will attempt to set the
     * look-and-feel to the appearance of a native Windows application.
     *
     * @return boolean true if the look-and-feel was successfully set, false if not.
     */
    public static boolean useWindowsLandF()
    {
        // Assume failure, until success occurs:
        boolean succeeded = false;

        // If we're not running on a windows box, no point in trying anything:
        if ( !isWindowsOS() ) {
            return succeeded;
        }

        // Proceed on the optimistic assumption that there's a Windows look-and-feel
        // out there which we can use:
        try {
            // The installed look-and-feels are matched by their display name "Windows", and the
            // first match is used.
            UIManager.LookAndFeelInfo [] lnfi = UIManager.getInstalledLookAndFeels();
            // Walk through the available look-and-feels' names:
            for ( int i = 0; i < lnfi.length; i++ ) {
                // Looking for a Windows look-and-feel:
                if ( lnfi[i].getName().equals("Windows") ) {
                    // If found, get the classname which identifies it:
                    String lnfc = lnfi[i].getClassName();
                    // Set the look-and-feel to the one identified:
                    UIManager.setLookAndFeel(lnfc);
                    succeeded = true;
                    break;
                }
            }
        }
        // The look-and-feel cannot be set, so keep the current one:
        catch(Exception e) {
            System.err.println("Initialization warning: the look-and-feel cannot be set\n"+e);
        }
        // Tell the caller how things turned out:
        return succeeded;
    }

    /**
     * Under Windows, we use the "user.home" directory as the default directory.
     * Otherwise, or if that fails, we ask the file system view for its home
     * directory, then its default directory.
     * @return final File: the "natural" default directory above.  If none can be found,
     * the current working directory is returned.
     */
    public static File getHomeDirectory()
    {
        File homeDir = null;

        // Under Windows: if "user.home" has a value and it's at least 2
        // characters long, chances are, we can use it:
        if ( isWindowsOS() ) {
            String homePath = System.getProperty("user.home");
            // A path of one character or less is not used as a home directory.
            if ( (homePath != null) && (homePath.length() > 1) ) {
                homeDir = new File(homePath);
                // A value that names no existing directory is dropped so that the fallbacks below
                // are tried.
                if ( !homeDir.isDirectory() ) {
                    homeDir = null;
                }
            }
        }
        // If we didn't find a home directory yet, let's ask the "File System View",
        // that has to have an idea where things are located. Try the home directory
        // first, then a default if that's not found:
        if ( homeDir == null ) {
            FileSystemView fsw = FileSystemView.getFileSystemView();
            homeDir = fsw.getHomeDirectory();
            if ( (homeDir == null) || (!homeDir.isDirectory()) ) {
                homeDir = fsw.getDefaultDirectory();
                if ( (homeDir == null) || (!homeDir.isDirectory()) ) {
                    // OK, one more try: the current directory:
                    homeDir = new File(".");
                }
            }
        }
        return homeDir;
    }

    /**
     * Recursively sets the given font on a container and on all of the
     * components it contains.
     */
    public static void updateContainerFont(Container updateMe, Font newFont)
    {
        // PERFORMING THE UPDATE:
        // First, update our original container:
        updateMe.setFont(newFont);
        // Now, iterate through this container's children and update them:
        Component [] children = updateMe.getComponents();
        if ( children != null ) {
            for ( int i = 0; i < children.length; i++ ) {
                // We know how to handle swing dudes:
                if ( children[i] instanceof JComponent ) {
                    updateComponentFont((JComponent)children[i], newFont);
                }
                // We'll recurse into containers for the most part:
                else if ( children[i] instanceof Container ) {
                    updateContainerFont((Container)children[i], newFont);
                }
                // Move on with your life, other components:
                else {
                    children[i].setFont(newFont);
                }
            }
        }
    }

    /**
     * This method updates all contained components and containers to
     * increase (decrease) their font sizes as specified.  Note that
     * if a component has no font, it won't change (negative point sizes
     * would be very bad).
     */
    public static void updateContainerFontSize(Container updateMe, float sizeChange)
    {
        // Check to see if there's a font associated directly with this
        // container.  If there is, adjust it:
        Font existing = updateMe.getFont();
        // A component without a font of its own is left alone instead of being given a derived
        // size.
        if ( existing != null ) {
            updateMe.setFont(existing.deriveFont(existing.getSize()+sizeChange));
        }
        // border-associated fonts:
        if ( updateMe instanceof JComponent ) {
            Border b = ((JComponent)updateMe).getBorder();
            // Titled borders draw their title with a separate font, which is not reached by
            // setFont().
            if ( b instanceof TitledBorder ) {
                TitledBorder tb = (TitledBorder)b;
                existing = tb.getTitleFont();
                if ( existing != null ) {
                    tb.setTitleFont(existing.deriveFont(existing.getSize() + sizeChange));
                }
            }
        }
        // Iterate through this container's children and update them:
        Component [] children = updateMe.getComponents();
        if ( children != null ) {
            for ( int i = 0; i < children.length; i++ ) {
                // Handle containers and components; a Swing child's own titled border is
                // adjusted when this method recurses into it
                if ( children[i] instanceof Container ) {
                    // If its a container, we recurse into
                    // this routine to adjust those things:
                    updateContainerFontSize((Container)children[i], sizeChange);
                }
                else if ( existing != null ) {
                    // Otherwise, update a non-container with the last font encountered:
                    children[i].setFont(existing.deriveFont(existing.getSize()+sizeChange));
                }
            }
        }
    }

    /**
     * We call this in the case where a Swing component may be a container,
     * or instead, you want to specify the container in order to fit it into
     * a particular structure.
     */
    public static void updateComponentFont(JComponent updateMe, Font newFont)
    {
        // First check to see if its one of those containers which we cannot
        // allow the caller to treat as a component. Go to a canned method to
        // recursively handle its contents, should it have any:
        if ( (updateMe instanceof JPanel)
          || (updateMe instanceof Box)
          || (updateMe instanceof JToolBar)
          || (updateMe instanceof JInternalFrame)
          || (updateMe instanceof JTabbedPane)
          || (updateMe instanceof JOptionPane) ) {
            updateContainerFont(updateMe, newFont);
        }
        // If we have a valid component, we may still have to do a bit more
        // to handle its font:
        else {
            // For starters, simply update the font:
            updateMe.setFont(newFont);
            // Now there may be some specific things you have to do:
            // JDesktopPanes hold internal frames, so you've got to get
            // the frames before you can update things:
            if ( updateMe instanceof JDesktopPane ) {
                // Internal frames are reached through getAllFrames(), which also returns iconified
                // frames.
                JDesktopPane desktop = (JDesktopPane)updateMe;
                JInternalFrame [] children = desktop.getAllFrames();
                if ( children != null ) {
                    for ( int i = 0; i < children.length; i++ ) {
                        updateComponentFont(children[i], newFont);
                    }
                }
            }
            // JScrollPanes are another type of container, we have to go deep
            // into its hierarchy to get at the real containers:
            else if ( updateMe instanceof JScrollPane ) {
                updateContainerFont(((JScrollPane)updateMe), newFont);
            }
            // Viewports: update the component being viewed:
            else if ( updateMe instanceof JViewport ) {
                JViewport viewport = (JViewport)updateMe;
                Component viewedComponent = viewport.getView();
                if ( viewedComponent != null ) {
                    if ( viewedComponent instanceof JComponent ) {
                        updateComponentFont((JComponent)viewedComponent, newFont);
                    }
                    else if ( viewedComponent instanceof Container ) {
                        updateContainerFont((Container)viewedComponent, newFont);
                    }
                    // Others are just non-container components:
                    else {
                        viewedComponent.setFont(newFont);
                    }
                }
            }
            else if ( updateMe instanceof JSplitPane ) {
                // Both sides of a split pane are updated; a side that is empty is skipped.
                JSplitPane splitter = (JSplitPane)updateMe;
                Component tryMe = splitter.getLeftComponent();
                if ( tryMe != null ) {
                    if ( tryMe instanceof JComponent ) {
                        updateComponentFont((JComponent)tryMe, newFont);
                    }
                    else if ( tryMe instanceof Container ) {
                        updateContainerFont((Container)tryMe, newFont);
                    }
                    // Others are just non-container components:
                    else {
                        tryMe.setFont(newFont);
                    }
                }
                tryMe = splitter.getRightComponent();
                if ( tryMe != null ) {
                    if ( tryMe instanceof JComponent ) {
                        updateComponentFont((JComponent)tryMe, newFont);
                    }
                    else if ( tryMe instanceof Container ) {
                        updateContainerFont((Container)tryMe, newFont);
                    }
                    // Others are just non-container components:
                    else {
                        tryMe.setFont(newFont);
                    }
                }
            }
        }

    }

    /**
     * Sometimes, not often, use of a particular color is used to draw an
     * application's user's attention to an area.  This method would be
     * handy in those cases.  However in the case of a single component,
     * you might consider using the updateColor style of function.
     */
    public static void updateContainerColor(Container updateMe, Color newColor, int colorType)
    {
        // PERFORMING THE UPDATE:
        // First, update our original container:
        updateColor(colorType, updateMe, newColor);
        // Now, iterate through this container's children and update them:
        Component [] children = updateMe.getComponents();
        if ( children != null ) {
            for ( int i = 0; i < children.length; i++ ) {
                // We know how to handle swing dudes:
                if ( children[i] instanceof JComponent ) {
                    updateComponentColor((JComponent)children[i], newColor, colorType);
                }
                // We'll recurse into containers for the most part:
                else if ( children[i] instanceof Container ) {
                    updateContainerColor((Container)children[i], newColor, colorType);
                }
                // Move on with your life, other components:
                else {
                    updateColor(colorType, children[i], newColor);
                }
            }
        }
    }

    /**
     * We might call this in the case where a Swing component may be a container,
     * or instead, you want to specify the container in order to fit it into
     * a particular structure.
     */
    public static void updateComponentColor(JComponent updateMe, Color newColor, int colorType)
    {
        // First check to see if its one of those containers which we cannot
        // allow the caller to treat as a component. Go to a canned method to
        // recursively handle its contents, should it have any:
        if ( (updateMe instanceof JPanel)
          || (updateMe instanceof JToolBar)
          || (updateMe instanceof JInternalFrame)
          || (updateMe instanceof JTabbedPane)
          || (updateMe instanceof JOptionPane) ) {
            updateContainerColor(updateMe, newColor, colorType);
        }
        // If we have a valid component, we may still have to do a bit more
        // to handle its color:
        else {
            // For starters, simply update the color:
            updateColor(colorType, updateMe, newColor);
            // Now there may be some specific things you have to do:
            // JDesktopPanes hold internal frames, so you've got to get
            // the frames before you can update things:
            if ( updateMe instanceof JDesktopPane ) {
                JDesktopPane desktop = (JDesktopPane)updateMe;
                JInternalFrame [] children = desktop.getAllFrames();
                if ( children != null ) {
                    for ( int i = 0; i < children.length; i++ ) {
                        updateComponentColor(children[i], newColor, colorType);
                    }
                }
            }
            // JScrollPanes are another type of container, we have to go deep
            // into its hierarchy to get at the real containers:
            else if ( updateMe instanceof JScrollPane ) {
                updateContainerColor(((JScrollPane)updateMe), newColor, colorType);
            }
            // Viewports: update the component being viewed:
            else if ( updateMe instanceof JViewport ) {
                JViewport viewport = (JViewport)updateMe;
                Component viewedComponent = viewport.getView();
                if ( viewedComponent != null ) {
                    if ( viewedComponent instanceof JComponent ) {
                        updateComponentColor((JComponent)viewedComponent, newColor, colorType);
                    }
                    else if ( viewedComponent instanceof Container ) {
                        updateContainerColor((Container)viewedComponent, newColor, colorType);
                    }
                    // Others are just non-container components:
                    else {
                        updateColor(colorType, viewedComponent, newColor);
                    }
                }
            }
            else if ( updateMe instanceof JSplitPane ) {
                JSplitPane splitter = (JSplitPane)updateMe;
                Component tryMe = splitter.getLeftComponent();
                if ( tryMe != null ) {
                    if ( tryMe instanceof JComponent ) {
                        updateComponentColor((JComponent)tryMe, newColor, colorType);
                    }
                    else if ( tryMe instanceof Container ) {
                        updateContainerColor((Container)tryMe, newColor, colorType);
                    }
                    // Others are just non-container components:
                    else {
                        updateColor(colorType, tryMe, newColor);
                    }
                }
                tryMe = splitter.getRightComponent();
                if ( tryMe != null ) {
                    if ( tryMe instanceof JComponent ) {
                        updateComponentColor((JComponent)tryMe, newColor, colorType);
                    }
                    else if ( tryMe instanceof Container ) {
                        updateContainerColor((Container)tryMe, newColor, colorType);
                    }
                    // Others are just non-container components:
                    else {
                        updateColor(colorType, tryMe, newColor);
                    }
                }
            }
        }

    }

    /**
     * When we've got a widget and a color has to be applied to it, we don't
     * always know if we've got a JList, a JTextComponent or a JTable, which
     * specialize in their selected colorings.  Instead of figuring that out
     * repeatedly, we can just call this method to make one call that'll
     * figure out what to do.
     */
    public static void updateColor(int colorType, Component widget, Color newColor)
    {
        // Figure out what color type has been asked for, and try to set
        // the element specified:
        switch ( colorType ) {
            case WIDGET_BACKGROUND_COLOR:
                widget.setBackground(newColor);
                break;
            case WIDGET_FOREGROUND_COLOR:
                widget.setForeground(newColor);
                break;
            case WIDGET_SELECTED_FOREGROUND_COLOR:
                if ( widget instanceof JList ) {
                    ((JList)widget).setSelectionForeground(newColor);
                }
                else if ( widget instanceof JTextComponent ) {
                    ((JTextComponent)widget).setSelectedTextColor(newColor);
                }
                else if ( widget instanceof JTable ) {
                    ((JTable)widget).setSelectionForeground(newColor);
                }
                break;

            case WIDGET_SELECTED_BACKGROUND_COLOR:
                if ( widget instanceof JList ) {
                    ((JList)widget).setSelectionBackground(newColor);
                }
                else if ( widget instanceof JTextComponent ) {
                    ((JTextComponent)widget).setSelectionColor(newColor);
                }
                else if ( widget instanceof JTable ) {
                    ((JTable)widget).setSelectionBackground(newColor);
                }
                break;
            // An unknown color type changes nothing.
            default:    // Do nothing, can't do what you don't know
        }
    }

    /**
     * Collects the indeces of the items selected in a JList.
     * @param thisList JList - the JList from which you want to get indeces.
     * @return Vector<Integer> - one Integer for each selection index.  May be
     * empty if there's nothing selected or the JList is null.
     */
    public static Vector<Integer> getSelectedIndeces(JList thisList)
    {
        // Nothing gets just that, nothing:
        Vector<Integer> returnMe = new Vector<Integer>();
        // A null list gives an empty Vector, never null.
        if ( thisList != null ) {
            int [] selectedIndeces = thisList.getSelectedIndices();
            if ( selectedIndeces != null ) {
                for ( int i = 0; i < selectedIndeces.length; i++ ) {
                    returnMe.add(new Integer(selectedIndeces[i]));
                }
            }
        }
        return returnMe;
    }

    /**
     * Converts a Vector of selection indeces, such as one obtained from
     * getSelectedIndeces(), back into an array, dropping the indeces which
     * are not valid for the given JList.
     * @param selectedIndeces Vector<Integer> - your Vector of integers.  If it's
     * null, then the empty array is returned.
     * @param thisList JList - the list you should use.  If it's null, every
     * non-negative index is considered valid.
     * @return int [], the array for use in JList.setSelectedIndices(int []).
     */
    public static int [] getSelectionIndeces(Vector<Integer> selectedIndeces, JList thisList)
    {
        if ( selectedIndeces == null ) {
            return new int[0];  // The empty array is our default
        } else {
            // Find out the number of legal indeces and the maximal legal index:
            int legalItemCount = 0;
            // Without a list every non-negative index is allowed; with one, an empty model gives
            // -1 as the upper bound, so nothing passes.
            int maxLegalIndex = (thisList == null)
                ? Integer.MAX_VALUE
                : thisList.getModel().getSize() - 1 ;
            // Find out how many of the indeces we've got are legal for the JList
            // they want us to set. Only consider valid indeces:
            int vectorSize = selectedIndeces.size();
            // The indices are counted first so that the result array can be allocated at its exact
            // size; the second pass copies them in their original order.
            for ( int i = 0; i < vectorSize; i++ ) {
                int candidate = selectedIndeces.elementAt(i).intValue();
                if ( (candidate >= 0) && (candidate <= maxLegalIndex) ) {
                    legalItemCount++;
                }
            }
            // Set up the int [] to be the number of legal items:
            int [] returnMe = new int[legalItemCount];
            // Transfer the legit values, skipping illegal ones:
            int legalIndex = 0;
            for ( int i = 0; i < vectorSize; i++ ) {
                int candidate = selectedIndeces.elementAt(i).intValue();
                if ( (candidate >= 0) && (candidate <= maxLegalIndex) ) {
                    returnMe[legalIndex++] = candidate;
                }
            }
            return returnMe;
        }
    }

    /**
     * Selects the given values in a JList, ignoring those which the list
     * does not contain.
     * @param itemSet Object [] - your candidate values to select in the list.
     * Pass in null or a zero-length array to clear the selection.
     * @param itemsList The selectables list on the dialog.
     * @return boolean True if at least one of the values was selected, false
     * if the list is null or none of the values could be selected.
     */
    public static boolean selectValues(Object [] itemSet, JList itemsList)
    {
        // A null list returns false without doing anything; an empty value set clears the
        // selection and also returns false.
        if ( itemsList == null ) {
            return false;
        }
        else if ( (itemSet == null) || (itemSet.length == 0) ) {
            itemsList.clearSelection();
            return false;
        }
        else {
            // Our basic strategy is to put together the items we want to select
            // and then do a single selection:
            Vector<Integer> itemIndices = new Vector<Integer>();
            ListModel itemsListModel = itemsList.getModel();
            int listModelItemCount = itemsListModel.getSize();
            // Walk through the candidate items:
            for ( int i = 0; i < itemSet.length; i++ ) {
                // Now walk through the possible items in the list model,
                // looking for an instance of the item we are trying to
                // locate in the model:
                for ( int j = 0; j < listModelItemCount; j++ ) {
                    // Since we found the item we were looking for,
                    // put it in the vector of indeces to be used in
                    // the single selection call and stop trying to find it:
                    if ( itemsListModel.getElementAt(j).equals(itemSet[i]) ) {
                        itemIndices.add(new Integer(j));
                        break;  // Break out of inner loop
                    }
                }
            }
            // When no value is found the current selection is cleared as well, so the list never
            // keeps an older selection.
            if ( itemIndices.size() == 0 ) {
                itemsList.clearSelection();
                return false;
            }
            else {
                int [] selections = new int[itemIndices.size()];
                for ( int i = 0; i < selections.length; i++ ) {
                    selections[i] = itemIndices.elementAt(i).intValue();
                }
                itemsList.setSelectedIndices(selections);
                return true;
            }
        }
    }

    /**
     * Given a JList and something that might be an index for an item
     * in that list, indicate if the item is selected or not.  Of course,
     * if the index is invalid (illegal or too big), false is returned.
     * We use binarySearch() on the (ascending) selected indeces.
     * @param index The index we want to know about
     * @param list The JList we want to search
     * @return boolean True if its known to be a selected item, false if not.
     */
    public static boolean indexIsSelected(int index, JList list)
    {
        // An index outside the model is never reported as selected, even if the selection model
        // holds it.
        if ( (index < 0) || (list == null) || (index >= list.getModel().getSize()) ) {
            return false;
        }
        else {
            int [] selectedIndeces = list.getSelectedIndices();
            if ( (selectedIndeces == null) || (selectedIndeces.length == 0) ) {
                return false;
            }
            else {
                // The binary search relies on getSelectedIndices() returning the indices in
                // ascending order.
                return Arrays.binarySearch(selectedIndeces, index) >= 0;
            }
        }

    }

    /**
     * Moves an element of a list so that it comes before or after another
     * element of the same list.  The change is made to the list we are given,
     * and an event is returned describing which part of the list has been
     * affected.
     * @param storage The List whose elements are to be changed.
     * @param moveMe The element that is to be moved next to the
     * &quot;anchor item.&quot; A null value is not permitted.
     * @param anchorItem The element that our element is positioned before or
     * after.  If it is not found in the list, the list is unchanged.  A null
     * value is not permitted.
     * @param precedes Indicates if our element is moving so as to be before
     * (true) or after (false) the anchor element.
     * @param eventSource Tells the client who to recognize as the source of the
     * ListDataEvent.
     * @return ListDataEvent created by us, that describes the range of the list
     * which has changed.  If the event is null, nothing was moved.
     */
    public static ListDataEvent moveElement(List storage, Object moveMe, Object anchorItem, boolean precedes, Object eventSource)
    {
        // Don't do anything if we don't know what to work on:
        if ( (storage == null) || (moveMe == null) || (anchorItem == null) || (moveMe.equals(anchorItem)) ) {
            return null;
        }
        else {
            // Find both items.  If we cannot find them, there is really no hope:
            int moveMeIndex = storage.indexOf(moveMe);
            int anchorItemIndex = storage.indexOf(anchorItem);
            if ( (moveMeIndex == -1) || (anchorItemIndex == -1) ) {
                return null;
            }
            else {
                // Get the index at which the element should land for the
                // anchor you've provided:
                int targetIndex = (precedes) ? anchorItemIndex : anchorItemIndex + 1 ;
                // If the element is already there, return a null result
                // which indicates that nothing happened:
                if ( moveMeIndex != targetIndex ) {
                    storage.remove(moveMeIndex);
                    // Removing the element shifts everything after it down by one:
                    storage.add((moveMeIndex < targetIndex) ? targetIndex - 1 : targetIndex, moveMe);
                    // The changed range runs from the lower to the higher index:
                    ListDataEvent returnMe = (moveMeIndex < targetIndex)
                        ? new ListDataEvent(eventSource, ListDataEvent.CONTENTS_CHANGED, moveMeIndex, targetIndex)
                        : new ListDataEvent(eventSource, ListDataEvent.CONTENTS_CHANGED, targetIndex, moveMeIndex)
                        ;
                    return returnMe;

                }
                else {
                    return null;
                }
            }
        }
    }

    /**
     * This method is intended to find out if the given component is displayed
     * in a scrolling context or not.  It really tells you whether or not the
     * parent is a viewport object which in turn is a child of a scroll
     * pane object.
     * @param comp The component you are asking about.
     * @return boolean: true if the component has a parent which is a
     * viewport which in turn is contained in a scroll pane.
     */
    public static boolean isInScrollPane(Component comp)
    {
        if ( comp == null ) {
            return false;
        }
        else {
            Container c = comp.getParent();
            if ( c instanceof JViewport ) {
                c = c.getParent();
                if ( c instanceof JScrollPane ) {
                    return true;
                }
                else {
                    return false;
                }
            }
            else {
                return false;
            }
        }
    }

    /**
     * Similar to the method isInScrollPane(), this method returns the scrolling
     * parent of a component: either its viewport or its scroll pane.
     * @param comp The component whose scrolling parent you want.
     * @param viewport true to get the viewport, false to get the scroll pane.
     * @return JComponent: the viewport or scroll pane, or null if the component
     * is not in a scroll pane.
     */
    public static JComponent getScrollerParent(Component comp, boolean viewport)
    {
        if ( !isInScrollPane(comp) ) {
            return null;
        }
        else {
            // The casts hold because isInScrollPane() has already checked the parent is a viewport
            // and the grandparent a scroll pane.
            return (viewport)
                ?   (JComponent)comp.getParent()
                :   (JComponent)comp.getParent().getParent()
                ;
        }
    }

    /**
     * Allow the caller to calculate how wide a column for a table is.  The
     * method contemplates the header for the column and any data that is
     * present in it.
     * @param table JTable The table you're asking about the width.
     * @param column int The 0-based index of the column you want to set.
     * @param exampleCell String An optional String example value that the
     * caller suspects is larger than anything that is in the table already.
     * The wider of this and the widest in the table is used.
     * @param apply boolean: Flag that tells us to adjust the minimum width or
     * only compute the result.
     * @return The minimum number of pixels required to hold the header or all
     * of the cells contained within the column.
     */
    public static int computeJTableColumnWidth(JTable table, int column, String exampleCell, boolean apply)
    {
        //  Default width when nothing better can be computed:
        int minimumWidth = 20;
        TableColumnModel columnModel = table.getColumnModel();
        // Make sure they've actually asked us a good question, and if so,
        // do our thing:
        int columnCount = columnModel.getColumnCount();
        // A column index out of range returns the 20-pixel default width without changing the
        // table.
        if ( (columnCount > 0) && (column < columnCount) ) {
            TableColumn col = columnModel.getColumn(column);
            // Render the header first:
            TableCellRenderer defaultHeaderRenderer = table.getTableHeader().getDefaultRenderer();
            int modelColumn = col.getModelIndex();
            TableCellRenderer useMe = col.getHeaderRenderer();
            if ( useMe == null ) {
                useMe = defaultHeaderRenderer;
            }
            Object item = col.getHeaderValue();
            if ( item != null ) {
                // A row of -1 is passed because the header is not a data row.
                Component comp = useMe.getTableCellRendererComponent(table, item, false, false, -1, modelColumn);
                // Four pixels are added to each rendered width to leave a margin around the cell
                // contents.
                minimumWidth = comp.getPreferredSize().width + 4;
            }
            // Now the cells of the column, with the column's cell renderer
            // or, lacking one, the header renderer:
            useMe = col.getCellRenderer();
            if ( useMe == null ) {
                useMe = defaultHeaderRenderer;
            }
            int cellWidth;
            // If we've been provided an example of a cell, use that as a basis
            // in the event that its bigger than anything in the table:
            if ( exampleCell != null ) {
                Component comp = useMe.getTableCellRendererComponent(table, exampleCell, false, false, 0, modelColumn);
                cellWidth = comp.getPreferredSize().width + 4;
                if ( cellWidth > minimumWidth ) {
                    minimumWidth = cellWidth;
                }
            }
            // Render each non-null cell of the column in the model:
            TableModel model = table.getModel();
            int rowCount = model.getRowCount();
            for ( int row = 0; row < rowCount; row++ ) {
                // Cell values are read from the model using the column's model index, so reordered
                // view columns still measure their own data.
                item = model.getValueAt(row, modelColumn);
                if ( item != null ) {
                    Component comp = useMe.getTableCellRendererComponent(table, item, false, false, row, modelColumn);
                    Dimension preferredSize = comp.getPreferredSize();
                    cellWidth = preferredSize.width + 4;
                    if ( cellWidth > minimumWidth ) {
                        minimumWidth = cellWidth;
                    }
                }
            }
            // Set the minimum width if asked to:
            if ( apply ) {
                col.setMinWidth(minimumWidth);
            }
        }
        return minimumWidth;
    }

    /**
     * Sets the minimum width of every column of a table to fit its contents,
     * and sets the table's preferred viewport size to show at most
     * maxRows rows.
     * @param table JTable The table to be resized.
     * @param maxRows The maximum number of rows to show; if not positive,
     * the viewport size is left unchanged.
     */
    public static void resizeTable(JTable table, int maxRows) {
        if ( table != null ) {
            // Get the size of the vertical lines because it affects the
            // perceived size of each record:
            int gridWidth = ( table.getShowVerticalLines() ) ? 1 : 0 ;
            // Add the spaces between each column to get the overall table size
            int preferredWidth = gridWidth;
            for ( int i = 0; i < table.getColumnCount(); i++) {
                // Have the current column size calculated
                int columnWidth = computeJTableColumnWidth(table, i, null, true);
                // And add in the grid line
                preferredWidth+=(columnWidth+gridWidth);
            }
            // Limit the number of rows displayed --- just specify how big you
            // want the viewport:
            if ( maxRows > 0 ) {
                int modelRows = table.getRowCount();
                int viewHeight = 0;
                // Row heights are summed one by one so that rows with individual heights are
                // measured correctly; a table with fewer rows than maxRows is sized to all of its
                // rows.
                for ( int i = 0; i < modelRows && i < maxRows; i++) {
                    viewHeight+=table.getRowHeight(i);
                }
                table.setPreferredScrollableViewportSize(new Dimension(preferredWidth, viewHeight));
            }
        }
    }

    /**
     * A window can call this for itself, and a child window as well to find out what its
     * host is.
     * @param component The component which may have parents that happen to be frames
     * @return The window of the component, if it is a Frame.  Otherwise null.
     */
    public static Frame getHostFrame(Component component)
    {
        if ( component == null ) {
            return null;
        }
        else {
            // Only the nearest window is checked; a component inside a dialog gives null here even
            // if the dialog has a frame owner.
            Window hostWindow = SwingUtilities.windowForComponent(component);
            if ( hostWindow instanceof Frame ) {
                return (Frame)hostWindow;
            }
            else return null;
        }
    }

    /**
     * Similar to what getHostFrame() gives, this gives the dialog for the child.
     * @param component The component which may have parents that happen to be dialogs
     * @return The window of the component, if it is a Dialog.  Otherwise null.
     */
    public static Dialog getHostDialog(Component component)
    {
        if ( component == null ) {
            return null;
        }
        else {
            Window hostWindow = SwingUtilities.windowForComponent(component);
            if ( hostWindow instanceof Dialog ) {
                return (Dialog)hostWindow;
            }
            else return null;
        }
    }

    /**
     * The title of an AWT or a standard swing object can be changed, but of course,
     * you must know its type. If you have a frame, dialog or internal frame, this call
     * will set the title to what you specify.
     * @param host The component which may be an AWT or JFC frame.
     * @param title The text you may want to show in the host as the window's title.
     * @return true if the window's title changed, false if not.
     */
    public static boolean setHostTitle(Container host, String title)
    {
        // Frame is checked before Dialog and JInternalFrame; a Swing JFrame or JDialog is covered
        // by its AWT superclass.
        if ( host instanceof Frame ) {
            ((Frame)host).setTitle(title);
            return true;
        }
        else if ( host instanceof Dialog ) {
            ((Dialog)host).setTitle(title);
            return true;
        }
        else if ( host instanceof JInternalFrame ) {
            ((JInternalFrame)host).setTitle(title);
            return true;
        }
        else return false;
    }

    /**
     * Pressing the &quot;Enter&quot; key should fire the dialog's acceptance button.
     * We set the button that would be fired off.
     * @param host The hosting window: a JFrame, JDialog or JInternalFrame.
     * @param button The button, often represented in other calls as "accept."
     * @return boolean Whether or not we were able to configure the button.  If the
     * host is not one of the Swing hosting components, it'll be false. If it
     * is true, you should have &quot;Enter&quot; enabled on your button.
     */
    public static boolean setDefaultButton(Container host, JButton button)
    {
        // Only Swing hosts have a root pane, so AWT frames and dialogs return false.
        if ( host instanceof JFrame ) {
            ((JFrame)host).getRootPane().setDefaultButton(button);
            return true;
        }
        else if ( host instanceof JDialog ) {
            ((JDialog)host).getRootPane().setDefaultButton(button);
            return true;
        }
        else if ( host instanceof JInternalFrame ) {
            ((JInternalFrame)host).getRootPane().setDefaultButton(button);
            return true;
        }
        else return false;
    }

    /**
     * This just calls pack for components which support it.  Sometimes, if you call
     * many types of windows, as we do, it is repetitive.  A simple generic call is what you
     * would prefer here.
     * @param packMe The component which you suspect is a pack-oriented thing, like dialogs,
     * frames, internal frames can be packed. If its not any of those, we are not interested
     * in packing anything.
     * @return boolean - true if we were actually able to do pack, false if not.
     */
    public static boolean pack(Container packMe)
    {
        // Every Window can be packed, so a plain Window also returns true here.
        if ( packMe instanceof Window ) {
            ((Window)packMe).pack();
            return true;
        } else if ( packMe instanceof JInternalFrame ) {
            ((JInternalFrame)packMe).pack();
            return true;
        }
        else return false;
    }

    /**
     * This just calls dispose for components which support it.  Sometimes, if you call
     * many types of windows, as we do, it is repetitive.  A simple generic call is what you
     * would prefer here.
     * @param host The component which you suspect is a dispose-oriented thing, like dialogs,
     * frames, internal frames can be disposed. If its not any of those, we are not interested
     * in disposing of anything.
     * @return boolean - true if we were actually able to do dispose, false if not.
     */
    public static boolean dispose(Container host)
    {
        // A plain Window that is neither a Frame nor a Dialog is not disposed and gives false.
        if ( host instanceof Frame ) {
            ((Frame)host).dispose();
            return true;
        }
        else if ( host instanceof Dialog ) {
            ((Dialog)host).dispose();
            return true;
        }
        else if ( host instanceof JInternalFrame ) {
            ((JInternalFrame)host).dispose();
            return true;
        }
        else return false;
    }

    /**
     * Centers a dialog over its owner window, or over the screen if it has no owner.
     * If you've called pack() the Dialog has an accurate size; if it has no size,
     * we fall back on its preferred size.
     * @param centerMe The dialog to be centered.
     */
    public static void centerDialog(Dialog centerMe) {
        if ( centerMe != null ) {
            Dimension centerMeSize = centerMe.getSize();
            Dimension hostSize = null;
            Point hostLocation = null;
            // Without a size, use the preferred size:
            if ( (centerMeSize == null)
              ||	 (centerMeSize.width == 0)
              ||	 (centerMeSize.height == 0) ) {
                centerMeSize = centerMe.getPreferredSize();
            }
            if ( centerMeSize != null ) {
                Window ownerWindow = centerMe.getOwner();
                if ( ownerWindow != null ) {
                    hostSize = ownerWindow.getSize();
                    hostLocation = ownerWindow.getLocation();
                }  else {
                    // Without an owner, the dialog is centered on the screen, whose origin is at
                    // (0, 0).
                    hostSize = centerMe.getToolkit().getScreenSize();
                }
                if ( hostLocation == null ){
                    hostLocation = new Point(0,0);
                }
            }
            if ( hostSize != null ) {
                // For example, a 400 by 300 dialog over an 800 by 600 owner at (100, 50) is placed
                // at (300, 200).
                int showMeX = (hostSize.width / 2) - (centerMeSize.width / 2);
                int showMeY = (hostSize.height / 2) - (centerMeSize.height/ 2);
                centerMe.setLocation(showMeX + hostLocation.x, showMeY + hostLocation.y);
            }
        }
    }

    /**
     * Centers the dialog with <b>centerDialog()</b> first and then shows it.
     * @param showMe The dialog to be centered and shown.
     */
    public static void showCentered(Dialog showMe)
    {
        if ( showMe != null ) {
            // The dialog is positioned before it is shown, so it never appears at its old location
            // first.
            centerDialog(showMe);
            // Next, show it:
            showMe.setVisible(true);
        }
    }

    /**
     * Finds a location on the desktop for a new internal frame which overlaps
     * the other internal frames as little as possible.  The desktop is divided
     * into tiles a fraction of the child's size, each tile position is scored
     * by its overlap with the other frames and how far it would stick out of
     * the desktop, and the best scoring position is used.
     * @param desktop	The desktop pane onto which the user wants to place the
     * new internal frame.
     * @param child		The internal frame which the user wants placed in the
     *  	new location.
     */
    public static void setBestLocation(JDesktopPane desktop, JInternalFrame child)
    {
        if ( (desktop != null) && (child != null) ) {
            // If there's no other children already placed in the designated
            // desktop, then we can just place this one at the top left:
            JInternalFrame [] allFrames = desktop.getAllFrames();
            // A single frame may be the child itself, already added to the desktop, so there is
            // nothing to avoid and the top left corner is used.
            if ( allFrames.length <= 1 ) {
                child.setLocation(0,0);
            }
            // Gather up the bounds of all the other frames:
            else {
                ArrayList<Rectangle> children = new ArrayList<Rectangle>(allFrames.length-1);
                for ( JInternalFrame candidate: allFrames ) {
                    // The frame we're placing may already be in the desktop;
                    // if so, we don't check it:
                    if ( candidate != child ) {
                        // Normal bounds are used so that an iconified or maximized frame counts by
                        // its restored size.
                        children.add(candidate.getNormalBounds());
                    }
                }
                // Find out how much space will be needed by the child: its
                // preferred size, but at least the minimum child dimension:
                Dimension childSize = child.getPreferredSize();
                // Each side below its minimum is raised separately. For example, a 60 by 200 child
                // is placed as 100 by 200.
                if ( childSize == null ) {
                    childSize = MIN_CHILD_DIMENSION;
                } else if ( (childSize.width < MIN_CHILD_DIMENSION.width)
                          ||(childSize.height < MIN_CHILD_DIMENSION.height) ) {
                    int minWidth = (childSize.width < MIN_CHILD_DIMENSION.width)
                        ? MIN_CHILD_DIMENSION.width
                        : childSize.width
                        ;
                    int minHeight = (childSize.height < MIN_CHILD_DIMENSION.height)
                        ? MIN_CHILD_DIMENSION.height
                        : childSize.height
                        ;
                    childSize = new Dimension(minWidth, minHeight);
                }
                // Pre-calculate the tiles we might use for each position
                // horizontally and vertically:
                Dimension desktopSize = desktop.getSize(new Dimension());
                // The child size is at least 100 by 80, so a tile is at least 25 by 26 pixels and
                // the divisions by tile size below never divide by zero.
                int tileWidth = childSize.width / WIDTH_DENOMINATOR;
                int tileHeight = childSize.height / HEIGHT_DENOMINATOR;
                // For example, a 1000 by 600 desktop with a 200 by 150 child gives 50 by 50 tiles,
                // so 20 positions across and 12 down.
                int horizontalTiles = desktopSize.width / tileWidth;
                int verticalTiles = desktopSize.height / tileHeight;
                // If there are fewer tile positions than frames, extend the
                // number of tiles in the shorter direction:
                if ( horizontalTiles * verticalTiles < allFrames.length ) {
                    if ( horizontalTiles >= verticalTiles ) {
                        // A desktop narrower than one tile yields zero columns, which would make
                        // the division below fail; one column is the least allowed.
                        if ( horizontalTiles == 0 ) {
                            horizontalTiles = 1;
                        }
                        // For example, 7 frames across 3 columns gives 2 rows, which is rounded up
                        // to 3 because 3 * 2 < 7.
                        verticalTiles = allFrames.length / horizontalTiles;
                        if ( horizontalTiles * verticalTiles < allFrames.length ) {
                            verticalTiles++;
                        }
                    }
                    else {
                        horizontalTiles = allFrames.length / verticalTiles;
                        if ( horizontalTiles * verticalTiles < allFrames.length ) {
                            horizontalTiles++;
                        }
                    }
                }
                // Do a score for each horizontal and vertical position:
                Rectangle testArea = new Rectangle(0,0, childSize.width, childSize.height);
                Rectangle scoreDetails = new Rectangle(); // Filled in by getChildWindowScore()
                Point bestLocation = null;
                Rectangle bestScoreDetails = null;
                int bestScore = Integer.MAX_VALUE;   // This is always our starting point
                // The search stops at the first score of zero, since no position can score lower;
                // rows are scanned top to bottom, so ties favour the top left.
                for ( int y = 0; (bestScore > 0) && (y < verticalTiles); y++ ) {
                    testArea.y = y * tileHeight;
                    for ( int x = 0; (bestScore > 0) && (x < horizontalTiles); x++ ) {
                        testArea.x = x * tileWidth;
                        int testScore = getChildWindowScore(testArea, children, desktopSize, tileWidth, tileHeight, scoreDetails);
                        // The first tested position is always recorded, whatever its score, so
                        // that a best location exists after the loop.
                        if ( bestLocation == null ) {
                            bestScore = testScore;
                            bestScoreDetails = new Rectangle(scoreDetails);
                            bestLocation = new Point(testArea.x, testArea.y);
                        }
                        else {
                            if ( testScore < bestScore ) {
                                bestScore = testScore;
                                bestScoreDetails = new Rectangle(scoreDetails);
                                bestLocation.x = testArea.x;
                                bestLocation.y = testArea.y;
                            }
                        }
                    }
                }
                // If the best position overlaps no other frame, scoot it
                // towards the top left as far as it stays clear of
                // the other frames and use that; otherwise use the best location:
                if ( bestScoreDetails.x == 0 ) {
                    testArea.setLocation(bestLocation);
                    scootChildWindow(testArea, children);
                    child.setLocation(testArea.x, testArea.y);
                }
                else {
                    child.setLocation(bestLocation.x, bestLocation.y);
                }
            }
        }
    }

    /**
     * Brings an internal frame to the front and selects it, first moving it
     * back into the desktop if it has drifted off, and limiting its size to
     * that of the desktop.
     * @param desktop The desktop that contains the child.
     * @param child The JInternalFrame you want in the front and topmost.
     */
    public static void childWindowToFront(JDesktopPane desktop, JInternalFrame child)
    {
        if ( desktop != null && child != null ) {
            // The desktop's size sets the limits for our boundaries:
            Dimension desktopSize = desktop.getSize();
            // An empty desktop or an empty frame gives no reliable bounds, so nothing is moved or
            // selected.
            if ( desktopSize != null && desktopSize.width > 0 && desktopSize.height > 0 ) {
                Rectangle childBounds = child.getBounds();
                if ( childBounds != null && childBounds.width > 0 && childBounds.height > 0 ) {
                    // Constrict X (if necessary) to within the desktop:
                    if ( childBounds.x < 0 ) {
                        childBounds.x = 0;
                    }
                    else if ( childBounds.x >= (desktopSize.width * 7/8) ) {
                        childBounds.x = desktopSize.width / 2;
                    }
                    // Constrict Y (if necessary) to within the desktop:
                    if ( childBounds.y < 0 ) {
                        childBounds.y = 0;
                    }
                    else if ( childBounds.y >= (desktopSize.height * 7/8) ) {
                        childBounds.y = desktopSize.height / 2;
                    }
                    // Constrict the child's width and height:
                    if ( (desktopSize.height > 100) && (desktopSize.width > 100) ) {
                        // Constrict its width and height to be no larger
                        // than the desktop itself:
                        if ( childBounds.width > desktopSize.width ) {
                            childBounds.width = desktopSize.width;
                        }
                        if ( childBounds.height > desktopSize.height ) {
                            childBounds.height = desktopSize.height;
                        }
                     }
                    // Apply the changed bounds:
                    child.setBounds(childBounds);
                    child.moveToFront();
                    try {
                        // A vetoed selection is ignored; the frame has still been moved to the
                        // front.
                        child.setSelected(true);
                    } catch (PropertyVetoException pve) {}
                }
            }
        }
    }

    /**
     * Loads an image, first as a file, then as a resource relative to the
     * root of the given class's class path.
     * @param fileName The name of the image file
     * @param appClass The class used to look up the resource
     * @return ImageIcon: the loaded icon.  A null return indicates a fruitless search.
     */
    public static ImageIcon getImageIcon(String fileName, Class appClass)
    {
        // First, try to load it as a file:
        ImageIcon icon = new ImageIcon(fileName);
        // A file that is missing or not a loadable image does not load completely, which leads on
        // to the resource lookup.
        if ( icon.getImageLoadStatus() != MediaTracker.COMPLETE ) {
            // Next we try to find it as a packaged resource:
            URL imageURL = appClass.getResource("/"+fileName);
            if ( imageURL == null ) {
                return null;
            }
            icon = new ImageIcon(imageURL);
            // A resource that exists but cannot be loaded as an image also returns null.
            if ( icon.getImageLoadStatus() != MediaTracker.COMPLETE ) {
                icon = null;
            }
        }
        return icon;
    }
    /**
     * Finds the largest font size, using a binary search, at which the given string
     * fits the width of the given area, with a font height of at most three quarters
     * of the area's height, and sets that font into the Graphics.
     * @param g Graphics data, whose font is used and set.
     * @param minSize The minimum font size to use; 7 if not positive.
     * @param size The dimension of the area the string is shown in.
     * @param showMe The string you want the font size to be maximized for.
     * @return The font size chosen, or 0 if the Graphics or the string is null.
     */
    public static int maximizeFont(Graphics g, int minSize, Dimension size, String showMe)
    {
        if ( (g == null) || (showMe == null) ) {
            return 0;
        }
        else {
            if ( minSize <= 0 ) {
                minSize = 7;
            }
            Font componentFont = g.getFont();
            int componentWidth = size.width;
            int componentHeight = size.height;
            // For example, a height of 40 allows fonts up to 30 points.
            int maxFontHeight = componentHeight * 3 / 4;    // Maximum designated height of font, 75% of height
            int minFontHeight = minSize;        // Minimum
            // -1 means no answer yet:
            int correctSize = -1;
            // If there is no range to search, use the minimum:
            if ( maxFontHeight <= minFontHeight ) {
                correctSize = minFontHeight;
            }
            while ( correctSize == -1 ) {
                // The midpoint is taken as min + (max - min) / 2, so the result always lies inside
                // the current range.
                int myHeight = minFontHeight + ( ( maxFontHeight - minFontHeight ) / 2 );
                Font myFont = componentFont.deriveFont((float)myHeight);
                FontMetrics fm = g.getFontMetrics(myFont);
                int myWidth = fm.stringWidth(showMe);
                // A width within 2 pixels of the available width is a fit:
                if ( (myWidth >= componentWidth-2) && (myWidth <= componentWidth) ) {
                    correctSize = myHeight;
                    break;
                }
                // Too wide: search the smaller sizes:
                else if ( myWidth > componentWidth ) {
                    maxFontHeight = myHeight;
                }
                // Too narrow: search the larger sizes:
                else {
                    minFontHeight = myHeight;
                }
                // The range is exhausted, use the lower bound:
                if ( maxFontHeight - minFontHeight <= 1 ) {
                    correctSize = minFontHeight;
                }
            }
            g.setFont(componentFont.deriveFont((float)correctSize));
            return correctSize;
        }
    }

    /**
     * Draws text horizontally centered on a point.
     * @param g Graphics data structure.
     * @param text The text which you want in the center
     * @param x The x-axis location you want to use as the center
     * @param y The y-axis location you want to use as the baseline or centerline
     * @param yIsBaseline true if y is the baseline, false if it is the vertical
     * center of the text.
     */
    public static void drawCenteredText(Graphics g, String text, int x, int y, boolean yIsBaseline)
    {
        drawCenteredText(g, text, x, y, yIsBaseline, false);
    }

    /**
     * Draws text horizontally centered on a point, optionally underlined.
     * @param g Graphics data structure.
     * @param text The text which you want in the center
     * @param x The x-axis location you want to use as the center
     * @param y The y-axis location you want to use as the baseline or centerline
     * @param yIsBaseline true if y is the baseline, false if it is the vertical
     * center of the text.
     * @param underline true to draw a line just below the text.
     */
    public static void drawCenteredText(Graphics g, String text, int x, int y, boolean yIsBaseline, boolean underline)
    {
        if ( g != null ) {
            // Nothing to draw for blank text:
            if ( (text == null) || (text.trim().length() == 0) ){
                return;
            }
            FontMetrics fm = g.getFontMetrics();
            // The text starts half its width left of x. For example, text 60 pixels wide centered
            // on x = 100 starts at 70.
            int leftX = x - (fm.stringWidth(text)/2);
            int baselineY = y;
            if ( !yIsBaseline ) {
                // Half the ascent is added to the baseline so that the text's capitals are roughly
                // centered on y.
                baselineY+=fm.getAscent()/2;
            }
            g.drawString(text, leftX, baselineY);
            if ( underline ) {
                int lineWidth = fm.stringWidth(text);
                // The underline is drawn one pixel below the baseline, as wide as the text.
                g.drawLine(leftX, baselineY+1, leftX + lineWidth, baselineY+1);
            }
        }
    }

    /**
     * Builds a combo box model with the names of the available print services.
     * @param myService The service to be selected; if it is not found, the
     * default print service is selected.
     * @return A model to be used for your combo box choice in printer, such as your
     * &quot;Print Setup&quot; screen.
     */
    public static DefaultComboBoxModel getPrinterServiceModel(PrintService myService) {
        // The model lists services in lookup order, which getPrinterServiceFor() and
        // getPrinterServiceModelIndex() rely on; each of these calls runs a fresh lookup.
        PrintService [] printers = PrintServiceLookup.lookupPrintServices(null, null);
        DefaultComboBoxModel model = new DefaultComboBoxModel();
        // In case we cannot find the given service, we'll go with the fall-back, the
        // default printer:
        String selectedService = null;
        for ( int i = 0; i < printers.length; i++ ) {
            model.addElement(printers[i].getName());
            if ( printers[i].equals(myService) ) {
                selectedService = printers[i].getName();
            }
        }
        // Not found, choose the default:
        if ( selectedService == null ) {
            PrintService defaultService = PrintServiceLookup.lookupDefaultPrintService();
            if ( defaultService != null ) {
                selectedService = defaultService.getName();
            }
        }
        model.setSelectedItem(selectedService);
        return model;
    }

    /**
     * Returns the print service at the given index of the current print service lookup,
     * which matches the order of the model from getPrinterServiceModel().
     * @param index The index of the print service.
     * @return PrintService: the service at the index, or null if the index is not valid.
     */
    public static PrintService getPrinterServiceFor(int index) {
        PrintService [] printers = PrintServiceLookup.lookupPrintServices(null, null);
        // The index refers to a fresh lookup, so it only matches the model while the set of
        // installed services is unchanged.
        return (index >= 0) && (index < printers.length) ? printers[index] : null;
    }

    /**
     * Finds the index of a service within the current print service lookup.
     * @param findMe The service to be found.
     * @return int - -1 if findMe is null or not in the lookup, else its index.
     */
    public static int getPrinterServiceModelIndex(PrintService findMe) {
        if ( findMe == null ) {
            return -1;
        }
        else {
            PrintService [] printers = PrintServiceLookup.lookupPrintServices(null, null);
            int result = -1;
            for ( int i = 0; i < printers.length; i++) {
                if ( findMe.equals(printers[i]) ) {
                    result = i;
                    break;
                }
            }
            return result;
        }
    }

    /**
     * Builds a panel holding a scrolling list of messages.
     * @param messages The messages to be shown.
     * @param title The title of the panel's border; no border if null.
     * @return a component containing your messages, or null if there are none.
     */
    public static JComponent getMessagesList(ArrayList<String> messages, String title)
    {
        // If you don't have anything to say, we don't have anything to show:
        if ( messages == null ) {
            return null;
        }
        else {
            JPanel returnMe = new JPanel(new BorderLayout());
            if ( title != null ) {
                returnMe.setBorder(new TitledBorder(title));
            }
            // The list takes a snapshot of the messages, so later changes to the ArrayList are not
            // shown.
            JList messageList = new JList(messages.toArray());
            // The visible row count is only lowered for more than five messages; shorter lists
            // keep the JList default.
            if ( messages.size() > 5 ) {
                // Show at most five rows at once:
                messageList.setVisibleRowCount(5);
            }
            JScrollPane messageScroller = new JScrollPane(messageList);
            returnMe.add(messageScroller, BorderLayout.CENTER);
            return returnMe;
        }
    }

    /**
     * Recursively calls updateUI() on the children of a container.
     * @param updateMe The parent whose children are to be updated.
     */
    public static void updateChildrensUI(Container updateMe)
    {
        Component [] children = updateMe.getComponents();
        if ( children != null ) {
            for ( int i = 0; i < children.length; i++ ) {
                if ( children[i] instanceof JComponent ) {
                    updateComponentUI((JComponent)children[i]);
                }
                // Recurse into other containers:
                else if ( children[i] instanceof Container ) {
                    Container subContainer = (Container)children[i];
                    updateChildrensUI(subContainer);
                }
            }
        }
    }

    /**
     * Calls updateUI() on a single JComponent and on the components
     * it contains.
     *
     * @param updateMe The component to be updated.
     */
    public static void updateComponentUI(JComponent updateMe) {
        // The component's own UI is updated before its children, so that children are laid out for
        // the new look.
        updateMe.updateUI();
        // Containers have their children updated:
        if ( (updateMe instanceof JPanel)
        ||	 (updateMe instanceof JToolBar)
        ||	 (updateMe instanceof JInternalFrame)
        ||	 (updateMe instanceof JTabbedPane)
        ||	 (updateMe instanceof JOptionPane) )
        {
            updateChildrensUI(updateMe);
        }
        // Desktops have their internal frames updated:
        else if ( updateMe instanceof JDesktopPane ) {
            JDesktopPane desktop = (JDesktopPane)updateMe;
            JInternalFrame [] children = desktop.getAllFrames();
            if ( children != null ) {
                for ( int i = 0; i < children.length; i++ ) {
                    updateComponentUI(children[i]);
                }
            }
        }
        // JScrollPanes are another type of container, we have to go deep
        // into its hierarchy to get at the real containers:
        else if ( updateMe instanceof JScrollPane ) {
            JScrollPane scroller = (JScrollPane)updateMe;
            updateChildrensUI(scroller);
        }
        // Viewports: update the component being viewed:
        else if ( updateMe instanceof JViewport ) {
            JViewport viewport = (JViewport)updateMe;
            Component viewedComponent = viewport.getView();
            // Viewed components that are not Swing components are skipped, since only JComponent
            // has updateUI().
            if ( ( viewedComponent != null ) && ( viewedComponent instanceof JComponent) ) {
                updateComponentUI((JComponent)viewedComponent);
            }
        }
        else if ( updateMe instanceof JSplitPane ) {
            JSplitPane splitter = (JSplitPane)updateMe;
            Component tryMe = splitter.getLeftComponent();
            if ( ( tryMe != null ) && ( tryMe instanceof JComponent) ) {
                updateComponentUI((JComponent)tryMe);
            }
            tryMe = splitter.getRightComponent();
            if ( ( tryMe != null ) && ( tryMe instanceof JComponent) ) {
                updateComponentUI((JComponent)tryMe);
            }
        }
    }

    /**
     * Tries to find, with a binary search, the biggest font size at which the
     * text field's preferred size fits its actual size.
     * @param resizeMe The JTextField whose font is to be resized.  It must
     * not be null.
     * @param minFontSize The smallest font size you're willing to use.
     * @param sizeWithThis An optional text to be temporarily used to size the
     * component; the field's own text is restored afterwards.
     * @return boolean indicating if the resulting preferred size fits the
     * field's actual size.
     */
    public static boolean resizeToBiggestFont(JTextField resizeMe, int minFontSize, String sizeWithThis) {
        // Nothing to do for a field that has no size yet:
        if ( (resizeMe.getHeight() == 0) && (resizeMe.getWidth() == 0) ) {
            return false;
        }
        Dimension actualSize = new Dimension(resizeMe.getSize());
        String actualText = resizeMe.getText();
        // The upper limit of the search is twice the field height; the minimum is the caller's
        // size.
        int maxFontSize = resizeMe.getHeight() * 2;
        // Temporarily use the provided string in place of the real text:
        if ( sizeWithThis != null ) {
            resizeMe.setText(sizeWithThis);
        }
        // The search ends when the preferred size equals the actual size or when the range between
        // the limits is at most one point.
        while ( !resizeMe.getPreferredSize().equals(actualSize) && (maxFontSize - minFontSize > 1) ) {
            // Try the middle of the remaining range:
            int nearest = (maxFontSize + minFontSize) / 2;
            resizeMe.setFont(resizeMe.getFont().deriveFont((float)nearest));
            Dimension prefSize = resizeMe.getPreferredSize();
            // A size only counts as fitting when it is strictly smaller in both directions.
            if ( (prefSize.height < actualSize.height) && (prefSize.width < actualSize.width) ) {
                // It fits, so try bigger:
                minFontSize = resizeMe.getFont().getSize();
            }
            // Otherwise, we've gotten too big:
            else {
                maxFontSize = resizeMe.getFont().getSize();
            }
        }
        // The last size tried may have been too big; go back to the biggest size that fitted:
        if ( (resizeMe.getFont().getSize() == maxFontSize) && !resizeMe.getPreferredSize().equals(actualSize) ) {
            resizeMe.setFont(resizeMe.getFont().deriveFont((float)minFontSize));
        }
        // Restore the original text:
        resizeMe.setText(actualText);
        // Report whether the preferred size fits the actual size:
        return !((resizeMe.getPreferredSize().height > actualSize.height)
            || (resizeMe.getPreferredSize().width > actualSize.width));
    }

    /**
     * Not every component allows you to access its text the same way. This is
     * a common way of fetching it.
     *
     * @param component The component whose text is to be retrieved.
     * @return the text contained in the component.  If the component is not a
     * JLabel, JTextComponent or AbstractButton, or is null, then null is returned.
     */

    public static String getText(JComponent component)
    {
        // JLabel, JTextComponent and AbstractButton are the only kinds with text; any other
        // component, or null, gives null.
        if ( component instanceof JLabel ) {
            return ((JLabel)component).getText();
        }
        else if ( component instanceof JTextComponent ) {
            return ((JTextComponent)component).getText();
        }
        else if ( component instanceof AbstractButton ) {
            return ((AbstractButton)component).getText();
        }
        else return null;
    }

    /**
     * Sets the text of a component, whichever of the supported kinds it is.
     *
     * @param component The component whose text is to be set.  If it is not a
     * JLabel, JTextComponent or AbstractButton, nothing is done.
     * @param text The text to be set.
     */

    public static void setText(JComponent component, String text)
    {
        if ( component instanceof JLabel ) {
            ((JLabel)component).setText(text);
        }
        else if ( component instanceof JTextComponent ) {
            ((JTextComponent)component).setText(text);
        }
        else if ( component instanceof AbstractButton) {
            ((AbstractButton)component).setText(text);
        }
    }

    //
    //	Private methods
    //
    /**
     * Scores a candidate location for a new child window; lower is better.
     * <ol>
     * <li>Each existing frame which the test area intersects adds
     * (number of frames - its index) * 4 points, and 40 more points if
     * its top left corner lies within the test area.
     * <li>Each tile (or part of one) by which the test area sticks out of the
     * right or bottom of the desktop adds one point.
     * </ol>
     * @param testArea The candidate area for the new child.
     * @param children The bounds of the other frames in the desktop pane.
     * @param desktop The size of the desktop.
     * @param tileWidth The width of a tile.
     * @param tileHeight The height of a tile.
     * @param details Receives the parts of the score:
     * <ul>
     * <li>x - the overlap score
     * <li>width - the tiles sticking out to the right
     * <li>height - the tiles sticking out at the bottom
     * <li>y - width + height
     * </ul>
     * @return int: the score.
     */
    private static int getChildWindowScore(Rectangle testArea, ArrayList<Rectangle> children, Dimension desktop, int tileWidth, int tileHeight, Rectangle details)
    {
        // The width and height of details are reset here because they are only set below when the
        // area sticks out; x and y are always overwritten.
        details.height = 0;
        details.width = 0;
        int score = 0;
        for ( int i = 0; i < children.size(); i++ ) {
            Rectangle existing = children.get(i);
            if ( testArea.intersects(existing) ) {
                // The higher the i, the less the score:
                score+=(children.size()-i) * 4;
                // Covering another frame's top left corner costs extra:
                if ( testArea.contains(existing.x, existing.y) ) {
                    // The 40 points outweigh any single-overlap cost of a short list, so covering
                    // another frame's title corner is strongly avoided.
                    score+=40;
                }
            }
        }
        details.x = score;
        // Tiles sticking out to the right of the desktop:
        int outOfDesktop = (testArea.x + testArea.width) - desktop.width;
        if ( outOfDesktop > 0 ) {
            // Any overhang counts as at least one tile: with 25-pixel tiles, an overhang of 30
            // pixels adds 1 + 30/25 = 2 points.
            details.width = 1 + (outOfDesktop / tileWidth);
            score += details.width;
        }
        // Tiles sticking out at the bottom of the desktop:
        outOfDesktop = (testArea.y + testArea.height) - desktop.height;
        if ( outOfDesktop > 0 ) {
            details.height = 1 + (outOfDesktop / tileHeight);
            score += details.height;
        }
        // The y of details only combines the two overhang counts; the x keeps the overlap score,
        // which setBestLocation() reads.
        details.y = details.width + details.height;
        return score;
    }

    /**
     * Moves the test area left, then up, as far as it can go without
     * intersecting any of the other frames: first in steps of 10 pixels,
     * then in steps of 1 pixel.
     * @param testArea The area to be moved; its location is updated.
     * @param children The bounds of the other frames in the desktop pane.
     */
    private static void scootChildWindow(Rectangle testArea, ArrayList<Rectangle> children) {
        int scootPixels = 10;
        // The moves are tried on a copy, so that testArea only takes locations that are free of
        // every other frame.
        Rectangle checker = new Rectangle(testArea);
        // FIRST: move left:
        while ( (checker.x > 0) && (scootPixels > 0) ) {
            int originalX = checker.x;
            checker.x -= scootPixels;
            // Clamping at zero keeps the window from moving past the left edge of the desktop.
            if ( checker.x < 0 ) {
                checker.x = 0;
            }
            boolean noIntersection = true;
            for ( int i = 0; i < children.size(); i++ ) {
                if ( checker.intersects(children.get(i)) ) {
                    noIntersection = false;
                    break;
                }
            }
            if ( noIntersection ) {
                testArea.x = checker.x;
            }
            else {	// Step back and try a smaller step, or stop.
                checker.x = originalX;
                if ( scootPixels > 1 ) {
                    scootPixels = 1;
                }
                else {
                    scootPixels = 0;
                }
            }
        }
        // SECOND: move up:
        scootPixels = 10;
        while ( (checker.y > 0) && (scootPixels > 0) ) {
            int originalY = checker.y;
            checker.y -= scootPixels;
            if ( checker.y < 0 ) {
                checker.y = 0;
            }
            boolean noIntersection = true;
            for ( int i = 0; i < children.size(); i++ ) {
                if ( checker.intersects(children.get(i)) ) {
                    noIntersection = false;
                    break;
                }
            }
            if ( noIntersection ) {
                testArea.y = checker.y;
            }
            else {	// Step back and try a smaller step, or stop.
                checker.y = originalY;
                if ( scootPixels > 1 ) {
                    scootPixels = 1;
                }
                else {
                    scootPixels = 0;
                }
            }
        }
    }
}
