/*
 * Supplies the superclass with the full match list, a filter obtained from it for the given
 * location, and a comparator for the chosen sort order, and also acts as that list's Swing cell
 * renderer. The constructor builds one panel: the match number sits on the left beside the bracket
 * and start time, the two players are in the middle, and the location and round are on the right.
 * getListCellRendererComponent refills that same panel for each cell and picks its background from
 * selection, confirmation and how soon the match can start. setFont keeps the match number 1.5
 * times larger than the other labels.
 */
package com.jalroto.Shared;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.border.Border;

///////////////////////////////////////////////////////////////////////////////

public class LocationSpecificMatchList
    extends SubListModel
    implements ListCellRenderer
{
    ///////////////////////////////////////////////////////////////////////////
    
    public static final int MATCH_NUMBER_ORDER = 0;
    /**
     * The constructor passes these values to RemoteMatchComparator without checking them.
     */
    public static final int START_TIME_ORDER = 1;
    public static final int BRACKET_TITLE_ORDER = 2;
    public static final int ROUND_NUMBER_ORDER = 3;


    /**
     * A future start no more than 600,000 ms ahead counts as soon; anything further ahead counts
     * as later.
     */
    private static final long LATER_THRESHOLD = 10 * 60 * 1000; // 10 minutes

    /**
     * Decides what the location label shows: a square number when true, the match's location text
     * when false.
     */
    private boolean isForLocation; // true = list for a specific location
    private JPanel renderComponent;
    private JLabel matchNumber;
    private JLabel bracketName;
    private JLabel startTime;
    private JLabel northPlayer;
    private JLabel southPlayer;
    private JLabel location;
    private JLabel round;
    private Border inactiveBorder;
    private Border activeBorder;

    /**
     * Only one of these colours is chosen for each cell, in the order worked out in
     * getListCellRendererComponent.
     */
    private static final Color readyBackground = new Color(0, 80, 0); // Dark green
    private static final Color soonBackground = new Color(0, 80, 80); // Dark cyan
    private static final Color laterBackground = new Color(80, 0, 80); // Dark magenta
    private static final Color selectedBackground = new Color(0, 0, 128); // Dark blue
    private static final Color unconfirmedBackground = new Color(80, 80, 80); // Dark grey
    
    /**
     * One formatter is shared by all instances; the short time style gives a time of day with no
     * date.
     */
    private static final DateFormat dateFormatter = DateFormat.getTimeInstance(
            DateFormat.SHORT);

    ///////////////////////////////////////////////////////////////////////////

    public LocationSpecificMatchList(MatchInfoList allMatches,
                                     String matchLocation, // null == not location
                                     int sortOrder)
    {
        // Call super() to construct the main guts.
        super(allMatches,
              allMatches.getFilter(matchLocation),
              new RemoteMatchComparator(sortOrder));
        
        // A null location means the list is not tied to one location.
        isForLocation = (matchLocation != null);
        renderComponent = new JPanel(new BorderLayout());
        renderComponent.setOpaque(true);
        
        matchNumber = new JLabel();
        // The match number is the only opaque label, so its white or orange background shows; the
        // other labels are transparent and let the panel's status colour through.
        matchNumber.setOpaque(true);
        matchNumber.setForeground(Color.BLACK);
        // Enlarge the match number label so it stands out better.
        Font matchNumberFont = matchNumber.getFont();
        // Guards against a look and feel that gives the label no font.
        if(matchNumberFont != null)
        {
            float newSize = matchNumberFont.getSize2D() * 1.5F;
            matchNumber.setFont(matchNumberFont.deriveFont(newSize));
        }
        bracketName = new JLabel();
        bracketName.setOpaque(false);
        bracketName.setForeground(Color.WHITE);
        startTime = new JLabel();
        startTime.setOpaque(false);
        startTime.setForeground(Color.WHITE);
        northPlayer = new JLabel();
        northPlayer.setOpaque(false);
        northPlayer.setForeground(Color.WHITE);
        southPlayer = new JLabel();
        southPlayer.setOpaque(false);
        southPlayer.setForeground(Color.WHITE);
        location = new JLabel();
        location.setOpaque(false);
        location.setForeground(Color.WHITE);
        round = new JLabel();
        round.setOpaque(false);
        round.setForeground(Color.WHITE);
        
        // A focused cell gets the grey border; every other cell gets the black one.
        inactiveBorder = BorderFactory.createLineBorder(Color.BLACK, 1);
        activeBorder = BorderFactory.createLineBorder(Color.GRAY, 1);
        
        // Stick them all together to construct the main component.
        JPanel westPanel = new JPanel(new BorderLayout());
        // Kept transparent so the status background painted on renderComponent shows behind the
        // left-hand labels.
        westPanel.setOpaque(false);
        westPanel.add(matchNumber, BorderLayout.WEST);
        Box westCenterPanel = Box.createVerticalBox();
        westCenterPanel.add(bracketName);
        westCenterPanel.add(startTime);
        westPanel.add(westCenterPanel, BorderLayout.CENTER);

        Box centerPanel = Box.createVerticalBox();
        centerPanel.add(northPlayer);
        centerPanel.add(southPlayer);

        Box eastPanel = Box.createVerticalBox();
        eastPanel.add(location);
        eastPanel.add(round);

        renderComponent.add(westPanel, BorderLayout.WEST);
        renderComponent.add(centerPanel, BorderLayout.CENTER);
        renderComponent.add(eastPanel, BorderLayout.EAST);
    }

    /////////////////////////////////////////////////////////////////////////

    public Font getFont()
    {
        // The player label's font stands for the whole cell, because the match number's font is
        // deliberately larger.
        return(northPlayer.getFont());
    }

    public void setFont(Font newFont)
    {
        // A null font is ignored, and the current fonts stay in place.
        if(newFont != null)
        {
            // The match number is shown 1.5 times larger than the rest.
            float newSize = newFont.getSize2D() * 1.5F;
            // For example, a 12-point font gives an 18-point match number.
            matchNumber.setFont(newFont.deriveFont(newSize));
            bracketName.setFont(newFont);
            startTime.setFont(newFont);
            northPlayer.setFont(newFont);
            southPlayer.setFont(newFont);
            location.setFont(newFont);
            round.setFont(newFont);
        }
    }

    ///////////////////////////////////////////////////////////////////////////

    public Component getListCellRendererComponent(
        JList list, Object value, int index,
        boolean isSelected, boolean cellHasFocus)
    {
        // Stays 0 for values that are not matches, so such a cell falls through to the ready
        // colour unless it is selected.
        long earliestStart = 0;
        // The time is read once so that the start-time text and the background colour use the same
        // instant.
        long timeNow = System.currentTimeMillis();
        RemoteMatchInfo match = null;
        if(value instanceof RemoteMatchInfo)
        {
            match = (RemoteMatchInfo)value;
            matchNumber.setText(match.getNumberText());
            // Consolation matches are marked by an orange number background.
            if(match.getConsolation())
            { matchNumber.setBackground(Color.ORANGE); }
            else
            { matchNumber.setBackground(Color.WHITE); }
            bracketName.setText(match.getBracket());
            earliestStart = match.getEarliestStartTime();
            // A start time is shown only if it is known (not 0) and still in the future; past or
            // unknown times show nothing.
            if(earliestStart == 0 ||
               earliestStart < timeNow)
            { startTime.setText(""); }
            else
            { startTime.setText(dateFormatter.format(
                new Date(earliestStart)) + " "); }
            String text = match.getPlayer(0);
            // A single space for a missing player, rather than empty text, keeps the label's line
            // height; otherwise a space pads the name.
            northPlayer.setText((text == null)? " ": (" " + text));
            text = match.getPlayer(1);
            southPlayer.setText((text == null)? " ": (" " + text));
            if(isForLocation)
            {
                int locIndex = match.getLocationIndex();
                // A square number appears only when the index is positive and a place has been
                // assigned.
                if(locIndex <= 0 ||
                   match.getPlace() == null)
                { location.setText(""); }
                else
                { location.setText("Sq. " + Integer.toString(locIndex)); }
            }
            else
            {
                text = match.getLocationText();
                location.setText((text == null)? "": text);
            }
            round.setText("Rd. " + Integer.toString(match.getRound()));
        }
        else
        {
            // Not a match entry; clear the labels.
            matchNumber.setText("");
            // The panel is reused from the previous cell, so every label and the number background
            // must be reset here.
            matchNumber.setBackground(Color.WHITE);
            bracketName.setText("");
            startTime.setText("");
            northPlayer.setText("");
            southPlayer.setText("");
            location.setText("");
            round.setText("");
        }

        // Selection overrides everything else; an unconfirmed match overrides the timing colours.
        if(isSelected)
        { renderComponent.setBackground(selectedBackground); }
        else if(match != null && !match.getIsConfirmed())
        { renderComponent.setBackground(unconfirmedBackground); }
        else if((earliestStart != 0) &&
                (earliestStart >= timeNow))
        {
            // Example: a start 5 minutes away gives 300,000 ms, which is no more than 600,000, so
            // the soon colour is used; 15 minutes gives 900,000 ms, so the later colour is used.
            if((earliestStart - timeNow) <= LATER_THRESHOLD)
            { renderComponent.setBackground(soonBackground); }
            else
            { renderComponent.setBackground(laterBackground); }
        }
        // This includes (earliestStart == 0)
        else
        { renderComponent.setBackground(readyBackground); }

        if(cellHasFocus)
        { renderComponent.setBorder(activeBorder); }
        else
        { renderComponent.setBorder(inactiveBorder); }

        // The same panel is returned for every cell, which is why each call must set every label,
        // the background and the border.
        return(renderComponent);
    }

    ////////////////////////////////////////////////////////////////////////////
}

//////////////////////////////////////////////////////////////////////////////
