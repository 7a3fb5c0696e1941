package com.jalroto.Shared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import javax.swing.ImageIcon;

import org.junit.Test;

public class WidgetHelpersTest {
	@Test
	public void packagedWindowIconLoads() {
		ImageIcon icon = WidgetUtils.getImageIcon("com/jalroto/BoutRunnerSR/EntryFormIcon.jpg", getClass());
		assertNotNull(icon);
		assertEquals(32, icon.getIconWidth());
	}

	@Test
	public void legalPaperIsFound() {
		assertEquals(1, new GoodPageFormat(8.5, 14).getPageSizeIndex());
	}
}
