/*
 * Exercises LineReaderWithTimeouts and SoapUtils over real loopback connections, where received()
 * sends the text and closes the sending side so the reader then meets the end of the stream.
 */
package com.jalroto.Shared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;

import org.junit.Test;

public class LineReaderWithTimeoutsTest {
	/** The receiving end of a loopback connection after the other end sent text and closed. */
	private static Socket received(String text) throws Exception {
		// A backlog of one is enough because the single connection waits there until accept takes
		// it.
		ServerSocket listener = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		Socket sender = new Socket(InetAddress.getLoopbackAddress(), listener.getLocalPort());
		Socket receiver = listener.accept();
		listener.close();
		OutputStream out = sender.getOutputStream();
		out.write(text.getBytes("UTF-8"));
		// Closing the sender's stream closes its socket, which the receiver sees as the end of the
		// stream once the text is read.
		out.close();
		return receiver;
	}

	@Test
	public void eachLineEndGivesOneLineThenTheEndOfTheStream() throws Exception {
		Socket receiver = received("cr\rlf\ncrlf\r\nlast\n");
		LineReaderWithTimeouts reader = new LineReaderWithTimeouts(receiver, 2);
		// CR, LF and CRLF each end exactly one line, and every line comes back ending in CRLF; a
		// CRLF does not give an extra empty line.
		assertEquals("cr\r\n", reader.readLine());
		assertEquals("lf\r\n", reader.readLine());
		assertEquals("crlf\r\n", reader.readLine());
		assertEquals("last\r\n", reader.readLine());
		// assertSame: the end of the stream gives the shared CONNECTION_LOST object itself, not an
		// equal copy.
		assertSame(LineReaderWithTimeouts.CONNECTION_LOST, reader.readLine());
		receiver.close();
	}

	@Test
	public void aClosedSocketReadsAsALostConnection() throws Exception {
		Socket closed = new Socket();
		closed.close();
		assertSame(LineReaderWithTimeouts.CONNECTION_LOST, new LineReaderWithTimeouts(closed, 1).readLine());
	}

	@Test(expected = SocketException.class)
	public void aDocumentCutShortIsADroppedConnection() throws Exception {
		Socket receiver = received("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n<env:Envelope xmlns:env=\""
				+ SoapUtils.SOAP_NAMESPACE_ATTR_VALUE + "\">\r\n");
		try {
			// Only the XML declaration and the opening Envelope line arrive before the sender
			// closes, so reading the document ends in a SocketException.
			SoapUtils.getSoapDocument(SoapUtils.getReader(receiver), 1, 2);
		} finally {
			receiver.close();
		}
	}
}
