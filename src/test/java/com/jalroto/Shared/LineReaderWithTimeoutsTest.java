package com.jalroto.Shared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

public class LineReaderWithTimeoutsTest {
	@Test
	public void eachLineEndGivesOneLineThenTheEndOfTheStream() throws Exception {
		ServerSocket listener = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		Socket sender = new Socket(InetAddress.getLoopbackAddress(), listener.getLocalPort());
		Socket receiver = listener.accept();
		listener.close();
		OutputStream out = sender.getOutputStream();
		out.write("cr\rlf\ncrlf\r\nlast\n".getBytes("UTF-8"));
		out.close();

		LineReaderWithTimeouts reader = new LineReaderWithTimeouts(receiver, 2);
		assertEquals("cr\r\n", reader.readLine());
		assertEquals("lf\r\n", reader.readLine());
		assertEquals("crlf\r\n", reader.readLine());
		assertEquals("last\r\n", reader.readLine());
		assertSame(LineReaderWithTimeouts.CONNECTION_LOST, reader.readLine());
		receiver.close();
	}
}
