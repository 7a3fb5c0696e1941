/*
 * Serves results-entry requests from a data file held in memory: start() reads the locations,
 * officials and matches, then opens the listener, which hands each connection to actionPerformed
 * for one request. A request is accepted only when its password digest matches and locations
 * exist; the results it carries are recorded, and then the whole file is rewritten. The reply
 * lists the locations, each match still without a result, and the officials.
 */
package com.jalroto.TournamentServer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Vector;

import org.w3c.dom.Element;

import com.jalroto.Shared.LineReaderWithTimeouts;
import com.jalroto.Shared.RemoteMatchInfo;
import com.jalroto.Shared.SoapUtils;
import com.jalroto.Shared.TsrServiceCommon;
import com.jalroto.Shared.XmlUtils;

/**
 * TournamentServerStandIn
 * 
 * A small stand-in for the tournament server, NOT the real tournament server program.  It answers
 * the ResultsEntryV2 service over plain TCP from a data file (Location, Official and Match
 * elements under one root), and records submitted match results back into that file.
 * 
 * Start: java -cp target/classes:target/test-classes com.jalroto.TournamentServer.TournamentServerStandIn
 *        <data file> <password> [port]
 */

public class TournamentServerStandIn extends TsrServiceCommon implements ActionListener {

	public static void main( String[] args ) {
		if( ( args.length < 2 ) || ( args.length > 3 ) ) {
			System.err.println( "Usage: TournamentServerStandIn <data file> <password> [port]" );
			System.exit( 1 );
		}
		int port = ( args.length == 3 )? Integer.parseInt( args[ 2 ] ): DEFAULT_SERVER_PORT;
		TournamentServerStandIn server = new TournamentServerStandIn( new File( args[ 0 ] ), args[ 1 ] );
		if( ! server.start( port ) ) {
			System.err.println( "Could not start on port " + port + " with data file " + args[ 0 ] + "." );
			System.exit( 1 );
		}
		System.out.println( "Tournament server stand-in listening on port " + port + "." );
	}

	public TournamentServerStandIn( File data, String password ) {
		dataFile = data;
		serverPassword = password;
	}

	/**
	 * Loads the data file and starts listening.  Returns false if either fails.
	 */
	public boolean start( int port ) {
		XmlUtils.FileInfo data = XmlUtils.openFile( dataFile );
		if( data == null )
			return false;
		rootName = data.getRoot( ).getTagName( );
		locations = values( data, LOCATION_SET_ENTRY );
		officials = values( data, OFFICIAL_NAME );
		matches = new ArrayList<RemoteMatchInfo>( );
		for( Element e : XmlUtils.getChildElements( data, data.getRoot( ), RemoteMatchInfo.ENTRY_PARENT ) )
			matches.add( new RemoteMatchInfo( data, e ) );
		XmlUtils.closeFileInfo( data );
		listener = SoapUtils.createServer( port, false, null, null, getClass( ), this );
		return ( listener != null );
	}

	public void stop( ) {
		SoapUtils.serverShutdown( listener );
	}

	/**
	 * Called by the listener thread for each client connection: reads one request and answers it.
	 */
	public void actionPerformed( ActionEvent evt ) {
		LineReaderWithTimeouts reader = (LineReaderWithTimeouts) evt.getSource( );
		try {
			XmlUtils.FileInfo request = getServiceDocument( reader, 2, 5, SERVICE_REQUEST, RESULTS_ENTRY );
			if( request != null ) {
				XmlUtils.FileInfo response = buildServiceDocument( reader.getSocket( ), SERVICE_RESPONSE, RESULTS_ENTRY );
				if( response != null ) {
					answer( request, getDocumentType( request ), response, getDocumentType( response ) );
					String problem = XmlUtils.closeFileInfo( response );
					if( problem != null )
						System.err.println( "TournamentServerStandIn: " + problem );
				}
				XmlUtils.closeFileInfo( request );
			}
		}
		catch( SocketException se ) {
			System.err.println( "TournamentServerStandIn: connection dropped while reading a request." );
		}
		SoapUtils.finishConnection( reader );
	}

	private void answer( XmlUtils.FileInfo request, Element requestType, XmlUtils.FileInfo response, Element responseType ) {
		String hash = getDigestText( getHashInput( request, requestType, serverPassword ) );
		String status = SERVICE_STATUS_OK;
		if( ( hash == null ) || ! hash.equals( getPassword( request, requestType ) ) )
			status = SERVICE_STATUS_BAD_PASSWORD;
		else if( locations.isEmpty( ) )
			status = SERVICE_STATUS_NO_LOCATIONS;
		else
			status = recordResults( request, requestType );
		XmlUtils.addChildElement( response, responseType, SERVICE_STATUS, status );
		if( ! SERVICE_STATUS_OK.equals( status ) )
			return;

		Element blob = addServiceData( response, responseType, LOCATION_SET_DATA );
		for( String location : locations )
			XmlUtils.addChildElement( response, blob, LOCATION_SET_ENTRY, location );
		blob = addServiceData( response, responseType, MATCH_DETAIL_DATA );
		for( RemoteMatchInfo match : matches )
			if( ! match.indicatesComplete( ) )
				match.save( response, blob );
		blob = addServiceData( response, responseType, OFFICIAL_NAMES_SET );
		for( String official : officials )
			XmlUtils.addChildElement( response, blob, OFFICIAL_NAME, official );
	}

	/**
	 * Records each result in the request's MatchResult data.  Returns NotFound when a result names
	 * a match that is not awaiting one, else OK.
	 */
	private String recordResults( XmlUtils.FileInfo request, Element requestType ) {
		Vector<Element> results = getServiceData( request, requestType, MATCH_RESULT );
		if( results.isEmpty( ) )
			return SERVICE_STATUS_OK;
		for( Element data : results ) {
			for( Element e : getBlobChildren( request, data, RemoteMatchInfo.ENTRY_PARENT ) ) {
				RemoteMatchInfo result = new RemoteMatchInfo( request, e );
				int index = matches.indexOf( result );
				if( ( index == -1 ) || matches.get( index ).indicatesComplete( ) )
					return SERVICE_STATUS_NOTFOUND;
				matches.get( index ).setResultInformation( result.getResult( ), result.getEndTime( ), result.getFinalScore( ),
						result.getScoreDetails( ), result.getCertifiedBy( ) );
			}
		}
		save( );
		return SERVICE_STATUS_OK;
	}

	private void save( ) {
		XmlUtils.FileInfo data = XmlUtils.createFile( dataFile, rootName );
		for( String location : locations )
			XmlUtils.addChildElement( data, data.getRoot( ), LOCATION_SET_ENTRY, location );
		for( String official : officials )
			XmlUtils.addChildElement( data, data.getRoot( ), OFFICIAL_NAME, official );
		for( RemoteMatchInfo match : matches )
			match.save( data, data.getRoot( ) );
		String problem = XmlUtils.closeFileInfo( data );
		if( problem != null )
			System.err.println( "TournamentServerStandIn: " + problem );
	}

	private static ArrayList<String> values( XmlUtils.FileInfo data, String tag ) {
		ArrayList<String> values = new ArrayList<String>( );
		for( Element e : XmlUtils.getChildElements( data, data.getRoot( ), tag ) )
			values.add( XmlUtils.getValue( data, e, "" ).trim( ) );
		return values;
	}

	private File dataFile;
	private String serverPassword;
	private String rootName;
	private ArrayList<String> locations;
	private ArrayList<String> officials;
	private ArrayList<RemoteMatchInfo> matches;
	private Thread listener;
}
