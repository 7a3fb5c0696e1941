package com.jalroto.Shared;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;

/**
 * Reads one SOAP document line by line from a socket under two deadlines, then parses it; the
 * outcome is held in resultCode.
 */
class SoapReceiveThread extends Thread
{
	/**
	 * Non-negative codes are normal states; negative codes are failures.
	 */
	public final static int NOT_RUN_YET = 0;
	public final static int SOAP_DOCUMENT_READ = 1;

	public final static int INVALID_THREAD = -1;
	public final static int READ_TIMEOUT = -2;
	public final static int READ_ABORTED = -3;
	public final static int CONNECTION_DROPPED = -4;
	public final static int XML_PARSE_FAILURE = -5;

	private final static String XML_ELEMENT_START = "<?xml version=\"1.0\"";
	private final static String XML_ELEMENT_END = "?>";
	private final static String ENVELOPE_ELEMENT = 
		"<env:Envelope " +
		"xmlns:env=" + "\"" + SoapUtils.SOAP_NAMESPACE_ATTR_VALUE + "\"" + ">";

	private LineReaderWithTimeouts lineReader;
	private long maxDocumentTime, maxWaitTime;
	private final String description;

	private int resultCode;
	private StringBuffer documentImage;
	private XmlUtils.FileInfo soapDocument;

	public SoapReceiveThread(LineReaderWithTimeouts reader, int maximumDocSecs, int maximumWaitSecs)
	{
		// The wait limit must exceed the per-document limit, or the document timer could never
		// fire first.
		if (reader == null || reader.getSocket() == null ||
			maximumDocSecs < 1 || maximumWaitSecs <= maximumDocSecs)
		{
			lineReader = null;
			maxDocumentTime = 0;
			maxWaitTime = 0;
			description = "Invalid SoapUtils.SoapReceiveThread";
			resultCode = INVALID_THREAD;
		}
		else
		{
			lineReader = reader;
			// Seconds become milliseconds; for example, 5 seconds gives 5000.
			maxDocumentTime = 1000L * maximumDocSecs;
			maxWaitTime = 1000L * maximumWaitSecs;
			description = lineReader.getSocket().getRemoteSocketAddress().toString();
			resultCode = NOT_RUN_YET;
		}
		documentImage = null;
		soapDocument = null;
	}

	public void run()
	{
		// This is a do-nothing SoapReceiveThread.
		if (lineReader == null) return;

		// Read the file into memory and attempt to make sense of it.
		documentImage = null;
		long entryTime = System.currentTimeMillis();
		int lineCount = 0;
		long firstLineTime = 0L;
		boolean stillWaiting = true;
		while (stillWaiting)
		{
			// Try to get the next line.
			String line = lineReader.readLine();

			// Process the received line (if any)
			if (line == LineReaderWithTimeouts.CONNECTION_LOST)
			{
				// Connection was dropped at the other end.
				if (documentImage != null)
				{
					final String errorMsg = "Connection lost on socket " + description + ".";
					System.err.println("SoapReceiveThread.run():");
					System.err.println("  " + errorMsg);
					System.err.println("  Dumping the following " + lineCount + " lines of data:");
					System.err.println(documentImage);
					documentImage = null;
				}
				resultCode = CONNECTION_DROPPED;
				stillWaiting = false;
			}
			else if (line == null || line.length() == 0)
			{
				// A null or empty line with no abort pending is an idle poll; the loop goes on to
				// the timeout checks.
				if (line == null && lineReader.abortActive())
				{
					if (documentImage != null)
					{
						final String errorMsg = "Aborting read on socket " + description + ".";
						System.err.println("SoapReceiveThread.run():");
						System.err.println("  " + errorMsg);
						System.err.println("  Dumping the following " + lineCount + " lines of data:");
						System.err.println(documentImage);
						documentImage = null;
					}
					resultCode = READ_ABORTED;
					stillWaiting = false;
				}
			}
			else if (line != null)
			{
				// Is this the first line of the SOAP document?
				final int xmlIndex = line.indexOf(XML_ELEMENT_START);
				// An XML declaration restarts assembly, discarding any partial document already
				// held.
				if (xmlIndex != -1)
				{
					// Yes!  Validate the <?xml?> element.
					int endIndex = line.indexOf(XML_ELEMENT_END, xmlIndex);
					if (endIndex == -1)
					{
						// Ignore invalid first lines.
						System.err.println("SoapReceiveThread.run() - ignoring malformed line:\n  \"" + line + "\".");
					}
					else
					{
						// Skip past end of <?xml?> element
						endIndex += XML_ELEMENT_END.length();

						// The first line is OK.
						final String firstLine =
							line.substring(xmlIndex, endIndex) + "\r\n";

						// Initialize for the rest of the <?xml?> file image.
						lineCount = 1;
						firstLineTime = System.currentTimeMillis();
						documentImage = new StringBuffer(10000);
						documentImage.append(firstLine);

						// Trailing <env:Envelope> element?
						line = line.substring(endIndex);
						// More than two characters after the declaration are taken as the envelope
						// start on the same line.
						if (line.length() > 2)
						{
							// Yes!  Process it as the 2nd line of the SOAP document.
							if (!line.startsWith(ENVELOPE_ELEMENT))
							{
								System.err.println("SoapReceiveThread.run():");
								System.err.println("  Non-SOAP XML data on socket " + description + ".");
								System.err.println("  " + line);

								firstLineTime = 0L;
								lineCount = 0;
								documentImage = null;
							}
							else
							{
								// The second line is OK.
								lineCount += 1;
								documentImage.append(line);
							}
						}
					}
				}
				else if (lineCount == 1)
				{
					// The input line should be the 2nd line of the SOAP 
					// document (i.e. <env:Envelope>).
					if (!line.startsWith(ENVELOPE_ELEMENT))
					{
						System.err.println("SoapReceiveThread.run():");
						System.err.println("  Non-SOAP XML data on socket " + description + ".");
						System.err.println("  " + line);

						firstLineTime = 0L;
						lineCount = 0;
						documentImage = null;
					}
					else
					{
						// The second line is OK.
						lineCount += 1;
						documentImage.append(line);
					}
				}
				else if (lineCount > 1)
				{
					// Tack input line onto the end of the file image.
					lineCount += 1;
					documentImage.append(line);

					// Detect the end of the rest of the <?xml?> file image.
					if (line.startsWith("</env:Envelope>"))
					{
						stillWaiting = false;
					}
				}
			}

			// Handle timeouts here.
			if (stillWaiting)
			{
				final long timeNow = System.currentTimeMillis();

				// Discard a message that is taking too long to arrive.
				if (firstLineTime != 0L && timeNow - firstLineTime >= maxDocumentTime &&
					documentImage != null)
				{
					System.err.println("SoapReceiveThread.run():");
					System.err.println("  Intra-message timeout on socket " + description + ".");
					System.err.println("  Dumping the following " + lineCount + " lines of data:");
					System.err.println(documentImage);
					firstLineTime = 0L;
					lineCount = 0;
					documentImage = null;
				}

				// Measured from thread start, not from the first line, so it bounds the whole
				// call.
				if (timeNow - entryTime >= maxWaitTime)
				{
					// Give up waiting and discard any partial message.
					if (documentImage != null)
					{
						System.err.println("SoapReceiveThread.run():");
						System.err.println("  Wait timeout on socket " + description + ".");
						System.err.println("  Dumping the following " + lineCount + " lines of data:");
						System.err.println(documentImage);
						lineCount = 0;
						documentImage = null;
					}
					resultCode = READ_TIMEOUT;
					stillWaiting = false;
				}
			}
		}

		// Make sense of the message document.
		if (documentImage != null)
		{
			byte [] imageBytes =  null;
			try
			{
				// UTF-8 is always supported by the JVM, so the catch is not expected to run.
				imageBytes = documentImage.toString().getBytes("UTF-8");
			}
			catch (UnsupportedEncodingException isruee)
			{
				// Unexpected UnsupportedEncodingException
				System.err.println("SoapReceiveThread.run(): Failed to get UTF-8 bytes!");
				resultCode = XML_PARSE_FAILURE;
			}
			if (imageBytes == null)
			{
				System.err.println("SoapReceiveThread.run(): Failed to get byte array!");
				resultCode = XML_PARSE_FAILURE;
			}
			else
			{
				soapDocument =
					XmlUtils.openXmlStream(new ByteArrayInputStream(imageBytes), description);
				if (soapDocument != null)
				{
					resultCode = SOAP_DOCUMENT_READ;
				}
				else
				{
					resultCode = XML_PARSE_FAILURE;
				}
			}
		}
	}

	// The caller can use this to determine how the receive process proceeded.
	public int getResultCode()
	{
		return resultCode;
	}

	// The caller should call this method exactly once to release the 
	// soapDocument object
	public XmlUtils.FileInfo getFileInfo()
	{
		// Cleared after handing out so a second call returns null.
		XmlUtils.FileInfo returnMe = soapDocument;

		soapDocument = null;
		return returnMe;
	}
}
