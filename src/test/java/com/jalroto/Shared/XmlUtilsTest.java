/*
 * Checks that typed values written as child elements through XmlUtils read back unchanged from a
 * file, and that an error while building a file stops the file from being written.
 */
package com.jalroto.Shared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Font;
import java.awt.Rectangle;
import java.awt.print.PageFormat;
import java.io.File;

import javax.swing.JPanel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Element;

public class XmlUtilsTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void typedValuesSurviveAFileRoundTrip() throws Exception {
		File file = new File(folder.getRoot(), "settings.xml");
		XmlUtils.FileInfo out = XmlUtils.createFile(file, "Settings");
		Element root = out.getRoot();
		XmlUtils.addChildElement(out, root, "Text", "Mat 1");
		XmlUtils.addChildElement(out, root, "Int", -42);
		XmlUtils.addChildElement(out, root, "Long", 1234567890123L);
		XmlUtils.addChildElement(out, root, "Double", 2.5);
		XmlUtils.addChildElement(out, root, "Bool", true);
		XmlUtils.addChildElement(out, root, "Nothing", (String) null);
		XmlUtils.addChildElement(out, root, "Font", new Font("Serif", Font.BOLD, 17));
		JPanel saved = new JPanel();
		saved.setBounds(10, 20, 300, 400);
		// Only the panel's bounds are stored; updateBounds later applies them to another panel.
		XmlUtils.addChildElement(out, root, "Window", saved);
		GoodPageFormat page = new GoodPageFormat(8.5, 14);
		page.setOrientation(PageFormat.LANDSCAPE);
		// The page keeps both its size and its landscape orientation.
		XmlUtils.addChildElement(out, root, "Page", page);
		assertNull(XmlUtils.closeFileInfo(out));

		XmlUtils.FileInfo in = XmlUtils.openFile(file);
		root = in.getRoot();
		assertEquals("Mat 1", XmlUtils.getChildString(in, root, "Text", "default"));
		assertEquals(-42, XmlUtils.getChildInteger(in, root, "Int", 0));
		assertEquals(1234567890123L, XmlUtils.getChildLong(in, root, "Long", 0L));
		assertEquals(2.5, XmlUtils.getChildDouble(in, root, "Double", 0.0), 0.0);
		assertTrue(XmlUtils.getChildBoolean(in, root, "Bool", false));
		// A null string written earlier reads back as null, not as the default, while an element
		// that is absent gives the default.
		assertNull(XmlUtils.getChildString(in, root, "Nothing", "default"));
		assertEquals("default", XmlUtils.getChildString(in, root, "Missing", "default"));
		assertEquals(new Font("Serif", Font.BOLD, 17), XmlUtils.getChildFont(in, root, "Font", null));
		JPanel loaded = new JPanel();
		// updateBounds returns true once it has found the stored bounds and applied them.
		assertTrue(XmlUtils.updateBounds(in, root, "Window", loaded));
		assertEquals(new Rectangle(10, 20, 300, 400), loaded.getBounds());
		GoodPageFormat loadedPage = XmlUtils.getChildPageFormat(in, root, "Page", null);
		assertEquals(1, loadedPage.getPageSizeIndex());
		assertEquals(PageFormat.LANDSCAPE, loadedPage.getOrientation());
		assertNull(XmlUtils.closeFileInfo(in));
	}

	@Test
	public void anErrorWhileBuildingStopsTheSave() {
		File file = new File(folder.getRoot(), "broken.xml");
		XmlUtils.FileInfo out = XmlUtils.createFile(file, "Settings");
		XmlUtils.addChildElement(out, out.getRoot(), "Good", 1);
		// A space is not a legal element name, so the add returns null and the failure is kept
		// until the close.
		assertNull(XmlUtils.addChildElement(out, out.getRoot(), " ", 2));
		String error = XmlUtils.closeFileInfo(out);
		// closeFileInfo then reports the failure instead of writing, and no file is left behind.
		assertTrue(error, error.startsWith("Your information was NOT saved!"));
		assertFalse(file.exists());
	}
}
