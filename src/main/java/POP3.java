import java.io.BufferedReader;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JLabel;

/**
 * Provides connection and functions to POP3 server.
 */
public class POP3 {	
	/**
	 * POP3 port number set to 110.
	 */
	private static final int POP3_PORT = 110;
	
	/**
	 * Host name of the POP3 server.
	 */
	private String server; 
	
	/**
	 * Socket to the POP3 server.
	 */
	private Socket socket = null;
	
	/**
	 * Total number of messages received from POP3 server.
	 */
	public int noOfMessages;
	
	/**
	 * Reader used to read data sent from POP3 server.
	 */
	private BufferedReader reader;
	
	/**
	 * Writer used to send data to POP3 server.
	 */
	private PrintWriter writer;
	
	/**
	 * Vector to store From header of mail messages. 
	 */
	private Vector fromHeaderVector;
	
	/**
	 * Vector to store sender of mail messages.
	 */
	private Vector addressVector;
	
	/**
	 * Vector to store contents part of mail message header.
	 */
	private Vector messageHeaderVector;
	
	/**
	 * Vector to store mail messages size.
	 */
	private Vector msgSizeVector;
	
	/**
	 * Mode of operation of POP3 object being used.
	 */
	private String mode;
	
	/**
	 * Label used to display status updates.
	 */
	JLabel statusLabel;

	/**
	 * For debugging, setting this to true will display all 
	 * communication between POP3 and POP3 server on console.
	 */
	private boolean debug = false;	
	
	/**
	 * POP3 constructor.
	 */	
	public POP3(String server, JLabel statusLabel){
		this.server = server; 
		this.statusLabel = statusLabel;
		fromHeaderVector = new Vector();
		addressVector = new Vector();
		messageHeaderVector = new Vector();
		msgSizeVector = new Vector();
	}
	
	/**
	 * Connects to POP3 server.
	 */
	public void connect(String userName, String password) 
		throws InterruptedIOException,
			ConnectException,
			NoRouteToHostException,
			UnknownHostException, 
			IncorrectUserNameException, //if -ERR returned
			NullSocketException,
			StreamsToSocketNotAvailableException,
			IncorrectPasswordException,	//if -ERR returned
			UnexpectedResponseException,
			IOException {
		
		String statResponse;
		
		// setMode must be called first, because mode is read after login and a null mode throws
		// NullPointerException. Any mode other than "info" stops after login.
		setStatus("Connecting to " + server + " ... ");
		
		socket = new Socket(server, POP3_PORT);
		
		if (socket == null) {
			throw new NullSocketException("Null socket exception");
		}		
		// A linger of 90 seconds makes close() block until queued data such as QUIT is sent or the
		// time runs out.
		socket.setSoLinger(true,90);			
		
		InputStream is = socket.getInputStream();
		OutputStream os = socket.getOutputStream();
		
		if (is == null || os == null) {
			throw new StreamsToSocketNotAvailableException("Streams to socket not available");
		}	
		
		reader = new BufferedReader(new InputStreamReader(is));
		writer = new PrintWriter(new OutputStreamWriter(os));			
		
		// first line on connection is +OK
		readOkResponse(); 
		
		//send username and password
		setStatus("Sending login information");
		
		if (debug){
			System.out.println("USER " + userName);
		}
		// Each command is flushed and its reply is read before the next one is sent, since the
		// session is strictly one request, one reply.
		writer.println("USER " + userName);
		writer.flush();
		readUserResponse(); //if ERR => Wrong username
		
		// Debug output masks the password; only the socket receives it.
		if (debug){
			System.out.println("PASS ****");
		}		
		writer.println("PASS " + password);
		writer.flush();
		readPassResponse(); //if ERR => Wrong password		
		
		//retrieve message information in info mode
		if(mode.equals("info")){	
			if (debug){
				System.out.println("STAT");
			}		
			writer.println("STAT");	
			writer.flush();
					
			setStatus("Checking for new message(s).");					
			// The STAT reply is kept for the count parsed after LIST. For example, "+OK 3 4521"
			// gives the text from index 4 up to the next space, "3". A reply with no space after
			// the count makes substring throw.
			statResponse = readOkResponse();	
		
			if (debug){
				System.out.println("LIST");
			}		
			// LIST is multi-line, so readMsgSizes must consume everything up to the closing "."
			// before TOP is sent, or TOP would read leftover lines.
			writer.println("LIST");	
			writer.flush();
			readMsgSizes();
			
			//extract number of messages in mail box
			noOfMessages = Integer.parseInt(statResponse.substring(4, statResponse.indexOf(' ', 4)));

			if(noOfMessages > 0){			
				// get message headers
				for(int i = 1; i <= noOfMessages; i++) {
					//change status message
					setStatus("Receiving headers of message " 
											+ i + " of " + noOfMessages + ".");					
					// "TOP n 0" asks for headers only, with no body lines. Message numbers are
					// 1-based.
					writer.println("TOP " + i + " 0");
					writer.flush();
					
					if (debug){
						System.out.println("TOP " + i + " 0");
					}
					readMessageHeader();
				}
			}
			
			setStatus("");
		}		
	}	
	
	/**
	 * Deletes the specified message number.
	 */
	public void deleteMessage(int msgNum) 
		throws UnexpectedResponseException, 
			IOException{		
		
		// The server only marks the message, so numbers stay valid for the rest of the session and
		// the deletion is applied on QUIT.
		writer.println("DELE "+msgNum);
		if (debug){
			System.out.println("DELE " + msgNum);
		}
		writer.flush();	
		readOkResponse();
	}
	
	/**
	 * Closes the connection to the POP3 server.
	 */	
	public void closeSocket(){
		try{
			if(socket != null){
				if (debug){
					System.out.println("QUIT");
				}
					// substring(8) drops the "Status: " prefix that setStatus adds. A label text
					// shorter than 8 characters throws StringIndexOutOfBoundsException, which is
					// not caught here.
					String message = statusLabel.getText().substring(8);
					setStatus(message + " Closing connection ...");
						writer.println("QUIT");
						writer.flush();
						socket.close();
					setStatus(message + " Connection closed.");
			}
		}
		catch (IOException ex){
			if(debug){
				System.err.println("Error occured while closing socket");
			}
			setStatus("Error occured while closing connection.");
		}
	}
	
	/**
	 * Closes the connection to the POP3 server.
	 */	
	public void closeSocketImmediately(){
		try{
			if(socket != null){
				if (debug){
					System.out.println("QUIT");
				}
					// Same "Status: " prefix rule as closeSocket.
					String message = statusLabel.getText().substring(8);
					setStatus(message + " Closing connection ...");
						writer.println("QUIT");
						writer.flush();
						socket.close();
					setStatus(message + " Connection closed.");
			}
		}
		catch (IOException ex){
			if(debug){
				System.err.println("Error occured while closing socket");
			}
			setStatus("Error occured while closing connection.");
		}
	}
	
	/**
	 * Gets the number of messages received from POP3 server.
	 */
	public int getNoOfMessages(){
			return noOfMessages;
	}
	
	/**
	 * Reads a line sent from POP3 server.
	 * @return Line sent by POP3 server.
	 */
	private String readLine()
		throws IOException{
		
		String line = reader.readLine();
		// Null means the server closed the stream, and turning it into EOFException means callers
		// never get null.
		if (line == null) {
			throw new EOFException("Connection closed by POP3 server");
		}
		return line;
	}
	
	/**
	 * Reads response of +OK sent from POP3 server.
	 * @return Response of POP3 server. 
	 */
	private String readOkResponse()
		throws UnexpectedResponseException,
			IOException{
		
		String response = readLine();		
		// Requires the "+OK" prefix; any other reply, including "-ERR", throws.
		if (!response.startsWith("+OK")) {
			throw new UnexpectedResponseException(response);
		}		
		if(debug){
			System.out.println(response);
		}
		return response;
	}
	
	/**
	 * Reads server response after sending user name.
	 * @return Response of POP3 server.
	 */
	private String readUserResponse()
		throws IncorrectUserNameException,
			IOException{
			
		String response = readLine();		
		// Only a "-ERR" prefix is rejected; any other line counts as success.
		if (response.startsWith("-ERR")){
			throw new IncorrectUserNameException(response);
		}
		if(debug){
			System.out.println(response);
		}
		return response;
	}
	
	/**
	 * Reads server response after sending password.
	 * @return Response of POP3 server.
	 */
	private String readPassResponse() 
		throws IncorrectPasswordException, 
			IOException{
		
		String response = readLine();
		// Only a "-ERR" prefix is rejected, as in readUserResponse.
		if (response.startsWith("-ERR")) {
			throw new IncorrectPasswordException(response);
		}
		if(debug){
			System.out.println(response);
		}
		return response;
	}
	
	/**
	 * Reads message header after sending TOP command.
	 */
	private void readMessageHeader()
		throws UnexpectedResponseException,
			IOException{
				
		String readingData;
		StringBuffer messageHeader = new StringBuffer();
				
		String responseHeader = readLine();
		// Only "-ERR" is rejected. The lines after it are read as headers until a line that is
		// exactly ".".
		if (responseHeader.startsWith("-ERR")) {
			throw new UnexpectedResponseException(responseHeader);
		}	
		
		String fromHeader = new String();
		String subject = new String();
		String address = new String();
		
		while (!( (readingData = readLine()).equals("."))) {	
			
			//create display string from the From header
			if (readingData.startsWith("From:")){
				// Tokens containing "@" become the address, and the last one wins. Every other
				// token is joined with one trailing space, so "From: (Help Desk) <x@y>" gives the
				// name "(Help Desk) " and the address "<x@y>". The match on "From:" is
				// case-sensitive.
				StringTokenizer fromToken = new StringTokenizer(readingData.substring(5), " ");
				
				StringBuffer name = new StringBuffer();
				String nextToken = new String();				
				address = new String();	
				
				while(fromToken.hasMoreTokens()){
					nextToken = fromToken.nextToken();
					if(nextToken.indexOf("@") != -1){
						address = nextToken;
					}
					else{
						name.append(nextToken + " "); //append with one space
					}					
				}
				String nameString = name.toString();
				//strip enclosing parentheses or quotes if present
				if((nameString.startsWith("(") && nameString.endsWith(") ")) 
						|| (nameString.startsWith("\"") && nameString.endsWith("\" "))){
							// length() - 2 removes both the closing mark and the trailing space,
							// so "(Help Desk) " becomes "Help Desk".
							nameString = nameString.substring(1, nameString.length() - 2);
				}
				if(address.startsWith("<") && address.endsWith(">")){
					address = address.substring(1, address.length() - 1); 
				}
				// With no "@" token the address stays empty and the display ends in " <>". A later
				// From: line replaces an earlier one.
				fromHeader = nameString + " <" + address + ">";
			}
			
			if (readingData.startsWith("Subject:")){
				// substring(8) keeps the space after the colon, so the subject usually starts with
				// a blank.
				subject = readingData.substring(8);	
			}
			messageHeader.append(readingData + "\n");
		}
		
		//add information to respective data stores
		String[] fromAndSubject = {fromHeader, subject};
		// One entry per TOP call keeps these vectors aligned by message number, even when From: or
		// Subject: is absent and empty strings are stored.
		fromHeaderVector.add(fromAndSubject);
		addressVector.add(address);
		messageHeaderVector.add(messageHeader.toString());
		
		if(debug){
			System.out.println(readingData);
		}
	
	}
	
	/**
	 * Reads size of mail messages in server mailbox.
	 */
	private void readMsgSizes()
		throws UnexpectedResponseException,
			IOException{			
			
		String readingData;
		//default response text
		String serverResponse = "00 Unknown";
		
		String responseSize = readLine();
		if (responseSize.startsWith("-ERR")) {
			throw new UnexpectedResponseException(responseSize);
		}		
		
		while (!( (readingData = readLine()).equals("."))) {					
			//read message size	
			serverResponse = readingData.substring(readingData.indexOf(" "));
			msgSizeVector.add(serverResponse);		
		}
		
		if(debug){
			System.out.println(readingData);	
		}
	}
	/**
	 * Sets the mode of POP3 object being used.
	 * <ul>
	 * <li>"info" gets message headers and are listed in 
	 *            the "From" and "Subject" panel and also in the message header panel.</li>
	 * <li>"delete" deletes junk messages from the POP3 server.</li>
	 * </ul>
	 */	
	public void setMode(String whatMode){
		// Any other value leaves the mode unchanged.
		if(whatMode.equals("info")){
			mode = "info";
		}
		if(whatMode.equals("delete")){
			mode = "delete";
		}
	}
	
	/**
	 * Sets status message.
	 */
	private void setStatus(String status){
		// The "Status: " prefix is 8 characters, and the close methods rely on that length.
		statusLabel.setText("Status: " + status);
	}	
	
	/**
	 * Accessor for msgSizeVector.
	 */
	public Vector getMsgSizeVector(){
		return msgSizeVector;
	}
	
	/**
	 * Accessor for addressVector.
	 */
	public Vector getAddressVector(){
		return addressVector;
	}		
	
	/**
	 * Accessor for fromHeaderVector.
	 */
	public Vector getFromHeaderVector(){
		return fromHeaderVector;
	}
	
	/**
	 * Accessor for messageHeaderVector.
	 */
	public Vector getMessageHeaderVector(){
		return messageHeaderVector;
	}	
}
