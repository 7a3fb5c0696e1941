/*
 * Checks MacOsHooks' shortcut text and Enter-key handler; the expected text is the non-macOS form,
 * so the test assumes it does not run on macOS.
 */
package com.jalroto.Shared;

import static org.junit.Assert.assertEquals;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JButton;

import org.junit.Test;

public class MacOsHooksTest {
	@Test
	public void shortcutTextOffMacOs() {
		assertEquals("<ctrl>-<S>", MacOsHooks.getShortcutSequence('S'));
		// When the key itself is '<', square brackets replace the angle brackets.
		assertEquals("[ctrl]-[<]", MacOsHooks.getShortcutSequence('<'));
	}

	@Test
	public void enterKeyClicksTheButton() {
		JButton button = new JButton("Submit");
		final int[] clicks = { 0 };
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				clicks[0]++;
			}
		});
		KeyListener handler = MacOsHooks.getEnterKeyHandler(button);
		// Only VK_ENTER clicks the button: the 'a' press leaves the count at 0, and Enter raises
		// it to 1.
		handler.keyPressed(new KeyEvent(button, KeyEvent.KEY_PRESSED, 0L, 0, KeyEvent.VK_A, 'a'));
		assertEquals(0, clicks[0]);
		handler.keyPressed(new KeyEvent(button, KeyEvent.KEY_PRESSED, 0L, 0, KeyEvent.VK_ENTER, '\n'));
		assertEquals(1, clicks[0]);
	}
}
