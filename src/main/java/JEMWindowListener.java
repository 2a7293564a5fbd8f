/*
 * Sends a window's close request to JEM.exitApplication, which decides what shutting down
 * involves.
 */
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class JEMWindowListener extends WindowAdapter {
   private final JEM jem;
   JEMWindowListener(JEM jem) {
      this.jem = jem;
   }
   public void windowClosing(WindowEvent e) {
      jem.exitApplication();
   }
}
