/*
 * Swing list model over a Vector that fires add, remove and change events so a JList redraws; the
 * Vector itself is handed out and replaced directly for saving and loading.
 */
import java.util.Vector;

import javax.swing.AbstractListModel;

public class JEMListModel extends AbstractListModel {

    private Vector items;

    public JEMListModel() {
        items = new Vector();
    }

    public void add(Object item) {
        items.add(item);
        int index = items.size() - 1;
        fireIntervalAdded(this, index, index);
    }

    public boolean contains(Object object) {
        return items.contains(object);
    }

    public void remove(int index) {
        items.remove(index);
        fireIntervalRemoved(this, index, index);
    }


    public Vector getVector() {
        return items;
    }

    /**
     * Adopts the given vector as storage, so later changes also affect the caller's object.
     */
    public void setVector(Vector vector) {
        items = vector;
        fireContentsChanged(this, 0, items.size());
    }

    public Object getElementAt(int index) {
        return items.get(index);
    }

    public int getSize() {
        return items.size();
    }
}
