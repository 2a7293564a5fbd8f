/*
 * When a mouse press or release is the platform's popup trigger, refreshes the JEM edit menu state
 * and then shows its popup menu at the pointer.
 */
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class JEMMouseListener extends MouseAdapter {
   private final JEM jem;
   JEMMouseListener(JEM jem) {
      this.jem = jem;
   }
   public void mousePressed(MouseEvent e) {
      if(e.isPopupTrigger()) {
         jem.updateEditMenuState();
         jem.popupMenu.show(e.getComponent(), e.getX(), e.getY());
      }
   }
   public void mouseReleased(MouseEvent e) {
      if(e.isPopupTrigger()) {
         jem.updateEditMenuState();
         jem.popupMenu.show(e.getComponent(), e.getX(), e.getY());
      }
   }
}
