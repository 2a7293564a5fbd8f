import java.util.Vector;

import javax.swing.table.AbstractTableModel;

/**Table model over the very Vector of message rows that JEM holds; each row is the String[]
{sender, subject, size, junk} that processMessageInfo builds. Only the Junk Message column can be
edited, and only while setEditable (true) holds.
*/

public class JEMTableModel extends AbstractTableModel
{
  String[] columnNames;
  /**
   * Kept by reference, so getRowCount and getValueAt always read the caller's current rows.
   */
  Vector   rows;
  boolean  editable;
  
  
  public JEMTableModel (String[] columnNames, Vector rows)
  {
    this.columnNames = columnNames;
    this.rows = rows;
  } //constructor
  
  
  public void setEditable (boolean editable)
  {
    this.editable = editable;
  } //setEditable()
  
  
  public int getRowCount ()
  {
    return rows.size ();
  } //getRowCount()
  
  
  public int getColumnCount ()
  {
    return columnNames.length;
  } //getColumnCount()
  
  
  public String getColumnName (int column)
  {
    return columnNames[column];
  } //getColumnName()
  
  
  public Object getValueAt (int row, int column)
  {
    // Each row must be a String[] of at least four entries, or this cast or index throws.
    return ((String[])rows.get (row))[column];
  } //getValueAt()
  
  
  public boolean isCellEditable (int row, int column)
  {
    // Column 3 is Junk Message; every other column stays read-only even while editable is true.
    return editable && column == 3;
  } //isCellEditable()
  
  
  public void setValueAt (Object value, int row, int column)
  {
    // Written into the row itself, because getJunkIndex reads column 3 there.
    ((String[])rows.get (row))[column] = (String)value;
    fireTableCellUpdated (row, column);
  } //setValueAt()
  
} //JEMTableModel
