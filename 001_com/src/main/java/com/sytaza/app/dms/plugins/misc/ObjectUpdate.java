/*
 * For each incoming document, the code turns it into metadata and search criteria with two
 * stylesheets and searches for other documents by DocKey. Every hit is loaded through a third
 * stylesheet and combined with the source metadata, either by join or by copy, and an event is run
 * on it through TriggerLauncher. The keys of the changed documents are then recorded back on the
 * source document with addKeyToUpdate. All parameters are read once, before the loop. The kuitti
 * entry "Receipt_ObjectUpdate" is opened first and closed at the end or on error, and the listener
 * is told whether the run succeeded or was interrupted.
 */
package com.sytaza.app.dms.plugins.misc;

import com.sytaza.app.dms.DMSConstants;
import com.sytaza.app.dms.layers.interlayer.AuricException;
import com.sytaza.app.dms.layers.interlayer.ConversionDestination;
import com.sytaza.app.dms.layers.interlayer.ConversionParameters;
import com.sytaza.app.dms.layers.interlayer.ConversionSource;
import com.sytaza.app.dms.layers.interlayer.DocumentData;
import com.sytaza.app.dms.layers.interlayer.OperationArguments;
import com.sytaza.app.dms.layers.interlayer.SearchArguments;
import com.sytaza.app.dms.layers.layer5.control.messages.MessagesController;
import com.sytaza.app.dms.layers.layer5.control.server.TriggerLauncher;
import com.sytaza.app.dms.layers.layer5.gui.messages.SwingMessagesFactory;
import com.sytaza.app.dms.plugins.AuricPlugin;
import com.sytaza.app.plugins.PluginData;
import com.sytaza.app.plugins.PluginException;
import com.sytaza.app.plugins.PluginManager;
import com.sytaza.util.RavaIntegerData;
import com.sytaza.util.RavaRavaDataData;
import com.sytaza.util.RavaStringData;
import com.sytaza.util.threads.OperationListener;
import com.sytaza.util.threads.RMIEnumerationInterface;

import java.util.Vector;

import solrivex.util.SolrivexException;

public class ObjectUpdate extends AuricPlugin {
   /**
    * Integer.MAX_VALUE means there is no limit unless the "limit" parameter is set. The limit is
    * also reset to this value after the user agrees to go past it, so the question is asked only
    * once.
    */
   private static int defaultLimit = Integer.MAX_VALUE;

   static {
      try {
         // Runs when the class is loaded. A PluginException here is only printed, so loading still
         // goes on.
         PluginManager.register(new ObjectUpdate());
      } catch (PluginException e) {
         e.printStackTrace();
      }

   }

   @Override
   public void doOperation(PluginData pd, OperationListener ol) throws PluginException {
      if (debug) {
         logi("Starting...");
      }

      this.setVariables(pd);
      if (this.sh != null && this.sh.kuitti != null) {
         this.sh.kuitti.open("Receipt_ObjectUpdate", 0);
      }

      DocumentData[] dds = this.apd.getDocumentDatas();

      try {
         // Must come before the getParam calls below, which read the parameters loaded here.
         this.readParamsPreferFile(false);
         String searchCriteriaXSL = this.getParam("search_criteria_from_object_xsl");
         String fromObjectXSL = this.getParam("use_meta_from_object_xsl");
         String fromResultXSL = this.getParam("use_meta_from_result_xsl");
         String limitS = this.getParam("limit");
         int limit = defaultLimit;
         if (limitS != null) {
            // A value that is not a number makes parseInt throw NumberFormatException, which ends
            // in the generic catch and reports an interruption.
            limit = Integer.parseInt(limitS);
         }

         String limitMessage = this.getParam("limit_message");
         // event is the event run on each found document, and sourceEvent is the event used when
         // loading it. Example: with no use_event and no source_event, both equal the triggering
         // eventKey. With use_event "any", event becomes -1 while sourceEvent keeps eventKey
         // unless source_event is given.
         int event = this.apd.getEventData().eventKey;
         int sourceEvent = event;
         String sEvent = this.getParam("use_event");
         if (sEvent != null) {
            // "any": the event is resolved per found object
            if (sEvent.equalsIgnoreCase("any")) {
               event = -1;
            } else {
               event = DMSConstants.getEvent(sEvent);
               sourceEvent = event;
            }
         }

         boolean join = DMSConstants.getBoolean(this.getParam("join_result"), false);
         String sourceEventName = this.getParam("source_event");
         if (sourceEventName != null) {
            sourceEvent = DMSConstants.getEvent(sourceEventName);
         }

         // Read as a boolean later and passed to setFillLinks when each found document is loaded.
         String parentData = this.getParam("include_result_parent_data");

         for(int i = 0; i < dds.length; ++i) {
            // Reset for each document, because with "any" the row loop overwrites event with the
            // event it resolves.
            if (sEvent != null && sEvent.equalsIgnoreCase("any")) {
               event = -1;
            }

            // Saved before the conversion and written back after it, so the document keeps the
            // oldDocKey it had before being converted.
            int oldDocKey = dds[i].oldDocKey;
            dds[i].event = event;
            // The same source is reused later for the search-criteria conversion.
            ConversionSource cs = ConversionSource.getDocumentDataInstance(new DocumentData[]{dds[i]});
            ConversionParameters cp = new ConversionParameters(ConversionParameters.DOCUMENT_DATA_ARRAY);
            cp.setStyleSheetName(fromObjectXSL);
            cp.setFillLinks(false, false);
            // Every parameter is handed to the stylesheet as an XSL variable.
            cp.xslVariables = this.readParamsAsHashtable(false);
            ConversionDestination cd = pm.getDocumentModule(this.sh).convert(this.sh, cs, cp);
            DocumentData[] ddaTmp = (DocumentData[])cd.getData();
            // Only the first converted document is used as the source metadata.
            DocumentData fromObjectDD = ddaTmp[0];
            logi("use_meta_from_object_xsl -> " + fromObjectDD.toDebug());
            dds[i].oldDocKey = oldDocKey;
            dds[i].event = event;
            // A second conversion of the same document, this time to AURIC_DATA, gives the search
            // criteria.
            cp = new ConversionParameters(ConversionParameters.AURIC_DATA);
            cp.setStyleSheetName(searchCriteriaXSL);
            cp.xslVariables = this.readParamsAsHashtable(false);
            cd = pm.getDocumentModule(this.sh).convert(this.sh, cs, cp);
            RavaRavaDataData rrdd = (RavaRavaDataData)cd.getData();
            TriggerLauncher tl = new TriggerLauncher(pm, pm.getDocumentModule(this.sh), new MessagesController(null, new SwingMessagesFactory(null)));
            RavaRavaDataData criteria = new RavaRavaDataData("criteria", rrdd);
            // The result header asks only for DocKey, the single column read from each row below.
            RavaRavaDataData resultHeader = new RavaRavaDataData("header");
            resultHeader.add(new RavaStringData("DocKey"));
            SearchArguments sa = new SearchArguments(criteria, resultHeader);
            RMIEnumerationInterface sr = pm.getSearchModule(this.sh).doSearch(this.sh, sa);
            int index = 0;
            String mess = this.apd.getPluginName() != null && this.apd.getPluginName().length() > 0 ? this.apd.getPluginName() : "ObjectUpdate";
            // Progress starts against the number of search hits, and later counts against the
            // number of rows read.
            this.showSubProcess(mess, index, sr.getSize(), this.apd.getEventData().getProgressKey());
            if (this.sh.kuitti != null) {
               this.sh.kuitti.set("Receipt_ObjectUpdateSearchCount", "" + sr.getSize(), 1);
            }

            Vector rows = new Vector();

            // All hits are read into rows before any document is updated. When limit_message is
            // set and the hit count is at or above the limit, the user is asked whether to
            // continue. A refusal throws a suppressed AuricException. Example: with limit 100 and
            // 250 hits, the question comes at the first element. A yes sets the limit back to
            // Integer.MAX_VALUE, so the question is not asked again. Without limit_message, no
            // question is asked.
            while(sr.hasMoreElements()) {
               if (sr.getSize() >= limit && limitMessage != null) {
                  if (!this.continueOverLimit(limitMessage, sr.getSize())) {
                     AuricException ae = new AuricException(113000, new String[]{this.getName()});
                     ae.setSupressed(true);
                     throw ae;
                  }

                  limit = defaultLimit;
               }

               rows.add(sr.nextElement());
            }

            for(int rowNo = 0; rowNo < rows.size(); ++rowNo) {
               RavaRavaDataData row = (RavaRavaDataData)rows.elementAt(rowNo);
               int docKey = RavaIntegerData.getInt(row.get("DocKey"));
               // Loads the found document from the database by its key, using sourceEvent and the
               // result stylesheet.
               cs = ConversionSource.getDataBaseInstance(docKey);
               cp = new ConversionParameters(ConversionParameters.DOCUMENT_DATA_ARRAY);
               cp.setFillKeys(true);
               cp.setFillLinks(DMSConstants.getBoolean(parentData, false), false);
               cp.setEvent(sourceEvent);
               cp.setStyleSheetName(fromResultXSL);
               cp.xslVariables = this.readParamsAsHashtable(false);
               // With join, the source metadata goes into the stylesheet as extraDD. Without join,
               // it is copied onto the result after the conversion instead.
               if (join) {
                  cp.extraDD = fromObjectDD;
               }

               cd = pm.getDocumentModule(this.sh).convert(this.sh, cs, cp);
               ddaTmp = (DocumentData[])cd.getData();
               // A row whose conversion gives nothing is skipped, but it still counts toward
               // progress.
               if (ddaTmp == null || ddaTmp.length == 0) {
                  logi("skip object with key:" + docKey);
               } else {
                  DocumentData fromResultDD = ddaTmp[0];
                  logi("documentdata from result after xsl: " + fromResultDD.toDebug());
                  if (!join) {
                     fromResultDD.copyDocumentData(fromObjectDD, false);
                  }

                  // With "any", the event is chosen by getPossibleEvent from the source metadata
                  // fromObjectDD. It is set both on the result and on the source document.
                  if (sEvent != null && sEvent.equalsIgnoreCase("any")) {
                     event = pm.getDocumentModule(this.sh).getPossibleEvent(this.sh, fromObjectDD);
                     fromResultDD.event = event;
                     dds[i].event = event;
                  }

                  logi("final documentdata from result and object: " + fromResultDD.toDebug());
                  logi("do event#" + event + " with sh:" + this.sh);
                  OperationArguments opArgs = new OperationArguments();
                  opArgs.event = event;
                  opArgs.ignoreLockRequirements = true;
                  opArgs.allowEmptyRevisionDescription = true;
                  opArgs.copyOldRevLinks = true;
                  // The default dialog answer is true unless nodelete is set.
                  opArgs.defaultDialogAnswer = !DMSConstants.getBoolean(this.getParam("nodelete"), false);
                  opArgs.useDefaultValues = true;
                  opArgs.ignoreCustomRequirements = true;
                  opArgs.sendUpdates = true;
                  if (this.sh.kuitti != null) {
                     opArgs.kuitti = this.sh.kuitti;
                  }

                  // nofiles does two things: it ignores file triggers and drops the files from the
                  // data sent.
                  if (DMSConstants.getBoolean(this.getParam("nofiles"), false)) {
                     opArgs.ignoreFileTriggers = true;
                     fromResultDD.files = null;
                  }

                  if (DMSConstants.getBoolean(this.getParam("notriggers"), false)) {
                     opArgs.ignoreNonFileTriggers = true;
                  }

                  // newrevsinfolder defaults to true, so newRevsInFolder is only changed when the
                  // parameter is false.
                  if (!DMSConstants.getBoolean(this.getParam("newrevsinfolder"), true)) {
                     opArgs.newRevsInFolder = false;
                  }

                  if (DMSConstants.getBoolean(this.getParam("noservertriggers"), false)) {
                     opArgs.ignoreNonFileServerTriggers = true;
                  }

                  if (DMSConstants.getBoolean(this.getParam("use_old_values"), false)) {
                     opArgs.useOldValues = true;
                  }

                  // For events 4 and 5, coIfNotCo and ignoreLockOldRevsError are set, but only
                  // when file triggers are not ignored, so nofiles turns them off.
                  boolean coEvent = event == 5 || event == 4;
                  if (coEvent && !opArgs.ignoreFileTriggers) {
                     opArgs.coIfNotCo = true;
                     opArgs.ignoreLockOldRevsError = true;
                  }

                  opArgs.event = event;
                  DocumentData[] ddaRes = tl.doOperation(this.sh, new DocumentData[]{fromResultDD}, opArgs);

                  // Every document the operation returns is added to the source document's keys to
                  // update.
                  for(int j = 0; ddaRes != null && j < ddaRes.length; ++j) {
                     dds[i].addKeyToUpdate(ddaRes[j].docKey);
                  }
               }

               logi("done event#" + event + " with sh:" + this.sh);
               ++index;
               this.showSubProcess(mess, index, rows.size(), this.apd.getEventData().getProgressKey());
               // Cancellation is checked after each row. The thrown Exception reaches the generic
               // catch, which closes kuitti with it and reports an interruption.
               if (this.isCanceled()) {
                  throw new Exception("Operation canceled by user");
               }
            }
         }

         if (this.sh.kuitti != null) {
            this.sh.kuitti.close("Receipt_ObjectUpdate");
         }

         ol.operationSucceeded(this.at.name, null);
      } catch (SolrivexException e) {
         this.logi("error");
         if (debug) {
            e.printStackTrace();
         }

         // A kuitti carried by the exception replaces the session's kuitti before it is closed
         // with the error.
         if (e.kuitti != null) {
            this.sh.kuitti = e.kuitti;
         }

         if (this.sh.kuitti != null) {
            this.sh.kuitti.close("Receipt_ObjectUpdate", e);
         }

         ol.operationInterrupted(this.at.name + " ERROR: " + e.getMessage(), e);
      } catch (Exception e) {
         this.logi("error");
         if (debug) {
            e.printStackTrace();
         }

         if (this.sh.kuitti != null) {
            this.sh.kuitti.close("Receipt_ObjectUpdate", e);
         }

         ol.operationInterrupted(this.at.name + " ERROR: " + e.getMessage(), e);
      }

   }

   @Override
   public String getAuthor() {
      return "Example Software, support@software.example";
   }

   @Override
   public String getDescription() {
      return "Updates other document";
   }

   @Override
   public String getName() {
      // Also used as the argument of the AuricException thrown when the user stops at the limit.
      return "Auric Object Update Plugin";
   }
}
