package com.jalroto.Shared;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JButton;

////////////////////////////////////////////////////////////////////////////
////////////////////////////////////////////////////////////////////////////

/**
 * Key listener that clicks its button when the Enter key is pressed.
 * Handed out by MacOsHooks.getEnterKeyHandler().
 */
class MacOsEnterKeyHandler
    extends KeyAdapter
{
    // The button clicked by the Enter key.
    private JButton enterButton;

    ////////////////////////////////////////////////////////////////////////

    MacOsEnterKeyHandler(JButton button)
    {
        enterButton = button;
    }

    ////////////////////////////////////////////////////////////////////////

    public void keyPressed(KeyEvent e)
    {
        // Only Enter clicks the button; every other key is ignored. doClick fires the button's
        // action listeners the same way a mouse press would.
        if(e.getKeyCode() == KeyEvent.VK_ENTER)
        { enterButton.doClick(); }
    }
}
