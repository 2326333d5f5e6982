package com.sytaza.app.dms.layers.layer5.gui.documentaccess;

import com.sytaza.app.dms.layers.layer5.control.documentaccess.DocArchiveInfo;
import com.sytaza.app.dms.layers.layer5.control.documentaccess.DocFrameMediator;
import com.sytaza.app.dms.layers.layer5.control.documentaccess.Document;
import com.sytaza.util.language.Messages;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;

/**
 * 
 * Archive Info tab for Document Card
 *
 */
public class ArchiveInfoPanel extends JPanel implements DocPanel
{
	private final boolean debug = false;
	private final boolean ADD_DEBUG_ROWS = false;
	private DocArchiveInfo archiveInfo;
	/**
	 * The twelve headers must stay in the same order as the twelve values passed to AITableData in
	 * getAITableData. The model takes its column count from this array, so adding or moving a
	 * header needs the matching change there and in AITableModel.
	 */
	private final String[] columnNames = {Messages.get("DocDat_Format"), 
										  Messages.get("DocDat_Height"),
			                          	  Messages.get("DocDat_Width"),
			                          	  Messages.get("DocDat_Secondary"),
			                          	  Messages.get("DocDat_SheetNo"),
			                          	  Messages.get("DocDat_ArchiveLocation"),
			                          	  Messages.get("DocDat_VolumeName"),
			                          	  Messages.get("DocDat_VolumeType"),
			                          	  Messages.get("DocDat_FileName"),
			                          	  Messages.get("DocDat_FileSize"),
			                          	  Messages.get("DocDat_FileMD5"),
			                          	  Messages.get("DocDat_FileCreated")};
	private final String [] dataNames = {"DocDat_DocID",
										 "DocDat_DocRev",
										 "DocDat_Format",
										 "DocDat_Height",
							             "DocDat_Width",
				                         "DocDat_Secondary",
				                         "DocDat_Sheets",
				                         "DocDat_ArchiveLocation",
										 "DocDat_VolumeName",
										 "DocDat_VolumeType",
										 "DocDat_FileName",
										 "DocDat_FileSize",
										 "DocDat_FileMD5",
										 "DocDat_FileCreated"};
	private DocFrameMediator dfm;
	private JPanel aiInfoPanel;
	private AITableModel aiTableModel;
	private JTable aiTable;
	
	/**
	 * Create the panel
	 *
	 */
	public ArchiveInfoPanel(DocFrameMediator dfm)
	{
		this.dfm = dfm;
		setLayout(new GridLayout(0,1));
		// archiveInfo has to be read before getAITableData runs, because the rows are built once
		// from it and the model keeps that vector itself.
		createArchiveInfo();
		// The model holds the vector returned here rather than a copy. Rows reflect only what
		// archiveInfo held when this panel was built.
		aiTableModel = new AITableModel(getAITableData(),columnNames);
		aiTable = new JTable(aiTableModel);
		
		// Widths are set by column index: 0 format, 1 height, 2 width, 3 secondary, 4 sheet
		// number, 6 volume name and 7 volume type. Columns 5 and 8 to 11 keep JTable's default
		// sizing.
		TableColumn col0 = aiTable.getColumnModel().getColumn(0);
		col0.setMinWidth(10);
		col0.setMaxWidth(200);
		col0.setPreferredWidth(120);
		TableColumn col1 = aiTable.getColumnModel().getColumn(1);
		col1.setMinWidth(10);
		col1.setMaxWidth(100);
		col1.setPreferredWidth(50);
		TableColumn col2 = aiTable.getColumnModel().getColumn(2);
		col2.setMinWidth(10);
		col2.setMaxWidth(100);
		col2.setPreferredWidth(50);
		TableColumn col3 = aiTable.getColumnModel().getColumn(3);
		col3.setMinWidth(10);
		col3.setMaxWidth(150);
		col3.setPreferredWidth(40);
		TableColumn col4 = aiTable.getColumnModel().getColumn(4);
		col4.setMinWidth(10);
		col4.setMaxWidth(150);
		col4.setPreferredWidth(40);
		TableColumn col6 = aiTable.getColumnModel().getColumn(6);
		col6.setMinWidth(10);
		col6.setMaxWidth(200);
		col6.setPreferredWidth(100);
		TableColumn col7 = aiTable.getColumnModel().getColumn(7);
		col7.setMinWidth(10);
		col7.setMaxWidth(150);
		col7.setPreferredWidth(60);
		col7 = aiTable.getColumnModel().getColumn(7);
		col7.setMinWidth(10);
		col7.setMaxWidth(150);
		col7.setPreferredWidth(60);
		col7 = aiTable.getColumnModel().getColumn(7);
		col7.setMinWidth(10);
		col7.setMaxWidth(150);
		col7.setPreferredWidth(60);
		col7 = aiTable.getColumnModel().getColumn(7);
		col7.setMinWidth(10);
		col7.setMaxWidth(150);
		col7.setPreferredWidth(60);
		col7 = aiTable.getColumnModel().getColumn(7);
		col7.setMinWidth(10);
		col7.setMaxWidth(150);
		col7.setPreferredWidth(60);
		
		aiInfoPanel = new JPanel();
		aiInfoPanel.setBorder( BorderFactory.createEmptyBorder(5,5,5,5));
		aiInfoPanel.setLayout(new BorderLayout());
		JScrollPane aiScrollPane = new JScrollPane(aiTable);
		aiInfoPanel.add(aiScrollPane);
		// Placing the table in the NORTH area of a BorderLayout gives it its preferred height at
		// the top instead of stretching it to fill the tab.
		setLayout(new BorderLayout());
		add(aiInfoPanel, BorderLayout.NORTH);
	}
	
	private void createArchiveInfo()
	{
		// With no document, archiveInfo stays null. getAITableData then returns an empty vector
		// and showPanel returns false, so BCFTabPanel leaves the archive tab out.
		if(dfm.getDocument()==null) return;		
		archiveInfo = dfm.getDocument().getArchiveInformation();
	}
	
	/**
	 * Creates a vector of data objects for the table
	 * @return vector of table row data objects
	 */
	public Vector getAITableData()
	{
		Vector tableData = new Vector();
		try
		{
			if(archiveInfo!=null)
			{
				// The row count follows docIDVector. Every vector read below must hold at least as
				// many entries; otherwise elementAt throws, the catch prints the trace, and only
				// the rows built so far are returned.
				for(int i=0;i<archiveInfo.docIDVector.size();i++)
				{
					// Concatenating with "" turns each value into a string, so a null entry shows
					// as the text "null" rather than as an empty cell. vName, vSize, vMD5 and
					// vCreated fill the file name, size, MD5 and created columns.
					tableData.addElement(new AITableData(""+archiveInfo.fmtDescrVector.elementAt(i),
														 ""+archiveInfo.plotHeightVector.elementAt(i),
														 ""+archiveInfo.plotWidthVector.elementAt(i),
														 ""+archiveInfo.secondaryVector.elementAt(i),
														 ""+archiveInfo.sheetNoVector.elementAt(i),
														 ""+archiveInfo.docLocationVector.elementAt(i),
														 ""+archiveInfo.volumeNameVector.elementAt(i),
														 ""+archiveInfo.volumeTypeVector.elementAt(i),
														 ""+archiveInfo.vName.elementAt(i),
														 ""+archiveInfo.vSize.elementAt(i),
														 ""+archiveInfo.vMD5.elementAt(i),
														 ""+archiveInfo.vCreated.elementAt(i)));
				}
			}
	}catch (Exception e){e.printStackTrace();}
		
		return tableData;
	}
	
	/**
	 * Returns true if archive information is available for the document
	 */
	public boolean showPanel()
	{
		// This only reports whether archive information was loaded. An archiveInfo with zero rows
		// still returns true, and the tab then shows an empty table.
		if(archiveInfo==null) return false;
		return true;
	}
	
	/**
	 * Data class definition for Archive Information table<br>
	 * This data structure is defined using a group of strings and retrieved/assigned using
	 * get<i>ColNo</i>() and set<i>ColNo</i>() methods, e.g.:<br>
	 * <ul>
	 * <li>getCol_0() returns <i>value of column 0</i>
	 * <li>setCol_0( String ) sets the above value
	 * </ul>
	 */
	private class AITableData
	{
		/**
		 * Each field holds one display column by index, in columnNames order. All values are
		 * strings, matching colTypes in the model.
		 */
		private String col_0;
		private String col_1;
		private String col_2;
		private String col_3;
		private String col_4;
		private String col_5;
		private String col_6;
		private String col_7;
		private String col_8;
		private String col_9;
		private String col_10;
		private String col_11;
		
		/**
		 * Constructor with string parameters, one for each column 0 to 11
		 */
		private AITableData(String colVal0, String colVal1, String colVal2, String colVal3, String colVal4, String colVal5, String colVal6, String colVal7,
				            String colVal8, String colVal9, String colVal10, String colVal11)
		{
			this.col_0 = colVal0;
			this.col_1 = colVal1;
			this.col_2 = colVal2;
			this.col_3 = colVal3;
			this.col_4 = colVal4;
			this.col_5 = colVal5;
			this.col_6 = colVal6;
			this.col_7 = colVal7;			
			this.col_8 = colVal8;
			this.col_9 = colVal9;
			this.col_10 = colVal10;
			this.col_11 = colVal11;
		}
		/**
		 * Returns the value of column 0
		 * @return the col_0
		 */
		public String getCol_0()
		{
			return col_0;
		}
		/**
		 * Returns the value of column 1
		 * @return the col_1
		 */
		public String getCol_1()
		{
			return col_1;
		}
		/**
		 * Returns the value of column 2
		 * @return the col_2
		 */
		public String getCol_2()
		{
			return col_2;
		}
		/**
		 * Returns the value of column 3
		 * @return the col_3
		 */
		public String getCol_3()
		{
			return col_3;
		}
		/**
		 * Returns the value of column 4
		 * @return the col_4
		 */
		public String getCol_4()
		{
			return col_4;
		}
		/**
		 * Returns the value of column 5
		 * @return the col_5
		 */
		public String getCol_5()
		{
			return col_5;
		}
		/**
		 * Returns the value of column 6
		 * @return the col_6
		 */
		public String getCol_6()
		{
			return col_6;
		}
		/**
		 * Returns the value of column 7
		 * @return the col_7
		 */
		public String getCol_7()
		{
			return col_7;
		}
		/**
		 * Returns the value of column 8
		 * @return the col_8
		 */
		public String getCol_8()
		{
			return col_8;
		}
		/**
		 * Returns the value of column 9
		 * @return the col_9
		 */
		public String getCol_9()
		{
			return col_9;
		}
		/**
		 * Returns the value of column 10
		 * @return the col_10
		 */
		public String getCol_10()
		{
			return col_10;
		}
		/**
		 * Returns the value of column 11
		 * @return the col_11
		 */
		public String getCol_11()
		{
			return col_11;
		}
		/**
		 * Assigns a string value to column 0
		 * @param colData_0 the col_0 to set
		 */
		public void setCol_0(String colData_0)
		{
			col_0 = colData_0;
		}
		/**
		 * Assigns a string value to column 1
		 * @param colData_1 the col_1 to set
		 */
		public void setCol_1(String colData_1)
		{
			col_1 = colData_1;
		}
		/**
		 * Assigns a string value to column 2
		 * @param colData_2 the col_2 to set
		 */
		public void setCol_2(String colData_2)
		{
			col_2 = colData_2;
		}
		/**
		 * Assigns a string value to column 3
		 * @param colData_3 the col_3 to set
		 */
		public void setCol_3(String colData_3)
		{
			col_3 = colData_3;
		}
		/**
		 * Assigns a string value to column 4
		 * @param colData_4 the col_4 to set
		 */
		public void setCol_4(String colData_4)
		{
			col_4 = colData_4;
		}
		/**
		 * Assigns a string value to column 5
		 * @param colData_5 the col_5 to set
		 */
		public void setCol_5(String colData_5)
		{
			col_5 = colData_5;
		}
		/**
		 * Assigns a string value to column 6
		 * @param col_6 the col_6 to set
		 */
		public void setCol_6(String col_6) {
			this.col_6 = col_6;
		}
		/**
		 * Assigns a string value to column 7
		 * @param col_7 the col_7 to set
		 */
		public void setCol_7(String col_7) {
			this.col_7 = col_7;
		}
		/**
		 * Assigns a string value to column 8
		 * @param col_8 the col_8 to set
		 */
		public void setCol_8(String col_8) {
			this.col_8 = col_8;
		}
		/**
		 * Assigns a string value to column 9
		 * @param col_9 the col_9 to set
		 */
		public void setCol_9(String col_9) {
			this.col_9 = col_9;
		}
		/**
		 * Assigns a string value to column 10
		 * @param col_10 the col_10 to set
		 */
		public void setCol_10(String col_10) {
			this.col_10 = col_10;
		}
		/**
		 * Assigns a string value to column 11
		 * @param col_11 the col_11 to set
		 */
		public void setCol_11(String col_11) {
			this.col_11 = col_11;
		}
		
	}
	
	/**
	 * Defines a data model for archive information table. It determines where data <br>
	 * is placed to which column, expects a vector of data objects and returns them<br>
	 * based on their place in the vector.
	 *
	 */
	private class AITableModel extends AbstractTableModel
	{
		/**
		 * These indexes must stay aligned with columnNames and with the argument order of the
		 * AITableData constructor.
		 */
		private static final int COL_0 = 0;
		private static final int COL_1 = 1;
		private static final int COL_2 = 2;
		private static final int COL_3 = 3;
		private static final int COL_4 = 4;
		private static final int COL_5 = 5;
		private static final int COL_6 = 6;
		private static final int COL_7 = 7;
		private static final int COL_8 = 8;
		private static final int COL_9 = 9;
		private static final int COL_10 = 10;
		private static final int COL_11 = 11;
		private String[] colNames;
		/**
		 * Every column reports String, so JTable uses its default text renderer for all of them.
		 */
		private Class<?>[] colTypes = new Class[] {java.lang.String.class,java.lang.String.class,java.lang.String.class,java.lang.String.class, 
				                               java.lang.String.class,java.lang.String.class,java.lang.String.class,java.lang.String.class, 
				                               java.lang.String.class,java.lang.String.class,java.lang.String.class,java.lang.String.class};
    	Vector tableDataVector;
		
		/**
		 * Constructor for archive information table model.<br>
		 * Column names should be supplied using the columnHeaders parameter and row data<br>
		 * is expected to be provided as vector of data objects. Each data object holds the values of columns 0 to 11<br>
		 * 
		 * @param dataVector : vector containing data objects
		 * @param columnHeaders : a matching column header array
		 */
		private AITableModel(Vector dataVector, String[] columnHeaders)
		{
			tableDataVector = dataVector;
			
			// The headers are copied, so later changes to the caller's array do not alter them.
			// The column count is fixed from this point.
			colNames = new String[columnHeaders.length];
			for(int i=0;i<columnHeaders.length;i++)
			{
				colNames[i]=columnHeaders[i];
			}
			
		}
		// DEFINING THE DATA MODEL
	    /**
	     * @see javax.swing.table.TableModel#getColumnCount()
	     */
		public int getColumnCount()
		{
			return colNames.length;
		}
		
		/**
		 * @see javax.swing.table.TableModel#getRowCount()
		 */
		public int getRowCount()
		{
			return tableDataVector.size();
		}
	    /**
	     * @see javax.swing.table.TableModel#setValueAt(Object, int, int)
	     */
		public void setValueAt(Object value, int row, int col)
		{
			// In-cell editing never reaches this method, because isCellEditable keeps
			// AbstractTableModel's false. A non-String value throws ClassCastException, and a row
			// out of range throws ArrayIndexOutOfBoundsException.
			AITableData tableData = (AITableData)tableDataVector.elementAt(row);
			switch (col)
			{
			case COL_0:
				tableData.setCol_0( (String) value);
				break;
			case COL_1:
				tableData.setCol_1( (String) value);
				break;
			case COL_2:
				tableData.setCol_2( (String) value);
				break;
			case COL_3:
				tableData.setCol_3( (String) value);
				break;
			case COL_4:
				tableData.setCol_4( (String) value);
				break;
			case COL_5:
				tableData.setCol_5( (String) value);
				break;
			case COL_6:
				tableData.setCol_6( (String) value);
				break;
			case COL_7:
				tableData.setCol_7( (String) value);
				break;				
			case COL_8:
				tableData.setCol_8( (String) value);
				break;
			case COL_9:
				tableData.setCol_9( (String) value);
				break;
			case COL_10:
				tableData.setCol_10( (String) value);
				break;
			case COL_11:
				tableData.setCol_11( (String) value);
				break;
			}
		}

	    /**
	     * @see javax.swing.table.TableModel#getColumnName(int)
	     */
		public String getColumnName(int col)
		{
			// col is used directly as an array index, so a value outside 0 to 11 throws here and
			// in getColumnClass.
			return colNames[col];
		}
	    /**
	     * @see javax.swing.table.TableModel#getColumnClass(int)
	     */
		public Class<?> getColumnClass(int col)
		{
			return colTypes[col];
		}

	    /**
	     * @see javax.swing.table.TableModel#getValueAt(int, int)
	     */
		public Object getValueAt(int row, int col)
		{
			AITableData tableData = (AITableData)tableDataVector.elementAt(row);
			
			switch (col)
			{
			case COL_0:
				return tableData.getCol_0();
			case COL_1:
				return tableData.getCol_1();
			case COL_2:
				return tableData.getCol_2();
			case COL_3:
				return tableData.getCol_3();
			case COL_4:
				return tableData.getCol_4();
			case COL_5:
				return tableData.getCol_5();
			case COL_6:
				return tableData.getCol_6();
			case COL_7:
				return tableData.getCol_7();				
			case COL_8:
				return tableData.getCol_8();
			case COL_9:
				return tableData.getCol_9();
			case COL_10:
				return tableData.getCol_10();
			case COL_11:
				return tableData.getCol_11();
			default:
				// Columns beyond 11 yield an empty string instead of throwing. Since
				// getColumnCount is tied to the twelve headers, the table itself never asks for
				// them.
				return new String();
			}			
		}		
	}
	
	/**
	 * Writes the input text to System.out, prefixed with the class name
	 * @param text to write
	 */
	private static void log(String text)
	{
		System.out.println("[ArchiveInfoPanel] "+text);		
	}

	@Override
	public void docAssign(Document d) 
	{
		
	}
	
	/**
	 * Does nothing in this panel
	 * @param b : enabled
	 */
	public void disableAll(boolean b)
	{		
	}
	
	/**
	 * Reads the document feedback; nothing is displayed in this panel
	 */
	public void panelAssign(Document d)
	{
		// d must not be null. The method returns before touching feedback users and dates when the
		// document has no feedback messages.
		String[] messages = d.getFeedbackMessages();
		if(messages==null) return;
		
		d.getFeedbackUsers();
		d.getFeedbackDates();	
		
	}
}
