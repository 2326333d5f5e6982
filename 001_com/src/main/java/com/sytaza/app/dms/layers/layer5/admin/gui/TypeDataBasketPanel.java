/*
 * Shows one list per basket for the chosen document type and lets an administrator reorder data
 * and move them between baskets by drag and drop. Each list reads its contents live from the
 * shared TypeDataBasketAdmin through a model keyed by the panel's typeName field, so setType must
 * be called before the lists show anything useful. refresh makes every model fire a
 * contents-changed event so the lists redraw. A drag packs the selected DataInBasket objects
 * together with the source basket number, and a drop turns the mouse point into a list index and
 * asks the admin to move each item. The buttons run admin operations on the current type and then
 * refresh.
 */
package com.sytaza.app.dms.layers.layer5.admin.gui;

import com.sytaza.app.dms.DMSConstants;
import com.sytaza.app.dms.layers.layer5.admin.logic.AdminController;
import com.sytaza.app.dms.layers.layer5.admin.logic.TypeDataBasketAdmin;
import com.sytaza.app.dms.layers.layer5.admin.logic.TypeDataBasketAdmin.DataInBasket;
import com.sytaza.util.gui.RavaButton;
import com.sytaza.util.gui.RavaGridLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DropMode;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListModel;
import javax.swing.TransferHandler;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import solrivex.util.ArrayTools;

@SuppressWarnings({"SynchronizationOnLocalVariableOrMethodParameter", "CanBeFinal", "AssignmentToStaticFieldFromInstanceMethod", "SynchronizeOnNonFinalField", "UnusedDeclaration"})
public class TypeDataBasketPanel extends JPanel implements TypeSubPanelInterface
{
    private final AdminController controller;
    private StatusBarInterface statusBar;
    /** The basket admin and one JList of data per basket. */
    private TypeDataBasketAdmin basketAdmin;
    // Sized from the admin's basket count once, when the panel is built; the index of each list
    // here is also the basket number given to its model, transfer handler and renderer.
    private JList[] baskets = new JList[TypeDataBasketAdmin.getBasketCount()];
    // Read by the models, transfer handlers and renderers on every call rather than copied into
    // them, so changing it and calling refresh is enough to point all lists at another type.
    private String typeName;


    @SuppressWarnings("LeakingThisInConstructor")
    TypeDataBasketPanel(AdminController adminController, StatusBarInterface statusBar, DocumentTypesPanel typesPanel)
    {
        super(new BorderLayout());
        this.controller = adminController;
        this.statusBar = statusBar;
        basketAdmin = controller.getTypeDataBasketAdmin();

        // The two main panels: one for the baskets and one for the controls.
        JPanel panelLists = new JPanel();
        JPanel panelControls = new JPanel();

        // Layout manager of the panel that contains the baskets.
        RavaGridLayout grid = new RavaGridLayout(1, 1);
        grid.addHeight = false;
        panelLists.setLayout(grid);

        // Create the baskets, place them on a scroll pane and add it to the basket panel.
        for(int x = 0; x < baskets.length; x++)
        {
            // The same index x ties this model, the transfer handler and the renderer to one
            // basket.
            OrderedBasketDataModel model = new OrderedBasketDataModel(baskets[x], basketAdmin, x);
            JList list = new JList(model);
            list.setTransferHandler(new DataListTransferHandler(x));
            // With DropMode.ON the drop lands on an existing cell; importData works out the target
            // index itself from the drop point.
            list.setDropMode(DropMode.ON);
            list.setDragEnabled(true);
            list.setBorder(new TitledBorder(TypeDataBasketAdmin.BASKET_LABELS[x]));
            list.setCellRenderer(new DataNameRenderer(x));
            JScrollPane pane = new JScrollPane(list,
                JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
            // Stored after the list is wired, so refresh and the selection-based actions can reach
            // every list by its basket number.
            baskets[x] = list;
            panelLists.add(pane);
        }

        // Add the buttons and listeners to the controls panel.
        RavaButton revertToDefault = new RavaButton("AdmBtn_RevertToDefault");
        revertToDefault.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                if(controller.getApplication().messages.askQuestion("AdmQst_RevertToDefault", false))
                {
                    // Runs only after the user confirms; the refresh that follows makes the lists
                    // re-read the changed admin state.
                    basketAdmin.revertToDefault(typeName);
                    refresh();
                }
            }
        });
        RavaButton cascadeToChildren = new RavaButton("AdmBtn_CascadeToChildren");
        cascadeToChildren.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                if(controller.getApplication().messages.askQuestion("AdmQst_CascadeToChildren", false))
                {
                    basketAdmin.cascadeDownFromType(typeName);
                    refresh();
                }
            }
        });
        RavaButton cascadeSelectedToChildren = new RavaButton("AdmBtn_CascadeSelectedToChildren");
        cascadeSelectedToChildren.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                if(controller.getApplication().messages.askQuestion("AdmQst_CascadeToChildren", false))
                {
                    // Each basket's selection is cascaded on its own together with its basket
                    // number. Empty selections are skipped, and one refresh covers all baskets.
                    for(int x = 0; x < baskets.length; x++)
                    {
                        Object[] arr = baskets[x].getSelectedValues();
                        if(!ArrayTools.isEmpty(arr))
                        {
                            // getSelectedValues returns Object[], so the copy makes a typed
                            // DataInBasket[]; an element of another type would raise
                            // ArrayStoreException here.
                            DataInBasket[] selection = Arrays.copyOf(arr, arr.length, DataInBasket[].class);
                            basketAdmin.cascadeDownFromTypeSelection(typeName, selection, x);
                        }
                    }
                    refresh();
                }
            }
        });
        RavaButton getFromParent = new RavaButton("AdmBtn_GetFromParent");
        getFromParent.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Unlike the revert and cascade actions, this one runs without asking for
                // confirmation.
                basketAdmin.getFromParent(typeName);
                refresh();
            }
        });
        RavaButton mandatorize = new RavaButton("AdmBtn_ToggleMandatory");
        mandatorize.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                toggleSelectionMandatory();
                refresh();
            }
        });
        RavaGridLayout gridControls = new RavaGridLayout(1, 1);
        gridControls.addHeight = false;
        gridControls.widthStretch = false;
        panelControls.setLayout(gridControls);
        panelControls.add(revertToDefault);
        panelControls.add(getFromParent);
        panelControls.add(cascadeToChildren);
        panelControls.add(cascadeSelectedToChildren);

        // Add the components to this panel.
        add(panelLists, BorderLayout.CENTER);
        add(panelControls, BorderLayout.SOUTH);
    }


    // METHODS and INTERFACES
    public boolean hasData(String typeName)
    {
        return basketAdmin.hasData(typeName);
    }


    public void setType(String typeName)
    {
        this.typeName = typeName;
        refresh();
    }


    // Selections are cleared because after a change the same indices may point at different items.
    public void refresh()
    {
        for(int x = 0; baskets != null && x < baskets.length; x++)
        {
            ((OrderedBasketDataModel) baskets[x].getModel()).refresh();
            baskets[x].clearSelection();
            baskets[x].revalidate();
        }
    }


    // Toggles the mandatory flag of every selected item in every basket, one admin call per item.
    private void toggleSelectionMandatory()
    {
        for(int x = 0; baskets != null && x < baskets.length; x++)
        {
            Object[] diba = baskets[x].getSelectedValues();
            for(Object dib : diba)
            {
                basketAdmin.toggleDataMandatory((DataInBasket) dib);
            }
        }
        refresh();
    }


    // Keeps no copy of the data: size and elements come from the admin on each call, using the
    // current typeName and this model's fixed basket number. The lists therefore match the admin
    // without any syncing, but they redraw only when refresh fires an event.
    private class OrderedBasketDataModel implements ListModel
    {
        TypeDataBasketAdmin admin;
        private int basketNo;
        private ArrayList<ListDataListener> listeners;


        public OrderedBasketDataModel(JList list, TypeDataBasketAdmin admin, int basketNo)
        {
            this.admin = admin;
            this.basketNo = basketNo;
        }


        public int getSize()
        {
            return admin.getDataCountInBasket(typeName, basketNo);
        }


        public Object getElementAt(int index)
        {
            return admin.getDatumAt(typeName, basketNo, index);
        }


        protected void refresh()
        {
            fireListDataEvent();
        }


        public void addListDataListener(ListDataListener l)
        {
            if(listeners == null)
            {
                listeners = new ArrayList<ListDataListener>();
            }
            listeners.add(l);
        }


        public void removeListDataListener(ListDataListener l)
        {
            if(listeners != null)
            {
                listeners.remove(l);
            }
        }


        /**
         * A new event is built per listener and covers the range 0 to size-1; for an empty basket
         * that range is 0 to -1.
         */
        private void fireListDataEvent()
        {
            if(listeners != null)
            {
                for(ListDataListener ldl : listeners)
                {
                    ldl.contentsChanged(new ListDataEvent(this,
                        ListDataEvent.CONTENTS_CHANGED, 0, this.getSize() - 1));
                }
            }
        }
    }


    private class DataListTransferHandler extends TransferHandler
    {
        private final int basket;


        public DataListTransferHandler(int basket)
        {
            this.basket = basket;
        }


        /**
         * Accepts any transfer that offers the basket-data flavour, whichever basket it came from,
         * so drops across baskets and within one basket both get through.
         */
        public boolean canImport(TransferSupport support)
        {
            for(DataFlavor df : support.getDataFlavors())
            {
                if(df.equals(DataListTransferable.DATA_FLAVOR_BASKET_DATA)) return true;
            }
            return false;
        }


        public boolean importData(TransferSupport support)
        {
            try
            {
                DropLocation loc = support.getDropLocation();
                JList list = (JList) support.getComponent();

                // Resolve the suitable drop index.
                int index = list.getModel().getSize() - 1;
                for(int x = 0; x < list.getModel().getSize(); x++)
                {
                    if(list.getCellBounds(x, x).contains(loc.getDropPoint()))
                    {
                        index = x;
                        break;
                    }
                }
                if(index < 0) index = 0;

                Transferable transferable = support.getTransferable();

                DataInBasket[] dib = (DataInBasket[]) transferable.getTransferData(DataListTransferable.DATA_FLAVOR_BASKET_DATA);
                int sourceBasket = (Integer) transferable.getTransferData(DataListTransferable.DATA_FLAVOR_BASKET_NUMBER);

                // Reverse the list if dropping to an earlier position in the same basket.
                if(basket == sourceBasket && index < dib[0].getDataorder())
                {
                    ArrayTools.reverse(dib);
                }

                // Move elements.
                for(DataInBasket db : dib)
                {
                    basketAdmin.moveData(typeName, db, sourceBasket, basket, index);
                    index++;
                }
            }
            //Ignore transfer errors.
            catch(Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                refresh();
            }
            return true;
        }


        /**
         * The selected indices are mapped to DataInBasket objects through the admin for this
         * handler's basket. Returning null when nothing is selected means Swing starts no drag.
         */
        protected Transferable createTransferable(JComponent c)
        {
            JList list = (JList) c;
            int[] indices = list.getSelectedIndices();
            if(indices != null && indices.length > 0)
            {
                DataInBasket[] transfer = new DataInBasket[indices.length];
                for(int x = 0; x < indices.length; x++)
                {
                    transfer[x] = (DataInBasket) basketAdmin.getDatumAt(typeName, basket, indices[x]);
                }
                return new DataListTransferable(transfer, basket);
            }
            return null;
        }


        /**
         * Only MOVE is offered. The source list is not changed here; the move happens through the
         * admin in importData, and the refresh there updates every list.
         */
        public int getSourceActions(JComponent c)
        {
            return TransferHandler.MOVE;
        }
    }


    private static class DataListTransferable implements Transferable
    {
        public static DataFlavor DATA_FLAVOR_BASKET_DATA = new DataFlavor(DataInBasket.class, "DataInBasket");
        public static DataFlavor DATA_FLAVOR_BASKET_NUMBER = new DataFlavor(Integer.class, "Integer");

        private DataInBasket[] data;
        protected int sourceBasket;


        public DataListTransferable(DataInBasket[] data, int sourceBasket)
        {
            this.data = data;
            this.sourceBasket = sourceBasket;
        }


        public DataFlavor[] getTransferDataFlavors()
        {
            return new DataFlavor[]
            {
                DataListTransferable.DATA_FLAVOR_BASKET_DATA,
                DataListTransferable.DATA_FLAVOR_BASKET_NUMBER
            };
        }


        public boolean isDataFlavorSupported(DataFlavor flavor)
        {
            return flavor.equals(DataListTransferable.DATA_FLAVOR_BASKET_DATA) ||
                    flavor.equals(DataListTransferable.DATA_FLAVOR_BASKET_NUMBER);
        }


        /**
         * Returns null rather than throwing for a flavour it does not know.
         */
        public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException
        {
            if(flavor.equals(DataListTransferable.DATA_FLAVOR_BASKET_DATA))
            {
                return data;
            }
            else if(flavor.equals(DataListTransferable.DATA_FLAVOR_BASKET_NUMBER))
            {
                // Autoboxed to Integer; importData unboxes it again to get the source basket.
                return sourceBasket;
            }
            return null;
        }
    }


    private class DataNameRenderer extends DefaultListCellRenderer
    {
        private final Color differsFromParent = new Color(220, 10, 10);
        private final int basket;


        public DataNameRenderer(int basket)
        {
            this.basket = basket;
        }


        /**
         * Chooses the name source by data key. Keys below the threshold index
         * DMSConstants.SEARCH_GUI_NAME, so a key of 5 shows the real name of entry 5 in italics.
         * Larger keys take their name from the controller and show in plain type. Items that
         * differ from the parent type are drawn red.
         */
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
        {
            DataInBasket dib = (DataInBasket) value;
            Component c = null;
            boolean isBasicData = false;
            boolean isEqualToParent = basketAdmin.isEqualToParent(dib, basket, typeName);
            if(dib.getDatakey() < 1000000000)
            {
                // For "pre-defined" datas, get their names from a constant array.
                String s = DMSConstants.SEARCH_GUI_NAME[dib.getDatakey()];
                c = super.getListCellRendererComponent(
                    list,
                    DMSConstants.getRealName(false, s, false, false),
                    index, isSelected, cellHasFocus);
                isBasicData = true;
            }
            else // For custom datas, get the name from the controller.
            {
                c = super.getListCellRendererComponent(
                        list,
                        controller.getDataName(dib.getDatakey()),
                        index,
                        isSelected,
                        cellHasFocus);
            }
            // The default renderer resets the foreground on every call, so the red set here
            // applies only to this cell.
            if(!isEqualToParent)
            {
                c.setForeground(differsFromParent);
            }
            // The font is derived from the one the superclass call just took from the list, so the
            // italic style does not build up across cells.
            c.setFont(c.getFont().deriveFont(isBasicData ? Font.ITALIC : Font.PLAIN));
            return c;
        }


        private String getMandatoryString(boolean mandatory)
        {
            return mandatory ? " [MANDATORY]" : "";
        }
    }
}
