/*
 * Builds and shows a modal about dialog: header labels, a bordered panel of licensee details read
 * from RegInfo, a read-only wrapping text area and an OK button, stacked by one GridBagLayout
 * driven by a single reused GridBagConstraints. The constructor ends with setVisible(true), and
 * because the dialog is modal that call blocks until OK or the window close hides it. The OK
 * button and the text area's right-click menu both report to actionPerformed, which dispatches on
 * the event source. updateMenuState runs before each popup so that Copy and Select All match the
 * current text and selection.
 */
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;

public class AboutDialog extends JDialog implements ActionListener
{
	private JButton okButton;
        private JTextArea textArea;
        private JScrollPane scrollPane;

        /**
         * Shown by both mouse handlers below; the enabled state of its items is refreshed by
         * updateMenuState just before each show.
         */
        JPopupMenu popupMenu;
        
        private JMenuItem cutMenuItem;
        private JMenuItem copyMenuItem;
        private JMenuItem pasteMenuItem;
        private JMenuItem selectAllMenuItem;
        

	/**
	 * Everything, including the popup menu, is built before the final setVisible(true), because on
	 * a modal dialog that call does not return until the dialog is hidden.
	 */
	AboutDialog(JFrame parent)
	{
		super(parent, "About JEM", true);

                // Register a listener for the close window event
                addWindowListener(new WindowAdapter() {
                     // The default close operation is set to DO_NOTHING_ON_CLOSE further down, so
                     // this handler is what makes the close box work: it hides the dialog, the
                     // same as the OK button does.
                     public void windowClosing(WindowEvent e) {
                        setVisible(false);
                        setModal(false);
                     }
                });

		
 		Container cp = getContentPane();
		String aboutText;
		String registrationText = "Registration: If you like JEM and use it regularly, you must "
                                + "register it by paying a small fee. By registering the "
                                + "software, you will be able to use it legally, and will "
                                + "be supporting my efforts to continually develop innovative "
                                + "products to best serve your needs. Beside this, the registered "
                                + "users will be receive a snag free version of JEM. See "
                                + "ReadMe.txt for more details.\n\n";

		// Unregistered users get the registration paragraph appended to the shared author block;
		// registered users see only the author block.
		if(RegInfo.getIsRegistered())
			aboutText = "Author: Jane Doe\n" + 
						   "Email: author@mail.example\n" + 
						   "Home Page: http://www.homepage.example/author\n\n";
		else
			aboutText = "Author: Jane Doe\n" + 
						   "Email: author@mail.example\n" + 
						   "Home Page: http://www.homepage.example/author\n\n" +
                                                   registrationText;
                                                   
                okButton = new JButton( "OK" );
               
                okButton.setMnemonic('o');
                                                   
                okButton.addActionListener( this );

                // The 5 rows and 25 columns only seed the preferred size; the scroll pane's
                // explicit preferred size set below governs the layout.
                textArea = new JTextArea( aboutText, 5, 25 );
                textArea.setEditable( false );
                textArea.setLineWrap( true );
                textArea.setWrapStyleWord(true);
                // Word wrap plus a never-shown horizontal bar makes the text reflow to the dialog
                // width; the vertical bar stays visible even when the text fits.
                scrollPane = new JScrollPane(
                                              textArea,       
                                              ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
                                              ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER
                                            );

		GridBagLayout layout    = new GridBagLayout();
		cp.setLayout(layout);

		// One constraints object is edited and reused for every component; setConstraints stores a
		// copy, so later edits leave components already added unchanged.
		GridBagConstraints gridBagCons = new GridBagConstraints();
		gridBagCons.fill        = GridBagConstraints.HORIZONTAL;
		gridBagCons.weightx     = 1.0;
		gridBagCons.weighty     = 0;
		gridBagCons.insets      = new Insets(2, 5, 2, 2);
		// REMAINDER ends the row after each component, so every component sits on its own row in a
		// single column.
		gridBagCons.gridwidth   = GridBagConstraints.REMAINDER;


		JLabel aboutDialogLabel = new JLabel( "Product Name: JEM" );
		layout.setConstraints(aboutDialogLabel, gridBagCons) ;
		cp.add( aboutDialogLabel );
		gridBagCons.insets      = new Insets(2, 5, 2, 2);
		aboutDialogLabel = new JLabel( "Version: 1.1.4" );
		layout.setConstraints(aboutDialogLabel, gridBagCons) ;
		cp.add( aboutDialogLabel );
		gridBagCons.insets      = new Insets(2, 5, 2, 2);
		aboutDialogLabel = new JLabel( "Copyright(C) 1999 Jane Doe" );
		layout.setConstraints(aboutDialogLabel, gridBagCons) ;
		cp.add( aboutDialogLabel );

		
		// The larger bottom inset separates the header labels from the licence panel below.
		gridBagCons.insets      = new Insets(2, 5, 4, 2);		
		aboutDialogLabel = new JLabel( "All rights reserved." );
		layout.setConstraints(aboutDialogLabel, gridBagCons) ;
		cp.add( aboutDialogLabel );

		if(RegInfo.getIsRegistered() || !RegInfo.getIsRegistered())
		{
			JPanel licencePanel = new JPanel();
			licencePanel.setBorder(BorderFactory.createLoweredBevelBorder());
			licencePanel.setLayout(layout);
			
			JLabel licensedToLabel = new JLabel();
			JLabel nameLabel = new JLabel();
			JLabel emailLabel = new JLabel();
			JLabel companyLabel = new JLabel();

			// Zero vertical insets pack the licence lines tightly; the same insets also apply to
			// the panel itself when it is placed in the content pane.
			gridBagCons.insets      = new Insets(0, 5, 0, 5);		

			licensedToLabel.setText("This product is licensed to:");
			nameLabel.setText("Name :  " + RegInfo.getName());
			emailLabel.setText("Email :  " + RegInfo.getEmail());
			companyLabel.setText("Company :  " + RegInfo.getCompany());
		
			layout.setConstraints(licensedToLabel, gridBagCons) ;
			licencePanel.add(licensedToLabel);

			layout.setConstraints(nameLabel, gridBagCons) ;
			licencePanel.add(nameLabel);

			layout.setConstraints(emailLabel, gridBagCons) ;
			licencePanel.add(emailLabel);

			layout.setConstraints(companyLabel, gridBagCons) ;
			licencePanel.add(companyLabel);
			layout.setConstraints(licencePanel, gridBagCons);
			cp.add(licencePanel);
		}

                // Add the JScrollPane
                gridBagCons.insets = new Insets(7, 2, 2, 2);
		// This is the only component given a nonzero weighty, so all extra vertical space goes to
		// the text area, and BOTH lets it grow in height.
		gridBagCons.fill   = GridBagConstraints.BOTH;
         	gridBagCons.weighty = 0.7;
		layout.setConstraints(scrollPane, gridBagCons) ;
		cp.add( scrollPane );
                scrollPane.setPreferredSize(new Dimension(315, 90));
                scrollPane.transferFocus();
               // Add the OK button
               gridBagCons.insets = new Insets(4, 2, 2, 2);
               // Weighty and fill are reset so the button keeps its natural height instead of
               // taking a share of the extra space.
               gridBagCons.weighty = 0;
               gridBagCons.fill   = GridBagConstraints.HORIZONTAL;
		layout.setConstraints(okButton, gridBagCons) ;
		cp.add( okButton );
                // Request bring focus on the OK button
                okButton.requestFocus();

                // pack lays out the components first; the fixed size that follows replaces the
                // packed size. centerDialog must come after setSize because it reads getSize.
                pack();

                // Set size of the dialog manually
                setSize(new Dimension(327, 321));

                // Center dialog manually
                centerDialog();

                // Disable closing of JDialog
                setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);

                // Create a popup menu
                popupMenu = new JPopupMenu();
                
                // Create and add component to popup menu
                cutMenuItem = new JMenuItem("Cut", KeyEvent.VK_T);
                // updateMenuState never re-enables Cut or Paste, so they stay greyed out.
                cutMenuItem.setEnabled(false); // Irrelevant since it's read only
                cutMenuItem.addActionListener(this);
                popupMenu.add(cutMenuItem);

                copyMenuItem = new JMenuItem("Copy", KeyEvent.VK_C);
                copyMenuItem.addActionListener(this);
                popupMenu.add(copyMenuItem);

                pasteMenuItem = new JMenuItem("Paste", KeyEvent.VK_P);
                pasteMenuItem.setEnabled(false); // Irrelevant since it's read only
                pasteMenuItem.addActionListener(this);
                popupMenu.add(pasteMenuItem);

                popupMenu.addSeparator();

                selectAllMenuItem = new JMenuItem("Select All", KeyEvent.VK_L);
                selectAllMenuItem.addActionListener(this);
                popupMenu.add(selectAllMenuItem);

                // The popup trigger is tested on both press and release because platforms differ
                // on which of the two events is the trigger.
                textArea.addMouseListener(new MouseAdapter() {
                        public void mousePressed(MouseEvent e) {
                           if(e.isPopupTrigger()) {
                              updateMenuState();
                              popupMenu.show(e.getComponent(), e.getX(), e.getY());
                           }
                        }
                        public void mouseReleased(MouseEvent e) {
                           if(e.isPopupTrigger()) {
                              updateMenuState();
                              popupMenu.show(e.getComponent(), e.getX(), e.getY());
                           }
                        }
		});
                // Show the dialog box
                setVisible(true);       
	}

        /**
         * Uses integer division of the free screen space; for example, a 1024x768 screen and a
         * 327x321 dialog give (697/2, 447/2) = (348, 223).
         */
        public void centerDialog() {
           Toolkit tk = getToolkit();

           setLocation((tk.getScreenSize().width - getSize().width)/2,
              (tk.getScreenSize().height- getSize().height)/2);
        }
        
	/**
	 * Dispatches on the identity of the source component; the menu items delegate to the text
	 * area's own clipboard and selection operations.
	 */
	public void actionPerformed( ActionEvent ae )
	{
           
		Object sourceButton = ae.getSource();
		if ( sourceButton == okButton )
		{
			// Hiding ends the modal setVisible call that the constructor is blocked in.
			setVisible( false );
                        setModal(false);
		}
                else if(sourceButton == cutMenuItem)
                   textArea.cut();
                else if(sourceButton == copyMenuItem)
                   textArea.copy();
                else if(sourceButton == pasteMenuItem)
                   textArea.paste();
                else if(sourceButton == selectAllMenuItem)
                   textArea.selectAll();
	}
        
        /**
         * Copy is first switched off for empty text, but the selection check below then sets it
         * again in either case, so in the end Copy is enabled only when some text is selected.
         */
        final void updateMenuState() {
           if(textArea.getText().equals("")) {
              copyMenuItem.setEnabled(false);
              selectAllMenuItem.setEnabled(false);
           }
           else {
              selectAllMenuItem.setEnabled(true);
           }
           if(textArea.getSelectedText() != null) {
              copyMenuItem.setEnabled(true);
           }
           else {
              copyMenuItem.setEnabled(false);
           }
           Transferable content;

           // Get access to the system clipboard and try to read its text
           content= Toolkit.getDefaultToolkit().getSystemClipboard().getContents(this);
           // Any failure to read the clipboard as a string is swallowed, so the popup menu is
           // still shown.
           try {
              content.getTransferData(DataFlavor.stringFlavor);
           }
           catch(Throwable e) {}
        }
}
