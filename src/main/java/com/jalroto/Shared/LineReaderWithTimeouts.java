package com.jalroto.Shared;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;

/**
* This class reads incoming data from a socket until it has a complete line of
* data, or until it times out after a user specified interval.
*
*/
//===============================================================================
public class LineReaderWithTimeouts {
//-------------------------------------------------------------------------------
// PUBLIC
//-------------------------------------------------------------------------------

// Token to be returned by readLine() if the connection has been lost.
public static final String CONNECTION_LOST =
	"LineReaderWithTimeouts.CONNECTION_LOST";

//-------------------------------------------------------------------------------
// PRIVATE
//-------------------------------------------------------------------------------

// Socket read timeout, in milliseconds, used while polling for data.
private static final int POLL_TIMEOUT = 125;

// Shared socket.
private Socket s;

// Original timeout for SoTimeout.
private int originalTimeout;

// Timeout used for reading lines.
private int lineReceiveTime;

// Input stream reader that wraps s.
private InputStreamReader charReader;

// Whether returned lines get a CRLF terminator appended.
private boolean withCrLf;

// Storage for data read so far, used when noise is present.
private StringBuffer lineBuilder;

// Last line read was terminated by a CR, so we might need to skip an LF
// or a CRLF sequence with empty data afterwards.  Goofy AT multiple responses
// do that kind of thing.
private boolean lastWasCr;

// Last line read.
private String lastLine;

// Flag for aborting read, set from another thread.
private volatile boolean abort;

//---------------------------------------------------------------------------
/**
* Constructor that initializes to read from a socket.  You must provide
* the socket connection and the max time to wait for data to be received
* for a complete line.
* <p>
* This creates an InputStreamReader pointed at the InputStream for the
* socket, so the data is interpreted using <b>UTF-8.</b>  Returned lines
* include a CRLF terminator.
* 
* @param socket Socket to be read.
* @param maxLineTime Time in <b>seconds</b> to wait for a complete line of data.
*/
//---------------------------------------------------------------------------
public LineReaderWithTimeouts (Socket socket, int maxLineTime) {
	this (socket, maxLineTime, "UTF-8", true);
}

//---------------------------------------------------------------------------
/**
* Constructor that initializes to read from a socket.  You must provide
* the socket connection and the max time to wait for data to be received
* for a complete line.
* <p>
* This creates an InputStreamReader pointed at the InputStream for the
* socket, using the given character set.
* 
* @param socket Socket to be read.
* @param maxLineTime Time in <b>seconds</b> to wait for a complete line of data.
* @param charsetName Name of the character set to use to read characters.
* @param includeTerminator true if the line includes a terminating CrLf,
* false otherwise.
*/
//---------------------------------------------------------------------------
public LineReaderWithTimeouts (Socket socket, int maxLineTime,
	String charsetName, boolean includeTerminator) {

	// Stash values.
	s = socket;
	charReader = null;
	try {
		originalTimeout = s.getSoTimeout();
		// The short poll timeout makes read() wake up regularly, so the abort flag and the line
		// deadline are checked.
		if (originalTimeout != LineReaderWithTimeouts.POLL_TIMEOUT) {
			s.setSoTimeout (POLL_TIMEOUT);
		}
		InputStream is = s.getInputStream();
		charReader = new InputStreamReader(is, charsetName);		
	} catch (SocketException se) {
		System.err.println ("LineReaderWithTimeouts(" + socket + "," +
			maxLineTime + "," + charsetName + "," + includeTerminator + "):");
		System.err.println ("  SocketException=" + se);
		// Recording the poll value stops dispose from trying to restore a timeout that was never
		// read.
		originalTimeout = POLL_TIMEOUT;
		dispose();
	} catch (UnsupportedEncodingException isruee) {
		System.err.println ("LineReaderWithTimeouts(" + socket + "," +
			maxLineTime + "," + charsetName + "," + includeTerminator + "):");
		System.err.println ("  UnsupportedEncodingException=" + isruee);
		// dispose restores the socket's timeout and drops the socket. A null socket makes readLine
		// return CONNECTION_LOST and flush return an empty string.
		dispose();
	} catch (IOException isioe) {
		System.err.println ("LineReaderWithTimeouts(" + socket + "," +
			maxLineTime + "," + charsetName + "," + includeTerminator + "):");
		System.err.println ("  IOException=" + isioe);
		dispose();
	}
	// Seconds are converted to milliseconds, with a floor of one second. For example, 0 becomes
	// 1000 and 5 becomes 5000.
	lineReceiveTime = (maxLineTime < 1 ?
		1000 : maxLineTime*1000);
	withCrLf = includeTerminator;
	this.lineBuilder = new StringBuffer();
	lastWasCr = false;
	lastLine = null;
	abort = false;
}

//---------------------------------------------------------------------------
/**
* Return the raw socket being read.
*
* @return Socket being read.
*/
//---------------------------------------------------------------------------
public Socket getSocket() {
	return (s);
}

//---------------------------------------------------------------------------
/**
* Read from the socket until we received an entire line of data.  The
* terminator read is dropped; if the reader was set up to include
* terminators, a CRLF is appended instead.  Note that we accept CR, LF or
* CRLF for termination.
* <p>
* We return common errors to let you know that this stopped because the
* connection was lost or because the read timed out before we got enough
* bytes.
* 
* @return Data read in or an error status.
*/
//---------------------------------------------------------------------------
public String readLine() {

	// If we don't have a socket, return.
	if (s == null) return (CONNECTION_LOST);

	// Now read streaming bytes - this code is complicated because noisy
	// data sources sometimes just NEVER send EOL characters.
	long startTime = System.currentTimeMillis();
	while (true) {
		// The abort flag is not cleared here. Every readLine returns null until resetAbort is
		// called.
		if (abort) return (null);
		try {
			int d = charReader.read();
			long timeNow;
			switch (d) {
				case -1 :
					return (LineReaderWithTimeouts.CONNECTION_LOST);
				// CR ends the line at once, without waiting for a following LF. lastWasCr lets
				// that LF be dropped on the next call.
				case '\r' :
					// Save that we got one of these.
					lastWasCr = true;
					if (withCrLf) lineBuilder.append ("\r\n");
					lastLine = lineBuilder.toString();
					lineBuilder = new StringBuffer();
					return (lastLine);
				case '\n' :
					// An LF straight after a CR with nothing buffered is the second half of CRLF,
					// so it is skipped and not returned as an empty line.
					if (lastWasCr && lineBuilder.length() == 0) {
						lastWasCr = false;
						break;
					}
					lastWasCr = false;
					if (withCrLf) lineBuilder.append ("\r\n");
					lastLine = lineBuilder.toString();
					lineBuilder = new StringBuffer();
					return (lastLine);
				default :
					lastWasCr = false;
					lineBuilder.append ((char)d);
					break;
			}

			// If it's time to cut this off, do it and abandon what we
			// have so far.  Check every 1000 bytes, and if that happens
			// too quickly, it usually means that we're reading binary stuff
			// from a port that's not supposed to have any.
			if (lineBuilder.length() % 1000 == 0) {
				timeNow = System.currentTimeMillis();
				if (timeNow - startTime >= lineReceiveTime) {
					System.err.println ("LineReaderWithTimeouts.readLine():");
					System.err.println ("  Noisy data source timeout: length=" +
						lineBuilder.length() + ".");
					// Null means timeout or abort, while CONNECTION_LOST means end of stream or an
					// I/O failure.
					return (null);
				}
			}
		} catch (SocketTimeoutException ste) {
			// A poll timeout only ends the read once the whole line time has passed since this
			// call began. Partial data stays buffered for the next call.
			long timeNow = System.currentTimeMillis();
			if (timeNow - startTime >= lineReceiveTime) return (null);
		} catch (IOException ioe) {
			System.err.println ("LineReaderWithTimeouts.readLine(), length=" +
				lineBuilder.length() + ":");
			System.err.println ("  Unexpected IOException=" + ioe);
			return (LineReaderWithTimeouts.CONNECTION_LOST);
		}
	}
}

//---------------------------------------------------------------------------
/**
* Set the flag to tell a pending, presumably infinite-timeout read to cancel
* if possible.
*/
//---------------------------------------------------------------------------
public void abortRead() {
	abort = true;
}

//---------------------------------------------------------------------------
/**
* Return the last line read.
* 
* @return Last line read or null if none.
*/
//---------------------------------------------------------------------------
public String getLastLine() {
	return (lastLine);
}

//---------------------------------------------------------------------------
/**
* Return whether or not the abort flag has been set.  This lets another thread
* manage it.
* 
* @return Whether the abort was set.
*/
//---------------------------------------------------------------------------
public boolean abortActive() {
	return (abort);
}

//---------------------------------------------------------------------------
/**
* Reset the abort flag.
*/
//---------------------------------------------------------------------------
public void resetAbort() {
	abort = false;
}

//---------------------------------------------------------------------------
/**
* This returns the raw data that is buffered pending building a line.
* This data is not reset or otherwise manipulated.
*
* @return String with raw, currently buffered data.
*/
//---------------------------------------------------------------------------
public String getBufferedData() {
	return (lineBuilder.toString());
}

//---------------------------------------------------------------------------
/**
* Read as many characters as we can get without incurring a block, and
* discard them together with any buffered data.  Read errors are ignored.
* 
* @return The discarded data, or an empty string if there is none.
*/
//---------------------------------------------------------------------------
public String flush() {

	// Stop if we don't have a socket.
	if (s == null) return ("");

	// Read bytes that are ready.
	try {
		// Only characters reported ready are read, so flush does not block waiting for more data.
		while (charReader.ready()) {
			lineBuilder.append ((char)charReader.read());
		}
	} catch (IOException ioe) {
		// Ignore.
	}

	// Format our data and then reset the buffer.
	String discardedData = lineBuilder.toString();
	lineBuilder = new StringBuffer();

	// Return what we got or an empty string.
	return (discardedData);		
}

//---------------------------------------------------------------------------
/**
* Restore the socket's original timeout and release the socket.
*/
//---------------------------------------------------------------------------
public void dispose() {
	// The original timeout is restored only if the constructor changed it.
	if (s != null && originalTimeout != POLL_TIMEOUT) {
		try {
			s.setSoTimeout (originalTimeout);
		} catch (SocketException se) {
			// Cool, way beyond redemption.
		}
	}
	s = null;
}

}
