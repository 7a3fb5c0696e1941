package com.jalroto.Shared;

import java.awt.event.ActionListener;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

import javax.net.SocketFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.w3c.dom.Element;

public class SoapUtils
{
    public final static String SOAP_ENVELOPE_TAG = "env:Envelope";
    public final static String SOAP_NAMESPACE_ATTR_NAME = "xmlns:env";
    public final static String SOAP_NAMESPACE_ATTR_VALUE = "http://www.w3.org/2003/05/soap-envelope";
    public final static String SOAP_BODY_TAG = "env:Body";

    /**
     * A path on the local file system wins over a resource of the same name next to appClass.
     */
    public static InputStream getFileAsStream(String fileName, Class appClass)
    {
        // Try to read fileName as a file on the local file system.
        // If that fails, try to read it as a resource in the jar file
        //   that contains appClass.
        if (fileName == null || appClass == null) return null;

        InputStream reader = null;
        try
        {
            reader = new FileInputStream(fileName);
        }
        catch (FileNotFoundException fnfe)
        {
            reader = appClass.getResourceAsStream(fileName);
        }
        return reader;
    }

    /**
     * Returns null if the file cannot be opened or a read fails part way.
     */
    public static byte[] getFileBytes(String fileName, Class appClass)
    {
        if (fileName == null || appClass == null) return null;
        InputStream reader = getFileAsStream(fileName, appClass);
        if (reader == null) return null;

        byte[] buffer = new byte[1000];
        byte[] fileImage = null;
        ByteArrayOutputStream image = new ByteArrayOutputStream();
        try
        {
            int readCount = reader.read(buffer);
            while (readCount != -1)
            {
                image.write(buffer, 0, readCount);
                readCount = reader.read(buffer);
            }
            fileImage = image.toByteArray();
        }
        catch (IOException rioe)
        {
        }

        try
        {
            reader.close();
        }
        catch (IOException cioe)
        {
        }

        return fileImage;
    }

    /**
     * Returns a document whose root is the envelope with its namespace and an empty Body, or null
     * if any step fails.
     */
    public static XmlUtils.FileInfo createSoapDocument(Socket socket)
    {
        // Create SOAP document.
        // Add the envelope and body elements to it.
        if (socket == null) return null;

        OutputStream outStream = null;
        try
        {
            outStream = socket.getOutputStream();
        }
        catch (IOException ioe)
        {
        }
        if (outStream == null) return null;

        final String description = socket.getRemoteSocketAddress().toString();
        XmlUtils.FileInfo returnMe =
            XmlUtils.createXmlStream(outStream, SOAP_ENVELOPE_TAG, description);

        if (returnMe == null) return null;

        // Set up SOAP document - NOTE: maintain the element order!
        final Element envelope = returnMe.getRoot();
        XmlUtils.addAttribute(returnMe, envelope,
                SOAP_NAMESPACE_ATTR_NAME, SOAP_NAMESPACE_ATTR_VALUE);

        // Body
        XmlUtils.addChildElement(returnMe, envelope, SOAP_BODY_TAG);

        // If anything odd happened, force it out of here.
        if (returnMe.getError() != null)
        {
            XmlUtils.closeFileInfo(returnMe);
            returnMe = null;
        }

        return returnMe;
    }

    public static Element getBody(XmlUtils.FileInfo info)
    {
        if (info == null) return null;

        return XmlUtils.getChildElement(info, info.getRoot(), SOAP_BODY_TAG);
    }

    public static LineReaderWithTimeouts getReader(Socket socket)
    {
        if (socket == null) return null;

        // The reader is checked after construction because it can come back without a socket.
        LineReaderWithTimeouts returnMe = new LineReaderWithTimeouts(socket, 2);
        if (returnMe.getSocket() == null)
        {
            returnMe.dispose();
            return null;
        }
        return returnMe;
    }

    // Get the next SOAP document from the socket of lineReader.
    // Return null if no complete document arrives within maxWaitTime
    // seconds, if a document takes longer than maxMessageTime seconds
    // to arrive, or if it cannot be parsed.  Throws SocketException if
    // the connection was dropped or the read was aborted.
    public static XmlUtils.FileInfo getSoapDocument(LineReaderWithTimeouts lineReader, int maxMessageTime, int maxWaitTime)
        throws SocketException
    {
        // Error traps
        if (lineReader == null || lineReader.getSocket() == null ||
            maxMessageTime <= 0 || maxWaitTime <= maxMessageTime)
        {
            return null;
        }

        // Try to read in the message document.
        SoapReceiveThread rdrThread = new SoapReceiveThread(lineReader, maxMessageTime, maxWaitTime);
        // A separate thread is started but joined at once, so the call blocks the caller until the
        // read ends.
        rdrThread.start();
        try
        {
            // An interrupt ends the join early; the result code may then still be NOT_RUN_YET.
            rdrThread.join();
        }
        catch (InterruptedException ie)
        {
        }

        // Make sense of the message result code.
        final int threadResult = rdrThread.getResultCode();
        switch (threadResult)
        {
        case SoapReceiveThread.XML_PARSE_FAILURE:
            System.err.println("SoapUtils.getSoapDocument(): Illegal Soap document received.");
            break;
        // Dropped, aborted and invalid reads become SocketException, so callers can tell a dead
        // connection from a timeout.
        case SoapReceiveThread.CONNECTION_DROPPED:
            throw new SocketException();
        case SoapReceiveThread.READ_ABORTED:
            throw new SocketException();
        case SoapReceiveThread.READ_TIMEOUT:
            break;
        case SoapReceiveThread.INVALID_THREAD:
            throw new SocketException();
        case SoapReceiveThread.NOT_RUN_YET:
            System.err.println("SoapUtils.getSoapDocument(): Thread failed to run.");
            break;
        case SoapReceiveThread.SOAP_DOCUMENT_READ:
            return rdrThread.getFileInfo();
        default:
            System.err.println("SoapUtils.getSoapDocument(): Illegal result code " + threadResult + ".");
            break;
        }

        // Return an invalid result if we get here.
        return null;
    }

    // Returns a started listener thread for connections from later
    // clients.  Notifies tellMe of each new connection on the
    // listener's socket.  Returns null if it can't create an
    // appropriate socket.
    public static Thread createServer(int port, boolean encrypted, String keystoreFile,
        String keystorePassword, Class appClass, ActionListener tellMe)
    {
        // Create server socket 
        ServerDispatchThread returnMe =
            new ServerDispatchThread(port, encrypted, keystoreFile,
                keystorePassword, appClass, tellMe);

        // An invalid dispatcher is never started, and the caller gets null instead.
        if (!returnMe.isValid()) return null;

        returnMe.start();
        return returnMe;
    }

    /**
     * Threads of any other type are ignored.
     */
    public static void serverShutdown(Thread server)
    {
        if (server instanceof ServerDispatchThread)
        {
            ServerDispatchThread killMe = (ServerDispatchThread) server;

            // Close the listening socket before joining, or join would wait forever on the blocked
            // accept().
            killMe.terminate();
            try
            {
                killMe.join();
            }
            catch (InterruptedException ie)
            {
            }
        }
    }

    public static void finishConnection(LineReaderWithTimeouts reader)
    {
        // Error traps
        if (reader == null || reader.getSocket() == null) return;

        // Kill the line reader thread.
        reader.abortRead();

        // Get rid of the client socket.
        Socket closeMe = reader.getSocket();
        reader.dispose();
        if (closeMe != null) try
        {
            closeMe.close();
        }
        catch (IOException cioe)
        {
        }
    }

    public static Socket connectClient
        (String hostName, int portNumber, boolean encrypted,
        String trustFile, String trustFilePassword, Class appClass)
    {
        // Error traps
        if (portNumber < 1 || portNumber > 65535) return null;

        // A null or blank host name connects to the local host.
        if (hostName == null || hostName.trim().length() == 0)
        {
            hostName = "localhost";
        }

        // Create client socket
        SocketFactory sf = null;
        Socket connection = null;

        if (encrypted)
        {
            // Attempt to create an SSLSocket.  
            // This requires a trust store holding the certificate
            // authority for the server, created e.g. with the
            // "keytool -import" command.  Without one, the default
            // trust store is used.
            if (trustFile != null && trustFilePassword != null)
            {
                // Check to see if the trustFile exists.
                InputStream trustStore =
                    SoapUtils.getFileAsStream(trustFile, appClass);
                if (trustStore != null)
                {
                    // There's something here.  Try this trust file.
                    try
                    {
                        // Read the certificate authority.  Start talking
                        // to the server if both ends agree about it.                    
                        char[] passwordChars = trustFilePassword.toCharArray();
                        SSLContext sslContext = SSLContext.getInstance("TLS");
                        KeyStore clientks = KeyStore.getInstance("JKS");
                        clientks.load(trustStore, passwordChars);

                        // Only trust managers are built, so the client presents no certificate of
                        // its own.
                        TrustManagerFactory tm =
                            TrustManagerFactory.getInstance("SunX509");
                        tm.init(clientks);
                        sslContext.init(null, tm.getTrustManagers(), null);

                        // Finally, got a socket factory.
                        sf = sslContext.getSocketFactory();
                    }
                    catch (NoSuchAlgorithmException nsae)
                    {
                        System.err.println("SoapUtils.connectClient(): No such algorithm.");
                        System.err.println(nsae);
                    }
                    catch (KeyStoreException kse)
                    {
                        System.err.println("SoapUtils.connectClient(): Keystore exception.");
                        System.err.println(kse);
                    }
                    catch (IOException kioe)
                    {
                        System.err.println("SoapUtils.connectClient(): Keystore I/O exception.");
                        System.err.println(kioe);
                    }
                    catch (CertificateException ce)
                    {
                        System.err.println("SoapUtils.connectClient(): Certificate exception.");
                        System.err.println(ce);
                    }
                    catch (KeyManagementException kme)
                    {
                        System.err.println("SoapUtils.connectClient(): Key management exception.");
                        System.err.println(kme);
                    }

                    // The trust store is no longer needed.
                    try
                    {
                        trustStore.close();
                    }
                    catch (IOException ioe)
                    {
                    }
                }
            }

            // Any trust store failure falls back to the JVM default trust store.
            if (sf == null)
            {
                sf = SSLSocketFactory.getDefault();
                System.err.println("SoapUtils.connectClient(): Using default truststore.");
            }
        }
        else
        {
            sf = SocketFactory.getDefault();
        }

        if (sf != null)
        {
            try
            {
                connection =
                    sf.createSocket(hostName, portNumber);
                // The server's certificate must name the host that was asked for.
                if (connection instanceof SSLSocket)
                {
                    SSLParameters sslParameters = ((SSLSocket) connection).getSSLParameters();
                    sslParameters.setEndpointIdentificationAlgorithm("HTTPS");
                    ((SSLSocket) connection).setSSLParameters(sslParameters);
                }
            }
            catch (UnknownHostException uhe)
            {
                System.err.println
                    ("SoapUtils.connectClient(" +
                    hostName + "," + portNumber + "," + encrypted + "): Unknown host.");
            }
            catch (IOException saioe)
            {
                System.err.println
                    ("SoapUtils.connectClient(" +
                    hostName + "," + portNumber + "," + encrypted + "): I/O exception.");
            }
        }

        // Returns null if the host is unknown or the connection fails.
        return connection;
    }
}
