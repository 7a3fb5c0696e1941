package com.jalroto.Shared;

import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.net.SocketException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Vector;

import org.w3c.dom.Element;

/**
 * TsrServiceCommon
 * 
 * This class provides a set of utility methods used by both the server and client TournamentSR services
 */

public class TsrServiceCommon implements TsrServiceConstants {
	
	/////////////////////////////////////////////////
	//
	//  Generic utility methods.
	//
	/////////////////////////////////////////////////
	
	/**
     * Create a basic document for a given service type.  The returned file info is left open.
     * The caller must ensure that it is closed and destroyed by calling
     * XmlUtils.closeFileInfo( file ), where file is the returned file info.
     * 
     * @param connection	The open socket connection to the other client or server.
     * @param docType		The type of document to create (SERVICE_REQUEST or SERVICE_RESPONSE)
     * @param serviceType	The name of the service for which we're requesting or responding
     * @return				File info for the service document (needs to be closed after use)
	 */
    
    protected XmlUtils.FileInfo buildServiceDocument( Socket connection, String docType, String serviceType ) {
    	
    	// Check input arguments
    	
    	if( ( connection == null ) || ( docType == null ) || ( serviceType == null ) )
    		return null;
    	
    	// Create basic SOAP message.
    	
    	XmlUtils.FileInfo myDoc = SoapUtils.createSoapDocument( connection );
    	// If the SOAP document cannot be created, null is returned with nothing left to close.
    	if( myDoc == null )
    		return null;
    	Element body = SoapUtils.getBody( myDoc );
    	
    	// Embed our basic doc type and add timestamp.
    	
    	Element typeNode = XmlUtils.addChildElement( myDoc, body, docType );
    	XmlUtils.addAttribute( myDoc, typeNode, XMLNS, TSR_NAMESPACE );
    	// The timestamp is in milliseconds since the epoch. getHashInput reads it back, and any
    	// value <= 0 makes the hash input null.
    	XmlUtils.addAttribute( myDoc, typeNode, TIMESTAMP, System.currentTimeMillis( ) );
    	
    	// Embed our service type
    	
    	XmlUtils.addChildElement( myDoc, typeNode, SERVICE_TYPE, serviceType );
    	
    	// Return the document for the client to use.
    	
    	if( myDoc.getError( ) != null ) {
    		// If any step recorded an error, the document is closed here so the caller never
    		// receives a partly built one.
    		XmlUtils.closeFileInfo( myDoc );
    		myDoc = null;
    	}
    	return myDoc;
    }

    /**
     * This method retrieves an XML service document of the desired type and service.  If the
     * service document of interest is not retrieved in the designated time, null is returned.  The
     * caller must check for null and calls XmlUtils.closeFileInfo() on any non-null document to
     * prevent resource leaks.  Only the message time will be allowed for each line of input
     * transmitted over the socket.  The message time must be greater than zero and always be less
     * than the overall wait time, otherwise null is returned.
     * 
     * @param lineReader		Socket reader object (input line reader with timeout support)
     * @param maxMsgTimeMillis	The maximum allowed time in milliseconds for one line of input from the socket
     * @param maxWaitTimeMills	The max total wait time in milliseconds (all socket reads expected within this time
     * @param docType			The type of document being requested/responded (SERVICE_REQUEST or SERVICE_RESPONSE)
     * @param serviceType		The string describing the service this document should concern
     * @return					A File Info object with the retrieved document (null if failed/timed out)
     * @throws SocketException 
     */
    protected XmlUtils.FileInfo getServiceDocument( LineReaderWithTimeouts lineReader, int maxMsgTimeMillis, int maxWaitTimeMills, String docType, String serviceType ) throws SocketException {

    	// Sanity check inputs
    	
    	if( ( lineReader == null ) || ( lineReader.getSocket( ) == null ) || ( maxMsgTimeMillis <= 0 ) || ( maxWaitTimeMills <= maxMsgTimeMillis ) || ( docType == null ) || ( serviceType == null ) )
    		return null;
    	
    	// Read a document from the socket.  Return it if it is of the type and service we're looking
    	// for, otherwise discard this document and wait for another.
    	
    	long timeNow = System.currentTimeMillis( );
    	// The deadline is fixed once. Each discarded document reduces the remaining wait: with
    	// 10000 ms total, if 4000 ms have passed, the next read gets 6000.
    	long endTime = timeNow + maxWaitTimeMills;
    	int waitTime = maxWaitTimeMills;
    	// Reading stops when less than one message time remains, because a full line could no
    	// longer be guaranteed to arrive in time.
    	while( waitTime >= maxMsgTimeMillis ) {
    		XmlUtils.FileInfo message = SoapUtils.getSoapDocument( lineReader, maxMsgTimeMillis, waitTime );
    		if( message == null )
    			break;
    		Element document = getDocumentType( message );
            String service = getServiceType( message, document );
            // Documents of the wrong type or service are discarded and closed, and the loop reads
            // again. Only a match is returned, and the caller then owns it.
            if( ( document != null ) && ( service != null ) && document.getTagName( ).equals( docType ) && service.equals( serviceType ) )
            	return message;
        	
            // If we reach here, the document type or service was not correct.  Try to read again.
            
            System.err.println( "TsrServiceCommon.getServiceDocument():" );
            System.err.println( "  Ignoring document=" + document + ", service=" + service + "." );
            System.err.println( "  Wanted document=" + docType + ", service=" + serviceType + "." );
            XmlUtils.closeFileInfo( message );
            timeNow = System.currentTimeMillis( );
			waitTime = (int)( endTime - timeNow );
    	}
    	return null;
    }
    
    /**
     * This method returns the TSR document (request or response) contained in a SOAP message.  If
     * no such document is present, null is returned.
     * 
     * @param checkMe	A FileInfo object containing a SOAP document
     * @return			The TSR document contained in the SOAP document or null if no document present
     */
    
    protected Element getDocumentType( XmlUtils.FileInfo checkMe ) {
    	if( checkMe == null )
    		return null;
    	Element returnMe = null;
    	Element body = SoapUtils.getBody( checkMe );
    	if( body != null ) {
    		Vector<Element> children = XmlUtils.getChildElements( checkMe, body, null );
    		// The body must hold exactly one child element declaring the TSR namespace; zero or
    		// several children give null.
    		if( ( children != null ) && ( children.size( ) == 1 ) ) {
    			Element candidate = children.elementAt( 0 );
    			String namespace = XmlUtils.getAttribute( checkMe, candidate, XMLNS, null );
    			if( ( namespace != null ) && TSR_NAMESPACE.equals( namespace ) )
    				returnMe = candidate;
    		}
    	}
    	return returnMe;
    }

    /**
     * This method returns the timestamp from a service request or response document.
     * 
     * @param checkMe	A FileInfo object containing a SOAP document
     * @param docType	The element containing a document type (request or response)
     * @return			The document timestamp (milliseconds, Java time) or -1 if one was not found
     */
    protected long getTimestamp( XmlUtils.FileInfo checkMe, Element docType ) {
    	// -1 means the timestamp is missing. A stored value that fails to parse as a long
    	// presumably also yields -1, the default passed to the read.
    	long timestamp = -1;
    	if( ( checkMe != null ) && ( docType != null ) )
    		timestamp = XmlUtils.getLongAttribute( checkMe, docType, TIMESTAMP, -1 );
    	return timestamp;
    }
    
    /**
     * This method returns the service type string for a service request or response.  The caller
     * may desire to compare the returned value with statics defined within TsrServiceConstants.
     * 
     * @param checkMe	A FileInfo object containing a SOAP document
     * @param docType	The element containing a document type (request or response)
     * @return			The service name, or null if one was not found
     */
    protected String getServiceType( XmlUtils.FileInfo checkMe, Element docType ) { return getChildValueString( checkMe, docType, SERVICE_TYPE ); }

    /**
     * This method returns the service status string for a service request or response.  If the service
     * status is not one of the recognized TsrServiceConstants statics, null is returned.
     * 
     * @param checkMe	A FileInfo object containing a SOAP document
     * @param docType	The element containing a document type (request or response)
     * @return			The service status, or null if either one was not found or it was an unrecognized value
     */
    protected String getStatus( XmlUtils.FileInfo checkMe, Element docType ) {
    	String status = getChildValueString( checkMe, docType, SERVICE_STATUS );
    	// A known status is returned as the interface constant itself, so callers can compare with
    	// ==. Any unknown text becomes null.
    	if( status == null )
    		;
    	else if( status.equals( SERVICE_STATUS_OK ) ) status = SERVICE_STATUS_OK;
    	else if( status.equals( SERVICE_STATUS_UNSUPPORTED ) ) status = SERVICE_STATUS_UNSUPPORTED;
    	else if( status.equals( SERVICE_STATUS_UNAVAILABLE ) ) status = SERVICE_STATUS_UNAVAILABLE;
    	else if( status.equals( SERVICE_STATUS_BAD_PASSWORD ) ) status = SERVICE_STATUS_BAD_PASSWORD;
    	else if( status.equals( SERVICE_STATUS_CORRUPT ) ) status = SERVICE_STATUS_CORRUPT;
    	else if( status.equals( SERVICE_STATUS_NOTFOUND ) ) status = SERVICE_STATUS_NOTFOUND;
    	else if( status.equals( SERVICE_STATUS_NO_LOCATIONS ) ) status = SERVICE_STATUS_NO_LOCATIONS;
    	else status = null;
    	return status;
    }

    /**
     * This method returns the optional password string used in service requests and responses.  If a
     * password is not found, null is returned.
     * 
     * @param checkMe	A FileInfo object containing a SOAP document
     * @param docType	The element containing a document type (request or response)
     * @return			The password in plain-text, if present, or null
     */
    protected String getPassword( XmlUtils.FileInfo checkMe, Element docType ) { return getChildValueString( checkMe, docType, SERVICE_PASSWORD ); }

    /**
     * This method returns the optional user string used in service requests and responses.  If a
     * username is not found, null is returned.
     * 
     * @param checkMe	A FileInfo object containing a SOAP document
     * @param docType	The element containing a document type (request or response)
     * @return			The optional username, if present, or null
     */
    protected String getUser( XmlUtils.FileInfo checkMe, Element docType ) { return getChildValueString( checkMe, docType, SERVICE_USER ); }
    
    /**
     * This method retrieves every data item in a SOAP document for a designated data type  and returns
     * a Vector containing the elements for that data type.  The bulk_data subelement of a data item will
     * be present if the data is returned. 
     * 
     * @param checkMe	A FileInfo object containing a SOAP document
     * @param docType	The element containing a document type (request or response)
     * @param dataType	The data type to look for (null accepts every data type)
     * @return			The matching data elements, or null if checkMe or docType is null
     */
    protected Vector<Element> getServiceData( XmlUtils.FileInfo checkMe, Element docType, String dataType ) {
    	if( ( checkMe == null ) || ( docType == null ) )
    		return null;
    	Vector<Element> candidates = XmlUtils.getChildElements( checkMe, docType, SERVICE_DATA );
    	// The loop runs backward so that remove(i) does not shift entries not yet visited.
    	for( int i = candidates.size( ) - 1; i >= 0 ; i-- ) {
    		Element e = candidates.elementAt( i );
    		String candidateDT = getChildValueString( checkMe, e, DATA_TYPE );
    		// An item is dropped when it has no data type, does not have exactly one bulk_data
    		// child, or does not match the requested type.
    		if( candidateDT == null )
    			e = null;
    		else {
    			Vector<Element> blobs = XmlUtils.getChildElements( checkMe, e, DATA_BLOB );
    			if( blobs.size( ) != 1 )
    				e = null;
    			if( ( dataType != null ) && ! candidateDT.equals( dataType ) )
    				e = null;
    		}
    		if( e == null )
    			candidates.remove( i );
    	}
    	return candidates;
    }
    
    /**
     * Retrieves the bulk data subelement of a service data element.  No validity testing is done.  Call
     * this method only for a service data item that is known to be valid.
     * 
     * @param checkMe	A FileInfo object containing a SOAP document
     * @param data		The service data element
     * @return			The bulk data subelement
     */
    protected Element getDataBlob( XmlUtils.FileInfo checkMe, Element data ) {
    	return XmlUtils.getChildElement( checkMe, data, DATA_BLOB );
    }
    
	/**
	 * This method returns all children under a data node blob for a given element name.  If
	 * no children are found, an empty Vector is returned.
	 * 
	 * @param checkMe	A FileInfo object containing a SOAP document
	 * @param data		The data set node
	 * @param findMe	The child elements whose entries we desire (NULL will return all child elements)
	 * @return			A Vector containing all elements under the data blob that match findMe (maybe empty)
	 */
	protected Vector<Element> getBlobChildren( XmlUtils.FileInfo checkMe, Element data, String findMe ) {
    	Element blob = getDataBlob( checkMe, data );
    	if( blob != null )
    		return XmlUtils.getChildElements( checkMe, blob, findMe );
    	else
    		return new Vector<Element>( );
	}

    /**
     * This method returns a character string from a leaf node.  If the leaf node isn't found, a password isn't
     * found, or someone has taken the time to specify only blank spaces in the password string, null is
     * returned.
     * 
     * @param checkMe	A FileInfo object containing a SOAP document
     * @param parent	The element (unnamed namespace) which should have a child of the stated name
     * @param findMe	The name of the child to search for and return
     * @return			The string represented by the leaf node, or null if unsuccessful lookup
     */
    protected String getChildValueString( XmlUtils.FileInfo checkMe, Element parent, String findMe ) {
    	if( ( checkMe == null ) || ( parent == null ) || ( findMe == null ) )
    		return null;
    	Vector<Element> candidates = XmlUtils.getChildElements( checkMe, parent, findMe );
    	// Zero or several same-named children both count as missing.
    	if( candidates.size( ) != 1 )
    		return null;
    	String value = XmlUtils.getValue( checkMe, candidates.elementAt( 0 ), null );
    	if( value == null )
    		return null;
    	value = value.trim( );
    	// Values are trimmed, and an all-blank value gives null.
    	return ( value.length( ) == 0 )? null: value;
    }
    
	/* 
	 * This method builds a string of data for a two-way hash.  The returned data is formatted as follows:
	 * 
	 * (password if present) '\n'
	 * service type '\n'
	 * timestamp '\n'
	 * Data element 1 '\n' ... data element N '\n'
	 * 
	 * The caller provides a password string or null if no password is desired.  If no data elements
	 * are present, this will be an input stream inclusive only of the (optional) password, the
	 * service type and the request timestamp.  Note that each line is terminated by a new-line
	 * character.  So an empty set of data without a password would be 2 newlines, a set with one
	 * item would be 3 newlines and one piece of data.
	 */
	
	protected String getHashInput( XmlUtils.FileInfo message, Element docType, String password ) {

		// Sanity check inputs.
		
		if( ( message == null ) || ( docType == null ) )
			return null;
		
		// Output prefix is (optional) password, service type, and timestamp.  Note
		// that a new-line is included
		
		String serviceType = getServiceType( message, docType );
		// Missing service type or timestamp aborts the hash input, so both ends produce null
		// rather than differing strings.
		if( serviceType == null )
			return null;
		
		long timestamp = getTimestamp( message, docType );
		if( timestamp <= 0 )
			return null;
		
		StringBuilder builder = new StringBuilder( );
		// With a password, the input starts "pw\n"; without one, it starts directly with the
		// service type. So a password of null and no password line are the same thing.
		if( password != null ) {
			builder.append( password );
			builder.append( '\n' );
		}
		builder.append( serviceType );
		builder.append( '\n' );
		builder.append( timestamp );
		builder.append( '\n' );

		Vector<Element> dataElements = getServiceData( message, docType, null );
		if( ( dataElements != null ) && ( dataElements.size( ) > 0 ) ) {
			for( int i = 0; i < dataElements.size( ); i++ ) {
				String dataText = XmlUtils.getAsString( message, dataElements.get( i ) );
				// If any data element cannot be serialized, the whole input is null; a partial
				// hash input is never produced.
				if( dataText == null )
					return null;
				else {
					// Whitespace between tags is removed and the ends are trimmed, so indentation
					// differences between sender and receiver do not change the hash.
					builder.append( dataText.replaceAll( ">\\s*<", "><" ).trim( ) );
					builder.append( '\n' );
				}
			}
		}
		
		// Build and return the return string
		
		return builder.toString( );
	}
	
	/**
	 * Calculate a digest for a two-way-hash input stream.  The digest returned is the SHA-256 value.
	 * 
	 * @param inputText		The input stream for which we want to calculate a digest
	 * @return				The calculated SHA-256 digest (null if error)
	 */
	
	protected String getDigestText( String inputText ) {
		// Null or empty input gives null, so a null hash input yields no digest.
		if( ( inputText == null ) || ( inputText.length( ) == 0 ) )
			return null;
		try {
			MessageDigest calculator = MessageDigest.getInstance( "SHA-256" );
			byte[] image = inputText.getBytes( "UTF-8" );
			byte[] hash = calculator.digest( image );
			// The 32-byte SHA-256 result is turned into a text string by XmlUtils.getHexDigits.
			return XmlUtils.getHexDigits( hash );
		}
		catch( NoSuchAlgorithmException nsae ) {
			System.err.println( "TsrServiceCommon.getDigestText(): NoSuchAlgorithmException" );
			System.err.println( "  " + nsae );
		}
		catch( UnsupportedEncodingException uee ) {
			System.err.println( "TsrServiceCommon.getDigestText(): UnsupportedEncodingException" );
			System.err.println( "  " + uee );
		}
		return null;
	}

	/**
	 * Check an incoming SOAP message for a list of allowed officials.  If any are
	 * found, replace our current set with the found set.
	 * 
	 * @param message	The XML document to scan
	 * @param docType	The document type around which we should scan its service data
	 */
	
	protected void checkForOfficials( XmlUtils.FileInfo message, Element docType ) {
		Vector<Element> officialSetChildren = getServiceData( message, docType, OFFICIAL_NAMES_SET );
		// The officials list is replaced only when exactly one officials set is present; otherwise
		// the current list is kept.
		if( officialSetChildren.size( ) == 1 ) {
			ArrayList<String> newOfficials = new ArrayList<String>( );
			Element officials = officialSetChildren.get( 0 );
			officialSetChildren = getBlobChildren( message, officials, OFFICIAL_NAME );
			for( int i = 0; i < officialSetChildren.size( ); i++ ) {
				String official = XmlUtils.getValue( message, officialSetChildren.get( i ), null );
				if( official != null )
					newOfficials.add( official );
			}
			// A set with no readable names replaces the list with an empty one.
			allOfficials = newOfficials;
		}
	}
	
	/**
	 * Add a named request node to the document.  Return a blob subnode to be filled as neeeded.  If
	 * we can't do this successfully, return null.
	 * 
	 * @param builder		The XML document to receive this update node
	 * @param docType		The document type (request or response) to which this data will be added
	 * @param dataType		The data type name this update will represent
	 * @return 				If successful, the data blob node, else null
	 */
	protected Element addServiceData( XmlUtils.FileInfo builder, Element docType, String dataType ) {
		if( ( builder == null ) || ( docType == null ) || ( dataType == null ) )
			return null;
		// The three elements are all created before the null check, so a partial data element may
		// already be attached to docType when null is returned.
		Element dataElement = XmlUtils.addChildElement( builder, docType, SERVICE_DATA );
		Element typeElement = XmlUtils.addChildElement( builder, dataElement, DATA_TYPE, dataType );
		Element blobElement = XmlUtils.addChildElement( builder, dataElement, DATA_BLOB );
		if( ( dataElement == null ) || ( typeElement == null ) || ( blobElement == null ) )
			return null;
		else
			return blobElement;
	}
	
   /////////////////////////////////////////////////
   //
   //  Class data
   //
   /////////////////////////////////////////////////

	protected ArrayList<String> allOfficials = new ArrayList<String>( );	// Names of allowed officials (updated by checkForOfficials())

}
