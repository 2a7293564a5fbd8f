/*
 * Checks what startJEM leaves behind: the About box with the unregistered license, then a showing
 * main window with an unregistered title, four table columns, no rows and Delete disabled.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class StartTest extends JEMTestSupport {

    @Test
    void startShowsTheAboutBoxThenTheMainWindow() throws Exception {
        JEM jem = startJEM();
        // The About labels are joined by newlines, so these two texts must come from consecutive
        // labels.
        assertTrue(aboutText.contains("This product is licensed to:\nName :  UNREGISTERED"), aboutText);

        assertEquals("JEM (UNREGISTERED)", jem.frame.getTitle());
        assertTrue(jem.frame.isShowing());
        String[] columns = new String[4];
        for (int i = 0; i < 4; i++) {
            columns[i] = jem.table.getColumnName(i);
        }
        assertEquals("[Sender, Subject, Size (octets), Junk Message]", Arrays.toString(columns));
        assertEquals(0, jem.table.getRowCount());
        assertFalse(jem.deleteButton.isEnabled());
    }
}
