/*
 * Builds and shows a modal configuration dialog for POP3 mail settings: server, user name,
 * password, an email application path, a yes/no choice on marking mail from listed senders as
 * junk, and the list of those junk addresses. The constructor lays out the form, fills it from
 * jem.cfg through initializeDisplay, then blocks in setVisible(true) until OK, Cancel or the
 * window close hides the dialog. actionPerformed handles every button, popup item and Enter key
 * event. On OK it validates the form and writes the values back to jem.cfg in the same fixed order
 * they are read. Callers read getSelectedOption after the constructor returns to learn how the
 * dialog was closed.
 */
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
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
import java.util.Date;
import java.util.Vector;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

/**
 * The instance is registered as the action listener for its own buttons, address field and popup
 * items, so one handler serves the whole dialog.
 */
public class JEMConfig implements ActionListener {

    JDialog dialog;
    JList junkAddressList;
    JButton addButton;
    JButton removeButton;
    JButton OKButton;
    JButton cancelButton;
    JButton browseButton;
    JButton mailAppButton;
    JTextField pop3ServerTextField;
    JTextField userNameTextField;
    JTextField junkAddressTextField;
    /**
     * Text field the popup menu was last opened on; cut, copy, paste and select all act on it, and
     * it stays null until a popup has been shown.
     */
    JTextField currentTextField;
    JPasswordField passwordField;
    JComboBox modeComboBox;
    JCheckBox quitCheckBox;
    /**
     * Creation dates of the junk addresses, kept parallel to junkAddressListModel so index i holds
     * the Date address i was added; every add and remove must change both at the same index.
     */
    Vector dateVector;
    private JPopupMenu popupMenu;
    private JMenuItem cutMenuItem;
    private JMenuItem copyMenuItem;
    private JMenuItem pasteMenuItem;
    private JMenuItem selectAllMenuItem;

    public static int OK_BUTTON = 0;
    public static int CANCEL_BUTTON = 1;
    /**
     * Starts as CANCEL_BUTTON and becomes OK_BUTTON only after OK passes validation.
     */
    int selectedOption = CANCEL_BUTTON;
    JEMListModel junkAddressListModel;

    String pop3Server;
    String userName;
    String password;
    /**
     * Empty until a file is chosen or loaded; chooseMailApp keeps the previous value when the
     * chooser is cancelled.
     */
    String mailAppPath = "";

    public JEMConfig(JFrame parent) {

        dialog = new JDialog(parent, "Configuration", true);
        // Closing is routed through the listener below so the title-bar close records
        // CANCEL_BUTTON exactly as the Cancel button does.
        dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        dialog.addWindowListener(
                new WindowAdapter() {
                    @Override
                    public void windowClosing(WindowEvent event) {
                        selectedOption = CANCEL_BUTTON;
                        dialog.setVisible(false);
                    }
                }
        );

        Container pane = dialog.getContentPane();
        // One layout and one constraints object serve the content pane and both bordered panels;
        // setConstraints copies cons, so each later change applies only to components registered
        // after it. Labels use RELATIVE width and weightx 0, fields use REMAINDER and weightx 1,
        // which ends each row and gives the field the spare width.
        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints cons = new GridBagConstraints();
        pane.setLayout(layout);

        //add Pop3 Server area
        JPanel pop3Panel = new JPanel();
        pop3Panel.setLayout(layout);
        pop3Panel.setBorder(BorderFactory.createEtchedBorder());
        JLabel pop3ServerLabel = new JLabel("POP3 Server");
        cons.fill = GridBagConstraints.BOTH;
        cons.insets = new Insets(5, 5, 5, 5);
        cons.gridwidth = GridBagConstraints.RELATIVE;
        cons.weightx = 0;
        cons.weighty = 0;
        layout.setConstraints(pop3ServerLabel, cons);
        pop3Panel.add(pop3ServerLabel);
        pop3ServerTextField = new JTextField();
        pop3ServerTextField.requestFocus();
        cons.gridwidth = GridBagConstraints.REMAINDER;
        cons.weightx = 1;
        layout.setConstraints(pop3ServerTextField, cons);
        pop3Panel.add(pop3ServerTextField);
        JLabel userNameLabel = new JLabel("User Name");
        userNameTextField = new JTextField();
        cons.gridwidth = GridBagConstraints.RELATIVE;
        cons.weightx = 0;
        layout.setConstraints(userNameLabel, cons);
        pop3Panel.add(userNameLabel);
        cons.gridwidth = GridBagConstraints.REMAINDER;
        cons.weightx = 1;
        layout.setConstraints(userNameTextField, cons);
        pop3Panel.add(userNameTextField);
        JLabel passwordLabel = new JLabel("Password");
        passwordField = new JPasswordField();
        cons.gridwidth = GridBagConstraints.RELATIVE;
        cons.weightx = 0;
        layout.setConstraints(passwordLabel, cons);
        pop3Panel.add(passwordLabel);
        cons.gridwidth = GridBagConstraints.REMAINDER;
        layout.setConstraints(passwordField, cons);
        cons.weightx = 1;
        pop3Panel.add(passwordField);
        JLabel mailAppLabel = new JLabel("Email Application");
        mailAppButton = new JButton("Click here to select ...");
        mailAppButton.addActionListener(this);
        cons.gridwidth = GridBagConstraints.RELATIVE;
        cons.weightx = 0;
        layout.setConstraints(mailAppLabel, cons);
        pop3Panel.add(mailAppLabel);
        cons.gridwidth = GridBagConstraints.REMAINDER;
        cons.weightx = 0;
        layout.setConstraints(mailAppButton, cons);
        pop3Panel.add(mailAppButton);
        JLabel modeLabel = new JLabel("Mark email from specified addresses as junk?");
        cons.gridwidth = GridBagConstraints.RELATIVE;
        cons.weightx = 0;
        layout.setConstraints(modeLabel, cons);
        pop3Panel.add(modeLabel);
        modeComboBox = new JComboBox();
        modeComboBox.addItem("Yes");
        modeComboBox.addItem("No");
        modeComboBox.setEditable(false);
        cons.gridwidth = GridBagConstraints.REMAINDER;
        cons.weightx = 1;
        layout.setConstraints(modeComboBox, cons);
        pop3Panel.add(modeComboBox);
        // The whole panel is registered with the last field's constraints: a full row, horizontal
        // stretch and no vertical weight.
        layout.setConstraints(pop3Panel, cons);
        pane.add(pop3Panel);

        //add Junk Address area
        JPanel mainPanel = new JPanel();
        mainPanel.setLayout(layout);
        mainPanel.setBorder(BorderFactory.createEtchedBorder());
        JLabel junkAddressLabel = new JLabel("Email Address");
        junkAddressTextField = new JTextField(20);
        // Pressing Enter in this field fires the "Email Address" command, which adds the address
        // just as the Add button does.
        junkAddressTextField.addActionListener(this);
        junkAddressTextField.setActionCommand("Email Address");
        cons.gridwidth = GridBagConstraints.RELATIVE;
        cons.weightx = 0;
        layout.setConstraints(junkAddressLabel, cons);
        mainPanel.add(junkAddressLabel);
        cons.gridwidth = GridBagConstraints.REMAINDER;
        cons.weightx = 1;
        layout.setConstraints(junkAddressTextField, cons);
        mainPanel.add(junkAddressTextField);
        Container panel = new JPanel();
        panel.setLayout(new GridLayout(0, 2));
        addButton = new JButton("Add");
        removeButton = new JButton("Remove");
        // Disabled while the list is empty; initializeDisplay, addJunkAddress and Remove keep it
        // in step with the list size.
        removeButton.setEnabled(false);
        addButton.setActionCommand("Add");
        removeButton.setActionCommand("Remove");
        addButton.addActionListener(this);
        removeButton.addActionListener(this);
        addButton.setMnemonic('a');
        removeButton.setMnemonic('r');
        panel.add(addButton);
        panel.add(removeButton);
        cons.gridwidth = GridBagConstraints.REMAINDER;
        layout.setConstraints(panel, cons);
        mainPanel.add(panel);
        junkAddressListModel = new JEMListModel();
        dateVector = new Vector();
        junkAddressList = new JList();
        junkAddressList.setModel(junkAddressListModel);
        junkAddressList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        junkAddressList.setSelectedIndex(0);
        JScrollPane listScrollPane = new JScrollPane(junkAddressList);
        cons.gridwidth = GridBagConstraints.REMAINDER;
        // Weighty 1 lets the list, and the panel holding it, absorb extra height when the dialog
        // grows; the button row sets it back to 0.
        cons.weighty = 1;
        layout.setConstraints(listScrollPane, cons);
        mainPanel.add(listScrollPane);
        layout.setConstraints(mainPanel, cons);
        pane.add(mainPanel);

        //add Accept Cancel buttons
        JPanel buttonPanel = new JPanel();
        buttonPanel.setBorder(BorderFactory.createEmptyBorder());
        buttonPanel.setLayout(new GridLayout(0, 2));
        OKButton = new JButton("OK");
        cancelButton = new JButton("Cancel");
        OKButton.setActionCommand("OK");
        cancelButton.setActionCommand("Cancel");
        OKButton.addActionListener(this);
        cancelButton.addActionListener(this);
        OKButton.setMnemonic('o');
        cancelButton.setMnemonic('c');
        buttonPanel.add(OKButton);
        buttonPanel.add(cancelButton);
        cons.gridwidth = GridBagConstraints.REMAINDER;
        cons.weighty = 0;
        layout.setConstraints(buttonPanel, cons);
        pane.add(buttonPanel);

        // Loading must run after every field it fills has been created.
        initializeDisplay();

        popupMenu = new JPopupMenu();
        cutMenuItem = new JMenuItem("Cut", KeyEvent.VK_T);
        cutMenuItem.addActionListener(this);
        popupMenu.add(cutMenuItem);
        copyMenuItem = new JMenuItem("Copy", KeyEvent.VK_C);
        copyMenuItem.addActionListener(this);
        popupMenu.add(copyMenuItem);
        pasteMenuItem = new JMenuItem("Paste", KeyEvent.VK_P);
        pasteMenuItem.setEnabled(false);
        pasteMenuItem.addActionListener(this);
        popupMenu.add(pasteMenuItem);
        popupMenu.addSeparator();
        selectAllMenuItem = new JMenuItem("Select All", KeyEvent.VK_L);
        selectAllMenuItem.addActionListener(this);
        popupMenu.add(selectAllMenuItem);
        // Only these three fields get the popup; the password field has none.
        junkAddressTextField.addMouseListener(new PopupAdapter(this));
        pop3ServerTextField.addMouseListener(new PopupAdapter(this));
        userNameTextField.addMouseListener(new PopupAdapter(this));

        dialog.pack();
        // The fixed size replaces the packed one and is applied before centring, because the
        // offsets below use getSize.
        dialog.setSize(new Dimension(575, 469));
        Toolkit toolkit = dialog.getToolkit();
        int x = (toolkit.getScreenSize().width - dialog.getSize().width) / 2;
        // Centres the dialog: on a 1920x1080 screen x = (1920 - 575) / 2 = 672 and y = (1080 -
        // 469) / 2 = 305, with integer division dropping the half pixel.
        int y = (toolkit.getScreenSize().height - dialog.getSize().height) / 2;
        dialog.setLocation(x, y);
        // The dialog is modal, so this call blocks until actionPerformed or the close listener
        // hides it, and the constructor returns only afterwards.
        dialog.setVisible(true);
    }

    /**
     * Shows the shared popup menu on a popup trigger and records which text field it was opened on
     * before any menu item acts on it.
     */
    private static class PopupAdapter extends MouseAdapter {
        final JEMConfig owner;

        public PopupAdapter(JEMConfig owner) {
            this.owner = owner;
        }

        /**
         * Both press and release are checked because platforms differ in which of the two reports
         * isPopupTrigger.
         */
        @Override
        public void mousePressed(MouseEvent e) {
            if (e.isPopupTrigger()) {
                owner.currentTextField = (JTextField) e.getSource();
                updateMenuState(owner.currentTextField);
                owner.popupMenu.show(e.getComponent(), e.getX(), e.getY());
            }
        }

        @Override
        public void mouseReleased(MouseEvent e) {
            if (e.isPopupTrigger()) {
                owner.currentTextField = (JTextField) e.getSource();
                updateMenuState(owner.currentTextField);
                owner.popupMenu.show(e.getComponent(), e.getX(), e.getY());
            }
        }

        /**
         * Select all depends only on whether the text is empty; cut and copy are finally set by
         * whether any text is selected, overriding the first block.
         */
        private void updateMenuState(JTextField textField) {
            if (textField.getText().equals("")) {
                owner.cutMenuItem.setEnabled(false);
                owner.copyMenuItem.setEnabled(false);
                owner.selectAllMenuItem.setEnabled(false);
            } else {
                owner.selectAllMenuItem.setEnabled(true);
            }
            String selectedText = textField.getSelectedText();
            if (selectedText != null) {
                owner.cutMenuItem.setEnabled(true);
                owner.copyMenuItem.setEnabled(true);
            } else {
                owner.cutMenuItem.setEnabled(false);
                owner.copyMenuItem.setEnabled(false);
            }
            // Paste is only offered when the clipboard holds text
            Clipboard systemClip = Toolkit.getDefaultToolkit().getSystemClipboard();
            Transferable clipData = systemClip.getContents(owner.dialog);
            // Any failure, such as a null result when the clipboard is empty or content with no
            // string flavour, lands in the catch and disables Paste.
            try {
                clipData.getTransferData(DataFlavor.stringFlavor);
                owner.pasteMenuItem.setEnabled(true);
            } catch (Throwable t) {
                owner.pasteMenuItem.setEnabled(false);
            }
        }
    }

    /**
     * Reads jem.cfg from the working directory as a deflate-compressed object stream, in the same
     * order the OK handler writes it; when the file is absent the form keeps its blank defaults.
     */
    public void initializeDisplay() {

        File file = new File("jem.cfg");
        if (file.exists()) {
            try (FileInputStream fis = new FileInputStream("jem.cfg")) {
                ObjectInputStream ois = new ObjectInputStream(new InflaterInputStream(fis));
                pop3Server = (String) ois.readObject();
                pop3ServerTextField.setText(pop3Server);
                userName = (String) ois.readObject();
                userNameTextField.setText(userName);
                password = (String) ois.readObject();
                passwordField.setText(password);
                mailAppPath = (String) ois.readObject();
                // A saved empty path leaves the button on its "Click here" prompt.
                if (!mailAppPath.equals("")) {
                    mailAppButton.setText(mailAppPath);
                    mailAppButton.setToolTipText(mailAppPath);
                }
                modeComboBox.setSelectedItem((String) ois.readObject());
                junkAddressListModel.setVector((Vector) ois.readObject());
                // Replaces the fresh vector made in the constructor, keeping the dates aligned
                // with the loaded address list.
                dateVector = (Vector) ois.readObject();
                if (junkAddressListModel.getSize() > 0) {
                    removeButton.setEnabled(true);
                }
                ois.close();
            } catch (IOException ex) {
                JOptionPane.showMessageDialog(dialog, "IOException: " + ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
            } catch (ClassNotFoundException ex) {
                JOptionPane.showMessageDialog(dialog, "ClassNotFoundException: " + ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    /**
     * Buttons and the address field are matched by action command, while the mail-app button and
     * popup items are matched by event source.
     */
    public void actionPerformed(ActionEvent e) {

        Object source = e.getSource();
        if (e.getActionCommand().equals("Add")) {
            addJunkAddress();
        }
        if (e.getActionCommand().equals("Remove")) {
            // The list allows a single selection; -1 means nothing is selected and the click does
            // nothing.
            int selectedIndex = junkAddressList.getSelectedIndex();
            if (selectedIndex != -1) {
                junkAddressListModel.remove(selectedIndex);
                // The date at the same index goes too, so the two lists stay parallel.
                dateVector.remove(selectedIndex);
                if (junkAddressListModel.getSize() == 0) {
                    removeButton.setEnabled(false);
                }
            }
        }
        if (e.getActionCommand().equals("OK")) {
            // Every check runs even after one fails, so the user sees one error dialog per missing
            // item and the dialog stays open.
            boolean ok = true;
            pop3Server = pop3ServerTextField.getText();
            if (pop3Server.equals("")) {
                JOptionPane.showMessageDialog(dialog, "POP3 server not specified.", "Error", JOptionPane.ERROR_MESSAGE);
                ok = false;
            }
            userName = userNameTextField.getText();
            if (userName.equals("")) {
                JOptionPane.showMessageDialog(dialog, "User name not specified.", "Error", JOptionPane.ERROR_MESSAGE);
                ok = false;
            }
            password = new String(passwordField.getPassword());
            if (password.equals("")) {
                JOptionPane.showMessageDialog(dialog, "Password not specified.", "Error", JOptionPane.ERROR_MESSAGE);
                ok = false;
            }
            if (junkAddressListModel.getSize() == 0) {
                JOptionPane.showMessageDialog(dialog, "No email address specified.", "Error", JOptionPane.ERROR_MESSAGE);
                ok = false;
            }
            mailAppPath = mailAppButton.getText();
            if (!mailAppPath.equals("")) {
                // Strip command-line arguments that follow the executable name
                int index = mailAppPath.indexOf(".exe ");
                // For example "mail.exe -x" has ".exe " at index 4, so substring(0, 8) checks
                // "mail.exe"; a path without ".exe " is checked whole.
                File mailAppFile = new File((index == -1) ? mailAppPath : mailAppPath.substring(0, index + 4));
                if (!mailAppFile.exists() || !mailAppFile.isFile()) {
                    // A label still showing the "Click here" prompt means no application was
                    // chosen, which is allowed.
                    if (!mailAppPath.startsWith("Click here")) {
                        JOptionPane.showMessageDialog(dialog, "File '" + mailAppFile + "' not found.",
                                "Error", JOptionPane.ERROR_MESSAGE);
                        ok = false;
                    }
                }
            }
            if (ok) {
                try (FileOutputStream fos = new FileOutputStream("jem.cfg")) {
                    // jem.cfg holds the password, so only its owner may read it
                    File cfgFile = new File("jem.cfg");
                    cfgFile.setReadable(false, false);
                    cfgFile.setReadable(true, true);
                    ObjectOutputStream oos = new ObjectOutputStream(new DeflaterOutputStream(fos));
                    oos.writeObject(pop3Server);
                    oos.writeObject(userName);
                    oos.writeObject(password);
                    // Saving "" for the prompt label lets initializeDisplay recognise that no
                    // application was chosen.
                    if (mailAppPath.startsWith("Click here")) {
                        oos.writeObject("");
                    } else {
                        oos.writeObject(mailAppPath);
                    }
                    // The mode is stored as the selected "Yes" or "No" string, matching the
                    // setSelectedItem call on load.
                    oos.writeObject(modeComboBox.getSelectedItem());
                    oos.writeObject(junkAddressListModel.getVector());
                    oos.writeObject(dateVector);
                    oos.flush();
                    oos.close();
                } catch (IOException ex) {
                    JOptionPane.showMessageDialog(dialog, "IOException: " + ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                } finally {
                    selectedOption = OK_BUTTON;
                    dialog.setVisible(false);
                }
            }
        }
        if (e.getActionCommand().equals("Cancel")) {
            selectedOption = CANCEL_BUTTON;
            dialog.setVisible(false);
        }
        // Enter in the junk address field.
        if (e.getActionCommand().equals("Email Address")) {
            addJunkAddress();
        }
        // These source checks run independently of the command checks above.
        if (source == mailAppButton) {
            chooseMailApp();
            mailAppButton.setToolTipText(mailAppButton.getText());
        } else if (source == cutMenuItem) {
            currentTextField.cut();
        } else if (source == copyMenuItem) {
            currentTextField.copy();
        } else if (source == pasteMenuItem) {
            currentTextField.paste();
        } else if (source == selectAllMenuItem) {
            currentTextField.selectAll();
        }
    }

    /**
     * Opens a file chooser filtered by JEMFileFilter and writes the result into the button label,
     * which OK later reads back as the path.
     */
    private void chooseMailApp() {

        JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle("Select Email Application");
        chooser.setFileFilter(new JEMFileFilter());
        int returnValue = chooser.showOpenDialog(dialog);
        if (returnValue == JFileChooser.APPROVE_OPTION) {
            mailAppPath = chooser.getSelectedFile().toString();
            mailAppButton.setToolTipText(mailAppPath);
        } else {
            // On cancel, mailAppPath keeps its previous value and focus returns to the address
            // field.
            junkAddressTextField.requestFocus();
        }
        // The check ignores case; a Netscape executable gets " -mail" appended, and OK strips that
        // argument again before checking that the file exists.
        if (mailAppPath.toLowerCase().endsWith("netscape.exe")) {
            mailAppButton.setText(mailAppPath + " -mail");
        } else if (!mailAppPath.equals("")) {
            mailAppButton.setText(mailAppPath);
        }
    }

    /**
     * Validates the typed text, rejects duplicates and otherwise appends it, with the current
     * date, to the two parallel lists.
     */
    private void addJunkAddress() {

        String newAddress = junkAddressTextField.getText();
        // The only requirements are an "@" somewhere and more than one character: "@" alone is
        // rejected, "a@" is accepted.
        if ((newAddress.indexOf("@") == -1) || (newAddress.length() <= 1)) {
            JOptionPane.showMessageDialog(dialog, "'" + newAddress + "' is not a valid email address.",
                    "Error", JOptionPane.ERROR_MESSAGE);
        } else {
            // The duplicate check is an exact, case-sensitive string match.
            if (junkAddressListModel.contains(newAddress)) {
                JOptionPane.showMessageDialog(dialog, "'" + newAddress + "' already exists in the list",
                        "Error", JOptionPane.ERROR_MESSAGE);
                junkAddressTextField.setText("");
            } else {
                junkAddressListModel.add(newAddress);
                dateVector.add(new Date());
                junkAddressTextField.setText("");
                removeButton.setEnabled(true);
                // Scrolls to the new last row so the added address is visible.
                junkAddressList.ensureIndexIsVisible(junkAddressListModel.getSize() - 1);
                junkAddressTextField.requestFocus();
            }
        }
    }

    /**
     * Meaningful once the constructor has returned, since the modal dialog holds it until it is
     * closed.
     */
    public int getSelectedOption() {
        return selectedOption;
    }
}
