/*
 * Runs a Swing window that lists the messages waiting on a POP3 server, flags each one as junk by
 * checking its sender address against a list stored in jem.cfg, and deletes the flagged messages.
 * The Retrieve Message Headers item loads the settings and starts a POP3Thread in "info" mode.
 * processMessageInfo then turns the vectors gathered by the POP3 object into table rows with a
 * Yes/No junk column. Deleting builds a descending, -1-terminated list of 1-based message numbers
 * and starts a POP3Thread in "delete" mode. The config file is deflate-compressed Java
 * serialization holding five strings, then two parallel vectors of addresses and their dates.
 * Compacting drops addresses whose date is more than three months old.
 */
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Random;
import java.util.Vector;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

/**Main GUI class. 
*/

public class JEM implements ActionListener, ClipboardOwner
{
  JFrame            frame;
  JMenuItem         connectMenuItem,
                    getNewMsgMenuItem,
                    deleteMsgMenuItem,
                    compactListMenuItem,
                    exitMenuItem,
                    editConfigMenuItem,
                    aboutMenuItem,
                    metalLnfMenuItem,
                    windowsLnfMenuItem,
                    motifLnfMenuItem,
                    editCopyMenuItem,
                    editSelectAllMenuItem;
  /**
   * Right-click menu for the header text area; the mouse listener on that area calls
   * updateEditMenuState before showing it.
   */
  JPopupMenu        popupMenu;
  private JMenuItem cutPopupMenuItem,
                    copyPopupMenuItem,
                    pastePopupMenuItem,
                    selectAllPopupMenuItem;
  JTable            table;
  /**
   * Background worker built with this window, the current POP3 object and a mode string, "info" or
   * "delete".
   */
  POP3Thread        pop3Thread;
  JButton           deleteButton;
  JTextArea         messageHeaderTextArea;
  JPanel            topPanel, bottomPanel;
  JLabel            statusLabel;
  JScrollPane       tableScrollPane, messageHeaderScrollPane;
  /**
   * Filled by loadConfig in the order they are stored in jem.cfg; mode "Yes" selects opt-in
   * matching, and any other value selects opt-out.
   */
  String            pop3Server,
                    userName,
                    password,
                    mailApplicationPath,
                    mode;
  /**
   * address, fromHeader, messageHeader and msgSize come from the POP3 object and share one index
   * per message, which is also the table row. cfgAddressList and dateVector share one index per
   * listed address.
   */
  Vector            cfgAddressList,
                    address,
                    messageHeader,
                    fromHeader,
                    msgSize,
                    dateVector;
  JEMTableModel     tableModel;                    
  /**
   * Null when no POP3 session is open; exitApplication and closeConnection both clear it after
   * closing the socket.
   */
  POP3              pop3;  
  /**
   * Result of getJunkIndex, which deleteMessages stores here before starting the delete thread.
   */
  int[]             junkIndex;
  int               noOfMessages,
                    noOfMessagesDeleted;
  /**
   * Read once in the constructor; it decides table editability, the tooltip text, the title suffix
   * and whether the About dialog opens at startup.
   */
  boolean           registered;
                            
  /**
   * Column 3 holds the junk flag; setUpJunkMessageColumn and getJunkIndex both depend on that
   * position.
   */
  String[] columnNames = {"Sender",
                          "Subject",
                          "Size (octets)",
                          "Junk Message"};
  
  
  public JEM ()
  {
    pop3 = null;
    registered = RegInfo.getIsRegistered();
    frame = new JFrame ("JEM");
    
    JMenuBar menuBar = new JMenuBar ();
    frame.setJMenuBar (menuBar);
           
    //creation of popup menu
    popupMenu = new JPopupMenu ();
    // Cut and Paste start disabled, and updateEditMenuState changes only Copy and Select All, so
    // these two stay greyed out.
    cutPopupMenuItem = new JMenuItem ("Cut", KeyEvent.VK_T);
    cutPopupMenuItem.setEnabled (false);
    cutPopupMenuItem.addActionListener (this);
    popupMenu.add (cutPopupMenuItem);
    copyPopupMenuItem = new JMenuItem ("Copy", KeyEvent.VK_C);
    copyPopupMenuItem.addActionListener (this);
    popupMenu.add (copyPopupMenuItem);
    pastePopupMenuItem = new JMenuItem ("Paste", KeyEvent.VK_P);
    pastePopupMenuItem.setEnabled (false);
    pastePopupMenuItem.addActionListener (this);
    popupMenu.add (pastePopupMenuItem);
    popupMenu.addSeparator ();
    selectAllPopupMenuItem = new JMenuItem ("Select All", KeyEvent.VK_L);
    selectAllPopupMenuItem.addActionListener (this);
    popupMenu.add (selectAllPopupMenuItem);
    
    //creation of 'Look and Feel' sub menu
    JMenu lnfMenu = new JMenu ("Change L&F");
    lnfMenu.setMnemonic ('F');
    metalLnfMenuItem = new JMenuItem ("Metal", KeyEvent.VK_M);
    windowsLnfMenuItem = new JMenuItem ("Windows", KeyEvent.VK_W);
    motifLnfMenuItem = new JMenuItem ("CDE/Motif", KeyEvent.VK_T);
    lnfMenu.add (metalLnfMenuItem);
    lnfMenu.add (windowsLnfMenuItem);
    lnfMenu.add (motifLnfMenuItem);
    metalLnfMenuItem.addActionListener (this);
    windowsLnfMenuItem.addActionListener (this);
    motifLnfMenuItem.addActionListener (this);
    
    //creation and addition of 'File' menu in the menu bar
    JMenu fileMenu = new JMenu ("File");
    fileMenu.setMnemonic ('F');
    connectMenuItem = new JMenuItem ("Retrieve Message Headers", KeyEvent.VK_H);
    connectMenuItem.addActionListener (this);
    fileMenu.add (connectMenuItem);
    getNewMsgMenuItem = new JMenuItem ("Retrieve Messages", KeyEvent.VK_M);
    getNewMsgMenuItem.addActionListener (this);
    fileMenu.add (getNewMsgMenuItem);
    deleteMsgMenuItem = new JMenuItem ("Delete Junk Messages", KeyEvent.VK_D);
    deleteMsgMenuItem.addActionListener (this);
    // Starts disabled because there is nothing to delete until processMessageInfo finds at least
    // one message.
    deleteMsgMenuItem.setEnabled (false);
    fileMenu.add (deleteMsgMenuItem);
    fileMenu.addSeparator ();
    compactListMenuItem = new JMenuItem ("Compact Address List", KeyEvent.VK_A);
    compactListMenuItem.addActionListener (this);
    fileMenu.add (compactListMenuItem);    
    fileMenu.addSeparator ();
    exitMenuItem = new JMenuItem ("Exit", KeyEvent.VK_X);
    exitMenuItem.addActionListener (this);
    fileMenu.add (exitMenuItem);
    
    //creation and addition of 'Edit' menu in the menu bar
    JMenu editMenu = new JMenu ("Edit");
    editMenu.setMnemonic ('E');
    editCopyMenuItem = new JMenuItem ("Copy", KeyEvent.VK_C);
    editCopyMenuItem.addActionListener (this);
    editMenu.add (editCopyMenuItem);
    editSelectAllMenuItem = new JMenuItem ("Select All", KeyEvent.VK_L);
    editSelectAllMenuItem.addActionListener (this);
    editMenu.add (editSelectAllMenuItem);    
    editMenu.addSeparator ();
    editMenu.add (lnfMenu);
    editMenu.addSeparator ();
    editConfigMenuItem = new JMenuItem ("Configuration", KeyEvent.VK_G);
    editConfigMenuItem.addActionListener (this);
    editMenu.add (editConfigMenuItem);
    
   
    //creation and addition of 'Help' menu in the menu bar
    JMenu helpMenu = new JMenu ("Help");
    helpMenu.setMnemonic ('H');
    aboutMenuItem = new JMenuItem ("About JEM...", KeyEvent.VK_A);
    aboutMenuItem.addActionListener (this);      
    helpMenu.add (aboutMenuItem);
        
    menuBar.add (fileMenu);
    menuBar.add (editMenu);    
    menuBar.add (helpMenu);    
    
    
    // Closing the window goes through exitApplication, so an open POP3 socket is closed before the
    // JVM stops.
    frame.addWindowListener (new WindowAdapter () 
    {
      public void windowClosing (WindowEvent e) 
      {
        exitApplication ();                
      } //windowClosing()
    } ); //windowAdapter
      
      
    //setup content pane
    Container cp = frame.getContentPane ();
    // One layout object and one constraints object are reused for every panel.
    // GridBagLayout.setConstraints stores a copy, so later edits to gbConstraints do not change
    // components that are already placed.
    GridBagLayout gbl = new GridBagLayout ();
    GridBagConstraints gbConstraints = new GridBagConstraints ();
    gbConstraints.fill = GridBagConstraints.BOTH;
    gbConstraints.weightx = 1.0;
    gbConstraints.weighty = 1.0;
    gbConstraints.insets = new Insets (2,2,2,2);
    // REMAINDER makes each component end its row, so the children stack in a single column.
    gbConstraints.gridwidth = GridBagConstraints.REMAINDER;
    cp.setLayout (gbl);
        
    topPanel = new JPanel ();
    topPanel.setLayout (gbl);
    
     

    table = new JTable ();
    
    // Starts with an empty row vector so the table shows its headers before any server contact.
    tableModel = new JEMTableModel (columnNames, new Vector ());
    if (registered)
    {
      tableModel.setEditable (true);
    }
    else //unregistered copy
    {
      Random rand = new Random ();
      tableModel.setEditable (rand.nextBoolean ()); //50-50 chance of one being able to change junk status       
    }      
    table.setModel (tableModel);
    // Fits the columns to the table width with column 2 treated as the one being resized.
    table.sizeColumnsToFit (2);
    // Font.PLAIN is 0, so the sum is just Font.BOLD.
    table.setFont (new Font ("SansSerif", Font.BOLD + Font.PLAIN, 12) );   
      
    table.setSelectionMode (ListSelectionModel.SINGLE_SELECTION);  
    table.getSelectionModel ().addListSelectionListener (new ListSelectionListener () 
    {
      public void valueChanged (ListSelectionEvent e) 
      {
        // With single selection the minimum index is the selected row, and it indexes
        // messageHeader directly. Clearing the selection leaves the last header shown.
        ListSelectionModel lsm = (ListSelectionModel) e.getSource ();
        
        if (!lsm.isSelectionEmpty ()) 
        {
          int index = lsm.getMinSelectionIndex ();
          showMessageHeader (index);
        } //if
      } //valueChanged()
    } ); //listSelectionListener
    
    table.setShowHorizontalLines (true);
    table.getColumnModel ().getColumn (0).setPreferredWidth (225);    
    table.getColumnModel ().getColumn (1).setPreferredWidth (225);
    table.getColumnModel ().getColumn (2).setPreferredWidth (70);
    table.getColumnModel ().getColumn (3).setPreferredWidth (70);
    
    tableScrollPane = new JScrollPane (table);
    tableScrollPane.setPreferredSize (new Dimension (630, 160) );
    gbl.setConstraints (tableScrollPane, gbConstraints);
    topPanel.add (tableScrollPane);
    
    gbConstraints.fill = GridBagConstraints.HORIZONTAL;
    gbConstraints.gridwidth = GridBagConstraints.REMAINDER;
    deleteButton = new JButton ("Delete Junk Messages");
    deleteButton.addActionListener (this);
    deleteButton.setEnabled (false);
    deleteButton.setMnemonic ('d');
    // A zero vertical weight keeps the button at its natural height, so extra height goes to the
    // table and the header area.
    gbConstraints.weighty = 0.0;
    gbl.setConstraints (deleteButton, gbConstraints);
    topPanel.add (deleteButton);
    
    // This panel is a local variable; the field of the same name is never assigned here.
    JPanel bottomPanel = new JPanel ();
    bottomPanel.setBorder (BorderFactory.createEtchedBorder () );
    bottomPanel.setLayout (gbl);
     
    JLabel messageHeadersLabel = new JLabel ("Message Headers");
    gbConstraints.fill = GridBagConstraints.HORIZONTAL;
    gbConstraints.weightx = 0.0;
    gbConstraints.weighty = 0.0;
    gbl.setConstraints (messageHeadersLabel, gbConstraints);
    bottomPanel.add (messageHeadersLabel);
        
    gbConstraints.fill = GridBagConstraints.BOTH;
    // The 0.9 weights let the header scroll pane take most of the spare space in the bottom panel.
    gbConstraints.weightx = 0.9;
    gbConstraints.weighty = 0.9;
    messageHeaderTextArea = new JTextArea ();
    messageHeaderTextArea.setEditable (false);
    messageHeaderTextArea.setLineWrap (true);
    messageHeaderTextArea.setWrapStyleWord (true);
        
    messageHeaderScrollPane = new JScrollPane (messageHeaderTextArea);
    messageHeaderScrollPane.setAutoscrolls (false);
    messageHeaderScrollPane.setPreferredSize (new Dimension (630, 120));
    gbConstraints.fill = GridBagConstraints.BOTH;
    gbConstraints.weightx = 0.9;
    gbConstraints.weighty = 0.9;      
    gbl.setConstraints (messageHeaderScrollPane, gbConstraints);
    bottomPanel.add (messageHeaderScrollPane);
    
    gbl.setConstraints (bottomPanel, gbConstraints);
    topPanel.add (bottomPanel);
    
    gbl.setConstraints (topPanel, gbConstraints);
    cp.add (topPanel);
        
    JPanel statusPanel = new JPanel ();
    statusPanel.setPreferredSize (new Dimension (630, 25));
    statusPanel.setLayout (gbl);
    statusPanel.setBorder (BorderFactory.createEtchedBorder () );            
        
    statusLabel = new JLabel ("Status: ");
    gbConstraints.fill = GridBagConstraints.HORIZONTAL;  
    gbConstraints.weightx = 1.0;
    gbConstraints.weighty = 0.0;    
    gbl.setConstraints (statusLabel, gbConstraints);
    statusPanel.add (statusLabel);      
              
    gbl.setConstraints (statusPanel, gbConstraints);
    cp.add (statusPanel);  
      
    // pack must run first so that centerFrame can read the frame's real size.
    frame.pack ();
    centerFrame ();
    
    if (!registered)
    {
      frame.setTitle ("JEM (UNREGISTERED)"); 
    }
              
    // The same popup check sits in pressed, released and clicked because platforms report the
    // popup trigger on different mouse events.
    messageHeaderTextArea.addMouseListener (new MouseAdapter () 
    {
      public void mouseReleased (MouseEvent e) 
      {
        if (e.isPopupTrigger () )
        {
          updateEditMenuState (); //update edit menu state
          popupMenu.show (e.getComponent (), e.getX (), e.getY () );            
        } //if   
      } //mouseReleased()
      
      public void mousePressed (MouseEvent e) 
      {
        if (e.isPopupTrigger () )
        {
          updateEditMenuState (); //update edit menu state
          popupMenu.show (e.getComponent (), e.getX (), e.getY () );            
        } //if        
      } //mousePressed()
      
      public void mouseClicked (MouseEvent e) 
      {
        if (e.isPopupTrigger () )
        {
          updateEditMenuState (); //update edit menu state
          popupMenu.show (e.getComponent (), e.getX (), e.getY () );            
        } //if
      } //mouseClicked()
            
    } ); //messageHeaderTextArea.addMouseListener()
    
              
    // The frame is shown before the About dialog so the dialog has a visible owner.
    frame.setVisible (true);
    
    if (!registered)
    {
      new AboutDialog (frame);  
    }
    
   
    
    // The value from RegInfo is compared with a fixed string. Any mismatch shows an error dialog
    // and ends the process, even after the window has been shown.
    String isRegistered = RegInfo.getInfo ();
        
    if (!isRegistered.equals ("fL#5a.]Qwd"))
    {            
      JOptionPane.showMessageDialog (frame, "FakeRegistrationException: Please register this software.", "Error", JOptionPane.ERROR_MESSAGE);
      System.exit (0);      
    } //if
           
  } //constructor
  
  
  /**
   * Uses the frame's size after pack. For a 1920x1080 screen and a 640x400 frame, x = (1920-640)/2
   * = 640 and y = (1080-400)/2 = 340.
   */
  private void centerFrame ()
  {    
    Toolkit tk;   
        
    tk = frame.getToolkit ();    
    
    int x, y;
    x = (tk.getScreenSize ().width - frame.getSize ().width) / 2;
    y = (tk.getScreenSize ().height - frame.getSize ().height) / 2;    
    frame.setLocation (x, y);
    
  } //centerFrame
  
    
  final void exitApplication ()
  {
    // Uses the immediate close rather than closeSocket, so exiting does not wait on the server
    // session.
    if (pop3 != null)
    {
      pop3.closeSocketImmediately ();
      pop3 = null; 
    } //if
      
    System.exit (0); 
    
  } //exitApplication ()
  
  
  /**
   * Starts the configured program as a separate process and does not wait for it. An empty path
   * reports an error only when messageFlag is true; otherwise nothing happens.
   */
  public void launchEmailApp (boolean messageFlag)
  {
    if (!mailApplicationPath.equals (""))
    {
      try
      {
        Runtime.getRuntime ().exec (mailApplicationPath);
      }
      catch (Exception e)
      {  
        JOptionPane.showMessageDialog (frame, "Exception: " + e.getMessage (), "Error", JOptionPane.ERROR_MESSAGE);  
      } //try
    } //if
    else
    {
      if (messageFlag)
      {
        JOptionPane.showMessageDialog (frame, "Could not launch email applcation.",
                                       "Error", JOptionPane.ERROR_MESSAGE);        
      } //if
    } //else    
  } //launchEmailApp()
  
  
  /**
   * Each call builds a fresh POP3 object tied to the status label, then hands it to a new "info"
   * thread. This method returns at once and does not wait for the thread.
   */
  public void getMessageInfo ()
  {
    pop3 = new POP3 (pop3Server, statusLabel);    
    pop3Thread = new POP3Thread (this, pop3, "info");
    pop3Thread.start ();
  } //getMessageInfo()
  
  
  /**
   * Needs pop3 to already hold the gathered vectors and needs mode and cfgAddressList to be set.
   * It rewrites each fromHeader entry into a four-field row and swaps in a new table model built
   * on those rows.
   */
  public void processMessageInfo ()
  {    
    address = pop3.getAddressVector ();
    fromHeader = pop3.getFromHeaderVector ();
    messageHeader = pop3.getMessageHeaderVector ();
    msgSize = pop3.getMsgSizeVector ();
            
    // Copies the addresses and keeps only those also in cfgAddressList. Duplicates survive: for
    // addresses [a, a, b] and list [a], the result is [a, a], so it counts 2.
    Vector listedAddresses = new Vector (address);    
    listedAddresses.retainAll (cfgAddressList);
    int junkMessageCount;
    
    // Opt-in: a listed sender means junk. For [a, b, c] with list [b], the count is 1. Opt-out: an
    // unlisted sender means junk, so the same input counts 3 - 1 = 2.
    if (mode.equals ("Yes") ) //opt-in mode
    {
      junkMessageCount = listedAddresses.size ();      
    } //if
    else //opt-out mode
    {
      junkMessageCount = address.size () - listedAddresses.size ();
    } //else
    
    noOfMessages = address.size ();
        
    for (int index = 0; index < noOfMessages; index++)
    {
      // Only the first two fields of each fromHeader entry are used, as the Sender and Subject
      // columns.
      String[] fromData = (String[])fromHeader.get (index);
      String size = (String)msgSize.get (index);
      String isJunkMessage; 
      
      if (mode.equals ("Yes") ) // opt-in mode    
      {
        if (listedAddresses.contains (address.get (index) ) ) 
        {
          isJunkMessage = "Yes";
        } //if
        else
        {
          isJunkMessage = "No";
        } //else
      } //if
      else // opt-out
      {
        if (listedAddresses.contains (address.get (index) ) ) 
        {
          isJunkMessage = "No";
        } //if
        else
        {
          isJunkMessage = "Yes";
        } //else
      } //else
           
      String[] messageInfo = {fromData[0], fromData[1], size, isJunkMessage};                              
      // Overwrites the entry in place, so fromHeader becomes the table's row data. getJunkIndex
      // later reads the flags from it.
      fromHeader.set (index, messageInfo);        
    } //for
        
    
    // A new model replaces the old one, so for an unregistered copy editability is drawn again on
    // every retrieval.
    tableModel = new JEMTableModel (columnNames, fromHeader);
    if (registered)
    {
      tableModel.setEditable (true);
    }
    else //unregistered copy
    {
      Random rand = new Random ();
      tableModel.setEditable (rand.nextBoolean ()); //50-50 chance of one being able to change junk status       
    }
            
    table.setModel (tableModel);
    
    // The editor must be set after setModel, because with JTable's default auto-creation a new
    // model rebuilds the column objects and drops earlier editors.
    setUpJunkMessageColumn (table.getColumnModel ().getColumn (3));  
        
    resizeColumns (); 
      
    // Tests the count held by the POP3 object, not the noOfMessages field set above. When messages
    // exist but none is junk, no status is written.
    if (pop3.noOfMessages > 0)
    {
      deleteButton.setEnabled (true);
      deleteMsgMenuItem.setEnabled (true);
      
      if (junkMessageCount > 0)
      {
        status ("You have " + pop3.noOfMessages + " new message(s) including " + junkMessageCount + " junk message(s).");
      } //if
    } //if
    else
    {
      status ("You have no new messages.");
    } //else         
    
  } //processMessageInfo()
  
  
  /**
   * Restores the fixed preferred widths, then grows the scroll pane by one pixel each way before
   * calling sizeColumnsToFit(-1). The -1 means no single column is being resized.
   */
  private void resizeColumns ()
  {
    table.getColumnModel ().getColumn (0).setPreferredWidth (225);
    table.getColumnModel ().getColumn (1).setPreferredWidth (225);
    table.getColumnModel ().getColumn (2).setPreferredWidth (70);
    table.getColumnModel ().getColumn (3).setPreferredWidth (70);
    
    Dimension tableScrollPaneDim = tableScrollPane.getSize ();
    
    tableScrollPane.setSize (tableScrollPaneDim.width + 1, tableScrollPaneDim.height + 1);
    table.sizeColumnsToFit (-1);    
  } //resizeColumns()
  
  
  /**
   * Requires a live pop3. Unlike exitApplication, it uses the normal socket close.
   */
  public void closeConnection ()
  {
    pop3.closeSocket ();
    
    pop3 = null;
  } //closeConnection
  
  
  public void status (String message)
  {
    statusLabel.setText ("Status: " + message);    
  } //status
  
  
  /**
   * index is a table row and must be within messageHeader. The caret moves to 0 so that long
   * headers open at their first line.
   */
  private void showMessageHeader (int index)
  {    
    messageHeaderTextArea.setText ((String)messageHeader.get (index));
    messageHeaderTextArea.setCaretPosition (0); //scroll to top of text area        
  } //showMessageHeader()
  
  
  /**
   * Returns 1-based message numbers for every row whose flag is "Yes", highest first, followed by
   * -1. For four rows flagged No, Yes, No, Yes, the result is [4, 2, -1, 0, 0].
   */
  public int[] getJunkIndex ()
  {
    int tableRowCount = tableModel.getRowCount ();
    // One slot more than the row count, so even when every row is junk there is room for the -1
    // terminator.
    int[] index = new int[tableRowCount + 1];
    int currentPos = 0;
    
    // Walks from the last row to the first so the numbers come out in descending order.
    for (int tableIndex = tableRowCount - 1; tableIndex >= 0; tableIndex--)
    {
      String[] messageData = (String[])fromHeader.get (tableIndex);
      
      if (messageData[3].equals ("Yes") ) //mark as junk
      {
        // Row 0 becomes message 1, which matches POP3 numbering that starts at 1.
        index[currentPos++] = tableIndex + 1;
      } //if
    } //for        
    
    // With no junk rows this is the only entry written, so index[0] is -1.
    index[currentPos] = -1;
    return index;
  } //getJunkIndex()
  
  
  /**
   * Shows the junk column as a Yes/No combo box. Whether the value can actually be edited is
   * decided by the model's editable flag, not here; the tooltip only reports it.
   */
  public void setUpJunkMessageColumn (TableColumn junkMessageColumn) 
  {
    JComboBox comboBox = new JComboBox ();
    comboBox.addItem ("Yes");
    comboBox.addItem ("No");    
    junkMessageColumn.setCellEditor (new DefaultCellEditor (comboBox) );
           
    DefaultTableCellRenderer renderer = new DefaultTableCellRenderer ();
    
    if (registered) 
    {    
      renderer.setToolTipText ("Click to change");
    } //if
    else //unregistered copy
    {
      renderer.setToolTipText ("You can change this only in the registered version");  
    } //else
    
    junkMessageColumn.setCellRenderer (renderer);
    
  } //setUpJunkMessageColumn()
  
    
  /**
   * Dispatches by comparing the event source with each stored component, so any new menu item or
   * button needs its own branch here.
   */
  public void actionPerformed (ActionEvent e)
  {
    Object source = e.getSource ();
    
    if (source == compactListMenuItem)
    {      
      // Relative path, so it resolves against the working directory the program was started from.
      File file = new File ("jem.cfg");
      
      if (file.isFile () && file.exists () )
      {
        int yesNoOption = 
            JOptionPane.showConfirmDialog (frame, "Are you sure you want to compact address list?",
                                           "Compress address list", JOptionPane.YES_NO_OPTION, 
                                           JOptionPane.QUESTION_MESSAGE);
      
        if (yesNoOption == JOptionPane.YES_OPTION)
        {
          compactAddressList ();
        } //if
      } //if
      else
      {
        JOptionPane.showMessageDialog (frame, "File 'jem.cfg' not found.", "Error", JOptionPane.ERROR_MESSAGE);  
      } //else
      
    } //if
    else if (source == deleteButton) 
    {
      deleteJunkMessages ();      
    } //else if
    else if (source == deleteMsgMenuItem)
    {      
      deleteJunkMessages ();      
    } //else if
    else if (source == aboutMenuItem) 
    {
      new AboutDialog (frame);      
    } //else if
    else if (source == exitMenuItem) 
    {
      exitApplication ();
    } //else if
    else if (source == editConfigMenuItem) 
    {
      // Once the dialog returns OK, the message list is cleared and both delete controls are
      // disabled.
      JEMConfig config = new JEMConfig (frame);
      
      if (config.getSelectedOption () == JEMConfig.OK_BUTTON)
      {
        resetMessageList ();
        deleteButton.setEnabled (false);
        deleteMsgMenuItem.setEnabled (false);
      } //if
      
      frame.repaint ();
    } //else if    
    else if (source == connectMenuItem) 
    {
      // Drops any previous POP3 reference and resets the deleted count before a new session
      // starts.
      pop3 = null;
      noOfMessagesDeleted = 0;
      
      loadConfig ();
      
      status ("");
      
      // pop3Server stays null when no config has ever loaded, because loadConfig leaves the fields
      // untouched when it fails. In that case nothing is disabled and no thread starts.
      if (pop3Server != null) 
      {
        // These controls stay disabled while the info thread runs; this method does not re-enable
        // them.
        connectMenuItem.setEnabled (false);
        deleteButton.setEnabled (false);
        deleteMsgMenuItem.setEnabled (false);
        editConfigMenuItem.setEnabled (false);
        compactListMenuItem.setEnabled (false);
        messageHeaderTextArea.setText("");
        statusLabel.setText ("Status: Please wait...");
        getMessageInfo ();
      } //if
    } //else if
    else if (source == getNewMsgMenuItem) 
    {
      // Loads the settings first so launchEmailApp sees the current mailApplicationPath. Passing
      // true makes an empty path show an error.
      loadConfig ();
      
      File file = new File ("jem.cfg");
      
      if (file.exists () && file.isFile () )
      {
        launchEmailApp (true);
      } //if
    } //else if
    else if (source == cutPopupMenuItem) 
    {
      messageHeaderTextArea.cut ();
    } //else if
    else if (source == copyPopupMenuItem) 
    {
      messageHeaderTextArea.copy ();
    } //else if 
    else if (source == pastePopupMenuItem) 
    {
      messageHeaderTextArea.paste ();
    } //else if
    else if (source == selectAllPopupMenuItem) 
    {
      messageHeaderTextArea.selectAll ();
    } //else if
    else if (source == editCopyMenuItem) 
    {
      messageHeaderTextArea.copy ();
    } //else if
    else if (source == editSelectAllMenuItem) 
    {
      messageHeaderTextArea.selectAll ();
    } //else if
    else if (source == windowsLnfMenuItem) 
    {
      // These look-and-feel classes may be missing on some platforms; setLookAndFeel catches
      // ClassNotFoundException and UnsupportedLookAndFeelException and reports them.
      setLookAndFeel ("com.sun.java.swing.plaf.windows.WindowsLookAndFeel"); 
    } //else if
    else if (source == metalLnfMenuItem) 
    {
      setLookAndFeel ("javax.swing.plaf.metal.MetalLookAndFeel"); 
    } //else if
    else if (source == motifLnfMenuItem) 
    {
      setLookAndFeel ("com.sun.java.swing.plaf.motif.MotifLookAndFeel"); 
    } //else if
    
  } //actionPerformed()
  
  
  /**
   * Reloads the settings so the delete session uses the current server. These three items are
   * disabled here, and deleteMessages re-enables them itself when nothing is flagged.
   */
  private void deleteJunkMessages ()
  {   
    loadConfig ();
    
    if (pop3Server != null) 
    {
      connectMenuItem.setEnabled (false);
      editConfigMenuItem.setEnabled (false);
      compactListMenuItem.setEnabled (false);
      
      status ("");
      deleteMessages (); 
    } //if    
  } //deleteJunkMessages ()
  
  
  /**
   * Replaces the model with an empty one, which also discards the old junk column editor. After
   * this, fromHeader no longer matches the table's rows.
   */
  private void resetMessageList ()
  {
    messageHeaderTextArea.setText("");
      
    status ("");
    
    tableModel = new JEMTableModel (columnNames, new Vector ());    
    table.setModel (tableModel);
    
    table.getColumnModel ().getColumn (0).setPreferredWidth (225);
    table.getColumnModel ().getColumn (1).setPreferredWidth (225);
    table.getColumnModel ().getColumn (2).setPreferredWidth (70);
    table.getColumnModel ().getColumn (3).setPreferredWidth (70);    
    resizeColumns ();    
  } //resetMessageList()
  
  
  /**
   * Only a non-empty junk list leads to a new POP3 object and a "delete" thread. The thread reads
   * the numbers from junkIndex.
   */
  public void deleteMessages ()
  {    
    junkIndex = getJunkIndex ();
    
    // A -1 in the first slot means no row is flagged, so the items disabled by deleteJunkMessages
    // are turned back on here.
    if (junkIndex[0] == -1)
    {  
      JOptionPane.showMessageDialog (frame, "Please select message(s) to delete.", "Error", JOptionPane.ERROR_MESSAGE);  
      
      connectMenuItem.setEnabled (true);
      editConfigMenuItem.setEnabled (true);      
      compactListMenuItem.setEnabled (true);      
    } //if
    else
    {      
      deleteButton.setEnabled (false);
      deleteMsgMenuItem.setEnabled (false);      
      pop3 = new POP3 (pop3Server, statusLabel);
      pop3Thread = new POP3Thread (this, pop3, "delete");
      pop3Thread.start ();
    } //else    
  } //deleteMessages()
  
  
  /**
   * On a missing file or a read error it shows a dialog and keeps whatever values the fields
   * already held.
   */
  private void loadConfig ()
  {
    File file = new File ("jem.cfg");
    
    if (file.exists ())
    {
      try (FileInputStream fis = new FileInputStream (file) )
      {
        // The reads must match saveConfig's write order: server, user name, password, mail program
        // path, mode.
        ObjectInputStream ois = new ObjectInputStream (new InflaterInputStream (fis) );
        pop3Server = (String)ois.readObject ();
        userName = (String)ois.readObject ();
        password = (String)ois.readObject ();
        mailApplicationPath = (String)ois.readObject ();
        // Only the five strings are read. The address list and date vector that follow in the file
        // are not loaded here.
        mode = (String)ois.readObject ();
        
        ois.close (); 
      }
      catch (IOException e)
      {
        JOptionPane.showMessageDialog (frame, "IOException: " + e.getMessage (), "Error", JOptionPane.ERROR_MESSAGE);  
      } //try
      catch (ClassNotFoundException e) 
      {
        JOptionPane.showMessageDialog (frame, "ClassNotFoundException: " + e.getMessage (), "Error", JOptionPane.ERROR_MESSAGE);          
      } //try
    } //if
    else
    {      
      JOptionPane.showMessageDialog (frame, "File 'jem.cfg' not found", "Error", JOptionPane.ERROR_MESSAGE);  
    } //else
    
  } //loadConfig ()
  
  
  
  /**Compress the address list if it contains addresses that are older than three months. 
  */
  
  
  private void compactAddressList ()
  {    
    // Clears the table first, so any row data from an earlier retrieval is gone before the list is
    // rewritten.
    resetMessageList ();    
    
    connectMenuItem.setEnabled (false);
    deleteButton.setEnabled (false);
    deleteMsgMenuItem.setEnabled (false);
    editConfigMenuItem.setEnabled (false);
         
    int count;
    int removeCount = 0;
    File file = new File ("jem.cfg");
    
    if (file.exists ())
    {
      try (FileInputStream fis = new FileInputStream (file) )
      {        
        statusLabel.setText ("Status: Compacting address list. Please wait...");
        ObjectInputStream ois = new ObjectInputStream (new InflaterInputStream (fis) );
        pop3Server = (String)ois.readObject ();
        userName = (String)ois.readObject ();
        password = (String)ois.readObject ();
        mailApplicationPath = (String)ois.readObject ();
        mode = (String)ois.readObject ();
        // Both vectors must be the same length and aligned by index; dateVector entries must be
        // Date objects or the cast below fails.
        cfgAddressList = (Vector)ois.readObject ();
        dateVector = (Vector)ois.readObject ();        
        
        ois.close (); 
        
        count = cfgAddressList.size ();
        Calendar currentCalendar = new GregorianCalendar (); //current date         
        Calendar existingCalendar = new GregorianCalendar (); //calendar object to hold date for specific address entry from cfgAddressList                  
        currentCalendar.setTime (new Date ());
        boolean compressList = false;
                
        // Goes backwards so that each remove shifts only entries that have already been checked.
        for (int index = count - 1; index >= 0; index--)
        {
          existingCalendar.setTime ((Date)dateVector.get (index));
          // An entry is dropped when its date plus three calendar months is still before now.
          // Stamped 100 days ago, that sum is in the past, so it is removed; stamped 60 days ago,
          // it is kept.
          existingCalendar.add (Calendar.MONTH, 3);
          if (existingCalendar.before (currentCalendar))    
          { 
            compressList = true;
            cfgAddressList.remove (index);
            dateVector.remove (index);
          } //if
        } //for
        
        // The file is rewritten only when at least one entry was removed.
        if (compressList) //addresses were removed from cfgAddressList vector
        {        
          saveConfig ();
          // Counted after saveConfig; saveConfig handles its own IOException, so this still runs
          // when the write fails.
          removeCount = count - cfgAddressList.size ();
        } //if
      }
      catch (IOException e)
      {
        JOptionPane.showMessageDialog (frame, "IOException: " + e.getMessage (), "Error", JOptionPane.ERROR_MESSAGE);          
      } //try
      catch (ClassNotFoundException e) 
      {
        JOptionPane.showMessageDialog (frame, "ClassNotFoundException: " + e.getMessage (), "Error", JOptionPane.ERROR_MESSAGE);          
      } //try
      catch (Exception e) 
      {
        JOptionPane.showMessageDialog (frame, "Exception: " + e.getMessage (), "Error", JOptionPane.ERROR_MESSAGE);  
        e.printStackTrace ();
      } //try
      finally
      {
        // Runs on success and on every error path, so the status text always reports removeCount,
        // which stays 0 if reading failed.
        connectMenuItem.setEnabled (true);
        editConfigMenuItem.setEnabled (true);
        
        statusLabel.setText ("Status: " + removeCount + " addresse(s) removed from list. Done.");
      } //finally
    } //if
    else
    {      
      JOptionPane.showMessageDialog (frame, "File 'jem.cfg' not found", "Error", JOptionPane.ERROR_MESSAGE);  
      connectMenuItem.setEnabled (true);
      editConfigMenuItem.setEnabled (true);
      statusLabel.setText ("");
    } //else
            
  } //compactAddressList ()
  
  
  /**
   * Required by ClipboardOwner; nothing needs to happen when another program takes the clipboard.
   */
  public void lostOwnership (Clipboard clip, Transferable trans)
  {
  } //lostOwnership
  
  
  /**
   * Writes all seven objects in the order loadConfig and compactAddressList read them. It refuses
   * to create the file when it is absent.
   */
  private void saveConfig ()
  {
    File file = new File ("jem.cfg");
    
    if (file.exists ())
    {
      // Opening the output stream truncates the existing file before any new data is written.
      try (FileOutputStream fos = new FileOutputStream (file) )
      {
        // jem.cfg holds the password, so only its owner may read it.
        file.setReadable (false, false);
        file.setReadable (true, true);
        // The order of these writes is the file format; changing it breaks every reader above.
        ObjectOutputStream oos = new ObjectOutputStream (new DeflaterOutputStream (fos) );
    
        oos.writeObject (pop3Server);
        oos.writeObject (userName);
        oos.writeObject (password);
        oos.writeObject (mailApplicationPath);
        oos.writeObject (mode);        
        oos.writeObject (cfgAddressList);
        oos.writeObject (dateVector);    
            
        // Closing the object stream closes the deflater stream, which writes the final compressed
        // block; without this the file would be cut short.
        oos.close ();
      }
      catch (IOException e)
      {
        JOptionPane.showMessageDialog (frame, "IOException: " + e.getMessage (), "Error", JOptionPane.ERROR_MESSAGE);  
      } //try    
    } //if
    else
    {      
      JOptionPane.showMessageDialog (frame, "File 'jem.cfg' not found.", "Error", JOptionPane.ERROR_MESSAGE);  
    } //else
    
  } //saveConfig ();
  
    
  /**
   * Copy is enabled only while text is selected, and Select All only while the area holds text.
   */
  final void updateEditMenuState () 
  {
    if (messageHeaderTextArea.getText ().equals ("") ) 
    {
      copyPopupMenuItem.setEnabled (false);
      selectAllPopupMenuItem.setEnabled (false); 
    } //if
    else 
    {
      selectAllPopupMenuItem.setEnabled (true); 
    } //else
       
    if (messageHeaderTextArea.getSelectedText () != null) 
    {
      copyPopupMenuItem.setEnabled (true);
    } //if
    else 
    {
      copyPopupMenuItem.setEnabled (false);
    } //else
      
    Clipboard clip = Toolkit.getDefaultToolkit ().getSystemClipboard (); 
    Transferable data = clip.getContents (this);
    
    try 
    {
      data.getTransferData (DataFlavor.stringFlavor);
    } catch (Throwable t) 
    {
    } //try
    
  } //updateEditMenuState ()
  
  
  /**
   * Shows the wait cursor while the new look and feel is applied to every component in the frame.
   * Each of the four error paths restores the default cursor before showing the dialog.
   */
  private void setLookAndFeel (String className) 
  {
    
    try 
    {  
      frame.setCursor (Cursor.getPredefinedCursor (Cursor.WAIT_CURSOR) );
      UIManager.setLookAndFeel (className);
      SwingUtilities.updateComponentTreeUI (frame);
      frame.setCursor (Cursor.getPredefinedCursor (Cursor.DEFAULT_CURSOR) );  
        
    } 
    catch (IllegalAccessException e) 
    {
      frame.setCursor (Cursor.getPredefinedCursor (Cursor.DEFAULT_CURSOR) );  
      JOptionPane.showMessageDialog (frame, "IllegalAccessException: " + e.getMessage (), 
                                     "Error", JOptionPane.ERROR_MESSAGE);
    } catch (InstantiationException e) 
    {
      frame.setCursor (Cursor.getPredefinedCursor (Cursor.DEFAULT_CURSOR) );  
      JOptionPane.showMessageDialog (frame, "InstantiationException: " + e.getMessage (), 
                                     "Error", JOptionPane.ERROR_MESSAGE);
    } catch (ClassNotFoundException e) 
    {
      frame.setCursor (Cursor.getPredefinedCursor (Cursor.DEFAULT_CURSOR) );  
      JOptionPane.showMessageDialog (frame, "ClassNotFoundException: " + e.getMessage (), 
                                     "Error", JOptionPane.ERROR_MESSAGE);
    } catch (UnsupportedLookAndFeelException e) 
    {
      frame.setCursor (Cursor.getPredefinedCursor (Cursor.DEFAULT_CURSOR) );  
      JOptionPane.showMessageDialog (frame, "UnsupportedLookAndFeelException: " + e.getMessage (), 
                                     "Error", JOptionPane.ERROR_MESSAGE);
    } //try 
    
  } //setLookAndFeel ()
  
     
  public static void main (String[] args)
  {
    // All setup, including the registration check, runs inside the constructor; the instance
    // itself is not kept.
    new JEM ();
  } //main
  
} //JEM
