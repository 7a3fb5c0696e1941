/*
 * Covers match and bracket data: number text, period times and durations parsed from text,
 * RemoteMatchInfo saving and loading through XmlUtils, its transfer text, splitting player from
 * team, and splitting and joining RemoteBracketInfo names.
 */
package com.jalroto.Shared;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.awt.datatransfer.DataFlavor;
import java.io.ByteArrayOutputStream;
import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Element;

public class MatchDataTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void numberTextRoundTrips() {
		int[] numbers = { 42, 250000, -5, -250000 };
		String[] texts = { "42", "AB6000", "P5", "ABp6000" };
		// Each number must map to its text and back again.
		for (int i = 0; i < numbers.length; i++) {
			assertEquals(texts[i], MatchCommon.getNumberText(numbers[i]));
			assertEquals(numbers[i], MatchCommon.parseNumberText(texts[i]));
		}
		// "P" with no digits reads as 0.
		assertEquals(0, MatchCommon.parseNumberText("P"));
	}

	@Test
	public void periodTimesAndDurations() {
		String half = "2" + MatchCommon.HALF_MINUTE_CHAR;
		// Five comma parts give four times because the empty part is skipped; 2:30, 2.50 and 2
		// with the half-minute mark are each 150000 ms, and "1 min" is 60000.
		assertArrayEquals(new long[] { 150000, 150000, 150000, 60000 },
				MatchCommon.getPeriodTimesInMs("2:30, 2.50,," + half + ",1 min"));
		// Of the two times in the score, the later one, 1:23, is returned; a score with no time
		// gives null.
		assertEquals("1:23", MatchCommon.getDurationFrom("F 0:59 1:23 SV"));
		assertNull(MatchCommon.getDurationFrom("Dec. 12-2"));
	}

	@Test
	public void aSavedMatchLoadsBack() throws Exception {
		RemoteMatchInfo match = new RemoteMatchInfo(7, false, "Mat 2", 3, "HS|Varsity|106",
				"Ann Lee (Northside)", "Bo Ray (Southside)", true, 0L, 5000L,
				ScoreProcessorTypes.COLLEGE_WRESTLING, "3,2,2");
		match.setResultInformation(1, 99L, "F 1:23", null, "Pat Judge");
		File file = new File(folder.getRoot(), "match.xml");
		XmlUtils.FileInfo out = XmlUtils.createFile(file, "Matches");
		match.save(out, out.getRoot());
		// closeFileInfo returns null when the file was written and an error text otherwise.
		assertNull(XmlUtils.closeFileInfo(out));

		XmlUtils.FileInfo in = XmlUtils.openFile(file);
		Element entry = XmlUtils.getChildElement(in, in.getRoot(), RemoteMatchInfo.ENTRY_PARENT);
		RemoteMatchInfo loaded = new RemoteMatchInfo(in, entry);
		assertEquals(7, loaded.getNumber());
		assertEquals("HS|Varsity|106", loaded.getBracket());
		assertEquals("Mat 2", loaded.getPlace());
		assertEquals("Bo Ray (Southside)", loaded.getPlayer(1));
		// The team comes from the part of the player text in parentheses; player index 1 is the
		// second player.
		assertEquals("Northside", loaded.getTeamName(0));
		assertEquals(1, loaded.getResult());
		assertEquals("F 1:23", loaded.getFinalScore());
		assertEquals("Pat Judge", loaded.getCertifiedBy());
		assertEquals(ScoreProcessorTypes.COLLEGE_WRESTLING, loaded.getScoreProcessorType());
		assertEquals(true, loaded.isPlacingMatch());
		assertEquals(5000L, loaded.getCardSentTime());
	}

	@Test
	public void anOverviewMatchKeepsItsPlayersAndResult() {
		XmlUtils.FileInfo doc = XmlUtils.createXmlStream(new ByteArrayOutputStream(), "Matches", "test");
		Element entry = XmlUtils.addChildElement(doc, doc.getRoot(), RemoteMatchInfo.ENTRY_PARENT);
		XmlUtils.addChildElement(doc, entry, "MatchNumber", 8);
		XmlUtils.addChildElement(doc, entry, "MatchLocation", "Mat 1");
		Element players = XmlUtils.addChildElement(doc, entry, "Opponents");
		XmlUtils.addChildElement(doc, players, "NorthPlayer", "Ann Lee (Northside)");
		XmlUtils.addChildElement(doc, players, "SouthPlayer", "Bo Ray (Southside)");
		// An entry with only a number, a location and opponents loads as an overview match.
		RemoteMatchInfo overview = new RemoteMatchInfo(doc, entry);
		overview.setResultInformation(0, 1234L, "Dec. 3-1", null, null);

		overview.save(doc, doc.getRoot());
		RemoteMatchInfo loaded = new RemoteMatchInfo(doc,
				XmlUtils.getChildElements(doc, doc.getRoot(), RemoteMatchInfo.ENTRY_PARENT).get(1));
		assertEquals(true, loaded.isOverview());
		assertEquals("Bo Ray (Southside)", loaded.getPlayer(1));
		assertEquals(0, loaded.getResult());
		assertEquals(1234L, loaded.getEndTime());
		assertEquals("Dec. 3-1", loaded.getFinalScore());
	}

	@Test
	public void aMatchIsTransferredAsItsNumberText() throws Exception {
		RemoteMatchInfo match = new RemoteMatchInfo(42, false, "Mat 1", 1, "HS|106", "Ann Lee", "Bo Ray", false, 0L,
				0L, null, null);
		// The string flavor carries the same text that getNumberText gives for 42.
		assertEquals("42", match.getTransferData(DataFlavor.stringFlavor));
	}

	@Test
	public void playerAndTeamSplit() {
		RemoteMatchInfo match = new RemoteMatchInfo(null, null);
		assertArrayEquals(new String[] { "Ann Lee", "Northside" }, match.getPlayerAndTeam("Ann Lee (Northside)"));
		// Without parentheses, the team is the empty string.
		assertArrayEquals(new String[] { "Ann Lee", "" }, match.getPlayerAndTeam("Ann Lee"));
	}

	@Test
	public void bracketNamesSplitAndJoin() {
		String[] parts = RemoteBracketInfo.elementsFromString("HS|Varsity|106");
		assertArrayEquals(new String[] { "HS", "Varsity", "106" }, parts);
		assertEquals("HS|Varsity|106", RemoteBracketInfo.stringFromElements(parts));
		parts = RemoteBracketInfo.elementsFromString("A|B");
		// Two parts are padded on the left with null; a blank middle part makes the whole name
		// invalid, which gives null.
		assertArrayEquals(new String[] { null, "A", "B" }, parts);
		assertEquals("A|B", RemoteBracketInfo.stringFromElements(parts));
		assertNull(RemoteBracketInfo.elementsFromString("HS| |106"));

		XmlUtils.FileInfo doc = XmlUtils.createXmlStream(new ByteArrayOutputStream(), "Brackets", "test");
		RemoteBracketInfo untitled = new RemoteBracketInfo(doc,
				XmlUtils.addChildElement(doc, doc.getRoot(), RemoteBracketInfo.ENTRY_PARENT));
		// An entry with no name parts is invalid, is not equal to a full bracket, and hashes like
		// a bracket built from three nulls.
		assertFalse(untitled.isValid());
		assertFalse(untitled.equals(new RemoteBracketInfo("HS", "Varsity", "106")));
		assertEquals(untitled.hashCode(), new RemoteBracketInfo(null, null, null).hashCode());
	}
}
