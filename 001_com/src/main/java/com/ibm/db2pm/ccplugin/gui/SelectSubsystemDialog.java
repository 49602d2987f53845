package com.ibm.db2pm.ccplugin.gui;

import com.ibm.db2pm.ccplugin.Messages;
import com.ibm.db2pm.ccplugin.engine.DB2PEConfiguration;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

/**
 * Display a dialog for selecting one subsystem from the
 * configured systems
 *
 */
public class SelectSubsystemDialog extends JDialog {
  
  /**
   * These are keys into each system Hashtable. They are read by the table model, and callers see
   * them on the Hashtable that getResult returns.
   */
  public static final String KEY_INSTANCE = "instance";
  public static final String KEY_SYSTEM = "system";
  public static final String KEY_HOST = "host";
  
  private static final String CMD_SELECT = "cmd.select";
  private static final String CMD_CANCEL = "cmd.cancel";
  
  /**
   * These are plugin property names in the configuration. The column order and widths are kept
   * separately for UDB and OS/390, because the two types have different column meanings.
   */
  private static final String REG_SIZE = "SelectDlgSize";
  private static final String REG_ORDER_UDB = "SelectDlgColOrderUDB";
  private static final String REG_ORDER_S390 = "SelectDlgColOrderS390";
  private static final String REG_SIZE_UDB = "SelectDlgColSizeUDB";
  private static final String REG_SIZE_S390 = "SelectDlgColSizeS390";
  
  // the configuration instance
  private DB2PEConfiguration m_configuration = null;
  
  // flag if we have UDB or OS/390 data
  private boolean m_udb = false;
  
  // Event handling attributes
  private EventHandler m_eventHandler = null;
  
  // GUI attributes
  private JTable m_table = null;
  private JButton m_selectButton = null;
  private JButton m_cancelButton = null;
  
  // the result of the dialog - will be null if cancelled
  protected Hashtable m_result = null;
  
  /**
   * Create new instance (CONSTRUCTOR)
   * @param udb if we have UDB or OS/390 data to display
   * @param owner frame owning this dialog
   * @param configuration configuration holding the known systems
   */
  public SelectSubsystemDialog (boolean udb,
                                JFrame owner,
                                DB2PEConfiguration configuration) {
    
    // The configuration gets stored before initialize() runs, since building the table and reading
    // persisted sizes both depend on it.
    super (owner);
    
    // initialize
    m_udb = udb;
    m_configuration = configuration;
    
    // and deploy the GUI
    initialize();
    
  } // SelectSubsystemDialog
  
  /**
   * Return the result of the dialog - will
   * be null if cancelled
   * @return Hashtable details object
   */
  public Hashtable getResult () {
    // This stays null when the dialog was cancelled, closed, or confirmed without any row
    // selected.
    return m_result;
  }
  
  /**
   * Release all resources from this dialog (JDialog)
   */
  public void dispose () {
    
    // release resources, ignoring any failure
    try {
      
      // save persistent values
      handlePersistence (true);
      
      // remove listener
      getCancelButton().removeActionListener (getEventHandler());
      // Each getter builds its component lazily if it is still null. Releasing the references
      // afterwards lets a later call make fresh objects instead of failing.
      getSelectButton().removeActionListener (getEventHandler());
      getTable().removeMouseListener (getEventHandler());
      getTable().getSelectionModel().removeListSelectionListener (getEventHandler());
      
      // release all GUI resources
      m_cancelButton = null;
      m_selectButton = null;
      m_table = null;
      m_eventHandler = null;
      m_configuration = null;
      
    } catch (Throwable t) {}
    
    // Now call super
    super.dispose();
    
  }
  
  /**
   * Initialize GUI (JDialog)
   */
  private void initialize () {
    
    // GUI Components
    JPanel contentPanel = new JPanel();
    JLabel label = new JLabel();
    JScrollPane scrollPane = new JScrollPane (getTable());
    JPanel buttonPanel = new JPanel();
    
    // Set attributes of dialog
    setTitle (Messages.getString("SELECTDLG_TITLE"));
    // Because the dialog is modal, showing it blocks the caller until dispose(), which means
    // getResult can be read straight after.
    setModal (true);
    // Closing the window is sent to windowClosing, which calls dispose() and persists the size and
    // columns in the same way as Cancel.
    setDefaultCloseOperation (DO_NOTHING_ON_CLOSE);
    addWindowListener (getEventHandler());
    
    // Content panel
    contentPanel.setName ("Content panel");
    contentPanel.setLayout (new BorderLayout());
    contentPanel.setBorder (BorderFactory.createEmptyBorder (5,5,5,5));
    contentPanel.setMinimumSize (new Dimension (150,150));
    
    // label
    label.setName ("Explaining label");
    label.setText (Messages.getString("SELECTDLG_HEADER"));
    label.setBorder (BorderFactory.createEmptyBorder (0,0,5,0));
    
    // Button panel
    buttonPanel.setName ("Button panel");
    buttonPanel.setLayout (new FlowLayout (FlowLayout.RIGHT));
    
    buttonPanel.add (getSelectButton());
    buttonPanel.add (getCancelButton());
    
    // add components to content panel
    contentPanel.add (label, BorderLayout.NORTH);
    contentPanel.add (scrollPane, BorderLayout.CENTER);
    contentPanel.add (buttonPanel, BorderLayout.SOUTH);
    
    setContentPane (contentPanel);
    
    // Handle persistence
    handlePersistence (false);
    
  }
  
  /**
   * Handle persistence of the window size and the column order and widths
   * @param savePropertys flag if values have to be stored (true) or read (false)
   */
  private void handlePersistence (boolean savePropertys) {
    
    if (savePropertys) {
      
      // window size
      setIntegerPropertyArray (REG_SIZE, new int[] {getSize().width, getSize().height });
      
      // columns order
      setIntegerPropertyArray (
        (m_udb) ? REG_ORDER_UDB : REG_ORDER_S390,
        new int [] {
          getTable().getColumnModel().getColumn (0).getModelIndex(),
          getTable().getColumnModel().getColumn (1).getModelIndex(),
          getTable().getColumnModel().getColumn (2).getModelIndex()});
      
      // columns size
      setIntegerPropertyArray (
        (m_udb) ? REG_SIZE_UDB : REG_SIZE_S390,
        new int [] {
          getTable().getColumnModel().getColumn (0).getWidth(),
          getTable().getColumnModel().getColumn (1).getWidth(),
          getTable().getColumnModel().getColumn (2).getWidth()});
      
    } else {
      
      // set and get values
      int [] values = getIntegerPropertyArray (REG_SIZE, 2);
      // The arrays must have exactly 2 and 3 entries. Stored values that are missing, short, or
      // malformed give null, and then the defaults hold.
      int [] order = getIntegerPropertyArray ((m_udb) ? REG_ORDER_UDB : REG_ORDER_S390, 3);
      int [] size = getIntegerPropertyArray ((m_udb) ? REG_SIZE_UDB : REG_SIZE_S390, 3);
      
      // window size
      if (values != null)
        setSize (values[0], values[1]);
      else
        setSize (400, 400);
      
      // Fall back to a fixed location if setLocationRelativeTo() is not available
      try {
        // This must follow setSize, since the centring depends on the final size of the dialog.
        setLocationRelativeTo (getParent());
      } catch (NoSuchMethodError ncse) {
        try {
          setLocation (100,100);
        } catch (Throwable t2) {}
      }
      
      // columns order
      if (order != null) {
        
        // we have a value for all columns - compensate move
        for (int index=0; index<order.length; index++) {
          
          // get index in set of columns
          int colIndex = -1;
          // The view is searched for the column whose model index equals order[index]. A stored
          // value such as "2,0,1" puts model column 2 first.
          for (int scan=0; scan<getTable().getColumnCount(); scan++) {
            if (getTable().getColumnModel().getColumn(scan).getModelIndex() == order[index]) {
              colIndex = scan;
              break;
            }
          }
          
          // if index not -1 move column and continue
          if (colIndex != -1 && colIndex != index) {
            // The columns are moved one by one into the slots 0..index in order. The earlier slots
            // are already settled, so moving a later column never upsets them.
            getTable().getColumnModel().moveColumn (colIndex, index);
          }
          
        }
        
      }
      
      // columns size
      if (size != null) {
        
        // Here index counts view positions, matching how the widths were saved by view position
        // rather than model column.
        for (int index=0; index<size.length; index++)
          getTable().getColumnModel().getColumn(index).setPreferredWidth(size[index]);
          
      }
      
    }
  }
  
  /**
   * Get a key/value list from the configuration
   * @param key name of the values we are looking for
   * @param count length of the expected integer array
   * @return parsed integer array or null if not found or invalid
   */
  private int[] getIntegerPropertyArray (String key, int count) {
    
    // The configuration has to be non-null. After dispose() it is cleared, so this should never be
    // called once the dialog is closed.
    String s = m_configuration.getPluginProperty (key);
    int[] array = null;
    
    if (s != null) {
      
      StringTokenizer tokenBuffer = new StringTokenizer (s, ",");
      
      // A token count that differs, for example "400" when 2 are expected, makes the entry count
      // as absent.
      if (tokenBuffer.countTokens() == count) {
        
        array = new int[count];
        
        try {
          
          // set values in array
          for (int index=0; index<count; index++)
            array[index] = Integer.parseInt (tokenBuffer.nextToken());
            
        } catch (Throwable parse) { array = null; }
        
      }
      
    }
    
    return array;
    
  }
  
  /**
   * Store property array into configuration
   * @param key name of the values we are looking for
   * @param values values to be stored
   */
  private void setIntegerPropertyArray (String key, int[] values) {
    
    StringBuffer list = new StringBuffer();
    
    // run over all entries
    for (int index=0; index<values.length; index++) {
      
      // compose list
      if (list.length() > 0) list.append (',');
      // The values become a comma list with nothing around them. For example, {400, 300} gets
      // stored as "400,300", which matches what getIntegerPropertyArray parses.
      list.append (values[index]);
      
    }
    
    // now save the configuration
    m_configuration.setPluginProperty (key, list.toString());
    
  }
  
  /**
   * Create the table used for showing subsystems found
   * @return JTable subsystem table
   */
  protected JTable getTable () {
    
    if (m_table == null) {
      
      m_table = new JTable();
      
      // set custom model
      m_table.setModel (new CustomTableModel (this, m_udb, (m_udb) ? m_configuration.getUDBSystems() : m_configuration.getS390Systems()));
      
      // initialize attributes
      m_table.setSelectionMode (ListSelectionModel.SINGLE_SELECTION);
      // A single selection is enforced, so getSelected always refers to one row only.
      m_table.setAutoResizeMode (JTable.AUTO_RESIZE_LAST_COLUMN);
      
      m_table.getSelectionModel().addListSelectionListener (getEventHandler());
      m_table.addMouseListener (getEventHandler());
      
    }
    
    return m_table;
    
  }
  
  /**
   * Create the "Select" button
   * @return JButton select button
   */
  protected JButton getSelectButton () {
    
    if (m_selectButton == null) {
      
      m_selectButton = new JButton();
      
      m_selectButton.setText (Messages.getString("SELECTDLG_BTNSELECT"));
      m_selectButton.setMnemonic ('S');
      m_selectButton.setDefaultCapable (true);
      // This stays disabled until valueChanged sees that a row is selected.
      m_selectButton.setEnabled (false);
      m_selectButton.setActionCommand (CMD_SELECT);
      m_selectButton.addActionListener (getEventHandler());
      
    }
    
    return m_selectButton;
    
  }
  
  /**
   * Create the "Cancel" button
   * @return JButton cancel button
   */
  private JButton getCancelButton () {
    
    if (m_cancelButton == null) {
      
      m_cancelButton = new JButton();
      
      m_cancelButton.setText (Messages.getString("SELECTDLG_BTNCANCEL"));
      m_cancelButton.setMnemonic ('C');
      m_cancelButton.setDefaultCapable (false);
      m_cancelButton.setActionCommand (CMD_CANCEL);
      m_cancelButton.addActionListener (getEventHandler());
      
    }
    
    return m_cancelButton;
    
  }
  
  /**
   * Initialize the event handler for the dialog
   * @return EventHandler event handler
   */
  private EventHandler getEventHandler () {
    
    if (m_eventHandler == null) m_eventHandler = new EventHandler (this);
    return m_eventHandler;
    
  }
  
  /**
   * Custom table model showing a copy of the system list
   *
   */
  private static class CustomTableModel extends DefaultTableModel {
    
    // column positions in table - fixed ones
    private final static int COL_SYSTEM = 0;
    private final static int COL_HOST = 1;
    private final static int COL_INSTANCE = 2;
    
    // copy of the system list
    private Vector m_displayData = null;
    
    // type of data we are reporting
    private boolean m_udbHeaders = false;
    
    // owner dialog
    private SelectSubsystemDialog m_owner = null;
    
    /**
     * Create a new instance of the custom table model (DefaultTableModel)
     * @param owner the owning dialog
     * @param udb type of data we have to report on
     * @param systems system list source
     */
    public CustomTableModel (SelectSubsystemDialog owner,
                             boolean udb,
                             Vector systems) {
                               
      super();
      
      m_owner = owner;
      
      // The model keeps a clone, so any later change to the configuration's Vector will not affect
      // rows already shown. The systems list must not be null.
      m_displayData = (Vector) systems.clone();
      m_udbHeaders = udb;
      
    }
    
    /**
     * Get number of columns (DefaultTableModel)
     * @return int column count
     */
    public int getColumnCount() {
      // The count is fixed at 3, and handlePersistence relies on this because it reads columns 0
      // through 2 directly.
      return 3;
    }
    
    /**
     * Get column name (DefaultTableModel)
     * @param column column index
     * @return String name of column
     */
    public String getColumnName (int column) {
      
      String name = "";
      
      if (m_udbHeaders) {
        
        switch (column) {
          
          // system name
          case COL_SYSTEM:
            name = Messages.getString("SELECTDLG_SYSTEM");
            break;
            
          // host name
          case COL_HOST:
            name = Messages.getString("SELECTDLG_HOST");
            break;
            
          // instance name
          case COL_INSTANCE:
            name = Messages.getString("SELECTDLG_INSTANCE");
            break;
        }
        
      } else {
        
        switch (column) {
          
          // system name
          case COL_SYSTEM:
            name = Messages.getString("SELECTDLG_SYSTEM");
            break;
            
          // connection setting
          case COL_HOST:
            name = Messages.getString("SELECTDLG_CONNSETTING");
            break;
            
          // system name column
          case COL_INSTANCE:
            name = Messages.getString("SELECTDLG_SYSNAME");
            break;
        }
        
      }
      
      return name;
    }
    
    /**
     * Get number of rows (DefaultTableModel)
     * @return int row count
     */
    public int getRowCount() {
      
      int count = 0;
      
      // report count of underlying data
      if (m_displayData != null) count = m_displayData.size();
      
      return count;
    }
    
    /**
     * Get value at row/column (DefaultTableModel)
     * @param row row index
     * @param column column index
     * @return Object requested value
     */
    public Object getValueAt (int row, int column) {
      
      Object returnObject = null;
      
      // run over underlying data
      if (m_displayData != null) {
        
        // Each element is expected to be a Hashtable. When a key is missing, the cell shows null.
        Hashtable details = (Hashtable) m_displayData.elementAt (row);
        
        switch (column) {
          
          // system description
          case COL_SYSTEM:
            returnObject = details.get (KEY_SYSTEM);
            break;
            
          // host name
          case COL_HOST:
            returnObject = details.get (KEY_HOST);
            break;
            
          // instance name
          case COL_INSTANCE:
            returnObject = details.get (KEY_INSTANCE);
            break;
            
        }
        
      }
      
      return returnObject;
    }
    
    /**
     * If cell at row/column editable (DefaultTableModel)
     * @param row row index
     * @param column column index
     * @return boolean state of editable
     */
    public boolean isCellEditable (int row, int column) {
      return false;
    }
    
    /**
     * Get the details record of the selected object
     * @return Hashtable details record or null
     */
    public Hashtable getSelected () {
      
      Hashtable selectedObject = null;
      
      // try to get selected object from underlying data
      try {
        // When no row is selected, getSelectedRow is -1, elementAt throws, and null gets returned.
        selectedObject = (Hashtable) m_displayData.elementAt (m_owner.getTable().getSelectedRow());
      } catch (Throwable t) {}
      
      return selectedObject;
    }
    
  }
  
  /**
   * Implement event handling logic of the dialog
   *
   */
  private static class EventHandler extends WindowAdapter
  implements MouseListener,
             ActionListener,
             ListSelectionListener {
    
    // owner containing logic
    private final SelectSubsystemDialog dialog;
    
    /**
     * Create new instance (CONSTRUCTOR)
     * @param owner owner containing logic
     */
    private EventHandler (SelectSubsystemDialog owner) {
      dialog = owner;
    }
    
    /**
     * If selection changed in a list (ListSelectionListener)
     * @param event list selection event
     */
    public void valueChanged (ListSelectionEvent event) {
      
      // once the selection has settled
      if (!event.getValueIsAdjusting()) {
        
        // The button is refreshed only once the selection has finished changing, so intermediate
        // drag events are skipped.
        dialog.getSelectButton().setEnabled (dialog.getTable().getSelectedRow() != -1);
        
      }
      
    }
    
    /**
     * If window closing is requested (WindowAdapter)
     * @param event window event
     */
    public void windowClosing (WindowEvent event) {
      dialog.dispose();
    }
    
    /**
     * If an action is performed (ActionListener)
     * @param event action event describing the action
     */
    public void actionPerformed (ActionEvent event) {
      
      // what shall we do?
      if (event.getActionCommand().equals (CMD_CANCEL)) {
        
        // On Cancel m_result is left unassigned, so it stays null as long as Select has not set it
        // first.
        dialog.dispose();
        
      } else if (event.getActionCommand().equals (CMD_SELECT)) {
        
        // return value and close the dialog
        dialog.m_result = ((CustomTableModel) dialog.getTable().getModel()).getSelected();
        dialog.dispose();
        
      }
      
    }
    
    /**
     * Mouse button clicked (MouseListener))
     * @param event mouse event describing the interrupt
     */
    public void mouseClicked (MouseEvent event) {
      
      // When double clicked accept selection
      if (event.getClickCount() >= 2) {
        
        // return value and close the dialog
        dialog.m_result = ((CustomTableModel) dialog.getTable().getModel()).getSelected();
        // A double click that lands on no row keeps the dialog open and does not close it with a
        // null result.
        if (dialog.m_result != null) dialog.dispose();
        
      }
      
    }
    
    /**
     * Mouse button pressed(MouseListener)
     * @param event mouse event describing the interrupt
     */
    public void mousePressed (MouseEvent event) {}
    
    /**
     * Mouse button released(MouseListener)
     * @param event mouse event describing the interrupt
     */
    public void mouseReleased (MouseEvent event) {}
    
    /**
     * Mouse exited component(MouseListener)
     * @param event mouse event describing the interrupt
     */
    public void mouseExited (MouseEvent event) {}
    
    /**
     * Mouse entered component(MouseListener)
     * @param event mouse event describing the interrupt
     */
    public void mouseEntered (MouseEvent event) {}
    
  }
  
}
