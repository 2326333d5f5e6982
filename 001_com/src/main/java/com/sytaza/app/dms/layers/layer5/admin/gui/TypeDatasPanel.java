/*
 * Edits which data belong to one document type with a swap list, and shows above it a read-only
 * table of the data inherited from every ancestor type. refresh rebuilds both views: all data
 * names are split into those selected for this type and those available, and inherited data are
 * taken out of the available set and listed in the table. Swap-list events write changes back
 * through TypeDataAdmin, and each batch then asks the basket admin to update its unused or missing
 * custom data. Admin listeners keep the panel in step when types or data are renamed, removed or
 * changed elsewhere.
 */
package com.sytaza.app.dms.layers.layer5.admin.gui;

import com.sytaza.app.dms.layers.layer5.admin.logic.AdminController;
import com.sytaza.app.dms.layers.layer5.admin.logic.TypeDataAdmin;
import com.sytaza.app.dms.layers.layer5.admin.logic.TypeDataBasketAdmin;
import com.sytaza.app.dms.layers.layer5.admin.logic.event.DataAdminEvent;
import com.sytaza.app.dms.layers.layer5.admin.logic.event.DataAdminListener;
import com.sytaza.app.dms.layers.layer5.admin.logic.event.TypeAdminEvent;
import com.sytaza.app.dms.layers.layer5.admin.logic.event.TypeAdminListener;
import com.sytaza.app.dms.layers.layer5.admin.logic.event.TypeDataAdminEvent;
import com.sytaza.app.dms.layers.layer5.admin.logic.event.TypeDataAdminListener;
import com.sytaza.util.gui.RavaSwapList;
import com.sytaza.util.gui.RavaTitleBorder;
import com.sytaza.util.gui.event.RavaSwapListEvent;
import com.sytaza.util.gui.event.RavaSwapListListener;
import com.sytaza.util.language.RavaString;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.EmptyBorder;
import javax.swing.table.DefaultTableModel;

public class TypeDatasPanel extends JPanel implements TypeSubPanelInterface
{
    private AdminController controller;
    private StatusBarInterface statusBar;
    private DocumentTypesPanel docTypesPanel;
    private String typeName;
    /**
     * Two columns: the data name, then the name of the type it is inherited from, in brackets.
     */
    private DefaultTableModel lsDatas;
    private RavaSwapList slDatas;
    private TypeDataAdmin typeDataAdmin;
    private TypeDataBasketAdmin basketAdmin;

    private RavaString lblDocumentTypes;
    private RavaString lblTypeName;
    private RavaString lblInheritedData;



    public TypeDatasPanel(AdminController controller, StatusBarInterface statusBar)
    {
        // Passes null for the types panel, which this class only stores.
        this(controller, statusBar, null);
    }



    public TypeDatasPanel(AdminController controller, StatusBarInterface statusBar, DocumentTypesPanel typesPanel)
    {
        this.controller = controller;
        this.statusBar = statusBar;
        docTypesPanel = typesPanel;
        typeDataAdmin = controller.getTypeDataAdmin();
        basketAdmin = controller.getTypeDataBasketAdmin();

        lblDocumentTypes = new RavaString("AdmTyp_LblDocumentTypes");
        lblTypeName = new RavaString("AdmTyD_LblType");
        lblInheritedData = new RavaString("AdmTyD_LblData");

        Object[] lbDatas = {lblInheritedData, lblTypeName};
        lsDatas = new DefaultTableModel(lbDatas, 0);
        slDatas = new RavaSwapList(true);


        // Construct GUI elements.


        // TOP: table of data inherited from the parents.
        JTable tbDatas = new JTable(lsDatas);
        // Disabled so the inherited rows cannot be selected or edited; they change only through
        // refresh.
        tbDatas.setEnabled(false);
        tbDatas.setShowGrid(false);
        tbDatas.getTableHeader().setReorderingAllowed(false);
        tbDatas.getTableHeader().setResizingAllowed(false);
        tbDatas.setTableHeader(null);

        JPanel topPanel2 = new JPanel();
        topPanel2.setBorder(new EmptyBorder(0, 5, 5, 5));
        topPanel2.setLayout(new GridLayout());
        topPanel2.add(new JScrollPane(tbDatas));


        // Titled frame around the inherited data table.
        JPanel topPanel = new JPanel();
        topPanel.setBorder(new RavaTitleBorder("AdmTyp_LblInheritedData"));
        topPanel.setLayout(new GridLayout());
        topPanel.add(topPanel2);


        // BOTTOM: editor for the data of this document type.
        JPanel botPanel2 = new JPanel();
        botPanel2.setBorder(new EmptyBorder(0, 5, 5, 5));
        botPanel2.setLayout(new GridLayout());
        botPanel2.add(slDatas);
        JPanel botPanel = new JPanel();
        botPanel.setBorder(new RavaTitleBorder("AdmTyp_LblDocumentDatas"));
        botPanel.setLayout(new GridLayout());
        botPanel.add(botPanel2);


        // Let the weights alone decide the sizes of the boxes.
        topPanel.setPreferredSize(new Dimension(0, 0));
        botPanel.setPreferredSize(new Dimension(0, 0));


        // Place all variables.
        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        setBorder(new EmptyBorder(5, 5, 5, 5));
        setLayout(gbl);

        gbc.weightx = 1.0; // Fill the whole width.
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.fill = GridBagConstraints.BOTH;

        // Data from parents for document type.
        gbc.weighty = 1.0;
        gbl.setConstraints(topPanel, gbc);
        add(topPanel);

        // Data for the documents of this type.
        gbc.weighty = 2.0;
        gbl.setConstraints(botPanel, gbc);
        add(botPanel);

        // SWAPLIST is used to add or remove data to document type.
        slDatas.addRavaSwapListListener(new RavaSwapListListener()
        {
            public boolean itemsAdded(RavaSwapListEvent e)
            {
                addDatas(e.getItems());
                return true;
            }


            public void itemsRemoved(RavaSwapListEvent e)
            {
                removeDatas(e.getItems());
            }


            public void itemOrderChanged(RavaSwapListEvent e)
            {
                // A reorder is saved as a removal followed by a re-add of the same items, so the
                // basket update and status update each run twice.
                removeDatas(e.getItems());
                addDatas(e.getItems());
            }
        });


        // TYPE ADMIN LISTENER to track name changes and deletions
        controller.addTypeAdminListener(new TypeAdminListener()
        {
            public void typeAdded(TypeAdminEvent event) {}

            public void typeRemoved(TypeAdminEvent event)
            {
                removeType(event.getTypeName());
            }

            public void typeChanged(TypeAdminEvent event)
            {
                // Only the stored name changes; the panel is not refreshed.
                renameType(event.getTypeName(), event.getNewName());
            }
        });


        // DATA ADMIN LISTENER to track name changes and deletions.
        controller.addDataAdminListener(new DataAdminListener()
        {
            public void dataAdded(DataAdminEvent event) {}

            public void dataRemoved(DataAdminEvent event)
            {
                removeData(event.getDataName());
            }


            public void dataChanged(DataAdminEvent event)
            {
                renameData(event.getDataName(), event.getNewName());
            }
        });


        // TYPE-DATA ADMIN LISTENER to keep contents up-to-date.
        controller.addTypeDataAdminListener(new TypeDataAdminListener()
        {
            public void typeChanged(TypeDataAdminEvent event)
            {
            }


            public void dataAdded(TypeDataAdminEvent event)
            {
                refresh();
            }


            public void dataRemoved(TypeDataAdminEvent event)
            {
                refresh();
            }


            public void dataChanged(TypeDataAdminEvent event)
            {
            }


            public void datasSwapped(TypeDataAdminEvent event)
            {
                refresh();
            }
        });
    }



    ///////////////////////////////////////////////////////////////////////////////
    //////// ** Methods for tracking changes to the types and the datas. ** ////////
    ///////////////////////////////////////////////////////////////////////////////



    private void removeType(String typeName)
    {
        // If the removed type is the one shown, setType(null) empties and disables the swap list.
        if(this.typeName != null && this.typeName.equals(typeName)) setType(null);
    }


    private void renameType(String typeName, String newName)
    {
        // Keeps the panel pointing at the renamed type so later edits still reach it.
        if(this.typeName != null && this.typeName.equals(typeName)) this.typeName = newName;
    }


    private void removeData(String dataName)
    {
        slDatas.removeItem(dataName);
    }


    private void renameData(String dataName, String newName)
    {
        slDatas.changeItem(dataName, newName);
    }



    ///////////////////////////////////////////////////////////////////
    /////////////////////// ** Panel methods ** ///////////////////////
    ///////////////////////////////////////////////////////////////////



    // Used to populate a panel with a specific type name.
    public void setType(String typeName)
    {
        this.typeName = typeName;
        refresh();
    }


    public void refresh()
    {
        // The inherited table is cleared first on every path, including the null-type one.
        lsDatas.setRowCount(0);


        // If invalid document type name, do not do anything.
        if(typeName == null)
        {
            slDatas.clearAvailable();
            slDatas.clearSelected();
            slDatas.setEnabled(false);
            return;
        }


        // List of all datas.
        String[] allDatas = controller.getDataNameArray();

        // Trim others from all datas since this is SWAP-list.
        Vector availableDatas = new Vector();
        Vector selectedDatas = typeDataAdmin.getTypeDatas(typeName);
        // Every data name not selected for this type becomes available. For example, with all data
        // {A, B, C} and B selected, the available data are A and C.
        for(int i = 0; i < allDatas.length; i++)
        {
            boolean found = false;
            for(int j = 0; j < selectedDatas.size(); j++)
            {
                if(allDatas[i].equals(selectedDatas.elementAt(j))) found = true;
            }
            if(!found) availableDatas.add(allDatas[i]);
        }

        // Add the datas of all parent types to the table.
        // Only used when the type name is not empty.
        if(!typeName.equals(""))
        {
            Vector parentNames = new Vector();
            String parentName = typeName;
            // Walks up the parents and inserts each one at the front, so the list runs from the
            // root down. For a type C whose parent is B, and whose grandparent is the empty name,
            // the list becomes ["", B], and the empty name's data are also listed.
            do
            {
                parentName = controller.getParentTypeName(parentName);
                parentNames.insertElementAt(parentName, 0);
            }
            while(!parentName.equals(""));
            for(int i = 0; i < parentNames.size(); i++)
            {
                parentName = (String) parentNames.elementAt(i);
                Vector parentDatas = typeDataAdmin.getTypeDatas(parentName);
                for(int j = 0; j < parentDatas.size(); j++)
                {
                    String parentData = (String) parentDatas.elementAt(j);
                    // Inherited data are taken out of the available side so they cannot be added
                    // to this type again.
                    availableDatas.remove(parentData);
                    lsDatas.addRow(new Object[]{
                        parentData,
                        "("+ (parentName.equals("") ? lblDocumentTypes : controller.getTypeDescr(parentName)) + ")"});
                }
            }
        }


        // Set the content to GUI elements.
        slDatas.setAvailable(availableDatas);
        slDatas.setSelected(selectedDatas);
        slDatas.setEnabled(true);
    }


    private void addDatas(Object[] items)
    {
        // Without a type, swap-list events are ignored and nothing is written.
        if(typeName == null) return;

        for(int i = 0; i < items.length; i++)
        {
            typeDataAdmin.addDataToType(this, typeName, (String) items[i]);
        }
        // Runs once per batch after all items are added, not once per item.
        basketAdmin.updateUnusedMissingCustomData(typeName);
        statusBar.setStatus();
    }


    private void removeDatas(Object[] items)
    {
        if(typeName == null) return;

        for(int i = 0; i < items.length; i++)
        {
            typeDataAdmin.removeDataFromType(this, typeName, (String) items[i]);
        }
        basketAdmin.updateUnusedMissingCustomData(typeName);
        statusBar.setStatus();
    }


    /**
     * Counts through TypeDataAdmin for the given name, not from the table, so it works for any
     * type and not only the one shown.
     */
    public boolean hasData(String typeName)
    {
        int rowsInTable = typeDataAdmin.getNumberOfDatas(typeName);
        return rowsInTable > 0;
    }
}
