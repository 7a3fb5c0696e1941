/*
 * Listens on one TCP port, plain or TLS, and hands each accepted connection to an ActionListener
 * as a line reader. The constructor builds the server socket; if that fails, listenSocket and
 * notifyMe stay null, isValid reports false and run returns at once. run blocks in accept until an
 * IOException, normally caused by terminate closing the socket, and then closes and clears the
 * socket. Callers construct the thread, check isValid, start it, and later call terminate.
 */
package com.jalroto.Shared;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.net.ServerSocketFactory;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocketFactory;

class ServerDispatchThread extends Thread
{
	private int listenPort;
	private boolean isEncrypted;
	private ActionListener notifyMe;
	private ServerSocket listenSocket;

	public ServerDispatchThread
		(int port,
		 boolean encrypted,
		 String keystoreFile,
		 String keystorePassword,
		 Class appClass, 
		 ActionListener tellMe)
	{
		listenPort = port;
		isEncrypted = encrypted;
		notifyMe = tellMe;

		// Ports below 1 or from 65534 up are rejected, so 65533 passes but 65534 and 65535 do not;
		// a null listener is rejected too, since run would have no one to notify.
		if (port < 1 || port >= 65534 || tellMe == null)
		{
			listenSocket = null;
			notifyMe = null;
			return;
		}

		// Create the required type of socket.
		if (encrypted)
		{
			ServerSocketFactory sssf = null;

			// Without both a keystore name and a password, the factory stays null and the default
			// factory below is used.
			if (keystoreFile != null && keystorePassword != null)
			{
				// Read in the keystore holding the server's key.
				InputStream keystore =
					SoapUtils.getFileAsStream(keystoreFile, appClass);
				if (keystore != null)
				{
					// Build a server socket factory from the keystore.
					try
					{
						char[] passwordChars = keystorePassword.toCharArray();
						SSLContext sslContext = SSLContext.getInstance("TLS");

						KeyManagerFactory km = 
							KeyManagerFactory.getInstance("SunX509");

						KeyStore ks = KeyStore.getInstance("JKS");
						ks.load(keystore, passwordChars);
						km.init(ks, passwordChars);

						sslContext.init(km.getKeyManagers(), null, null);
						sssf = sslContext.getServerSocketFactory();
					}
					catch (NoSuchAlgorithmException nsae)
					{
						System.err.println("ServerDispatchThread: No such algorithm.");
						System.err.println(nsae);
					}
					catch (KeyStoreException kse)
					{
						System.err.println("ServerDispatchThread: Keystore exception.");
						System.err.println(kse);
					}
					catch (IOException kioe)
					{
						System.err.println("ServerDispatchThread: Keystore I/O exception.");
						System.err.println(kioe);
					}
					catch (CertificateException ce)
					{
						System.err.println("ServerDispatchThread: Certificate exception.");
						System.err.println(ce);
					}
					catch (UnrecoverableKeyException uke)
					{
						System.err.println("ServerDispatchThread: Unrecoverable key exception.");
						System.err.println(uke);
					}
					catch (KeyManagementException kme)
					{
						System.err.println("ServerDispatchThread: Key management exception.");
						System.err.println(kme);
					}

					// The keystore stream is closed whether or not the context was built, because
					// the catches above fall through to here.
					try
					{
						keystore.close();
					}
					catch (IOException ioe)
					{
					}

				}
			}

			// Any failure while building the context leaves sssf null, so the JVM's default SSL
			// server factory is used instead.
			if (sssf == null)
			{
				sssf = SSLServerSocketFactory.getDefault();
			}

			try
			{
				listenSocket = sssf.createServerSocket(listenPort);
			}
			catch (IOException sssioe)
			{
				System.err.println
					("ServerDispatchThread: Could not create SslServerSocket on port " +
					 listenPort + ".");
				System.err.println(sssioe);
				listenSocket = null;
			}
		}
		else
		{
			try
			{
				listenSocket = new ServerSocket(listenPort);
			}
			catch (IOException ssioe)
			{
				System.err.println
					("ServerDispatchThread: Could not create ServerSocket on port " +
					listenPort + ".");
				listenSocket = null;
			}
		}

		// Reaching past this return means socket creation failed; clearing notifyMe leaves the
		// object in the same state as a rejected argument.
		if (listenSocket != null) return;
		listenSocket = null;
		notifyMe = null;
	}

	public boolean isValid() 
	{
		return listenSocket != null;
	}

	public void run()
	{
		if (listenSocket == null) return;

		try
		{
			for (;;)
			{
				// accept blocks until a client arrives; when terminate closes the socket, accept
				// throws and the loop ends.
				Socket connection = listenSocket.accept();

				// Precreate lineReader so we can verify that we 
				// have the requested type of connection before 
				// exposing the application to it.
				LineReaderWithTimeouts rdr =
					 SoapUtils.getReader(connection);

				// Only readers that still hold a socket reach the listener; the others are closed
				// without notice.
				if (rdr != null && rdr.getSocket() != null)
				{
					// The event's source is the reader, its command text names the remote and
					// local addresses, and its final argument carries listenPort.
					ActionEvent evt =
						new ActionEvent(rdr,
							ActionEvent.ACTION_FIRST,
							connection.getRemoteSocketAddress().toString() +
							" connected on " +
							connection.getLocalSocketAddress(),
							listenPort);

					notifyMe.actionPerformed(evt);
				}
				else
				{
					// Close connection if this is a bogus socket.
					try
					{
						connection.close();
					}
					catch (IOException cioe)
					{
					}
				}
			}
		}
		catch (IOException ioe)
		{
		}

		try
		{
			listenSocket.close();
		}
		catch (IOException cioe)
		{
		}
		listenSocket = null;
	}

	/**
	 * Closing the socket makes the blocked accept in run throw, so the thread exits; callers join
	 * afterwards to wait for it.
	 */
	public void terminate()
	{
		if (listenSocket != null)
		{
			try
			{
				listenSocket.close();
			}
			catch (IOException cioe)
			{
			}
		}
	}
}
