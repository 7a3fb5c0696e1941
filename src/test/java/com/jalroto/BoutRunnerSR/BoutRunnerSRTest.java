/*
 * Drives the BoutRunnerSR window end to end against a TournamentServerStandIn on loopback, using a
 * temporary copy of the sample tournament data. Before each test, connect() builds the window on
 * the event thread and fills the settings tab. It then presses Connect and switches the location
 * to Mat 2 and back to Mat 1, which leaves Mat 1's matches in the list. Test steps find widgets by
 * a recursive search, press buttons by their text and pass typed characters straight to the Submit
 * button's key listeners, each step going through onEdt. Outcomes are checked in the window and in
 * the data file, which the server rewrites whenever it accepts a result.
 */
package com.jalroto.BoutRunnerSR;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.util.ArrayList;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JTabbedPane;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.Timeout;
import org.w3c.dom.Element;

import com.jalroto.Shared.RemoteMatchInfo;
import com.jalroto.Shared.XmlUtils;
import com.jalroto.TournamentServer.TournamentServerStandIn;

/** Drives the real window against the tournament server stand-in. */
public class BoutRunnerSRTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	/**
	 * Caps each test at 60 seconds, so a test stuck waiting on the server or the event thread
	 * fails instead of hanging.
	 */
	@Rule
	public Timeout timeout = Timeout.seconds(60);

	private File data;
	private TournamentServerStandIn server;
	private BoutRunnerSR frame;
	private JTabbedPane tabs;
	private JList matchList;
	/**
	 * Assigned by position among the Results tab's combo boxes, so reordering those boxes in the
	 * layout changes which box each field holds.
	 */
	private JComboBox winner, bonus, overtime, official;

	/**
	 * Walks the tree depth first in getComponents order, adding a match before searching inside
	 * it, and returns the list it was given so callers can chain get(0).
	 */
	private static <T> ArrayList<T> find(Container parent, Class<T> type, ArrayList<T> found) {
		for (Component c : parent.getComponents()) {
			if (type.isInstance(c)) {
				found.add(type.cast(c));
			}
			if (c instanceof Container) {
				find((Container) c, type, found);
			}
		}
		return found;
	}

	/**
	 * Only the content pane is searched, so buttons in dialogs or other windows are not found; a
	 * missing text fails the test with an AssertionError naming it instead of returning null.
	 */
	private AbstractButton button(String text) {
		for (AbstractButton b : find(frame.getContentPane(), AbstractButton.class, new ArrayList<AbstractButton>())) {
			if (text.equals(b.getText())) {
				return b;
			}
		}
		throw new AssertionError("no button " + text);
	}

	private static void onEdt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
		// Lets anything the step queued (such as the refresh after a location change) run too.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
			}
		});
	}

	private void click(final String text) throws Exception {
		onEdt(new Runnable() {
			public void run() {
				button(text).doClick();
			}
		});
	}

	/** Types keys the way a keyboard does while the Submit button has the focus. */
	private void type(final String keys) throws Exception {
		// Each KEY_TYPED event goes straight to every key listener on the button, bypassing the
		// focus system, so the button need not really hold the focus; the tests send '\b' to erase
		// characters.
		onEdt(new Runnable() {
			public void run() {
				AbstractButton submit = button("Submit result");
				for (char c : keys.toCharArray()) {
					KeyEvent e = new KeyEvent(submit, KeyEvent.KEY_TYPED, 0L, 0, KeyEvent.VK_UNDEFINED, c);
					for (KeyListener l : submit.getKeyListeners()) {
						l.keyTyped(e);
					}
				}
			}
		});
	}

	private void choose(final JComboBox box, final Object item) throws Exception {
		onEdt(new Runnable() {
			public void run() {
				// Run through onEdt so that whatever the box's listeners change has happened
				// before the next check.
				box.setSelectedItem(item);
			}
		});
	}

	/** The match's index in the window's list, or -1 when it is not listed. */
	private int indexOf(int number) {
		ListModel model = matchList.getModel();
		for (int i = 0; i < model.getSize(); i++) {
			if (((RemoteMatchInfo) model.getElementAt(i)).getNumber() == number) {
				return i;
			}
		}
		return -1;
	}

	private boolean listed(int number) {
		return indexOf(number) != -1;
	}

	/** Picks a match from Mat 1's list and opens the Results tab for it. */
	private void pick(final int number) throws Exception {
		onEdt(new Runnable() {
			public void run() {
				matchList.setSelectedIndex(indexOf(number));
			}
		});
		click("Enter results");
		assertEquals(2, tabs.getSelectedIndex());
	}

	private boolean submitEnabled() {
		return button("Submit result").isEnabled();
	}

	/** The match as the stand-in saved it. */
	private RemoteMatchInfo saved(int number) {
		// Opens the file afresh on each call so it sees the server's latest rewrite; the finally
		// block closes it on every path, including the null return when no entry has the number.
		XmlUtils.FileInfo in = XmlUtils.openFile(data);
		try {
			for (Element e : XmlUtils.getChildElements(in, in.getRoot(), RemoteMatchInfo.ENTRY_PARENT)) {
				RemoteMatchInfo match = new RemoteMatchInfo(in, e);
				if (match.getNumber() == number) {
					return match;
				}
			}
			return null;
		} finally {
			XmlUtils.closeFileInfo(in);
		}
	}

	@Before
	public void connect() throws Exception {
		data = TsrResultsEntryClientTest.sampleCopy(folder);
		final int port = TsrResultsEntryClientTest.freePort();
		server = new TournamentServerStandIn(data, "secret");
		// start returns false when the data file can't be opened or the listener can't be created,
		// so the test stops here before any window is built.
		assertTrue(server.start(port));
		onEdt(new Runnable() {
			public void run() {
				frame = new BoutRunnerSR(false);
				frame.setVisible(true);
				// Tab 0 holds the settings, tab 1 the match list and tab 2 the results form, as
				// the index checks below and in pick assume.
				tabs = find(frame.getContentPane(), JTabbedPane.class, new ArrayList<JTabbedPane>()).get(0);
				TsrResultsEntryClientTest.settings((Container) tabs.getComponentAt(0), "127.0.0.1", "secret",
						Integer.toString(port));
				matchList = find(frame.getContentPane(), JList.class, new ArrayList<JList>()).get(0);
				ArrayList<JComboBox> boxes = find((Container) tabs.getComponentAt(2), JComboBox.class,
						new ArrayList<JComboBox>());
				winner = boxes.get(0);
				bonus = boxes.get(1);
				overtime = boxes.get(2);
				official = boxes.get(3);
			}
		});
		assertEquals(0, tabs.getSelectedIndex());
		assertFalse(tabs.isEnabledAt(1));
		click("Connect");
		assertEquals(1, tabs.getSelectedIndex());
		JComboBox location = find((Container) tabs.getComponentAt(1), JComboBox.class, new ArrayList<JComboBox>()).get(0);
		// Match 201 appears for Mat 2 and is gone again for Mat 1, showing that the list follows
		// the chosen location; onEdt's second wait lets the queued refresh finish before each
		// check.
		choose(location, "Mat 2");
		assertTrue(listed(201));
		choose(location, "Mat 1");
		assertFalse(listed(201));
	}

	@After
	public void close() throws Exception {
		onEdt(new Runnable() {
			public void run() {
				// Disposes every window, including any dialog a test opened, so none carries over
				// into the next test.
				for (Window w : Window.getWindows()) {
					w.dispose();
				}
			}
		});
		server.stop();
	}

	@Test
	public void submittedResultReachesTheServerAndLeavesTheList() throws Exception {
		// Match 101 is scored 12-2 and the winner box is left as the window set it; the window
		// adds the "Major Dec." label itself. After Submit the window returns to the match list,
		// where 101 is gone and 102 remains.
		assertTrue(listed(101));
		pick(101);
		type("12-2");
		choose(official, "Alex Ref");
		assertTrue(submitEnabled());
		click("Submit result");

		RemoteMatchInfo match = saved(101);
		assertEquals(0, match.getResult());
		assertEquals("Major Dec. 12-2", match.getFinalScore());
		assertEquals("Alex Ref", match.getCertifiedBy());
		assertEquals(1, tabs.getSelectedIndex());
		assertFalse(listed(101));
		assertTrue(listed(102));
	}

	@Test
	public void scoreIsEnteredWinnerFirstAndOvertimeIsAppended() throws Exception {
		// Scores are typed winner first, so 2-5 keeps Submit disabled. A backspace and a 1 make
		// 2-1, which enables it, and the SV overtime choice is appended after a space.
		pick(101);
		type("2-5");
		assertFalse(submitEnabled());
		type("\b1");
		assertTrue(submitEnabled());
		choose(overtime, "SV");
		click("Submit result");
		assertEquals("2-1 SV", saved(101).getFinalScore());
	}

	@Test
	public void collegeFallNeedsATimeWithSecondsUnderSixty() throws Exception {
		// With Fall chosen, Submit waits for a time. 1:75 is refused because its seconds exceed
		// 59, and erasing two characters and typing 23 gives 1:23, saved as "F 1:23".
		pick(103);
		choose(bonus, "Fall");
		assertFalse(submitEnabled());
		type("1:75");
		assertFalse(submitEnabled());
		type("\b\b23");
		assertTrue(submitEnabled());
		click("Submit result");
		assertEquals("F 1:23", saved(103).getFinalScore());
	}

	@Test
	public void tieDoubleForfeitAndByeNeedNoScore() throws Exception {
		// Tie disables the winner box and clears its selection, and Submit needs no score; the tie
		// is saved as result -3.
		pick(102);
		choose(bonus, "Tie");
		assertFalse(winner.isEnabled());
		assertEquals(-1, winner.getSelectedIndex());
		assertTrue(submitEnabled());
		click("Submit result");
		assertEquals(-3, saved(102).getResult());

		// Picking 101 enables the winner box again; Double Forfeit disables it and is saved as
		// result -2.
		pick(101);
		assertTrue(winner.isEnabled());
		choose(bonus, "Double Forfeit");
		assertFalse(winner.isEnabled());
		click("Submit result");
		assertEquals(-2, saved(101).getResult());
		assertEquals("Double Forfeit", saved(101).getFinalScore());

		// Match 104 offers a single bonus choice and can be submitted at once, saved as "BYE".
		pick(104);
		assertEquals(1, bonus.getItemCount());
		assertTrue(submitEnabled());
		click("Submit result");
		assertEquals("BYE", saved(104).getFinalScore());
	}
}
