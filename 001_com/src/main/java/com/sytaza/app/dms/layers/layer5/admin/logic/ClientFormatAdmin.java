package com.sytaza.app.dms.layers.layer5.admin.logic;

import com.sytaza.app.dms.DMSConstants;
import com.sytaza.app.dms.layers.interlayer.DataObject;
import com.sytaza.app.dms.layers.layer5.admin.logic.event.ClientAdminEvent;
import com.sytaza.app.dms.layers.layer5.admin.logic.event.ClientAdminListener;
import com.sytaza.app.dms.layers.layer5.admin.logic.event.ClientFormatAdminEvent;
import com.sytaza.app.dms.layers.layer5.admin.logic.event.ClientFormatAdminListener;
import com.sytaza.app.dms.layers.modules.SQLStringFilter;
import com.sytaza.util.RavaData;
import com.sytaza.util.RavaRavaDataData;
import com.sytaza.util.RavaStringData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Class ClientFormatAdmin
 *
 * This class is the client format controller. It provides methods to query, add
 * remove and change client formats.
 **/
public class ClientFormatAdmin {
   /* ROOT is the client name used for client key 0. */
   public static final String ROOT = "";

   public static final int NO_ERROR               = 0;
   public static final int FORMAT_EXISTS          = 1;
   public static final int FORMAT_DOES_NOT_EXIST  = 2;
   public static final int EXECUTE_UPDATE_FAILED  = 3;
   public static final int GET_NEXT_KEY_FAILED    = 4;
   public static final int INVALID_ACTION_CODE    = 5;
   public static final int INVALID_FORMAT_NAME    = 6;

   /** Administration controller. */
   private AdminController admin;
   /** Hashtable containing, per client name, a table of client formats by description. */   
   private Hashtable            index;
   /**
    * These three lookups must be kept in step: index maps client name to a table of formats by
    * description, clientClientFormats holds each client's formats in insertion order (positions
    * used by getDescr and getIndexOf), and clientFormats holds every live format. Any add, remove
    * or rename has to update all of them.
    */
   private Hashtable            clientClientFormats;
   private Vector               clientFormats;
   /**
    * deleted maps client name to a table, by description, of formats removed since the last
    * commit; deletedFormats lists the same objects for commit and rollback.
    */
   private Hashtable            deleted;
   private Vector               deletedFormats;
   private Vector               listeners;
   /**
    * Reset to NO_ERROR at the start of each public call, so getLastError must be read right after
    * the call it reports on.
    */
   private int                  errno;


   public ClientFormatAdmin(AdminController admin, Vector listeners) {
      this.admin = admin;
      index = new Hashtable();
      clientClientFormats = new Hashtable();
      clientFormats = new Vector();
      deleted = new Hashtable();
      deletedFormats = new Vector();
      this.listeners = listeners;
      errno = NO_ERROR;

      /* Retrieve the current client formats. */
      DataObject data[] = admin.executeQuery("SELECT ClntFmtDef.ClntKey,"+
               "ClntFmtDef.FmtKey,FmtDef.FmtDescr,ClntFmtDef.EditCmdKey,"+
               "editc.CmdDescr,ClntFmtDef.ViewCmdKey,viewc.CmdDescr,"+
               "ClntFmtDef.PlotCmdKey,plotc.CmdDescr,ClntFmtDef.ViewConv,"+
               "ClntFmtDef.PlotConv FROM ClntFmtDef "+
               DMSConstants.DB_LEFT_OUTER_JOIN+" ClntDef ON ClntDef.ClntKey=ClntFmtDef.ClntKey "+
               DMSConstants.DB_LEFT_OUTER_JOIN+" FmtDef ON FmtDef.FmtKey=ClntFmtDef.FmtKey "+
               DMSConstants.DB_LEFT_OUTER_JOIN+" ClntCmdDef editc ON editc.ClntKey=ClntFmtDef.ClntKey "+
               "AND editc.CmdKey=ClntFmtDef.EditCmdKey "+
               DMSConstants.DB_LEFT_OUTER_JOIN+" ClntCmdDef viewc ON viewc.ClntKey=ClntFmtDef.ClntKey "+
               "AND viewc.CmdKey=ClntFmtDef.ViewCmdKey "+
               DMSConstants.DB_LEFT_OUTER_JOIN+" ClntCmdDef plotc ON plotc.ClntKey=ClntFmtDef.ClntKey "+
               "AND plotc.CmdKey=ClntFmtDef.PlotCmdKey");
      // Columns are read in the order of the SELECT list above, so dataNo must advance in exactly
      // that order; adding or moving a column means changing both.
      for (int i=0; i<data.length; ++i) {
         int dataNo = 0;
         /* Get client key and name. */
         int    clntKey = ((Integer)data[i].getCol(dataNo++)).intValue();
         String clntName = admin.getClientName(clntKey);
         /* Get format key and description. */
         int    fmtKey = ((Integer)data[i].getCol(dataNo++)).intValue();
         String fmtDescr = (String)data[i].getCol(dataNo++);
         /* Get edit command key and description. */
         int    editCmdKey = ((Integer)data[i].getCol(dataNo++)).intValue();
         String editCmd = (String)data[i].getCol(dataNo++);
         /* Get view command key and description. */
         int    viewCmdKey = ((Integer)data[i].getCol(dataNo++)).intValue();
         String viewCmd = (String)data[i].getCol(dataNo++);
         /* Get plot command key and description. */
         int    plotCmdKey = ((Integer)data[i].getCol(dataNo++)).intValue();
         String plotCmd = (String)data[i].getCol(dataNo++);
         /* Get view converter. */
         String viewConv = (String)data[i].getCol(dataNo++);
         /* Get plot converter. */
         String plotConv = (String)data[i].getCol(dataNo++);
         /* Handle root. */
         if (clntKey==0) clntName = ROOT;
         /* Is this bad data? */
         if (clntName==null) continue;
         /* We can't allow null strings. */
         if (editCmd==null)  editCmd  = "";
         if (viewCmd==null)  viewCmd  = "";
         if (plotCmd==null)  plotCmd  = "";
         if (viewConv==null) viewConv = "";
         if (plotConv==null) plotConv = "";
         /* Create a client format. */
         ClntFmt clientFormat = new ClntFmt(ClntFmt.ACTION_NONE,clntKey,
                  clntName,fmtKey,fmtDescr,editCmdKey,editCmd,viewCmdKey,
                  viewCmd,plotCmdKey,plotCmd,viewConv,plotConv);
         /* Get the client's index and add this client format. */
         Hashtable index = (Hashtable)this.index.get(clntName);
         if (index==null) {
            index = new Hashtable();
            this.index.put(clntName,index);
         }
         index.put(fmtDescr,clientFormat);
         /* Add this client format to the list of all client formats. */
         this.clientFormats.add(clientFormat);
         /* Now add it to a client-specific client format list. */
         Vector clientClientFormats =
               (Vector)this.clientClientFormats.get(clntName);
         if (clientClientFormats==null) {
            clientClientFormats = new Vector();
            this.clientClientFormats.put(clntName,clientClientFormats);
         }
         clientClientFormats.add(clientFormat);
      }
      /* Now add a client adminstrator listener so we can update client
       * formats as clients are deleted or changed. */
      admin.addClientAdminListener(new ClientAdminListener() {
         public void clientAdded(ClientAdminEvent e) {}
         public void clientRemoved(ClientAdminEvent e) {
            removeClientFormats(e.getSource(),e.getClientName());
         }
         public void clientChanged(ClientAdminEvent e) {
            renameClient(e.getSource(),e.getClientName(),e.getNewName());
         }
      });
   }

   public boolean createClientFormat(Object source, String clntName,
      String fmtDescr) {
      errno = NO_ERROR;
      /* Check to make sure this client format doesn't already exist. */
      Hashtable index = (Hashtable)this.index.get(clntName);
      // A lookup for an unknown client leaves an empty table behind under that name; the same
      // happens in setDescr and the set methods below.
      if (index==null) {
         index = new Hashtable();
         this.index.put(clntName,index);
      }
      ClntFmt clientFormat = (ClntFmt)index.get(fmtDescr);
      if (clientFormat!=null) {
         errno = FORMAT_EXISTS;
         return false;
      }
      /* Check to see if it has been deleted. */
      Hashtable deleted = (Hashtable)this.deleted.get(clntName);
      if (deleted!=null) {
         ClntFmt deletedData = (ClntFmt)deleted.get(fmtDescr);
         if (deletedData!=null) {
            /* Restore the client format. */
            clientFormat = deletedData;
            clientFormat.restoreOriginal();
            deleted.remove(fmtDescr);
            /* Remove it from the deleted list. */
            deletedFormats.remove(clientFormat);
         }
      }
      /* Create a new client format if the client format was not restored. */
      if (clientFormat==null) {
         // Keys of -1 are placeholders; create() resolves the real client, format and command keys
         // from the names at commit time.
         clientFormat = new ClntFmt(ClntFmt.ACTION_CREATE,-1,clntName,-1,
                  fmtDescr,-1,"",-1,"",-1,"","","");
      }
      index.put(fmtDescr,clientFormat);
      this.clientFormats.add(clientFormat);
      Vector clientClientFormats =
            (Vector)this.clientClientFormats.get(clntName);
      if (clientClientFormats==null) {
         clientClientFormats = new Vector();
         this.clientClientFormats.put(clntName,clientClientFormats);
      }
      clientClientFormats.add(clientFormat);
      fireClientFormatAdminEvent(new ClientFormatAdminEvent(source,
               ClientFormatAdminEvent.FORMAT_ADDED,clntName,fmtDescr));
      return true;
   }

   public boolean setDescr(Object source, String clntName, String fmtDescr,
      String newName) {
      errno = NO_ERROR;
      /* If the names are the same, then don't do anything. */
      if (newName.equals(fmtDescr)) return true;
      /* A client format can't have an empty name. */
      if (newName.trim().equals("")) {
         this.errno = INVALID_FORMAT_NAME;
         return false;
      }
      /* Check to make sure this client format exists. */
      Hashtable index = (Hashtable)this.index.get(clntName);
      if (index==null) {
         index = new Hashtable();
         this.index.put(clntName,index);
      }
      ClntFmt clientFormat = (ClntFmt)index.get(fmtDescr);
      if (clientFormat==null) {
         errno = FORMAT_DOES_NOT_EXIST;
         return false;
      }
      /* Make sure the new format name doesn't already exist. */
      if (index.get(newName)!=null) {
         errno = FORMAT_EXISTS;
         return false;
      }
      /* Rename the format. */
      clientFormat.setDescr(newName);
      index.remove(fmtDescr);
      index.put(newName,clientFormat);
      fireClientFormatAdminEvent(new ClientFormatAdminEvent(source,
               ClientFormatAdminEvent.FORMAT_CHANGED,clntName,fmtDescr,newName));
      return true;
   }

   public boolean setEditCmd(Object source, String clntName, String fmtDescr,
      String editCmd) {
      errno = NO_ERROR;
      /* Check to make sure this client format exists. */
      Hashtable index = (Hashtable)this.index.get(clntName);
      if (index==null) {
         index = new Hashtable();
         this.index.put(clntName,index);
      }
      ClntFmt clientFormat = (ClntFmt)index.get(fmtDescr);
      if (clientFormat==null) {
         errno = FORMAT_DOES_NOT_EXIST;
         return false;
      }
      // No event is fired for command or converter changes; commit finds them by comparing against
      // the snapshot taken at load or last commit.
      clientFormat.setEditCmd(editCmd);
      return true;
   }

   public boolean setViewCmd(Object source, String clntName, String fmtDescr,
      String viewCmd) {
      errno = NO_ERROR;
      /* Check to make sure this client format exists. */
      Hashtable index = (Hashtable)this.index.get(clntName);
      if (index==null) {
         index = new Hashtable();
         this.index.put(clntName,index);
      }
      ClntFmt clientFormat = (ClntFmt)index.get(fmtDescr);
      if (clientFormat==null) {
         errno = FORMAT_DOES_NOT_EXIST;
         return false;
      }
      clientFormat.setViewCmd(viewCmd);
      return true;
   }

   public boolean setPlotCmd(Object source, String clntName, String fmtDescr,
      String plotCmd) {
      errno = NO_ERROR;
      /* Check to make sure this client format exists. */
      Hashtable index = (Hashtable)this.index.get(clntName);
      if (index==null) {
         index = new Hashtable();
         this.index.put(clntName,index);
      }
      ClntFmt clientFormat = (ClntFmt)index.get(fmtDescr);
      if (clientFormat==null) {
         errno = FORMAT_DOES_NOT_EXIST;
         return false;
      }
      clientFormat.setPlotCmd(plotCmd);
      return true;
   }

   public boolean setViewConv(Object source, String clntName, String fmtDescr,
      String viewConv) {
      errno = NO_ERROR;
      /* Check to make sure this client format exists. */
      Hashtable index = (Hashtable)this.index.get(clntName);
      if (index==null) {
         index = new Hashtable();
         this.index.put(clntName,index);
      }
      ClntFmt clientFormat = (ClntFmt)index.get(fmtDescr);
      if (clientFormat==null) {
         errno = FORMAT_DOES_NOT_EXIST;
         return false;
      }
      clientFormat.setViewConv(viewConv);
      return true;
   }

   public boolean setPlotConv(Object source, String clntName, String fmtDescr,
      String plotConv) {
      errno = NO_ERROR;
      /* Check to make sure this client format exists. */
      Hashtable index = (Hashtable)this.index.get(clntName);
      if (index==null) {
         index = new Hashtable();
         this.index.put(clntName,index);
      }
      ClntFmt clientFormat = (ClntFmt)index.get(fmtDescr);
      if (clientFormat==null) {
         errno = FORMAT_DOES_NOT_EXIST;
         return false;
      }
      clientFormat.setPlotConv(plotConv);
      return true;
   }

   /**
    * Get the number of client formats for the specified client. */
   public int getNumberOfClientFormats(String clntName) {
      errno = NO_ERROR;
      Vector clientClientFormats = (Vector)this.clientClientFormats.get(
               clntName);
      /* Handle the case where there are none. */
      if (clientClientFormats==null) return 0;
      return clientClientFormats.size();
   }

   /**
    * Get the description of the client format at the specified position
    * for the specified client. */
   public String getDescr(String clntName, int index) {
      errno = NO_ERROR;
      Vector clientClientFormats = (Vector)this.clientClientFormats.get(
               clntName);
      if (clientClientFormats==null) return "";
      // elementAt throws ArrayIndexOutOfBoundsException for positions outside 0 to
      // getNumberOfClientFormats-1.
      ClntFmt clientFormat = (ClntFmt)clientClientFormats.elementAt(index);
      return (clientFormat!=null) ? clientFormat.getDescr() : "";
   }
   
   public int getIndexOf(String clntName, String fmtDescr) {
      errno = NO_ERROR;
      /* Get client client formats for the specified client. */
      Vector clientClientFormats = (Vector)this.clientClientFormats.get(clntName);
      /* Handle case where client doesn't exist. */
      if (clientClientFormats==null) {
         errno = FORMAT_DOES_NOT_EXIST;
         return -1;
      }
      /* Find the format in the index table. */
      Hashtable index = (Hashtable)this.index.get(clntName);
      /* Handle case where format doesn't exist. */
      if (index==null) {
         errno = FORMAT_DOES_NOT_EXIST;
         return -1;
      }
      // An unknown description also yields -1 here, but errno stays NO_ERROR.
      return clientClientFormats.indexOf(index.get(fmtDescr));
   }

   public String getEditCmd(String clntName, String fmtDescr) {
      errno = NO_ERROR;
      /* Get the client format for the specified client and format. */
      Hashtable index = (Hashtable)this.index.get(clntName);
      if (index==null) {
         errno = FORMAT_DOES_NOT_EXIST;
         return null;
      }
      // Returns null with FORMAT_DOES_NOT_EXIST when either the client or the description is
      // unknown; the getters below behave the same way.
      ClntFmt filePath = (ClntFmt)index.get(fmtDescr);
      if (filePath==null) {
         errno = FORMAT_DOES_NOT_EXIST;
         return null;
      }
      return filePath.getEditCmd();
   }

   public String getViewCmd(String clntName, String fmtDescr) {
      errno = NO_ERROR;
      /* Get the client format for the specified client and format. */
      Hashtable index = (Hashtable)this.index.get(clntName);
      if (index==null) {
         errno = FORMAT_DOES_NOT_EXIST;
         return null;
      }
      ClntFmt filePath = (ClntFmt)index.get(fmtDescr);
      if (filePath==null) {
         errno = FORMAT_DOES_NOT_EXIST;
         return null;
      }
      return filePath.getViewCmd();
   }

   public String getPlotCmd(String clntName, String fmtDescr) {
      errno = NO_ERROR;
      /* Get the client format for the specified client and format. */
      Hashtable index = (Hashtable)this.index.get(clntName);
      if (index==null) {
         errno = FORMAT_DOES_NOT_EXIST;
         return null;
      }
      ClntFmt filePath = (ClntFmt)index.get(fmtDescr);
      if (filePath==null) {
         errno = FORMAT_DOES_NOT_EXIST;
         return null;
      }
      return filePath.getPlotCmd();
   }

   public String getViewConv(String clntName, String fmtDescr) {
      errno = NO_ERROR;
      /* Get the client format for the specified client and format. */
      Hashtable index = (Hashtable)this.index.get(clntName);
      if (index==null) {
         errno = FORMAT_DOES_NOT_EXIST;
         return null;
      }
      ClntFmt filePath = (ClntFmt)index.get(fmtDescr);
      if (filePath==null) {
         errno = FORMAT_DOES_NOT_EXIST;
         return null;
      }
      return filePath.getViewConv();
   }

   public String getPlotConv(String clntName, String fmtDescr) {
      errno = NO_ERROR;
      /* Get the client format for the specified client and format. */
      Hashtable index = (Hashtable)this.index.get(clntName);
      if (index==null) {
         errno = FORMAT_DOES_NOT_EXIST;
         return null;
      }
      ClntFmt filePath = (ClntFmt)index.get(fmtDescr);
      if (filePath==null) {
         errno = FORMAT_DOES_NOT_EXIST;
         return null;
      }
      return filePath.getPlotConv();
   }

   /**
    * Delete the client format for the specified client and format. */
   public boolean deleteClientFormat(Object source, String clntName,
      String fmtDescr) {
      errno = NO_ERROR;
      /* Make sure that the client and format exist. */
      Hashtable index = (Hashtable)this.index.get(clntName);
      if (index==null) {
         errno = FORMAT_DOES_NOT_EXIST;
         return false;
      }
      Vector clientClientFormats =
            (Vector)this.clientClientFormats.get(clntName);
      if (clientClientFormats==null) {
         errno = FORMAT_DOES_NOT_EXIST;
         return false;
      }
      ClntFmt clientFormat = (ClntFmt)index.get(fmtDescr);
      if (clientFormat==null) {
         errno = FORMAT_DOES_NOT_EXIST;
         return false;
      }
      /* Delete the client format. */
      clientClientFormats.removeElement(clientFormat);
      index.remove(fmtDescr);
      clientFormats.remove(clientFormat);
      // A format created in this session has no database row, so it is just dropped. Any other
      // format is parked in the per-client deleted table and in deletedFormats so commit can issue
      // its DELETE and createClientFormat or rollback can bring it back.
      if (!clientFormat.isCreated()) {
         clientFormat.setDeleted();
         Hashtable deleted = (Hashtable)this.deleted.get(clntName);
         if (deleted==null) {
            deleted = new Hashtable();
            this.deleted.put(clntName,deleted);
         }
         deleted.put(fmtDescr,clientFormat);
         deletedFormats.add(clientFormat);
      }
      fireClientFormatAdminEvent(new ClientFormatAdminEvent(source,
               ClientFormatAdminEvent.FORMAT_REMOVED,clntName,fmtDescr));
      return true;
   }

   /**
    * Remove all client formats associated with the specified client. */
   private void removeClientFormats(Object source, String clntName) {
      Vector clientClientFormats =
            (Vector)this.clientClientFormats.get(clntName);
      /* Loop through all of the client formats and delete them. */
      if (clientClientFormats!=null) {
         for (int i=0; i<clientClientFormats.size(); ++i) {
            ClntFmt clientFormat = (ClntFmt)clientClientFormats.elementAt(i);
            if (!clientFormat.isCreated()) {
               clientFormat.setDeleted();
               // The per-client deleted table is kept under the old client name after the lookups
               // below are dropped, so these formats are still deleted at commit.
               Hashtable deleted = (Hashtable)this.deleted.get(clntName);
               if (deleted==null) {
                  deleted = new Hashtable();
                  this.deleted.put(clntName,deleted);
               }
               deleted.put(clientFormat.getDescr(),clientFormat);
               deletedFormats.add(clientFormat);
            }
            clientFormats.remove(clientFormat);
            // One removed event is fired per format, in list order.
            fireClientFormatAdminEvent(new ClientFormatAdminEvent(source,
                     ClientFormatAdminEvent.FORMAT_REMOVED,clntName,clientFormat.getDescr()));
         }
      }
      /* Remove all client formats maintained by this client. */
      index.remove(clntName);
      this.clientClientFormats.remove(clntName);
   }

   /**
    * Change the client name of all client formats for the specified client. */
   private void renameClient(Object source, String clntName, String newName) {
      /* Make sure a client name was specified and the name changed. */
      if ((clntName.equals(ROOT)) || newName.equals(clntName)) return;
      /* Loop through all of the client formats and rename their client. */
      for (int i=0; i<clientFormats.size(); ++i) {
         ClntFmt clientFormat = (ClntFmt)clientFormats.elementAt(i);
         if (clientFormat.getClientName().equals(clntName)) {
            clientFormat.setClientName(newName);
         }
      }
      // The client's tables move to the new name as whole objects, so their contents and order are
      // unchanged.
      Hashtable index = (Hashtable)this.index.get(clntName);
      if (index!=null) {
         this.index.remove(clntName);
         this.index.put(newName,index);
      }
      Vector clientClientFormats = (Vector)this.clientClientFormats.get(clntName);
      if (clientClientFormats!=null) {
         this.clientClientFormats.remove(clntName);
         this.clientClientFormats.put(newName,clientClientFormats);
      }
      fireClientFormatAdminEvent(new ClientFormatAdminEvent(source,
            ClientFormatAdminEvent.CLIENT_CHANGED,clntName,newName));
   }

   /**
    * Generate a RavaData object which contains the specified client's
    * client formats and their values.
    */
   public RavaData dumpClientFormats(String clientName)
   {
      RavaRavaDataData ret = new RavaRavaDataData("ClientFormats");

      Hashtable         ind = (Hashtable)index.get(clientName);

      // An unknown client name yields an empty list.
      if (ind == null) return ret;
      ArrayList<ClntFmt> al = new ArrayList<ClntFmt>(ind.values());
      // Entries are sorted by description, case-sensitively, so the output order is stable
      // regardless of Hashtable order.
      Collections.sort(al, new ClientFormatComparator());

      for(int x = 0; x < al.size(); x++)
      {
         ClntFmt vd = al.get(x);
         RavaRavaDataData vol = new RavaRavaDataData(vd.fmtDescr);

         vol.add(new RavaStringData("FormatDescription", vd.fmtDescr));
         vol.add(new RavaStringData("EditCommand", vd.editCmd));
         vol.add(new RavaStringData("ViewCommand", vd.viewCmd));
         vol.add(new RavaStringData("PlotCommand", vd.plotCmd));
         vol.add(new RavaStringData("ViewConverter", vd.viewConv));
         vol.add(new RavaStringData("PlotConverter", vd.plotConv));
         ret.add(vol);
      }

      return ret;
   }

   private class ClientFormatComparator implements Comparator<ClntFmt>
   {
      public int compare(ClntFmt t1, ClntFmt t2)
      {
         if(t1 == null && t2 == null) return 0;
         if(t1 == null) return -1;
         if(t2 == null) return -2;

         // Ordering is by String.compareTo on the description, which puts uppercase letters before
         // lowercase ones.
         return t1.fmtDescr.compareTo(t2.fmtDescr);
      }
   }


   private class ClntFmt {
      public static final int ACTION_NONE    = 0;
      public static final int ACTION_CREATE  = 1;
      public static final int ACTION_DELETE  = 2;

      /* action contains the action which is to be Performed on this client
       * format when committed. */
      private int    action;
      private int    clntKey;
      private String clntName;
      private int    fmtKey;
      private String fmtDescr;
      private int    editCmdKey;
      private String editCmd;
      private int    viewCmdKey;
      private String viewCmd;
      private int    plotCmdKey;
      private String plotCmd;
      private String viewConv;
      private String plotConv;
      /**
       * The orig fields are the snapshot from load or last postcommit; isModified compares against
       * them and restoreOriginal copies them back.
       */
      private int    origKey;
      private String origDescr;
      private int    origEditCmdKey;
      private String origEditCmd;
      private int    origViewCmdKey;
      private String origViewCmd;
      private int    origPlotCmdKey;
      private String origPlotCmd;
      private String origViewConv;
      private String origPlotConv;
   
      public ClntFmt(int action, int clntKey, String clntName, int fmtKey,
         String fmtDescr, int editCmdKey, String editCmd, int viewCmdKey,
         String viewCmd, int plotCmdKey, String plotCmd, String viewConv,
         String plotConv) {
         this.action = action;
         this.clntKey = clntKey;
         this.clntName = clntName;
         this.fmtKey = fmtKey;
         this.fmtDescr = fmtDescr;
         this.editCmdKey = editCmdKey;
         this.editCmd = editCmd;
         this.viewCmdKey = viewCmdKey;
         this.viewCmd = viewCmd;
         this.plotCmdKey = plotCmdKey;
         this.plotCmd = plotCmd;
         this.viewConv = viewConv;
         this.plotConv = plotConv;
         /* Set up fields for undoing changes. */
         origKey = fmtKey;
         origDescr = fmtDescr;
         origEditCmdKey = editCmdKey;
         origEditCmd = editCmd;
         origViewCmdKey = viewCmdKey;
         origViewCmd = viewCmd;
         origPlotCmdKey = plotCmdKey;
         origPlotCmd = plotCmd;
         origViewConv = viewConv;
         origPlotConv = plotConv;
      }

      public void setClientName(String clntName) { this.clntName = clntName; }

      public void setDescr(String fmtDescr) { this.fmtDescr = fmtDescr; }

      public void setEditCmd(String editCmd) { this.editCmd = editCmd; }

      public void setViewCmd(String viewCmd) { this.viewCmd = viewCmd; }

      public void setPlotCmd(String plotCmd) { this.plotCmd = plotCmd; }

      public void setViewConv(String viewConv) { this.viewConv = viewConv; }

      public void setPlotConv(String plotConv) { this.plotConv = plotConv; }

      public int getClientKey() { return clntKey; }

      public String getClientName() { return clntName; }

      public String getDescr() { return fmtDescr; }

      public String getEditCmd() { return editCmd; }

      public String getViewCmd() { return viewCmd; }

      public String getPlotCmd() { return plotCmd; }

      public String getViewConv() { return viewConv; }

      public String getPlotConv() { return plotConv; }

      public boolean isCreated() { return action==ACTION_CREATE; }

      public boolean isDeleted() { return action==ACTION_DELETE; }

      public boolean isModified() {
         /* Don't modify client formats which are in an invalid state. */
         if ((fmtDescr==null) || (editCmd==null) || (viewCmd==null) ||
             (viewConv==null) || (plotCmd==null) || (plotConv==null)) {
            return false;
         }

         // Key fields are not compared; only the action and the descriptions, commands and
         // converters count as changes.
         return (action != ACTION_NONE) || !fmtDescr.equals(origDescr) ||
                !editCmd.equals(origEditCmd) || !viewCmd.equals(origViewCmd) ||
                !plotCmd.equals(origPlotCmd) || !plotConv.equals(origPlotConv) ||
                !viewConv.equals(origViewConv);
      }

      public boolean create() {
         /* Get client, format and command keys. */
         clntKey = clntName.equals(ROOT) ? 0 : admin.getClientKey(clntName);
         fmtKey = admin.getFormatKey(fmtDescr);
         editCmdKey = admin.getClientEditCommandKey(clntName,editCmd);
         viewCmdKey = admin.getClientViewCommandKey(clntName,viewCmd);
         plotCmdKey = admin.getClientPlotCommandKey(clntName,plotCmd);
         /* Generate an SQL statement to create a client format. */
         String stmt = "INSERT INTO ClntFmtDef(ClntKey,FmtKey,EditCmdKey,"+
                  "ViewCmdKey,PlotCmdKey,ViewConv,PlotConv) VALUES("+
                  SQLStringFilter.getString(clntKey)+","+
                  SQLStringFilter.getString(fmtKey)+","+
                  SQLStringFilter.getString(editCmdKey)+","+
                  SQLStringFilter.getString(viewCmdKey)+","+
                  SQLStringFilter.getString(plotCmdKey)+","+
                  SQLStringFilter.getString(viewConv)+","+
                  SQLStringFilter.getString(plotConv)+")";
         /* Create the client format in the database. */
         if (!admin.executeUpdate(stmt)) {
            errno = EXECUTE_UPDATE_FAILED;
            return false;
         }
         return true;
      }

      public boolean delete() {
         /* Generate an SQL statement to delete a client format. */
         String stmt = "DELETE FROM ClntFmtDef WHERE ClntKey="+
                  SQLStringFilter.getString(clntKey)+" AND FmtKey="+
                  SQLStringFilter.getString(fmtKey);
         /* Delete the client format from the database. */
         if (!admin.executeUpdate(stmt)) {
            errno = EXECUTE_UPDATE_FAILED;
            return false;
         }
         return true;
      }

      public boolean modify() {
         /* Get client, format and command keys. */
         clntKey = clntName.equals(ROOT) ? 0 : admin.getClientKey(clntName);
         fmtKey = fmtDescr.equals(origDescr) ? origKey : admin.getFormatKey(fmtDescr);
         editCmdKey = admin.getClientEditCommandKey(clntName,editCmd);
         viewCmdKey = admin.getClientViewCommandKey(clntName,viewCmd);
         plotCmdKey = admin.getClientPlotCommandKey(clntName,plotCmd);
         /* Generate an SQL statement to modify a client format. */
         String stmt = "UPDATE ClntFmtDef SET FmtKey="+
                  SQLStringFilter.getString(fmtKey)+",EditCmdKey="+
                  SQLStringFilter.getString(editCmdKey)+","+
                  "ViewCmdKey="+SQLStringFilter.getString(viewCmdKey)+","+
                  "PlotCmdKey="+SQLStringFilter.getString(plotCmdKey)+","+
                  "ViewConv="+SQLStringFilter.getString(viewConv)+","+
                  "PlotConv="+SQLStringFilter.getString(plotConv)+
                  " WHERE ClntKey="+SQLStringFilter.getString(clntKey)+
                  " AND FmtKey="+SQLStringFilter.getString(origKey);
         /* Modify the client format in the database. */
         if (!admin.executeUpdate(stmt)) {
            errno = EXECUTE_UPDATE_FAILED;
            return false;
         }
         return true;
      }

      public void postcommit() {
         /* This client format is now stable. */
         action = ACTION_NONE;
         /* Reset the original data. */
         origKey = fmtKey;
         origDescr = fmtDescr;
         origEditCmdKey = editCmdKey;
         origEditCmd = editCmd;
         origViewCmdKey = viewCmdKey;
         origViewCmd = viewCmd;
         origPlotCmdKey = plotCmdKey;
         origPlotCmd = plotCmd;
         origViewConv = viewConv;
         origPlotConv = plotConv;
      }

      public void restoreOriginal() {
         /* This client format is now stable. */
         action = ACTION_NONE;
         /* Restore the original data. */
         fmtKey = origKey;
         fmtDescr = origDescr;
         editCmdKey = origEditCmdKey;
         editCmd = origEditCmd;
         viewCmdKey = origViewCmdKey;
         viewCmd = origViewCmd;
         plotCmdKey = origPlotCmdKey;
         plotCmd = origPlotCmd;
         viewConv = origViewConv;
         plotConv = origPlotConv;
      }

      public void setDeleted() { action = ACTION_DELETE; }
   }

   public boolean isModified() {
      errno = NO_ERROR;
      // Any format in deletedFormats counts as a pending change.
      if (deletedFormats.size()>0) return true;
      for (int i=0; i<clientFormats.size(); ++i) {
         ClntFmt clientFormat = (ClntFmt)clientFormats.elementAt(i);
         if (clientFormat.isModified()) return true;
      }
      return false;
   }

   public boolean commit() {
      errno = NO_ERROR;
      /* There is nothing to do if no client formats have been modified. */
      if (!isModified()) return true;
      /* Delete all deleted client formats. */
      for (int i=0; i<deletedFormats.size(); ++i) {
         ClntFmt clientFormat = (ClntFmt)deletedFormats.elementAt(i);
         if (!clientFormat.delete()) return false;
      }
      /* Create and/or modify the new client formats. */
      for (int i=0; i<clientFormats.size(); ++i) {
         ClntFmt clientFormat = (ClntFmt)clientFormats.elementAt(i);
         if (clientFormat.isCreated()) {
            if (!clientFormat.create()) return false;
         } else if (clientFormat.isModified()) {
            if (!clientFormat.modify()) return false;
         }
      }
      return true;
   }

   /**
    * Call only after commit() succeeds. Each format's current values become its new snapshot, and
    * the pending deletes are forgotten.
    */
   public void postcommit() {
      errno = NO_ERROR;
      /* Clear the deleted client formats. */
      deleted.clear();
      deletedFormats.removeAllElements();
      /* Update the modified client formats. */
      for (int i=0; i<clientFormats.size(); ++i) {
         ClntFmt clientFormat = (ClntFmt)clientFormats.elementAt(i);
         clientFormat.postcommit();
      }
   }

   public void rollback() {
      errno = NO_ERROR;
      /* Remove all created client formats. */
      for (int i=0; i<clientFormats.size(); ++i) {
         ClntFmt clientFormat = (ClntFmt)clientFormats.elementAt(i);
         if (clientFormat.isCreated()) {
            Hashtable index = (Hashtable)this.index.get(clientFormat.getClientName());
            Vector clientClientFormats =
                  (Vector)this.clientClientFormats.get(clientFormat.getClientName());
            if (index.get(clientFormat.getDescr())==clientFormat) index.remove(clientFormat.getDescr());
            clientClientFormats.remove(clientFormat);
            // Stepping i back after removeElementAt keeps the element that slid into slot i from
            // being skipped.
            clientFormats.removeElementAt(i);
            --i;
         } else {
            String descr = clientFormat.getDescr();
            clientFormat.restoreOriginal();
            Hashtable index = (Hashtable)this.index.get(clientFormat.getClientName());
            if ((index!=null) && (index.get(descr)==clientFormat)) {
               index.remove(descr);
               index.put(clientFormat.getDescr(),clientFormat);
            }
         }
      }
      /* Undo deleted client formats. */
      for (int i=0; i<deletedFormats.size(); ++i) {
         ClntFmt clientFormat = (ClntFmt)deletedFormats.elementAt(i);
         if (clientFormat.isDeleted()) {
            clientFormat.restoreOriginal();
            Hashtable deleted = (Hashtable)this.deleted.get(clientFormat.getClientName());
            if (deleted!=null) deleted.remove(clientFormat.getDescr());
            // Restored formats go back into all three lookups and are appended at the end of their
            // client's list, so positions read through getDescr can differ from before the delete.
            deletedFormats.remove(clientFormat);
            Hashtable index = (Hashtable)this.index.get(clientFormat.getClientName());
            if (index==null) {
               index = new Hashtable();
               this.index.put(clientFormat.getClientName(),index);
            }
            Vector clientClientFormats =
                  (Vector)this.clientClientFormats.get(clientFormat.getClientName());
            if (clientClientFormats==null) {
               clientClientFormats = new Vector();
               this.clientClientFormats.put(clientFormat.getClientName(),clientClientFormats);
            }
            index.put(clientFormat.getDescr(),clientFormat);
            clientClientFormats.add(clientFormat);
            clientFormats.add(clientFormat);
            // The format was just removed from deletedFormats, so the next entry has slid into
            // slot i; stepping back keeps it from being skipped.
            --i;
         }
      }
   }

   public void addClientFormatAdminListener(ClientFormatAdminListener listener) {
      // The listener Vector is the one passed to the constructor, so additions here are seen by
      // every holder of that Vector.
      listeners.add(listener);
   }

   public void removeClientFormatAdminListener(ClientFormatAdminListener listener) {
      listeners.remove(listener);
   }

   private void fireClientFormatAdminEvent(ClientFormatAdminEvent e) {
      for (int i=0; i<listeners.size(); ++i) {
         ClientFormatAdminListener listener = (ClientFormatAdminListener)listeners.elementAt(i);
         // Type codes: 1 format added, 2 format removed, 3 format renamed, 4 client renamed. Any
         // other type reaches no listener.
         switch (e.getType()) {
         case ClientFormatAdminEvent.FORMAT_ADDED:
            listener.clientFormatAdded(e);
            break;
         case ClientFormatAdminEvent.FORMAT_REMOVED:
            listener.clientFormatRemoved(e);
            break;
         case ClientFormatAdminEvent.FORMAT_CHANGED:
            listener.clientFormatChanged(e);
            break;
         case ClientFormatAdminEvent.CLIENT_CHANGED:
            listener.clientChanged(e);
            break;
         }
      }
   }

   public int getLastError() {
      return errno;
   }
}
