/*
 * Checks Swing helpers: loading a packaged icon, finding GoodPageFormat's page sizes, and changing
 * font sizes through internal frames, titled borders and a text field.
 */
package com.jalroto.Shared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Font;

import javax.swing.ImageIcon;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import org.junit.Test;

import com.jalroto.BoutRunnerSR.CommonFontSettings;

public class WidgetHelpersTest {
	@Test
	public void packagedWindowIconLoads() {
		// The path is a class-path resource path, and the icon it loads must be 32 pixels wide.
		ImageIcon icon = WidgetUtils.getImageIcon("com/jalroto/BoutRunnerSR/EntryFormIcon.jpg", getClass());
		assertNotNull(icon);
		assertEquals(32, icon.getIconWidth());
	}

	@Test
	public void legalPaperIsFound() {
		// An 8.5 by 14 page is found at index 1 of the known sizes.
		assertEquals(1, new GoodPageFormat(8.5, 14).getPageSizeIndex());
	}

	@Test
	public void fontSizesReachInsideInternalFrames() {
		JFrame window = new JFrame();
		CommonFontSettings settings = new CommonFontSettings(window, false);
		JDesktopPane desktop = new JDesktopPane();
		JInternalFrame inner = new JInternalFrame("Results");
		JLabel label = new JLabel("Winner");
		inner.getContentPane().add(label);
		desktop.add(inner);
		// The label sits in an internal frame's content pane inside the desktop pane, and it still
		// gets the points font size.
		settings.updateFontSize(desktop, CommonFontSettings.FONT_POINTS);
		assertEquals(settings.pointsFontSize, label.getFont().getSize2D(), 0.01);
		window.dispose();
	}

	@Test
	public void containerFontSizeChangesEachTitleOnce() {
		JPanel panel = new JPanel();
		TitledBorder border = new TitledBorder("Result");
		border.setTitleFont(new Font("Dialog", Font.PLAIN, 12));
		panel.setBorder(border);
		panel.add(new JLabel("North"));
		panel.add(new JLabel("South"));
		// Two points are added to the border's 12-point title just once, giving 14, even though
		// the panel holds two labels.
		WidgetUtils.updateContainerFontSize(panel, 2);
		assertEquals(14, border.getTitleFont().getSize());

		JFrame window = new JFrame();
		window.getContentPane().add(new JLabel("Mat 1"));
		// No assertion follows, so a whole JFrame only has to be accepted without an exception.
		WidgetUtils.updateContainerFontSize(window, 2);
		window.dispose();
	}

	@Test
	public void biggestFontThatFitsIsKept() {
		JTextField field = new JTextField("Mat 1");
		field.setSize(100, 30);
		// Returns true and leaves a preferred height that fits inside the 30-pixel field.
		assertTrue(WidgetUtils.resizeToBiggestFont(field, 4, null));
		assertTrue(field.getPreferredSize().height <= 30);
	}
}
