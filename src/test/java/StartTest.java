import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class StartTest extends JEMTestSupport {

    @Test
    void startShowsTheAboutBoxThenTheMainWindow() throws Exception {
        FutureTask<JEM> start = new FutureTask<>(JEM::new);
        new Thread(start).start();
        String about = dismiss("About JEM", "OK");
        assertTrue(about.contains("This product is licensed to:\nName :  UNREGISTERED"), about);
        JEM jem = start.get(10, TimeUnit.SECONDS);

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
