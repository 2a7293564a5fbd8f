import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Date;
import java.util.Vector;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

import javax.swing.JOptionPane;
import javax.swing.event.TableModelEvent;

/**
 * Handles multithreading issues that arise from connecting to POP3 server.
 */
public class POP3Thread extends Thread{

	/**
	 * JEM main application program. 
	 */
	JEM jem;
	
	/**
	 * POP3 handler.
	 */
	POP3 pop3;
	
	/**
	 * Mode of operation of this thread.
	 */	
	String mode;
	
	/**
	 * boolean that indicates if the thread is running.
	 */
	boolean isRunning;
	
	/**
	 * POP3Thread constructor.
	 */
	public POP3Thread(JEM parentJEM, POP3 parentPOP3, String mode ){
		jem = parentJEM;
		this.mode = mode;
		pop3 = parentPOP3;
		isRunning = false;
	}
	
	/**
	 * For running POP3 operations in new threads.
	 */	
	public void run(){
		
		try{
			isRunning = true;
			//initialise JEM fields by reading jem.cfg
			loadConfig();
			
			//obtain message header of messages on server
			//or delete junk mail determined by this.mode
			pop3.setMode(mode);
			
			// This runs even when loadConfig failed; the credentials are then whatever jem already
			// held.
			pop3.connect(jem.userName, jem.password);
	
			if(mode.equals("info")){
				
				jem.processMessageInfo();
			}
			else if(this.mode.equals("delete")){
				// junkIndex holds 1-based server message numbers and must end with -1, because
				// this loop and countJunk stop only at that sentinel.
				jem.junkIndex = jem.getJunkIndex();

				jem.status("Deleting junk messages...");
				
				
				Vector deletedJunkAddresses = new Vector();
				
				//for total number of junk messages, delete them
				for(int i = 0; jem.junkIndex[i] != -1; i++){		
					//update status message
					jem.status("Deleting message " 
										+ (i + 1) + " of " 
										+ countJunk(jem.junkIndex) + ".");					
					// DELE only marks the message, so server numbering does not shift within the
					// session.
					pop3.deleteMessage(jem.junkIndex[i]);
					jem.noOfMessagesDeleted++;
					// Server numbers are 1-based, while the local vectors are 0-based.
					int currentIndex = jem.junkIndex[i] - 1;
					
					String address = (String)jem.address.get(currentIndex);
					//compile a list of deleted addresses 
					deletedJunkAddresses.add(address);
										
					if(jem.mode.equals("Yes")){									
						//refresh the date of an address already in the configuration
						if(jem.cfgAddressList.contains(address)){
							// dateVector is parallel to cfgAddressList, so the index of an address
							// also indexes its date.
							jem.dateVector.set(jem.cfgAddressList.indexOf(address), new Date());					
						}					
					}
					
					//delete the message details in the vectors
					jem.fromHeader.remove(currentIndex);				
					jem.messageHeader.remove(currentIndex);
					jem.address.remove(currentIndex);
					jem.msgSize.remove(currentIndex);	

					// Tells the table that the row at currentIndex is gone, so it matches the
					// shortened vectors.
					jem.table.tableChanged(new TableModelEvent(jem.table.getModel(), 
							currentIndex, currentIndex, TableModelEvent.ALL_COLUMNS, TableModelEvent.DELETE));						
						
				}

				jem.status(deletedJunkAddresses.size() + " junk message(s) deleted.");	
				
				//if none were selected, 
				//whatever was printed in message header area should be cleared 
				if(jem.table.getSelectedRowCount() == 0){
					jem.messageHeaderTextArea.setText(""); 
				}
				
				if(jem.mode.equals("Yes")){
					//remove all existing addresses first, so we have only 
					//newly deleted addresses that have to be added to the list
					deletedJunkAddresses.removeAll(jem.cfgAddressList);
					int size = deletedJunkAddresses.size();
					
					if(size > 0){
						for(int i = 0; i < size; i++){
							String address = (String)deletedJunkAddresses.get(i);
							// The contains check stops duplicates from being stored twice. Each
							// added address gets a date, so both vectors keep the same length.
							if(!jem.cfgAddressList.contains(address)){
								jem.cfgAddressList.add(address); 
								jem.dateVector.add(new Date());	
							}
						}
					}
					//saved even without new addresses, to keep the refreshed dates
					saveConfig();
				}
				else {
					//if mode is not set, add the addresses that were not deleted to configuration
					
					//remove addresses deleted
					Vector keptAddresses = new Vector(jem.address);
					keptAddresses.removeAll(deletedJunkAddresses); //may contain duplicates
					
					//add the addresses that weren't deleted to configuration
					int size = keptAddresses.size();
					if(size > 0){
						for(int i = 0; i < size; i++){
							String address = (String)keptAddresses.get(i);
							if(!jem.cfgAddressList.contains(address)){
								jem.cfgAddressList.add(address); 
								jem.dateVector.add(new Date());	
							}
						}
						// Unlike the other branch, the file is written only when kept addresses
						// exist.
						saveConfig();	
					}
				}
				//launch external mail application to check for 
				//any message that wasn't deleted	
				if((jem.noOfMessages - jem.noOfMessagesDeleted) > 0){
					jem.launchEmailApp(false);	
				}
			}
		}catch (Exception ex){
			// Any failure, including a wrong password or a lost connection, reaches the user only
			// through the status line.
			jem.status(ex + ".");
			ex.printStackTrace();
		}		
		finally{
			//close connection to POP3 server		
			jem.closeConnection();
			// The finally block runs after success or failure, so the connection is closed and the
			// menus are re-enabled either way.
			isRunning = false;
				
			//JEM can take user input again
			jem.connectMenuItem.setEnabled(true);
			jem.editConfigMenuItem.setEnabled(true);
			jem.compactListMenuItem.setEnabled(true);
			
			if(jem.tableModel.getRowCount() <= 0){
				jem.tableModel.setEditable(false);
				jem.deleteButton.setEnabled(false);
				jem.deleteMsgMenuItem.setEnabled(false);
				jem.messageHeaderTextArea.setText(""); 
			}
			else{
				jem.deleteButton.setEnabled(true);
				jem.deleteMsgMenuItem.setEnabled(true);
			}
		}
	}	
	
	/**
	 * Loads the program data from jem.cfg in the working directory. 
	 */	
	private void loadConfig(){		
		
		File configFile = new File("jem.cfg");
		if(configFile.exists()){
			try(FileInputStream fis = new FileInputStream(configFile)){
				InflaterInputStream iis = new InflaterInputStream(fis);
				// The read order and types must match saveConfig's write order exactly. The data
				// is compressed, so it must be read through the inflater.
				ObjectInputStream ois = new ObjectInputStream(iis);
					jem.pop3Server  = (String)ois.readObject(); 
					jem.userName = (String)ois.readObject();
					jem.password = (String)ois.readObject();
					jem.mailApplicationPath = (String)ois.readObject();	
					jem.mode = (String)ois.readObject();	
					jem.cfgAddressList = (Vector)ois.readObject();
					jem.dateVector = (Vector)ois.readObject();
				ois.close();
			}
			catch (IOException ex){
				// A read failure is reported, but run continues and still connects.
				JOptionPane.showMessageDialog(jem.frame, 
					"IOException: " + ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			}
			catch (ClassNotFoundException ex){
				JOptionPane.showMessageDialog(jem.frame, 
					"ClassNotFoundException: " + ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			}
		}else{
			JOptionPane.showMessageDialog(jem.frame, 
				"File 'jem.cfg' not found.", "Error", JOptionPane.ERROR_MESSAGE);
		}
	}
	
	/**
	 * Saves program data to jem.cfg in the working directory. 
	 */	
	private void saveConfig(){
		
		File configFile = new File("jem.cfg");
		
		//only overwrite an existing file
		if(configFile.exists()){
			// FileOutputStream truncates the file at once, so a failure below leaves it empty or
			// partly written.
			try(FileOutputStream fos = new FileOutputStream(configFile)){
				//jem.cfg holds the password, so only its owner may read it
				configFile.setReadable(false, false);
				configFile.setReadable(true, true);
				DeflaterOutputStream dos = new DeflaterOutputStream(fos);				
				ObjectOutputStream oos = new ObjectOutputStream(dos);
					oos.writeObject(jem.pop3Server); 
					oos.writeObject(jem.userName);
					oos.writeObject(jem.password);
					oos.writeObject(jem.mailApplicationPath);
					oos.writeObject(jem.mode);
					oos.writeObject(jem.cfgAddressList);
					oos.writeObject(jem.dateVector);
				// Closing oos also finishes the deflater stream. Try-with-resources closes only
				// fos, so without this call the compressed data would be incomplete.
				oos.close();
			}
			catch (IOException ex){
				JOptionPane.showMessageDialog(jem.frame, 
					"IOException: " + ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			}
		}
		else{
			//if file does not exist				
			JOptionPane.showMessageDialog(jem.frame, 
				"File 'jem.cfg' not found.", "Error", JOptionPane.ERROR_MESSAGE);	
		}		
	}
	
	/**
	 * Counts the total number of junk messages found.
	 */	
	private int countJunk(int[] junkIndex){
		int i = 0;
		// Needs the -1 sentinel in the array; without it the loop runs past the end and throws.
		while(junkIndex[i] != -1){
			i++;
		}
		return i;
	}	
	/**
	 * Returns true if the thread is still running.
	 */
	public boolean getIsRunning(){
		return isRunning;	
	}
}
