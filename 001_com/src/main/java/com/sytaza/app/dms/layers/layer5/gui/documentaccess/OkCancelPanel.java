/*
 * Builds the button row of a document frame: optional checkboxes chosen by flags in the mediator's
 * config, then either a lone Close button in read-only where-used mode or an OK button plus, for
 * most trigger events, a Cancel button. Clicks are dispatched by event source and forwarded to the
 * DocFrameMediator, which does the actual cancel, save or ok work. OK stops any table edit in the
 * relation panel, then runs mediator.ok() on a new thread between glass pane activation and
 * deactivation. Ticking edit-after also ticks checkout-after, and the getters report false for any
 * checkbox that was never created.
 */
package com.sytaza.app.dms.layers.layer5.gui.documentaccess;

import com.sytaza.app.dms.DMSConstants;
import com.sytaza.app.dms.layers.layer5.control.documentaccess.DocFrameMediator;
import com.sytaza.util.gui.RavaButton;
import com.sytaza.util.gui.RavaCheckBox;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

public class OkCancelPanel extends JPanel implements ActionListener {
  /**
   * Each optional checkbox stays null unless its config flag was set when the constructor ran,
   * which is why every is... getter checks for null before reading the selection.
   */
  RavaCheckBox leaveLock;
  RavaCheckBox checkCheckoutAfter = null;
  RavaCheckBox checkEditAfter = null;
  RavaCheckBox forgetSecondary;
  RavaButton ok;
  RavaButton saveAndClose;
  RavaButton save;
  RavaButton cancel;

  DocFrameMediator docFrameMediator;

  public OkCancelPanel(DocFrameMediator dfm){
    this.docFrameMediator = dfm;

    // Always created, unlike the other checkboxes, but hidden until setForgetSecondary makes it
    // visible, so isForgetSecondary can read it at any time.
    forgetSecondary = new RavaCheckBox("DocDat_ForgetSecondary");
    forgetSecondary.setVisible( false );
    this.add( forgetSecondary );

        if( dfm.config.SHOW_LEAVE_LOCK ){
          leaveLock   = new RavaCheckBox("DocDat_LeaveLock");
          this.add( leaveLock );
        }    
        if( dfm.config.SHOW_CHECKOUT_AFTER ){
          checkCheckoutAfter = new RavaCheckBox("GuiAct_CheckoutAfter");
          checkCheckoutAfter.setActionCommand("checkCheckoutAfter");
          checkCheckoutAfter.addActionListener(this);
          this.add( checkCheckoutAfter );
        }
        if( dfm.config.SHOW_EDIT_AFTER ){
          checkEditAfter = new RavaCheckBox("GuiAct_EditAfter");
          checkEditAfter.setActionCommand("checkEditAfter");
          checkEditAfter.addActionListener(this);
          this.add( checkEditAfter );
        }
        // The Close button carries the "Cancel" command and is stored in the cancel field, so
        // clicking it goes through the same mediator.cancel() branch as a normal Cancel.
        if( dfm.config.whereUsedReadOnly ){
          cancel  = new RavaButton("DocDat_Close");
          cancel.setActionCommand("Cancel");
          cancel.addActionListener(this);
          this.add( cancel );
        } else {
          // The label key is "DocDat_OK_" followed by the name DMSConstants.getEvent returns for
          // the trigger event, so each event gets its own OK caption.
          ok      = new RavaButton("DocDat_OK_"+DMSConstants.getEvent(dfm.config.getTriggerEvent()));
          ok.setActionCommand("OK");
          ok.addActionListener(this);
          this.add( ok );
          // For trigger event 1 and EVENT_USE no Cancel button is added and the cancel field stays
          // null, leaving OK as the only button.
          if(  (dfm.config.getTriggerEvent() != 1) &&
               (dfm.config.getTriggerEvent() != DMSConstants.EVENT_USE)
            ){
            cancel  = new RavaButton("DocDat_Cancel");
            cancel.setActionCommand("Cancel");
            cancel.addActionListener(this);
            this.add( cancel );
          }
        }
  }

  /**
   * Requires both the config flag and a created checkbox; either missing gives false.
   */
  public boolean isLeaveLock(){
    return (docFrameMediator.config.SHOW_LEAVE_LOCK && leaveLock != null)? leaveLock.isSelected() : false;
  }
  public boolean isEditAfter(){
    return (docFrameMediator.config.SHOW_EDIT_AFTER && checkEditAfter != null) ? checkEditAfter.isSelected() : false;
  }
  public boolean isCheckoutAfter(){
    return (docFrameMediator.config.SHOW_CHECKOUT_AFTER && checkCheckoutAfter != null) ? checkCheckoutAfter.isSelected() : false;
  }
  public void setForgetSecondary( boolean forget ){
    forgetSecondary.setVisible( true );
  }
  public boolean isForgetSecondary(){
    return ( forgetSecondary != null ) ? forgetSecondary.isSelected() : false;
  }

  /**
   * Branches compare e.getSource() against the fields; the action command is only printed. The
   * checkbox branches come first, so a click on either checkbox never reaches the button branches.
   */
  public void actionPerformed(ActionEvent e) {
    System.out.println("selected: "+e.getActionCommand());
    if(e.getSource() == checkEditAfter && checkEditAfter.isSelected()) {
       System.out.println("selected: checkEditAfter");
       // Selecting edit-after forces checkout-after on as well, when that box exists.
       if( checkCheckoutAfter != null ) checkCheckoutAfter.setSelected(true);

    } else if(e.getSource() == checkCheckoutAfter && checkEditAfter != null && checkEditAfter.isSelected()) {
       // Reached when checkout-after is clicked while edit-after is selected; re-selecting undoes
       // an attempt to untick it, keeping edit-after implying checkout-after.
       System.out.println("selected: checkCheckoutAfter");
       checkCheckoutAfter.setSelected(true);

    } else if(e.getSource() == cancel ){
       docFrameMediator.cancel();

    } else if(e.getSource() == saveAndClose ){
       try{
         // The save-and-close path passes true and the plain save path passes false; failures are
         // shown to the user through the mediator's message handler instead of propagating out of
         // the listener.
         docFrameMediator.save(true);
       } catch( Exception ex ){
         docFrameMediator.dfam.messages.showException( ex );
       }

    } else if(e.getSource() == save ){
       try{
         docFrameMediator.save(false);
       } catch( Exception ex ){
         docFrameMediator.dfam.messages.showException( ex );
       }

    } else if(e.getSource() == ok ){
       // stopeditieren, wenn noch in Tabelle
       if( docFrameMediator.getRelationPanel() != null ){
         // Runs on the event thread before the worker thread starts, so a pending cell edit is
         // finished before ok() reads the data.
         docFrameMediator.getRelationPanel().stopEditing();
       }
       // Einen neuen Thread starten
       new Thread() {
          public void run() {
            try{
              // The glass pane is activated before ok() and deactivated both after success and in
              // the catch block, so it is released whether ok() returns or throws.
              docFrameMediator.activateGlassPane();

              docFrameMediator.ok();

              docFrameMediator.deActivateGlassPane();

            } catch( Exception e ){
              docFrameMediator.deActivateGlassPane();
              docFrameMediator.dfam.messages.showException( e );
            }
          }
       }.start();
    }
  }
}
