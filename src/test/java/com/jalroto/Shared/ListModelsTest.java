/*
 * Checks that LocationSpecificMatchList shows only one location's open matches with a card-sent
 * time as MatchInfoList takes updates, and that a SubListModel stops listening to its master once
 * it is collected.
 */
package com.jalroto.Shared;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayOutputStream;
import java.util.Vector;

import javax.swing.DefaultListModel;

import org.junit.Test;
import org.w3c.dom.Element;

public class ListModelsTest {
	private static RemoteMatchInfo match(int number, String location, long cardSent) {
		return new RemoteMatchInfo(number, false, location, 1, "HS|106", "Ann Lee (North)", "Bo Ray (South)",
				false, 0L, cardSent, null, null);
	}

	/**
	 * Each call saves the matches under a new Set element, so every batch reads back as its own
	 * element list.
	 */
	private static Vector<Element> elements(XmlUtils.FileInfo doc, RemoteMatchInfo... matches) {
		Element parent = XmlUtils.addChildElement(doc, doc.getRoot(), "Set");
		for (RemoteMatchInfo m : matches) {
			m.save(doc, parent);
		}
		return XmlUtils.getChildElements(doc, parent, RemoteMatchInfo.ENTRY_PARENT);
	}

	private static Object[] numbers(LocationSpecificMatchList list) {
		Object[] numbers = new Object[list.getSize()];
		for (int i = 0; i < numbers.length; i++) {
			numbers[i] = ((RemoteMatchInfo) list.getElementAt(i)).getNumber();
		}
		return numbers;
	}

	@Test
	public void locationListFiltersSortsAndFollowsUpdates() {
		XmlUtils.FileInfo doc = XmlUtils.createXmlStream(new ByteArrayOutputStream(), "Matches", "test");
		MatchInfoList all = new MatchInfoList(doc, elements(doc,
				match(3, "Mat 1", 1000L), match(1, "mat 1", 1000L), match(2, "Mat 1", 0L), match(4, "Mat 2", 1000L)));
		LocationSpecificMatchList mat1 = new LocationSpecificMatchList(all, "MAT 1", 0);
		// Location matching ignores case, so "MAT 1" takes "Mat 1" and "mat 1". Match 2 (card-sent
		// time 0) and match 4 (Mat 2) are left out, and the rest come in number order.
		assertArrayEquals(new Object[] { 1, 3 }, numbers(mat1));

		RemoteMatchInfo finished = match(3, "Mat 1", 1000L);
		finished.setResultInformation(0, -1L, "Dec. 3-1", null, null);
		// The update completes 3, which drops it, and adds 5 on Mat 1 and 6 on Mat 2, so only 5
		// joins.
		all.processUpdates(doc, elements(doc, finished, match(5, "Mat 1", 1000L), match(6, "Mat 2", 1000L)));
		assertArrayEquals(new Object[] { 1, 5 }, numbers(mat1));

		RemoteMatchInfo first = match(1, "Mat 1", 1000L);
		first.setResultInformation(1, -1L, "F 1:23", null, null);
		RemoteMatchInfo fifth = match(5, "Mat 1", 1000L);
		fifth.setResultInformation(0, -1L, "Dec. 3-1", null, null);
		// Once every listed match has a result, the list is empty and nothing is selected.
		all.processUpdates(doc, elements(doc, first, fifth));
		assertEquals(0, mat1.getSize());
		assertNull(mat1.getSelectedItem());
	}

	@Test
	public void aDroppedSubListLetsGoOfItsMaster() throws Exception {
		DefaultListModel master = new DefaultListModel();
		master.addElement("Mat 1");
		new SubListModel(master, null);
		// Garbage collection is only requested, so the loop tries up to 50 times, 10 ms apart, and
		// stops as soon as the master has no listeners left.
		for (int i = 0; i < 50 && master.getListDataListeners().length > 0; i++) {
			System.gc();
			System.runFinalization();
			Thread.sleep(10);
		}
		assertEquals(0, master.getListDataListeners().length);
	}
}
