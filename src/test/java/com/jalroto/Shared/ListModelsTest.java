package com.jalroto.Shared;

import static org.junit.Assert.assertArrayEquals;

import java.io.ByteArrayOutputStream;
import java.util.Vector;

import org.junit.Test;
import org.w3c.dom.Element;

public class ListModelsTest {
	private static RemoteMatchInfo match(int number, String location, long cardSent) {
		return new RemoteMatchInfo(number, false, location, 1, "HS|106", "Ann Lee (North)", "Bo Ray (South)",
				false, 0L, cardSent, null, null);
	}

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
		assertArrayEquals(new Object[] { 1, 3 }, numbers(mat1));

		RemoteMatchInfo finished = match(3, "Mat 1", 1000L);
		finished.setResultInformation(0, -1L, "Dec. 3-1", null, null);
		all.processUpdates(doc, elements(doc, finished, match(5, "Mat 1", 1000L), match(6, "Mat 2", 1000L)));
		assertArrayEquals(new Object[] { 1, 5 }, numbers(mat1));
	}
}
