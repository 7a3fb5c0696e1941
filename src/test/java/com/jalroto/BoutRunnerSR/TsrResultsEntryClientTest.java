/*
 * Tests TsrResultsEntryClient without its window against a TournamentServerStandIn on a free port,
 * and supplies static helpers shared with BoutRunnerSRTest: a port number, a private copy of the
 * sample data and the filling of the settings fields. The tests use update(0, -10, null, null) as
 * the connect call, which returns null on success and an error message otherwise.
 */
package com.jalroto.BoutRunnerSR;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.io.FileWriter;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;

import javax.swing.ComboBoxModel;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.jalroto.Shared.LocationSpecificMatchList;
import com.jalroto.Shared.RemoteMatchInfo;
import com.jalroto.TournamentServer.TournamentServerStandIn;

public class TsrResultsEntryClientTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private TournamentServerStandIn server;
	private int port;

	/**
	 * Binding port 0 lets the system pick an unused port; the socket is closed again so the server
	 * can bind that number.
	 */
	static int freePort() throws Exception {
		ServerSocket socket = new ServerSocket(0);
		int port = socket.getLocalPort();
		socket.close();
		return port;
	}

	/** A copy of the stand-in's sample data that the test may change. */
	static File sampleCopy(TemporaryFolder folder) throws Exception {
		// The path is relative to the working directory, so the tests must run from the project
		// root; each test's fresh folder means Files.copy never meets an existing target.
		File data = new File(folder.getRoot(), "tournament.xml");
		Files.copy(new File("stubs/tournament.xml").toPath(), data.toPath());
		return data;
	}

	/**
	 * Searches depth first in getComponents order; a text field is added but never searched
	 * inside.
	 */
	static void collectTextFields(Container parent, ArrayList<JTextField> fields) {
		for (Component c : parent.getComponents()) {
			if (c instanceof JTextField) {
				fields.add((JTextField) c);
			} else if (c instanceof Container) {
				collectTextFields((Container) c, fields);
			}
		}
	}

	/** Types server, password and port into the client's settings panel, in that order. */
	static void settings(Container panel, String server, String password, String port) {
		ArrayList<JTextField> fields = new ArrayList<JTextField>();
		collectTextFields(panel, fields);
		fields.get(0).setText(server);
		fields.get(1).setText(password);
		fields.get(2).setText(port);
	}

	private TsrResultsEntryClient client(String password) {
		TsrResultsEntryClient client = new TsrResultsEntryClient(null, null);
		settings(client.getSettingsPanel(), "127.0.0.1", password, Integer.toString(port));
		return client;
	}

	private void startServer(File data) {
		server = new TournamentServerStandIn(data, "secret");
		assertTrue(server.start(port));
	}

	@Before
	public void setUp() throws Exception {
		port = freePort();
	}

	@After
	public void tearDown() {
		if (server != null) {
			server.stop();
		}
	}

	@Test
	public void connectFillsLocationsMatchesAndOfficials() throws Exception {
		startServer(sampleCopy(folder));
		TsrResultsEntryClient client = client("secret");

		assertNull(client.update(0, -10, null, null));
		// The sample data gives locations Mat 1 and Mat 2, matches 101 to 104 on Mat 1 in that
		// order, and a certifier list that opens with "- Don't specify -" before the officials.
		assertArrayEquals(new String[] { "Mat 1", "Mat 2" }, client.getLocations());
		LocationSpecificMatchList mat1 = client.getMatchListFor("Mat 1");
		int[] numbers = new int[mat1.getSize()];
		for (int i = 0; i < numbers.length; i++) {
			numbers[i] = ((RemoteMatchInfo) mat1.getElementAt(i)).getNumber();
		}
		assertArrayEquals(new int[] { 101, 102, 103, 104 }, numbers);
		ComboBoxModel certifiers = client.getCertifiers();
		assertEquals(4, certifiers.getSize());
		assertEquals("- Don't specify -", certifiers.getElementAt(0));
		assertEquals("Alex Ref", certifiers.getElementAt(1));
		assertEquals("Pat Judge", certifiers.getElementAt(3));
	}

	@Test
	public void settingsAndConnectionErrors() throws Exception {
		TsrResultsEntryClient client = new TsrResultsEntryClient(null, null);
		Container panel = client.getSettingsPanel();
		// Each of these settings fails before any connection is made: a server name of only spaces
		// counts as blank, and a port of 0 and a port that is not a number give the same range
		// message.
		settings(panel, " ", "secret", "12644");
		assertEquals("You must specify a server name or address", client.update(0, -10, null, null));
		settings(panel, "127.0.0.1", "", "12644");
		assertEquals("You must specify a password", client.update(0, -10, null, null));
		settings(panel, "127.0.0.1", "secret", "0");
		assertEquals("Port numbers range between 1 and 65535", client.update(0, -10, null, null));
		settings(panel, "127.0.0.1", "secret", "abc");
		assertEquals("Port numbers range between 1 and 65535", client.update(0, -10, null, null));
		settings(panel, "127.0.0.1", "secret", Integer.toString(port));
		// Valid settings with no server listening on the free port end in the no-response message.
		assertTrue(client.update(0, -10, null, null).startsWith("No computer responded"));
	}

	@Test
	public void serverRejections() throws Exception {
		startServer(sampleCopy(folder));
		assertTrue(client("wrong").update(0, -10, null, null).endsWith("The password is incorrect."));

		TsrResultsEntryClient first = client("secret");
		TsrResultsEntryClient second = client("secret");
		assertNull(first.update(0, -10, null, null));
		assertNull(second.update(0, -10, null, null));
		// Both clients fetched 101 while it was open, but after the first records a result the
		// server treats 101 as complete and answers the second with its not-found status, shown as
		// this rejection text.
		assertNull(first.update(101, 0, "Dec. 3-1", null));
		assertEquals("TournamentSR is rejecting the match results. The match is no longer part of the tournament.",
				second.update(101, 1, "Dec. 5-4", null));
		server.stop();

		// The file has an official but no Location element, so start succeeds yet each request is
		// answered with the no-locations status.
		File empty = folder.newFile("empty.xml");
		FileWriter writer = new FileWriter(empty);
		writer.write("<TournamentData><Official>Pat Judge</Official></TournamentData>");
		writer.close();
		startServer(empty);
		assertTrue(client("secret").update(0, -10, null, null).endsWith("At least 1 location must be defined for the session."));
	}
}
