package com.jalroto.Shared;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

//  Class for holding basic file-specific info related to an open XML file.
//
//  Class Uses:  None
//
//  Description
//  -----------
//   An XmlFileInfo object describes one XML document source or destination: a file, an input
//  stream or an output stream, together with its Document, its root element, the last error
//  that occurred, and whether the entry is still in use.

class XmlFileInfo implements XmlUtils.FileInfo {

   ///////////////////////////////////////////////
   //
   //  Constructors
   //
   ///////////////////////////////////////////////
   
   public XmlFileInfo( File file, boolean writing, Document doc, Element root ) { this( file, writing, null, null, null, doc, root ); }
   public XmlFileInfo( InputStream inStream, String description, Document doc, Element root ) { this( null, false, inStream, null, description, doc, root ); }
   public XmlFileInfo( OutputStream outStream, String description, Document doc, Element root ) { this( null, false, null, outStream, description, doc, root ); }
   
   ///////////////////////////////////////////////
   //
   //  Query methods for this class.
   //
   ///////////////////////////////////////////////
   
   public boolean isBeingWritten( ) { return writeMode; }	// True if we are writing the file.
   public File getFile( ) { return xmlFile; }				// The file stored here
   public InputStream getInputStream( ) { return xmlInputStream; }
   public OutputStream getOutputStream( ) { return xmlOutputStream; }
   public boolean isUsingFile( ) { return ( xmlFile != null ); }
   public String getDescription( ) { return aboutMe; }		// Character description of input/output stream or file name
   public Element getRoot( ) { return xmlRoot; }			// The root element of the file info installed here
   /**
    * Only the first error is kept; later errors are ignored until a null clears the stored one.
    */
   public void setError( String description ) {				// Keeps the first error set; null clears it
	   if( ( description == null ) || ( errorText == null ) )
		   errorText = description;
   }
   
   ///////////////////////////////////////////////
   //
   //  Query methods for this class (typically for clients)
   //
   ///////////////////////////////////////////////
   
   public String getError( ) { return errorText; }			// Returns the current error text or null
   public Document getDocument( ) { return xmlDocument; }	// The XML document held here
   public boolean canBeUsed( ) { return isAlive; }			// Signals whether this entry is still in use
   
   // This method signals that this instance is no longer in use, and should be cleaned up.
   public void setUsed( ) { isAlive = false; }

   ///////////////////////////////////////////////
   //
   //  Utility methods for this class.
   //
   ///////////////////////////////////////////////

   private XmlFileInfo( File file, boolean writing, InputStream inStream, OutputStream outStream, String description, Document doc, Element root ) {
	   // The source is chosen by priority: file first, then input stream, then output stream. The
	   // output branch is taken even when outStream is also null.
	   if( file != null ) {
		   // The writing flag applies only to files; streams are fixed as read for input and write
		   // for output.
		   writeMode = writing;
		   xmlFile = file;
		   xmlInputStream = null;
		   xmlOutputStream = null;
		   // With no description, a file is described by its name.
		   aboutMe = ( description == null )? file.getName( ): description;
	   }
	   else if( inStream != null ) {
		   writeMode = false;
		   xmlFile = null;
		   xmlInputStream = inStream;
		   xmlOutputStream = null;
		   aboutMe = ( description == null )? "unspecified input stream": description;
	   }
	   else {
		   writeMode = true;
		   xmlFile = null;
		   xmlInputStream = null;
		   xmlOutputStream = outStream;
		   aboutMe = ( description == null )? "unspecified output stream": description;
	   }
	   xmlDocument = doc;
	   xmlRoot = root;
	   // A new entry starts in use and with no error; setUsed is the only way to clear isAlive.
	   isAlive = true;
	   errorText = null;
   }
   
   ///////////////////////////////////////////////
   //
   //  Class data
   //
   ///////////////////////////////////////////////
   
   private boolean writeMode;									// True if file is being written
   private File xmlFile;										// Java File object for the file, if specified via file path
   private InputStream xmlInputStream;							// The input stream for our file
   private OutputStream xmlOutputStream;						// The output stream for our file
   private String aboutMe;										// File name or description of non-file document
   private Document xmlDocument;								// The XML document
   private Element xmlRoot;										// The root element about which all data is stored
   private boolean isAlive;										// Signals whether this file is still in use
   private String errorText;									// Holds the first error that occurred

}
