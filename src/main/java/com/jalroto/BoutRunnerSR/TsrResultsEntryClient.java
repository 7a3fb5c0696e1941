package com.jalroto.BoutRunnerSR;

import com.jalroto.Shared.InetAddressUtils;
import com.jalroto.Shared.LineReaderWithTimeouts;
import com.jalroto.Shared.LocationSpecificMatchList;
import com.jalroto.Shared.MatchCommon;
import com.jalroto.Shared.MatchInfoList;
import com.jalroto.Shared.RemoteMatchInfo;
import com.jalroto.Shared.ScoreProcessorTypes;
import com.jalroto.Shared.SoapUtils;
import com.jalroto.Shared.TsrServiceCommon;
import com.jalroto.Shared.XmlUtils;

import java.awt.BorderLayout;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import org.w3c.dom.Element;

/**This is the object within the main application that handles all communication
 * with an external TournamentSR program. It allows entering match results from another
 * computer.
 */
public class TsrResultsEntryClient extends TsrServiceCommon
    implements ScoreProcessorTypes{

  private static final String ACTUAL_END="ActualEnd";
  public static final String SCORE="Score";

  /**The certificate file containing the server's ID. This enables TSL so
   * that it is no longer possible to read the entire network conversation by
   * capturing packets.
   */
  private String truststoreFile;
  
  /**The password needed to access the trust store.*/
  private String truststorePassword;
  
  /**
   * A null trust store name or password falls back to a built-in default, so the TLS connection
   * always has a trust store to load.
   */
  public TsrResultsEntryClient(String trustFileName,
                               String trustPassword){
    truststoreFile = (trustFileName==null ? "truststore" : trustFileName);
    truststorePassword = (trustPassword==null ? "TournamentSR" : trustPassword);
    server=new JTextField(15);
    port=new JTextField(5);
    password = new JPasswordField(15);
    reportTime=0;
    locationSet=null;
    allMatches=null;
    certifiersModel=new DefaultComboBoxModel();

    // Only a starting guess for the server field. The first non-routable IPv4 address of this
    // computer is used, and the loopback address is used when there is none.
    ArrayList<Inet4Address> serverAddresses=InetAddressUtils.getIpv4Addresses(false);
    
    /*The initial server string is clearly a wild guess. Use the first
     * non-routable (local) address of this computer.
     */
    for(int i=0;i<serverAddresses.size();++i){
      Inet4Address address=serverAddresses.get(i);
      if(!InetAddressUtils.isRoutable(address)){
        server.setText(address.getHostAddress());
        break;
      }
    }
    //If there wasn't one found earlier, then just use the loop-back address.
    if(server.getText().length()==0)
      server.setText("127.0.0.1");//Guess...

    // Default port shown to the user. It can be edited in the settings panel before update() reads
    // it.
    port.setText(Integer.toString(DEFAULT_SERVER_PORT));
  }

  /**Returns a panel with controls allowing setting the network connection parameters.
   */
  public JPanel getSettingsPanel(){
    return new ConnectionSettingsPanel();
  }

  /**Retrieves the match locations, as taken from the server's match list.
   */
  public String[] getLocations(){
    // Returns an empty array, never null, when no location list has been received yet.
    String[] returnMe=new String[0];
    if(locationSet != null){
      returnMe=locationSet.toArray(returnMe);
    }
    return returnMe;
  }

  /**Returns an object which provides the matches that take place at a particular
   * location.
   * @param location The location for which match information is desired.
   */
  public LocationSpecificMatchList getMatchListFor(String location){
    // Null until a successful update() has received the server's match set.
    if(allMatches == null){
      return null;
    }
    return new LocationSpecificMatchList(allMatches,
                                         location,
                                         LocationSpecificMatchList.MATCH_NUMBER_ORDER);
  }

  public ComboBoxModel getCertifiers(){
    return certifiersModel;
  }

  /**This is the object that implements the user interface for controlling
   * connection parameters when entering match results from a remote computer.
   */
  private class ConnectionSettingsPanel extends JPanel{
    public ConnectionSettingsPanel(){
      super(new BorderLayout());
      Box northPanel=Box.createVerticalBox();
      JPanel subPanel=new JPanel();
      subPanel.add(new JLabel("Server address/name:"));
      subPanel.add(server);
      northPanel.add(subPanel);
      subPanel=new JPanel();
      subPanel.add(new JLabel("Password:"));
      subPanel.add(password);
      northPanel.add(subPanel);
      subPanel=new JPanel();
      subPanel.add(new JLabel("Port:"));
      subPanel.add(port);
      northPanel.add(subPanel);
      add(northPanel,BorderLayout.NORTH);
    }
  }

  private JTextField server;
  private JPasswordField password;
  private JTextField port;
  private long reportTime;
  private ArrayList<String> locationSet;
  private MatchInfoList allMatches;
  private DefaultComboBoxModel certifiersModel;

  /**Connects to the remote server, optionally sends one match result, and processes
   * the server's response.
   * @param matchNumber Number of the match that is being reported. Can be 0 if this
   * is just a request for match information and there is no match to report.
   * @param resultCode The result code of the match. Can be MatchCommon.ILLEGAL_RESULT if the
   * request is just for the match record update.
   * @param resultText Text describing the result of the match.
   * @param certifierName The official certifying the result.
   * @return If successful, returns null. Otherwise it returns a string
   * describing the problem.
   */
  public String update(int matchNumber,
                       int resultCode,
                       String resultText,
                       String certifierName){
    String problem=null;
    String serverName = server.getText().trim();
    if(serverName.length()==0){
      return "You must specify a server name or address";
    }
    String clientPassword=new String(password.getPassword()).trim();
    if(clientPassword.length()==0){
      return "You must specify a password";
    }
    
    // Stays -1 when the text is not a number, so non-numeric input is reported by the same range
    // check as out-of-range numbers.
    int portNumber=-1;
    try{
      portNumber=Integer.parseInt(port.getText());
    }catch(NumberFormatException nfe){}
    if((portNumber<1)||(portNumber>65535)){
      return "Port numbers range between 1 and 65535";
    }
    Socket secureSocket = SoapUtils.connectClient(serverName,
                                                  portNumber,
                     false, /* No automatic close, since we'll send on the same socket */
                                                  truststoreFile,
                                                  truststorePassword,
                                                  this.getClass());
    if(secureSocket==null){
      return "No computer responded to the connection. The server address is probably incorrect.";
    }

    RemoteMatchInfo updateMe=null;
    // A result is sent only when there is a match number, a real outcome, a decision and a known
    // match list. Otherwise the request only refreshes the location, match and official lists. An
    // unknown match number is logged, and the request still goes out without a result.
    if((matchNumber!=0)&&(resultCode!=MatchCommon.ILLEGAL_RESULT)&&(resultText!=null)&&(allMatches!=null)){
      //Collect some information about this match. If the needed information
      //is available, then update the server.
      updateMe=allMatches.getMatchByNumber(matchNumber);
      if(updateMe==null){
        System.err.println("TsrResultsEntryClient.update("+matchNumber+","+resultCode+
                    ","+resultText+","+certifierName+"):");
        System.err.println("  Illegal match number supplied.");
      }
    }

    //Format the update message
    XmlUtils.FileInfo request=buildServiceDocument(secureSocket,
						   SERVICE_REQUEST,
						   RESULTS_ENTRY);
    if(request!=null){
      //Set up the immediate children of the xml_message document element.
      Element docType=getDocumentType(request);
      // setResultInformation changes the local match record before it is saved into the request,
      // so the local copy already holds the result even if sending fails.
      if(updateMe!=null){//Include the match result in the request to update.
        Element blob=addServiceData(request,docType,MATCH_RESULT);
        updateMe.setResultInformation(resultCode,
                                      -1,
                                      resultText,
				      null,
                                      certifierName);
        updateMe.save(request,blob);
      }

      //Format the password element and include it in the message. (Must be last, since
      //it depends on the rest of the message.)
      String hashText=getDigestText(getHashInput(request,docType,clientPassword));
      if(hashText!=null){
        // With no hash text, the request goes out without a password element.
        XmlUtils.addChildElement(request,docType,SERVICE_PASSWORD,hashText);
      }

      //Close the document, guarded by the exceptions
      problem=XmlUtils.closeFileInfo(request);
      if(problem==null){
        //Wait for the response. If at any time we detect something is wrong, then
        //disconnect and report an error to the user.
        LineReaderWithTimeouts reader=SoapUtils.getReader(secureSocket);
        if(reader!=null){
          try{
            //Read the server's response.
            request=getServiceDocument(reader,
                                       2, //An immediate expectation - the clients work
				                               //much the same way the server does.
                                       5, //But some patience anyway
                                       SERVICE_RESPONSE,
                                       RESULTS_ENTRY);
            if(request!=null){
              //If there is a properly formated response, then process it, and close it out.
              problem=processMessage(request,getDocumentType(request));
              // The response is closed only after processMessage has read everything it needs from
              // it.
              XmlUtils.closeFileInfo(request);
            }else{
              //There is NOTHING responding socket.
              problem="TournamentSR did not respond. This may be due to incompatible program versions.";
            }
          }catch(SocketException se){
            System.err.println("TsrResultsEntryClient.update: Connection dropped while waiting for response.");
            System.err.println("Exception: "+se);
            problem="The connection dropped while waiting for the TournamentSR response.";
          }
          SoapUtils.finishConnection(reader);
          // Cleared so that the close below does not run a second time on a socket already
          // finished with the reader.
          secureSocket=null;//finishConnection() closed it.
        }else{
          problem="There is not enough memory to get a response message.";
        }
      }else{
        System.err.println("TsrResultsEntryClient.update: Failed to send request.");
        System.err.println("  "+problem);
        problem="The connection dropped while sending a message.";
      }
    }else{
      System.err.println("TsrResultsEntryClient.update("+matchNumber+","+resultCode+","+resultText+","+
              certifierName+"):");
      System.err.println("  Failed to generate request.");
      problem="There is not enough memory to send a message.";
    }

    // Closes the socket on the paths where no reader finished the connection, such as a failed
    // send or no reader being available.
    if(secureSocket!=null){
      try{
        secureSocket.close();
      }catch(IOException ccioe){}
    }
    return problem;
  }
  
  private String processMessage(XmlUtils.FileInfo message, Element docType){
    String returnMe;
    String status=getStatus(message,docType);
    // "OK" means the response carries the lists. Every other status maps to a user message, and
    // unrecognised statuses are also logged.
    if(status==SERVICE_STATUS_OK){
      Vector<Element> locationSetChildren=getServiceData(message,docType,LOCATION_SET_DATA);
      Vector<Element> matchSetChildren=getServiceData(message,docType,MATCH_DETAIL_DATA);
      // Exactly one LocationSet and one MatchSet are required. On any other count the previously
      // received lists stay unchanged.
      if((locationSetChildren.size() == 1) && (matchSetChildren.size() == 1)){
        checkForOfficials(message,docType);
        certifiersModel.removeAllElements();
        // The placeholder entry is always first and selected. The officials follow it, sorted, as
        // left in allOfficials after checkForOfficials.
        certifiersModel.addElement(MatchCommon.DONT_SPECIFY_CERTIFIER);
        certifiersModel.setSelectedItem(MatchCommon.DONT_SPECIFY_CERTIFIER);
        int officialCount=allOfficials.size();
        if(officialCount>0){
          Object[] certifiers=allOfficials.toArray();
          Arrays.sort(certifiers);
          for(int i=0;i<officialCount;++i)
            certifiersModel.addElement(certifiers[i]);
        }

        // The location list is rebuilt from scratch on each successful response. Location elements
        // with no value are skipped.
        locationSet=new ArrayList<String>();
        Element locationSetTag=locationSetChildren.get(0);
        locationSetChildren=getBlobChildren(message,locationSetTag,LOCATION_SET_ENTRY);
        for(int i=0;i<locationSetChildren.size();++i){
          String location=XmlUtils.getValue(message, locationSetChildren.get(i),null);
          if(location!=null)
            locationSet.add(location);
        }
        Element matchSetTag=matchSetChildren.get(0);
        matchSetChildren=getBlobChildren(message,matchSetTag,RemoteMatchInfo.ENTRY_PARENT);
        // Replaces the whole match list, so getMatchListFor sees only the server's latest matches.
        allMatches=new MatchInfoList(message,matchSetChildren);
        returnMe=null;
      }else{//Invalid number of children received.
        returnMe="TournamentSR's response is invalid.";
        System.err.println("TsrResultsEntryClient.processMessage: Improper message:");
        System.err.println("  Location set count="+locationSetChildren.size());
        System.err.println("  Match set count="+matchSetChildren.size());
      }
    }else{
      if(status==SERVICE_STATUS_BAD_PASSWORD)
        returnMe="TournamentSR is rejecting the connection request. The password is incorrect.";
      else if(status==SERVICE_STATUS_UNAVAILABLE)
        returnMe="TournamentSR is rejecting the connection request. Make sure the tournament has been restarted.";
      else if(status==SERVICE_STATUS_NO_LOCATIONS)
        returnMe="TournamentSR is rejecting the connection request. At least 1 location must be defined for the session.";
      else if(status==SERVICE_STATUS_NOTFOUND){
        returnMe="TournamentSR is rejecting the match results. The match is no longer part of the tournament.";
      }else{
        returnMe="TournamentSR is rejecting the connection request. Something is wrong with the tournament data.";
        System.err.println("TsrResultsEntryClient.processMessage() status="+status+".");
      }
    }
    return returnMe;
  }
}
