/*
 * Drives JEM only through its own menu items and buttons, checking the Configuration dialog's
 * checks and its saving of jem.cfg, Retrieve Messages starting the configured mail application,
 * Select All and Copy, look-and-feel switching and the About box. Each test starts JEM with
 * startJEM, and cleanUp disposes every window and deletes jem.cfg before and after each test. A
 * press that opens a modal dialog goes through click, which queues it with invokeLater, so the
 * test thread stays free to answer that dialog with dismiss. Presses that open nothing use onEDT,
 * which returns only after the press has run.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dialog;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.io.File;
import java.nio.file.Files;
import java.util.Date;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.filechooser.FileFilter;

import org.junit.jupiter.api.Test;

/**
 * Configuration, Retrieve Messages, the Edit menu and Help > About, through JEM's own menu items.
 */
class MenuTest extends JEMTestSupport {

    /** A mail application: a script that leaves a file behind when it runs. */
    static File mailApp(File ranFile) throws Exception {
        // The path is made absolute because the test later compares it with the path JEM saves and
        // shows on its chooser button.
        File script = new File("mailapp.sh").getAbsoluteFile();
        // A shell script whose one effect is creating ranFile, so a test can tell it ran by
        // checking that the file exists.
        Files.writeString(script.toPath(), "#!/bin/sh\ntouch '" + ranFile.getAbsolutePath() + "'\n");
        script.setExecutable(true);
        return script;
    }

    static void type(JTextField field, String text) throws Exception {
        // Runs through invokeAndWait, so the text is set before the next step reads or submits the
        // field.
        onEDT(() -> field.setText(text));
    }

    @Test
    void configurationChecksAndSavesTheSettings() throws Exception {
        JEM jem = startJEM();
        File script = mailApp(new File("unused"));
        click(jem.editConfigMenuItem);
        Dialog config = await("Configuration");
        List<JTextField> fields = findAll(config, JTextField.class); // server, user, password, address
        JTextField address = fields.get(3);
        type(fields.get(1), "jem");
        type(fields.get(2), "secret");
        type(address, "spam@junk.example");
        click(find(config, JButton.class, "Add"));
        type(address, "bob@friends.example");
        onEDT(address::postActionEvent); // Enter in the field
        type(address, "nodot");
        // invokeLater rather than onEDT, because the invalid address opens a modal Error dialog
        // that would block invokeAndWait until it is answered.
        SwingUtilities.invokeLater(address::postActionEvent);
        assertEquals("'nodot' is not a valid email address.", dismiss("Error", "OK"));
        type(address, "spam@junk.example");
        click(find(config, JButton.class, "Add"));
        // Adding an address that is already listed is refused with its own Error dialog, so the
        // list still has two entries.
        assertEquals("'spam@junk.example' already exists in the list", dismiss("Error", "OK"));
        JList<?> list = findAll(config, JList.class).get(0);
        onEDT(() -> list.setSelectedIndex(1));
        click(find(config, JButton.class, "Remove"));
        onEDT(() -> { }); // waits for the click
        assertEquals(-1, list.getSelectedIndex()); // a second Remove finds nothing to remove

        click(find(config, JButton.class, "Click here to select ..."));
        JFileChooser chooser = findAll(await("Select Email Application"), JFileChooser.class).get(0);
        FileFilter filter = chooser.getFileFilter();
        assertInstanceOf(JEMFileFilter.class, filter);
        // The filter lowercases the name, so "mail.EXE" passes, and a directory passes so the user
        // can browse.
        assertTrue(filter.accept(new File("mail.EXE")) && filter.accept(new File(".").getAbsoluteFile()));
        // The script ends in ".sh" and is filtered out, so it is selected directly below and the
        // chooser is approved without a listing.
        assertFalse(filter.accept(script));
        onEDT(() -> {
            chooser.setSelectedFile(script);
            chooser.approveSelection();
        });

        // The server field is still empty, so OK is refused: the dialog stays open and jem.cfg is
        // not written.
        click(find(config, JButton.class, "OK"));
        assertEquals("POP3 server not specified.", dismiss("Error", "OK"));
        assertTrue(config.isShowing());
        assertFalse(CFG.exists());

        type(fields.get(0), "localhost");
        // dismiss returns once the dialog stops showing, and the test reads jem.cfg only after
        // that.
        dismiss("Configuration", "OK");
        Object[] cfg = readCfg();
        // The mode was never changed in the dialog, so "Yes" here is the value the dialog starts
        // with.
        assertEquals(List.of("localhost", "jem", "secret", script.getPath(), "Yes", List.of("spam@junk.example")),
                List.of(cfg).subList(0, 6));
        // One date is saved for each address, and one address is left.
        assertEquals(1, ((List<?>) cfg[6]).size());
        assertEquals("rw-------", cfgPermissions()); // it holds the password

        // reopened, it shows the saved values; Cancel leaves jem.cfg alone
        click(jem.editConfigMenuItem);
        config = await("Configuration");
        fields = findAll(config, JTextField.class);
        assertEquals("localhost", fields.get(0).getText());
        assertEquals("jem", fields.get(1).getText());
        assertEquals("spam@junk.example", findAll(config, JList.class).get(0).getModel().getElementAt(0));
        // find fails the test unless a button carries the saved script path as its text.
        find(config, JButton.class, script.getPath());
        type(fields.get(0), "elsewhere");
        dismiss("Configuration", "Cancel");
        // The server changed to "elsewhere" before Cancel is not in jem.cfg.
        assertEquals("localhost", readCfg()[0]);
    }

    @Test
    void retrieveMessagesLaunchesTheEmailApplication() throws Exception {
        JEM jem = startJEM();
        File ran = new File("mailapp-ran");
        // Deleted first, so a file left from an earlier run cannot make the check below pass.
        ran.delete();
        writeCfg("secret", mailApp(ran).getPath(), "Yes", List.of("spam@junk.example"), new Date());
        onEDT(jem.getNewMsgMenuItem::doClick);
        // The script runs in a process of its own, so the test polls for its file for up to 100 ×
        // 50 ms = 5 seconds.
        for (int i = 0; i < 100 && !ran.exists(); i++) {
            Thread.sleep(50);
        }
        assertTrue(ran.exists());

        // An empty mail application path makes the launch fail, and that opens a modal Error
        // dialog, hence click here rather than onEDT.
        writeCfg("secret", "", "Yes", List.of("spam@junk.example"), new Date());
        click(jem.getNewMsgMenuItem);
        assertEquals("Could not launch email applcation.", dismiss("Error", "OK"));
    }

    @Test
    void selectAllAndCopyPutTheMessageHeadersOnTheClipboard() throws Exception {
        JEM jem = startJEM();
        onEDT(() -> jem.messageHeaderTextArea.setText("From: spam@junk.example\nSubject: Buy now\n"));
        // The same Select All then Copy pair is run from the menu bar and then from the popup
        // menu.
        AbstractButton[][] selectAllThenCopy = {
                {jem.editSelectAllMenuItem, jem.editCopyMenuItem},
                {find(jem.popupMenu, JMenuItem.class, "Select All"), find(jem.popupMenu, JMenuItem.class, "Copy")}};
        for (AbstractButton[] items : selectAllThenCopy) {
            // The clipboard is emptied each round, so text copied in the first round cannot make
            // the second round pass.
            Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(""), null);
            // Clears the selection, so Copy puts the whole text on the clipboard only if Select
            // All selected it.
            onEDT(() -> jem.messageHeaderTextArea.select(0, 0));
            onEDT(items[0]::doClick);
            onEDT(items[1]::doClick);
            assertEquals(jem.messageHeaderTextArea.getText(),
                    Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
        }
    }

    @Test
    void changeLookAndFeel() throws Exception {
        JEM jem = startJEM();
        onEDT(jem.motifLnfMenuItem::doClick);
        assertEquals("com.sun.java.swing.plaf.motif.MotifLookAndFeel", UIManager.getLookAndFeel().getClass().getName());
        click(jem.windowsLnfMenuItem);
        // That look and feel's class is missing here, and JEM reports the ClassNotFoundException
        // in a modal Error dialog.
        assertTrue(dismiss("Error", "OK").startsWith("ClassNotFoundException: "));
        // The look and feel is JVM-wide UIManager state, so Metal is set back before the test
        // ends.
        onEDT(jem.metalLnfMenuItem::doClick);
        assertEquals("javax.swing.plaf.metal.MetalLookAndFeel", UIManager.getLookAndFeel().getClass().getName());
    }

    @Test
    void helpAboutOpensTheAboutBox() throws Exception {
        JEM jem = startJEM();
        click(jem.aboutMenuItem);
        // dismiss returns the About box's labels joined by newlines, and one of them holds the
        // product name.
        assertTrue(dismiss("About JEM", "OK").contains("Product Name: JEM"));
    }
}
