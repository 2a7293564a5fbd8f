/*
 * Runs JEM's POP3 jobs against messages that deliver sends by SMTP to jem@localhost before JEM
 * starts, one each from a junk sender and two friends. Each test writes jem.cfg with a password, a
 * mode and an address list, runs Retrieve Message Headers and then Delete, and checks the table
 * rows, the status text, the messages left on the server and the addresses and dates JEM writes
 * back. Both jobs run on JEM's pop3Thread, which retrieve and deleteJunk join before anything is
 * checked.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import jakarta.mail.Message;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.icegreen.greenmail.util.ServerSetupTest;

/**
 * The table jobs against GreenMail serving POP3 on 127.0.0.1 port 110, the port POP3.java fixes.
 */
class MessageTableTest extends JEMTestSupport {

    /**
     * The account has login "jem" and password "secret" to match the server and user writeCfg
     * writes, so "secret" logs in and "wrong" is refused; the SMTP setup serves only the
     * deliveries.
     */
    @RegisterExtension
    static GreenMailExtension greenMail = new GreenMailExtension(new ServerSetup[] {
            new ServerSetup(110, "127.0.0.1", ServerSetup.PROTOCOL_POP3), ServerSetupTest.SMTP })
            .withConfiguration(GreenMailConfiguration.aConfig().withUser("jem@localhost", "jem", "secret"));

    static final String SPAM = "spam@junk.example", ALICE = "alice@friends.example", BOB = "bob@friends.example";

    JEM jem;

    @BeforeEach
    void deliver() throws Exception {
        // Delivery order is the row order the tests expect: row 0 is SPAM, row 1 ALICE, row 2 BOB.
        GreenMailUtil.sendTextEmailTest("jem@localhost", SPAM, "Buy now", "Cheap.");
        GreenMailUtil.sendTextEmailTest("jem@localhost", ALICE, "Lunch", "Noon?");
        GreenMailUtil.sendTextEmailTest("jem@localhost", BOB, "Report", "Attached.");
        jem = startJEM();
    }

    /** Retrieve Message Headers from the File menu, waiting for the POP3 thread. */
    void retrieve() throws Exception {
        onEDT(jem.connectMenuItem::doClick);
        // The test reads pop3Thread only after the menu handler has returned, then waits up to 10
        // seconds for that thread to finish.
        jem.pop3Thread.join(10000);
    }

    void deleteJunk() throws Exception {
        onEDT(jem.deleteButton::doClick);
        jem.pop3Thread.join(10000);
    }

    List<String> subjectsOnServer() throws Exception {
        List<String> subjects = new ArrayList<>();
        // Messages that a POP3 delete removed no longer appear here, so the subjects left show
        // what the delete kept.
        for (Message message : greenMail.getReceivedMessages()) {
            subjects.add(message.getSubject());
        }
        return subjects;
    }

    @SuppressWarnings("unchecked")
    List<String> cfgAddresses() throws Exception {
        // Index 5 is the address Vector, in the order writeCfg writes the seven objects.
        return (List<String>) readCfg()[5];
    }

    @Test
    void retrieveMessageHeadersMarksListedSendersInModeYes() throws Exception {
        writeCfg("secret", "", "Yes", List.of(SPAM), new Date());
        retrieve();

        assertEquals(3, jem.table.getRowCount());
        String[][] expected = {{SPAM, "Buy now", "Yes"}, {ALICE, "Lunch", "No"}, {BOB, "Report", "No"}};
        for (int row = 0; row < 3; row++) {
            assertTrue(((String) jem.table.getValueAt(row, 0)).contains("<" + expected[row][0] + ">"));
            // The subject cell is padded, so it is trimmed before comparing.
            assertEquals(expected[row][1], ((String) jem.table.getValueAt(row, 1)).trim());
            assertTrue(Integer.parseInt(((String) jem.table.getValueAt(row, 2)).trim()) > 0);
            // In mode "Yes" only a sender on the list is marked junk, so SPAM gets "Yes" and both
            // friends "No".
            assertEquals(expected[row][2], jem.table.getValueAt(row, 3));
        }
        assertEquals("Status: You have 3 new message(s) including 1 junk message(s). Connection closed.",
                jem.statusLabel.getText());
        assertTrue(jem.deleteButton.isEnabled());

        // Selecting a row puts that message's headers in the text area.
        onEDT(() -> jem.table.setRowSelectionInterval(1, 1));
        String headers = jem.messageHeaderTextArea.getText();
        assertTrue(headers.contains("From: " + ALICE) && headers.contains("Subject: Lunch"), headers);
    }

    @Test
    void deleteJunkInModeYesDeletesMarkedMessagesAndListsTheirSenders() throws Exception {
        writeCfg("secret", "", "Yes", List.of(SPAM), new Date());
        retrieve();
        jem.tableModel.setValueAt("Yes", 2, 3); // as the combo box editor writes it
        // Rows 0 and 2 are now marked, so SPAM and BOB are deleted, both rows leave the table and
        // both senders are saved, each with a date.
        deleteJunk();

        assertEquals(List.of("Lunch"), subjectsOnServer());
        assertEquals(1, jem.table.getRowCount());
        assertEquals("Status: 2 junk message(s) deleted. Connection closed.", jem.statusLabel.getText());
        assertEquals(List.of(SPAM, BOB), cfgAddresses());
        assertEquals(2, ((List<?>) readCfg()[6]).size());
        assertEquals("rw-------", cfgPermissions());
    }

    @Test
    void deleteJunkInModeYesRefreshesTheDatesOfListedSenders() throws Exception {
        Calendar fourMonthsAgo = new GregorianCalendar();
        fourMonthsAgo.add(Calendar.MONTH, -4);
        writeCfg("secret", "", "Yes", List.of(SPAM), fourMonthsAgo.getTime());
        retrieve();
        // SPAM is listed with a date four months old; deleting its message writes a newer date,
        // which the check below shows.
        deleteJunk();

        assertEquals(List.of("Lunch", "Report"), subjectsOnServer());
        assertEquals(List.of(SPAM), cfgAddresses());
        assertTrue(((Date) ((List<?>) readCfg()[6]).get(0)).after(fourMonthsAgo.getTime()));
    }

    @Test
    void deleteJunkInModeNoDeletesUnlistedSendersAndListsTheKeptOnes() throws Exception {
        writeCfg("secret", "", "No", List.of(ALICE), new Date());
        retrieve();
        // In mode "No" a listed sender is kept and any other is marked junk, so SPAM in row 0 and
        // BOB in row 2 start as "Yes".
        assertEquals("Yes", jem.table.getValueAt(2, 3));
        jem.tableModel.setValueAt("No", 2, 3);
        // Row 2 was set back to "No", so only SPAM's message is deleted and BOB is added to the
        // list after ALICE.
        deleteJunk();

        assertEquals(List.of("Lunch", "Report"), subjectsOnServer());
        assertEquals("Status: 1 junk message(s) deleted. Connection closed.", jem.statusLabel.getText());
        assertEquals(List.of(ALICE, BOB), cfgAddresses());
    }

    @Test
    void errorPaths() throws Exception {
        // no jem.cfg
        click(jem.connectMenuItem);
        // With no jem.cfg the job stops before any connection, with an Error dialog.
        assertEquals("File 'jem.cfg' not found", dismiss("Error", "OK"));

        // nothing marked junk
        writeCfg("secret", "", "Yes", List.of("nobody@nowhere.example"), new Date());
        retrieve();
        click(jem.deleteButton);
        // The listed address matches no sender, so nothing is marked and Delete is refused with
        // all three messages left.
        assertEquals("Please select message(s) to delete.", dismiss("Error", "OK"));
        assertEquals(3, subjectsOnServer().size());

        // a wrong password
        writeCfg("wrong", "", "Yes", List.of(SPAM), new Date());
        retrieve();
        // The status starts with the exception name followed by the server's "-ERR" reply.
        assertTrue(jem.statusLabel.getText().startsWith("Status: IncorrectPasswordException: -ERR"),
                jem.statusLabel.getText());
    }

    @Test
    void compactAddressListDropsAddressesOlderThanThreeMonths() throws Exception {
        Calendar fourMonthsAgo = new GregorianCalendar();
        fourMonthsAgo.add(Calendar.MONTH, -4);
        Date today = new Date();
        writeCfg("secret", "", "Yes", List.of("old@junk.example", SPAM), fourMonthsAgo.getTime(), today);

        click(jem.compactListMenuItem);
        dismiss("Compress address list", "Yes");
        // The job runs after the confirmation, so the test polls the status for "Done." for up to
        // 5 seconds.
        for (int i = 0; i < 100 && !jem.statusLabel.getText().endsWith("Done."); i++) {
            Thread.sleep(50);
        }
        assertEquals("Status: 1 addresse(s) removed from list. Done.", jem.statusLabel.getText());
        assertEquals(List.of(SPAM), cfgAddresses());
        // The old address and its date are dropped together, leaving one pair.
        assertEquals(List.of(today), readCfg()[6]);
        assertFalse(jem.deleteButton.isEnabled());
        assertEquals("rw-------", cfgPermissions());
    }
}
