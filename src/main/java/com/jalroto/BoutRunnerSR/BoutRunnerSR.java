/*
 * Runs a Swing window for entering match results against a remote results server through
 * TsrResultsEntryClient. Three tabs lead the user in order. Connection checks the server and loads
 * the locations. Location lists the matches for the chosen location. Results takes the winner,
 * bonus type, score or time and overtime suffix from a keypad and submits them. The frame and its
 * inner classes share the client, the tabbed pane and the match list. A successful connect or
 * submit opens the Location tab, while any failure returns to Connection and disables the later
 * tabs.
 */
package com.jalroto.BoutRunnerSR;

import com.jalroto.Shared.FixedComboBoxModel;
import com.jalroto.Shared.LocationSpecificMatchList;
import com.jalroto.Shared.MacOsHooks;
import com.jalroto.Shared.MatchCommon;
import com.jalroto.Shared.RemoteMatchInfo;
import com.jalroto.Shared.ScoreProcessorTypes;
import com.jalroto.Shared.ScreenLayoutSupport;
import com.jalroto.Shared.WidgetUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The frame is its own listener for the connection buttons, the location selector and the match
 * list selection, so actionPerformed and valueChanged route every one of those events by source.
 */
public class BoutRunnerSR extends JFrame implements ActionListener, ListSelectionListener {

	public static final String	PROGRAM_VERSION = "8.5.0";
	public static final String	RELEASE_DATE = "Jan 26, 2025";

	/**
	 * Passed, with the password below, to the TsrResultsEntryClient constructor.
	 */
	private static final String	TRUST_STORE_FILE	= "truststore";
	private static final String	TRUST_STORE_PASSWORD	= "TournamentSR";

	private static final String RESOURCES_PATH = "com/jalroto/BoutRunnerSR/";

	/**
	 * Distinct powers of two, so ENTRY_FLAGS entries can add them, as in
	 * SCORE_REQUIRED+TIME_OPTIONAL = 9, and contextSensitiveUpdate can test each part with a
	 * bitwise and.
	 */
	private static final int	SCORE_REQUIRED = 1;
	private static final int	SCORE_OPTIONAL = 2;
	private static final int	TIME_REQUIRED = 4;
	private static final int	TIME_OPTIONAL = 8;

	private CommonFontSettings fontCtl;

	private TsrResultsEntryClient client;

	private JTabbedPane centerPanel;
	private JButton connectButton;
	private JButton exitButton;
	private JComboBox locationSelector;
	private JList matchList;
	private JButton selectMatchButton;
	private JButton refreshButton;
	private MatchResultsPanel resultsPanel;

	/**
	 * DECISION and TIE are compared by string equality against the selected bonus item, so the
	 * table entries must use these exact constants.
	 */
	private static final String	DECISION = "Decision";
	private static final String	BYE = "Bye";
	private static final String	TIE = "Tie";

	// The following arrays are indexed in parallel.
	// The first index is the scoring type (0 standard, 1 college), the second the match type (1 for a placing match).

	private static final String[][][] BONUS_OPTION =
		{ {{DECISION, "Fall", "Tech. fall", "Injury default", "Forfeit",
		"DQ", "Flagrant misconduct", "Double Forfeit"},
		{DECISION, "Fall", "Tech. fall", "Injury default", "Forfeit",
		"DQ", "Flagrant misconduct", TIE, "Double Forfeit"}},
		{{DECISION, "Fall", "Tech. fall", "Default", "Forfeit", "Medical forf.",
		"DQ", "Flagrant misconduct"},
		{DECISION, "Fall", "Tech. fall", "Default", "Forfeit", "Medical forf.",
		"DQ", "Flagrant misconduct", TIE}} };

	// Result text sent to the server for each bonus option
	private static final String[][][] RESULT_BONUS =
		{ {{"", "Pin", "Tech Fall", "Injury Def.", "Forfeit", "DQ", "FMC", "Double Forfeit"},
		{"", "Pin", "Tech Fall", "Injury Def.", "Forfeit", "DQ", "FMC", "", "Double Forfeit"}},
		{{"Dec.", "F", "TF", "Def.", "For", "M. For.", "DQ", "FMC"},
		{"Dec.", "F", "TF", "Def.", "For", "M. For.", "DQ", "FMC", ""}} };

	// Determine which text fields to enable for the BONUS_OPTION entries defined above
	private static final int[][][] ENTRY_FLAGS =
		{ {{SCORE_REQUIRED, TIME_OPTIONAL, SCORE_REQUIRED+TIME_OPTIONAL, 0,0,0,0,0},
		{SCORE_REQUIRED, TIME_OPTIONAL, SCORE_REQUIRED+TIME_OPTIONAL, 0,0,0,0,0,0}},
		{{SCORE_REQUIRED, TIME_REQUIRED, SCORE_REQUIRED+TIME_OPTIONAL, 0,0,0,0,0},
		{SCORE_REQUIRED, TIME_REQUIRED, SCORE_REQUIRED+TIME_OPTIONAL, 0,0,0,0,0,0}} };

	/**
	 * Indexed by scoring type only; the empty first entry means no overtime and adds nothing to
	 * the submitted text.
	 */
	private static final String[][] SUFFIX_OPTIONS = { {"", "SV", "TB", "UTB"}, {"", "SV-1", "TB-1", "SV-2", "TB-2"} };

	/**
	 * The only choice offered when a match has fewer than two named players; matchTypeIndex is
	 * then -1, and the three tables above are not indexed.
	 */
	private static final String[] BYE_BONUS_TYPES = { BYE };

	// ================================================================================

	private static final String SPACE_BUTTON_FACE = "[space]";

	private static final String NON_MAC_OS_IMAGE_NAME = "EntryFormIcon.jpg";
	private static final String MAC_OS_IMAGE_NAME = "EntryFormIcon.jpg";

	/**
	 * beSmall goes to CommonFontSettings, which supplies every font size and the initial window
	 * size used below.
	 */
	public BoutRunnerSR(boolean beSmall) {
		super("BoutRunnerSR " + PROGRAM_VERSION + " (" + RELEASE_DATE + ") using Java v" + System.getProperty("java.version"));
		// Constructed before the static osName, javaVersion and isMacOS fields are read below.
		new ScreenLayoutSupport(this);

		System.out.println("BoutRunnerSR running on " + ScreenLayoutSupport.osName + " version " + ScreenLayoutSupport.osVersion +
				" (" + ScreenLayoutSupport.osArch + ").");
		System.out.println("Java version " + ScreenLayoutSupport.javaVersion + " from " + ScreenLayoutSupport.javaVendor + ".");

		// On macOS the image becomes the dock icon. Elsewhere it becomes the frame icon, but only
		// when it loaded.
		if (ScreenLayoutSupport.isMacOS) {
			MacOsHooks.setDockIconImage(RESOURCES_PATH + MAC_OS_IMAGE_NAME, getClass());
		}
		else {
			ImageIcon icon = WidgetUtils.getImageIcon(RESOURCES_PATH + NON_MAC_OS_IMAGE_NAME, getClass());
			if (icon != null) {
				setIconImage(icon.getImage());
			}
		}

		fontCtl = new CommonFontSettings(this, beSmall);

		JPanel connectPanel = new JPanel(new BorderLayout());

		// The client must exist before its settings panel is requested and before
		// MatchResultsPanel is built, since that constructor reads client.getCertifiers().
		client = new TsrResultsEntryClient(TRUST_STORE_FILE, TRUST_STORE_PASSWORD);
		JPanel settingsPanel = client.getSettingsPanel();
		fontCtl.updateFontSize(settingsPanel, CommonFontSettings.FONT_COMMON);
		connectPanel.add(settingsPanel, BorderLayout.CENTER);

		connectButton = new JButton("Connect");
		connectButton.addActionListener(this);
		fontCtl.setFontSize(connectButton, CommonFontSettings.FONT_COMMON);

		exitButton = new JButton("Exit");
		exitButton.addActionListener(this);
		fontCtl.setFontSize(exitButton, CommonFontSettings.FONT_COMMON);

		JPanel southPanel = new JPanel();
		southPanel.add(connectButton);
		southPanel.add(exitButton);
		connectPanel.add(southPanel, BorderLayout.SOUTH);

		// --------------------------------------------------------------------------------
		JPanel locationPanel = new JPanel(new BorderLayout());

		locationSelector = new JComboBox();
		locationSelector.setEditable(false);
		locationSelector.addActionListener(this);
		fontCtl.setFontSize(locationSelector, CommonFontSettings.FONT_COMMON);

		// Single selection, so getSelectedValue in actionPerformed names the one match whose
		// results will be entered.
		matchList = new JList();
		matchList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		matchList.addListSelectionListener(this);
		matchList.addMouseListener(new MatchListClickChecker());
		fontCtl.setFontSize(matchList, CommonFontSettings.FONT_COMMON);

		JPanel row = new JPanel();
		JLabel lbl = new JLabel("Location:");
		fontCtl.setFontSize(lbl, CommonFontSettings.FONT_COMMON);
		row.add(lbl);
		row.add(locationSelector);
		locationPanel.add(row, BorderLayout.NORTH);

		row = new JPanel(new BorderLayout());
		row.setBorder(new TitledBorder("Select a match"));
		row.add(new JScrollPane(matchList), BorderLayout.CENTER);
		locationPanel.add(row, BorderLayout.CENTER);

		row = new JPanel();
		selectMatchButton = new JButton("Enter results");
		selectMatchButton.addActionListener(this);
		// Stays disabled until valueChanged sees a selected match.
		selectMatchButton.setEnabled(false);
		fontCtl.setFontSize(selectMatchButton, CommonFontSettings.FONT_COMMON);
		row.add(selectMatchButton);

		refreshButton = new JButton("Refresh list");
		refreshButton.addActionListener(this);
		fontCtl.setFontSize(refreshButton, CommonFontSettings.FONT_COMMON);
		row.add(refreshButton);

		locationPanel.add(row, BorderLayout.SOUTH);

		// --------------------------------------------------------------------------------
		resultsPanel = new MatchResultsPanel();

		// Tabs are later addressed by index: 0 Connection, 1 Location, 2 Results. Only Connection
		// is usable at start.
		centerPanel = new JTabbedPane();
		fontCtl.setFontSize(centerPanel, CommonFontSettings.FONT_COMMON);
		centerPanel.add("Connection", connectPanel);
		centerPanel.setEnabledAt(0, true);
		centerPanel.add("Location", locationPanel);
		centerPanel.setEnabledAt(1, false);
		centerPanel.add("Results", resultsPanel);
		centerPanel.setEnabledAt(2, false);
		add(centerPanel, BorderLayout.CENTER);

		setDefaultCloseOperation( JFrame.EXIT_ON_CLOSE );
		setSize(fontCtl.initialWindow);
	}

	public void actionPerformed(ActionEvent evt) {
		Object source = evt.getSource();

		if (source == exitButton) {
			System.exit(0);
		}

		// Connect and Refresh share one path. An update with match 0, ILLEGAL_RESULT and null text
		// and official serves as a connection check that returns an error message, or null on
		// success.
		if ((source == connectButton) || (source == refreshButton)) {
			// Verify connection and update the locations list
			String connectError = client.update(0, MatchCommon.ILLEGAL_RESULT, null, null);
			if (connectError != null) {
				connectionFailure(connectError);
			}
			else {
				// connectionFailure sets the face back to Connect.
				connectButton.setText("Refresh");
				updateLocationLists();

				centerPanel.setEnabledAt(1, true);
				// Results stays closed until a match is chosen again through Enter results.
				centerPanel.setEnabledAt(2, false);
				centerPanel.setSelectedIndex(1);
			}
		}
		else if (source == locationSelector) {
			// Loads the matches for the newly selected location.
			populateMatchList();
			// Refresh again once the location change has been processed
			SwingUtilities.invokeLater(new RefreshListClicker());
		}
		else if (source == selectMatchButton) {
			RemoteMatchInfo useMe = (RemoteMatchInfo)matchList.getSelectedValue();

			// Nothing happens when no match is selected.
			if (useMe != null) {
				resultsPanel.setMatch(useMe);
				centerPanel.setEnabledAt(2, true);
				centerPanel.setSelectedIndex(2);
			}
		}
	}

	/**
	 * Events still adjusting are skipped. The Enter results button is enabled exactly when a match
	 * is selected, so it turns off when populateMatchList clears the selection.
	 */
	public void valueChanged(ListSelectionEvent e) {
		if ((e.getSource() == matchList) && (! e.getValueIsAdjusting())) {
			Object newSelection = matchList.getSelectedValue();
			selectMatchButton.setEnabled(newSelection != null);
		}
	}

	/**
	 * Also called by the results panel when a submit fails. The dialog is shown first, then the
	 * Connection tab is reselected and both later tabs are locked.
	 */
	public void connectionFailure(String error) {
		JOptionPane.showMessageDialog(this, error, "Communications failure", JOptionPane.ERROR_MESSAGE);
		connectButton.setText("Connect");
		centerPanel.setSelectedIndex(0);
		centerPanel.setEnabledAt(1, false);
		centerPanel.setEnabledAt(2, false);
	}

	/**
	 * Replaces the selector items only when the server list differs in length or in any entry, so
	 * an unchanged list keeps the user's current location. For example, a server list of {"Mat
	 * 1","Mat 2"} against the same two items leaves the selector alone, while a third location
	 * forces a rebuild. The match list is always reloaded afterwards.
	 */
	private void updateLocationLists() {
		String[] newLocations = client.getLocations();
		ListModel existingLocations = locationSelector.getModel();

		// Avoid updating the location list if it's the same.
		boolean different = newLocations.length != existingLocations.getSize();

		if (! different) {
			for (int i = 0; i < newLocations.length; ++i) {
				// Items are compared by their toString text.
				if (! newLocations[i].equals(existingLocations.getElementAt(i).toString())) {
					different = true;
					break;
				}
			}
		}

		if (different) {
			locationSelector.removeAllItems();
			for (int i = 0; i < newLocations.length; ++i) {
				locationSelector.addItem(newLocations[i]);
			}
		}

		populateMatchList();
	}

	/**
	 * Clears the selection before swapping models, so no old index is applied to the new list. The
	 * server's list model also serves as the cell renderer.
	 */
	private void populateMatchList() {
		matchList.clearSelection();

		if (locationSelector.getSelectedItem() != null) {
			String location = locationSelector.getSelectedItem().toString();
			LocationSpecificMatchList model = client.getMatchListFor(location);
			matchList.setModel(model);
			matchList.setCellRenderer(model);

			Font font = model.getFont();
			// The list model also acts as its renderer, so its font is set to the program's
			// common font size.
			font = font.deriveFont(fontCtl.getFontSize(CommonFontSettings.FONT_COMMON));
			model.setFont(font);
		}
		else {
			// With no location selected, an empty model and a plain renderer are shown.
			matchList.setModel(new DefaultListModel());
			matchList.setCellRenderer(new DefaultListCellRenderer());
		}
	}

	/**
	 * Launch the application.
	 */
	public static void main(String args[])
	{
		// The look and feel is set before any component is created.
		WidgetUtils.useWindowsLandF();

		// Only "small" (any case) is recognized and it switches to small fonts; any other argument
		// is reported on stderr and ignored.
		boolean beSmall = false;
		if (args.length > 0) {
			for (int i = 0; i < args.length; ++i) {
				if (args[i].equalsIgnoreCase("small")) {
					beSmall = true;
				}
				else {
					System.err.println("Unsupported command line argument \"" + args[i] + "\".");
				}
			}
		}

		BoutRunnerSR app = new BoutRunnerSR(beSmall);
		app.setVisible(true);
	}

	// ==================================================================================
	// We use a single panel class to handle all the result formats

	private class MatchResultsPanel extends JPanel implements ActionListener, KeyListener {
		/**
		 * The match being entered; null before the first setMatch and after a successful submit.
		 */
		private RemoteMatchInfo match;

		private JComboBox winnerChoice;
		/**
		 * These two indices choose the row of BONUS_OPTION, RESULT_BONUS and ENTRY_FLAGS; setMatch
		 * recomputes them for each match.
		 */
		private int matchTypeIndex;
		private int scoringTypeIndex;
		private JComboBox bonusType;
		private BorderedLabel scoreEntry;
		private JComboBox suffixType;
		private JButton[] digitButton;
		private JButton backButton;
		private JButton miscButton;
		private JComboBox certifier;
		private JButton submitButton;

		/**
		 * Set by contextSensitiveUpdate when the score margin is at least 8, read by
		 * buildAndSubmitResults, and cleared by setMatch.
		 */
		private boolean isMajorDecision;

		// ================================================================================

		public MatchResultsPanel() {
			super(new BorderLayout());
			// Key listeners go on the panel and on each control, so typed keys reach keyTyped
			// whichever of them has focus.
			addKeyListener(this);

			// There are no match-specific initializations at this point.

			match = null;

			winnerChoice = new JComboBox();
			winnerChoice.setEditable(false);
			winnerChoice.setPrototypeDisplayValue("Hannah Louise Brightwater (Long School Name)");
			winnerChoice.addActionListener(this);
			winnerChoice.addKeyListener(this);
			fontCtl.setFontSize(winnerChoice, CommonFontSettings.FONT_COMMON);

			// These tie match type and scoring protocol indices to specific menu choices and input fields
			matchTypeIndex = 0;		// 0 for a regular match, 1 for a placing match, -1 for bye
			scoringTypeIndex = 0;		// 0 for standard scoring, 1 for college

			// Starts with the standard, regular-match choices; setMatch installs the model for the
			// real match.
			bonusType = new JComboBox(new FixedComboBoxModel(BONUS_OPTION[scoringTypeIndex][matchTypeIndex], 0));
			// The row count equals the number of choices, so the whole list shows without
			// scrolling.
			bonusType.setMaximumRowCount(BONUS_OPTION[scoringTypeIndex][matchTypeIndex].length);
			bonusType.setEditable(false);
			bonusType.addActionListener(this);
			bonusType.addKeyListener(this);
			fontCtl.setFontSize(bonusType, CommonFontSettings.FONT_COMMON);

			// A label rather than a text field, so the score text changes only through the keypad
			// buttons and keyTyped.
			scoreEntry = new BorderedLabel(10);
			scoreEntry.addKeyListener(this);
			fontCtl.setFontSize(scoreEntry, CommonFontSettings.FONT_COMMON);

			suffixType = new JComboBox(new FixedComboBoxModel(SUFFIX_OPTIONS[scoringTypeIndex], 0));
			suffixType.addActionListener(this);
			suffixType.addKeyListener(this);
			fontCtl.setFontSize(suffixType, CommonFontSettings.FONT_COMMON);

			// Each button's array index equals its digit, which keyTyped relies on with c-'0' and
			// the digit loop in actionPerformed relies on to append i.
			digitButton = new JButton[10];
			for (int i = 0; i < digitButton.length; ++i) {
				digitButton[i] = getMatrixButton(Integer.toString(i));
				digitButton[i].addKeyListener(this);
				fontCtl.setFontSize(digitButton[i], CommonFontSettings.FONT_POINTS);
			}

			backButton = getMatrixButton("<-");
			backButton.setEnabled(false);
			fontCtl.setFontSize(backButton, CommonFontSettings.FONT_POINTS);

			// The face of this button changes between "-", ":" and SPACE_BUTTON_FACE according to
			// what contextSensitiveUpdate expects next.
			miscButton = getMatrixButton("-");
			miscButton.setEnabled(false);
			fontCtl.setFontSize(miscButton, CommonFontSettings.FONT_POINTS);

			// Index 0 of this list counts as no official: buildAndSubmitResults sends a name only
			// for a higher index.
			certifier = new JComboBox(client.getCertifiers());
			certifier.setEditable(false);
			certifier.setPrototypeDisplayValue("Hannah Louise Brightwater");
			fontCtl.setFontSize(certifier, CommonFontSettings.FONT_COMMON);

			submitButton = new JButton("Submit result");
			submitButton.addActionListener(this);
			submitButton.setEnabled(false);
			submitButton.addKeyListener(this);
			fontCtl.setFontSize(submitButton, CommonFontSettings.FONT_COMMON);

			isMajorDecision = false;

			// ---------- GUI layout ------------------------------------------------------

			Box northPanel = Box.createVerticalBox();
			JPanel row = new JPanel();
			JLabel lbl = new JLabel("Winner:");
			fontCtl.setFontSize(lbl, CommonFontSettings.FONT_COMMON);
			row.add(lbl);
			row.add(winnerChoice);
			northPanel.add(row);

			row = new JPanel();
			lbl = new JLabel("Score:");
			fontCtl.setFontSize(lbl, CommonFontSettings.FONT_COMMON);
			row.add(lbl);
			row.add(bonusType);
			row.add(scoreEntry);
			northPanel.add(row);

			row = new JPanel();
			lbl = new JLabel("Overtime round (leave blank if no overtime):");
			fontCtl.setFontSize(lbl, CommonFontSettings.FONT_COMMON);
			row.add(lbl);
			row.add(suffixType);
			northPanel.add(row);

			// Laid out like a phone keypad: 7 8 9, 4 5 6, 1 2 3, then 0, the misc button and
			// backspace.
			JPanel centerPanel = new JPanel(new GridLayout(4, 3));
			centerPanel.add(digitButton[7]);
			centerPanel.add(digitButton[8]);
			centerPanel.add(digitButton[9]);
			centerPanel.add(digitButton[4]);
			centerPanel.add(digitButton[5]);
			centerPanel.add(digitButton[6]);
			centerPanel.add(digitButton[1]);
			centerPanel.add(digitButton[2]);
			centerPanel.add(digitButton[3]);
			centerPanel.add(digitButton[0]);
			centerPanel.add(miscButton);
			centerPanel.add(backButton);

			JPanel southPanel = new JPanel(new BorderLayout());
			row = new JPanel();
			lbl = new JLabel("Official:");
			fontCtl.setFontSize(lbl, CommonFontSettings.FONT_COMMON);
			row.add(lbl);
			row.add(certifier);
			southPanel.add(row, BorderLayout.NORTH);

			row = new JPanel();
			row.add(submitButton);
			southPanel.add(row, BorderLayout.SOUTH);

			add(northPanel, BorderLayout.NORTH);
			add(centerPanel, BorderLayout.CENTER);
			add(southPanel, BorderLayout.SOUTH);
		}

		/**
		 * Resets all entry state first, then fills the winner list and rebuilds the bonus and
		 * suffix models for the match; passing null leaves the panel cleared with the official
		 * list disabled.
		 */
		public void setMatch(RemoteMatchInfo thisMatch) {
			match = thisMatch;
			winnerChoice.removeAllItems();
			// With no bonus selected, contextSensitiveUpdate returns at once, so the reset state
			// stands until a bonus is chosen.
			bonusType.setSelectedIndex(-1);
			scoreEntry.setText("");
			backButton.setEnabled(false);
			miscButton.setText("-");
			miscButton.setEnabled(false);
			submitButton.setEnabled(false);
			isMajorDecision = false;

			if (match != null) {
				// Null players are skipped; fewer than two named players makes the match a bye.
				int playerCount = 0;
				String player;
				player = thisMatch.getPlayer(0);
				if (player != null) {
					winnerChoice.addItem(player);
					++playerCount;
				}
				player = thisMatch.getPlayer(1);
				if (player != null) {
					winnerChoice.addItem(player);
					++playerCount;
				}

				// scoringTypeIndex must be set before the bonus and suffix models below are looked
				// up.
				scoringTypeIndex = (match.getScoreProcessorType() == ScoreProcessorTypes.COLLEGE_WRESTLING) ? 1 : 0;

				String[] bonusChoices;
				if (playerCount < 2) {
					matchTypeIndex = -1;
					bonusChoices = BYE_BONUS_TYPES;
				}
				else {
					matchTypeIndex = match.isPlacingMatch() ? 1 : 0;
					bonusChoices = BONUS_OPTION[scoringTypeIndex][matchTypeIndex];
				}

				bonusType.setModel(new FixedComboBoxModel(bonusChoices, 0));
				bonusType.setMaximumRowCount(bonusChoices.length);
				suffixType.setModel(new FixedComboBoxModel(SUFFIX_OPTIONS[scoringTypeIndex], 0));

				// The official can only be changed when there is more than one entry to choose
				// from.
				certifier.setEnabled(certifier.getItemCount() > 1);
				contextSensitiveUpdate();
			}
			else {
				certifier.setEnabled(false);
			}
		}

		public void actionPerformed(ActionEvent evt) {
			Object source = evt.getSource();

			// The entry format depends on the bonus type, so any change clears the score text and
			// resets the overtime suffix.
			if (source == bonusType) {
				scoreEntry.setText("");
				suffixType.setSelectedIndex(0);
				contextSensitiveUpdate();
			}
			else if (source == backButton) {
				// Removes the last character, for example "12-" becomes "12". Input is accepted
				// only while the score field is enabled.
				if (scoreEntry.isEnabled()) {
					String scoreText = scoreEntry.getText();
					int textLength = scoreText.length();
					if (textLength == 1) {
						// Can't go any shorter than this
						scoreEntry.setText("");
					}
					else {
						scoreEntry.setText(scoreText.substring(0, textLength-1));
					}
					contextSensitiveUpdate();
				}
			}
			else if (source == miscButton) {
				if (scoreEntry.isEnabled()) {
					// The SPACE_BUTTON_FACE face appends a real space; other faces append their
					// own character, so "15-0" becomes "15-0 " or "5" becomes "5:".
					String miscButtonText = miscButton.getText();
					if (miscButtonText.equals(SPACE_BUTTON_FACE)) {
						miscButtonText = " ";
					}
					String scoreText = scoreEntry.getText() + miscButtonText;
					scoreEntry.setText(scoreText);
					contextSensitiveUpdate();
				}
			}
			else if (source == submitButton) {
				// On success the location lists are refreshed, the Location tab is shown and the
				// panel is cleared; on failure connectionFailure takes over.
				String error = buildAndSubmitResults();
				if (error != null) {
					connectionFailure(error);
				}
				else {
					updateLocationLists();
					centerPanel.setEnabledAt(1, true);
					centerPanel.setSelectedIndex(1);
					setMatch(null);
					centerPanel.setEnabledAt(2, false);
				}
			}
			else if (scoreEntry.isEnabled()) {
				// Determine which of the digit buttons was clicked
				for (int i = 0; i < digitButton.length; ++i) {
					if (source == digitButton[i]) {
						// The clicked button's index is the digit appended.
						String scoreText = scoreEntry.getText() + Integer.toString(i);
						scoreEntry.setText(scoreText);
						contextSensitiveUpdate();
						break;
					}
				}
			}
		}

		// ================================================================================
		// KeyListener implementation

		public void keyPressed(KeyEvent e) {
			// Ignored because only typed characters are handled, in keyTyped().
		}

		public void keyReleased(KeyEvent e) {
			// Ignored because only typed characters are handled, in keyTyped().
		}

		/**
		 * Typed characters are turned into clicks, so they follow the same enabled-button rules as
		 * the mouse.
		 */
		public void keyTyped(KeyEvent e) {
			char c = e.getKeyChar();

			// Typed characters act as clicks on the matching keypad buttons
			switch (c) {
				case '0':
				case '1':
				case '2':
				case '3':
				case '4':
				case '5':
				case '6':
				case '7':
				case '8':
				case '9':
					// c-'0' turns the character into a digit index, so '7' clicks digitButton[7].
					digitButton[c-'0'].doClick();
					break;
				// '\b' is the backspace character.
				case '\b':
					backButton.doClick();
					break;
				case ' ':
					// A space is accepted only while the misc button expects one.
					if (miscButton.getText().equals(SPACE_BUTTON_FACE)) {
						miscButton.doClick();
					}
					break;
				default:
					// Any other character clicks the misc button only when it matches the first
					// character of its face, such as '-' or ':'.
					if (c == miscButton.getText().charAt(0)) {
						miscButton.doClick();
					}
			}
		}

		// ================================================================================

		private JButton getMatrixButton(String faceText) {
			// Button fonts below 20 points are raised to 20; each button is wired to this panel's
			// actionPerformed.
			JButton button = new JButton(faceText);

			Font buttonFont = button.getFont();
			if ((buttonFont != null) && (buttonFont.getSize2D() < 20f)) {
				buttonFont = buttonFont.deriveFont(20f);
				button.setFont(buttonFont);
			}

			button.addActionListener(this);
			return button;
		}

		/**
		 * Recomputes the controls from the bonus choice and the current score text after every
		 * edit. The text is split into a score field and a time field, and these settle the misc
		 * button face, the backspace state, whether a winner can be chosen, and whether Submit is
		 * enabled. With a Decision (flags 1), "12" offers "-"; "12-" splits into just ["12"], so
		 * "-" is disabled and submit blocked; "12-3" parses, gives a margin of 9 and allows
		 * submit.
		 */
		private void contextSensitiveUpdate() {
			int bonusIndex = bonusType.getSelectedIndex();
			if (bonusIndex == -1) {
				// Nothing required until the user selects a bonus from the list
				return;
			}

			String scoreText = scoreEntry.getText();

			if (scoreText.length() == 0) {
				backButton.setEnabled(false);
			}
			else {
				backButton.setEnabled(true);
			}

			int inputFlags;
			boolean selectedTie;

			if (matchTypeIndex == -1) {
				inputFlags = 0;		// "Bye" matches have no scoring data
				selectedTie = false;
			}
			else {
				// The selected index lines up with the ENTRY_FLAGS row because both tables are
				// built in parallel with BONUS_OPTION.
				inputFlags = ENTRY_FLAGS[scoringTypeIndex][matchTypeIndex][bonusIndex];
				selectedTie = bonusType.getSelectedItem().toString().equals(TIE);
			}

			// A tie or double forfeit has no winner or score, so both inputs are disabled. The
			// isEnabled checks make the reset happen once per switch, so later keystrokes do not
			// keep resetting the chosen winner, and switching back selects the first player.
			if (selectedTie || bonusType.getSelectedItem().equals("Double Forfeit")) {
				if (winnerChoice.isEnabled()) {
					winnerChoice.setSelectedIndex(-1);
					winnerChoice.setEnabled(false);
					scoreEntry.setEnabled(false);
				}
			}
			else {
				if (! winnerChoice.isEnabled()) {
					if (winnerChoice.getItemCount() > 0) {
						winnerChoice.setSelectedIndex(0);
					}
					winnerChoice.setEnabled(true);
					scoreEntry.setEnabled(true);
				}
			}

			// The scoreEntry text holds a score like 3-0, a time like 5:24,
			// or a score followed by a space and a time.

			String currentField;
			String remainingText;

			// Everything before the first space is the first field; remainingText keeps its
			// leading space, which the time check strips.
			int spaceIndex = scoreText.indexOf(" ");
			if (spaceIndex == -1) {
				currentField = scoreText;
				remainingText = "";
			}
			else {
				currentField = scoreText.substring(0, spaceIndex);
				remainingText = scoreText.substring(spaceIndex);
			}

			String[] scoreFields = null;
			String timeText = null;

			boolean setMiscButton = false;
			boolean allowSubmit = true;

			if ((inputFlags & (SCORE_REQUIRED | SCORE_OPTIONAL)) != 0) {
				if (currentField.length() == 0) {
					miscButton.setText("-");
					miscButton.setEnabled(false);
					setMiscButton = true;
				}
				else {
					// split drops trailing empty strings, so both "12" and "12-" give one field
					// and block submit.
					scoreFields = currentField.split("-");
					if (scoreFields.length != 2) {
						// Incomplete or invalid score entry
						scoreFields = null;
						miscButton.setText("-");
						miscButton.setEnabled(currentField.indexOf("-") == -1);
						setMiscButton = true;
						allowSubmit = false;
					}
					else {
						// Once the score is complete, the text after the space becomes the field
						// checked as a time.
						currentField = remainingText;
						remainingText = "";
					}
				}
			}

			// Tech. fall (flags 9) with "15-0" offers a space and may submit with no time; "15-0
			// 4" offers ":"; "15-0 4:30" sets timeText.
			if (! setMiscButton) {
				if ((inputFlags & (TIME_REQUIRED | TIME_OPTIONAL)) != 0) {
					if (currentField.length() == 0) {
						if (scoreFields != null) {
							// A score has been entered; a time may follow after a space
							miscButton.setText(SPACE_BUTTON_FACE);
						}
						else {
							// No score; a time is expected
							miscButton.setText(":");
						}
						miscButton.setEnabled(true);
						setMiscButton = true;
					}
					else {
						if (currentField.startsWith(" ")) {
							currentField = currentField.substring(1);
						}
						int colonIndex = currentField.indexOf(":");
						// A time needs exactly two characters after the first colon: "4:3" gives
						// 3-1-1 = 1, so ":" is disabled and submit blocked until another digit is
						// typed.
						if ((colonIndex == -1) || ((currentField.length()-colonIndex-1) != 2)) {
							miscButton.setText(":");
							miscButton.setEnabled(colonIndex == -1);
							setMiscButton = true;
							// A lone space after a score still allows submit, because the time is
							// then empty.
							allowSubmit = currentField.length() == 0;
						}
						else {
							timeText = currentField;
						}
					}
				}
			}

			// When no field wants more input, such as after a complete score with no time allowed,
			// the misc button is shown disabled.
			if (! setMiscButton) {
				miscButton.setText(SPACE_BUTTON_FACE);
				miscButton.setEnabled(false);
			}

			// Evaluate and describe requirements for the score field

			if (allowSubmit && ((inputFlags & (SCORE_REQUIRED | SCORE_OPTIONAL)) != 0)) {
				if (((inputFlags & SCORE_REQUIRED) != 0) && (scoreFields == null)) {
					// A required score is missing or incomplete
					allowSubmit = false;
				}
				else if (scoreFields != null) {
					try {
						int winnerScore = Integer.parseInt(scoreFields[0]);
						int loserScore = Integer.parseInt(scoreFields[1]);

						// A winner's score below the loser's blocks submit; equal scores are
						// accepted.
						if (winnerScore < loserScore) {
							allowSubmit = false;
						}
						else {
							// A margin of 8 or more is a major decision
							isMajorDecision = (winnerScore-loserScore) >= 8;
						}
					}
					catch (NumberFormatException nfe) {
						allowSubmit = false;
					}
				}
			}

			// And now for the time field
			if (allowSubmit && ((inputFlags & (TIME_REQUIRED | TIME_OPTIONAL)) != 0)) {
				if (((inputFlags & TIME_REQUIRED) != 0) && (timeText == null)) {
					// Ensure that a time entry includes all required characters
					allowSubmit = false;
				}
				else if (timeText != null) {
					// Only the seconds are checked: "5:75" is blocked, "5:30" passes.
					String[] timeParts = timeText.split(":");
					try {
						int seconds = Integer.parseInt(timeParts[1]);
						if (seconds > 59) {
							allowSubmit = false;
						}
					}
					catch (NumberFormatException nfe) {
						allowSubmit = false;
					}
				}
			}

			// Pretty much impossible to get here with inputFlags == 0 and scoreText.length() > 0
			// But check for the sake of completeness.
			if (allowSubmit && (inputFlags == 0) && (scoreText.length() != 0)) {
				allowSubmit = false;
			}

			// Submit is enabled only when every check above has passed.
			submitButton.setEnabled(allowSubmit);
		}

		/**
		 * Builds the result code and text, then sends them and returns the client's error message,
		 * or null on success. The text joins the bonus word, the trimmed score entry and the
		 * suffix with single spaces, skipping empty parts. A standard Decision "5-2" gives "5-2";
		 * with a margin of 8 or more, "Major Dec. 12-3"; a college Decision "5-2" with "SV-1"
		 * gives "Dec. 5-2 SV-1".
		 */
		private String buildAndSubmitResults() {
			// ILLEGAL_RESULT means "not decided yet". Tie and double forfeit set their codes
			// directly; every other case gets replaced below by the winner's index.
			int result = MatchCommon.ILLEGAL_RESULT;
			StringBuffer resultText = new StringBuffer();

			// A bye sends only the bye text and takes its winner from the single player in the
			// winner list.
			if (matchTypeIndex == -1) {
				resultText.append(MatchCommon.BYE);
			}
			else if (bonusType.getSelectedItem().equals(TIE)) {
				result = MatchCommon.PLAYERS_TIE;
			}
			else if (bonusType.getSelectedItem().equals("Double Forfeit")) {
				result = MatchCommon.NO_WINNER;
				resultText.append(MatchCommon.DOUBLE_FORFEIT);
			}
			else {
				int bonus = bonusType.getSelectedIndex();
				if ((bonus != -1) && bonusType.getSelectedItem().toString().equals(DECISION) && isMajorDecision) {
					if (match.getScoreProcessorType() == ScoreProcessorTypes.COLLEGE_WRESTLING) {
						resultText.append("MD");
					}
					else {
						resultText.append("Major Dec.");
					}
				}
				else {
					resultText.append(RESULT_BONUS[scoringTypeIndex][matchTypeIndex][bonus]);
				}

				// trim removes a trailing space left by the space button, so "15-0 " is sent as
				// "15-0".
				String scoreText = scoreEntry.getText().trim();
				if (scoreText.length() > 0) {
					if (resultText.length() > 0) {
						resultText.append(" ");
					}
					resultText.append(scoreText);
				}

				String suffixText = suffixType.getSelectedItem().toString();
				if (suffixText.length() > 0) {
					if (resultText.length() > 0) {
						resultText.append(" ");
					}
					resultText.append(suffixText);
				}
			}

			if (result == MatchCommon.ILLEGAL_RESULT) {
				// The winner is matched by name against player 0.
				String winnerText = winnerChoice.getSelectedItem().toString();
				// The result is NORTH_PLAYER when the winner is player 0, and SOUTH_PLAYER otherwise.
				result = winnerText.equals(match.getPlayer(0)) ? MatchCommon.NORTH_PLAYER : MatchCommon.SOUTH_PLAYER;
			}

			// The official stays null, and is sent as such, when the first entry is selected.
			String official = null;
			if (certifier.getSelectedIndex() > 0) {
				official = certifier.getSelectedItem().toString();
			}

			// The match number identifies which match the result and text belong to.
			return client.update(match.getNumber(), result, resultText.toString(), official);
		}
	}

	// ==================================================================================
	// A bold JLabel with a lowered bevel border, sized to hold a given number of characters

	private class BorderedLabel extends JLabel {
		/**
		 * The number of widest characters the preferred width is sized for.
		 */
		private int columns;

		// ----------------------------------------------------------------------------------------------------

		public BorderedLabel(int columnCount) {
			super();
			this.columns = columnCount;
			// The current font is made bold; the label is given a lowered bevel border.
			setFont(getFont().deriveFont(Font.BOLD));
			setBorder(BorderFactory.createLoweredBevelBorder());
		}

		/**
		 * The size is computed here, once the label is displayable, because getGraphics returns
		 * null before then; the metrics come from the label's font at that time. The width is the
		 * maximum advance times columns plus the side insets, so an advance of 12 with 10 columns
		 * and 2-pixel insets gives 124.
		 */
		public void addNotify() {
			super.addNotify();
	        Graphics g = getGraphics();
	        FontMetrics fm = g.getFontMetrics();
	        Insets borderSize = getBorder().getBorderInsets(this);

	        Dimension mySize = new Dimension(
	        		(fm.getMaxAdvance() * columns) + borderSize.left + borderSize.right,
	        		fm.getHeight() + borderSize.top + borderSize.bottom);
	        setPreferredSize(mySize);
	        // The graphics context from getGraphics is released once measuring is done.
	        g.dispose();
		}
	}

	// ==================================================================================
	// Allow a double-click in the match list to autoclick the "Enter results" button

	private class MatchListClickChecker extends MouseAdapter {
		/**
		 * Only a left-button double-click counts; doClick has no effect while the button is
		 * disabled.
		 */
		public void mouseClicked(MouseEvent e) {
			if ((e.getButton() == MouseEvent.BUTTON1) && (e.getClickCount() == 2)) {
				selectMatchButton.doClick();
			}
		}
	}

	// ==================================================================================
	// Clicks the refresh button; queued after a location change

	private class RefreshListClicker implements Runnable {
		/**
		 * Queued with invokeLater, so this runs after the current location change event has been
		 * handled.
		 */
		public void run() {
			refreshButton.doClick();
		}
	}
}
