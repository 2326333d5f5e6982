/*
 * Declares the presentation operations MessagesController forwards to: log, error, info, banner,
 * URL and status output, several question forms, int-keyed processing indicators, text input,
 * sub-process progress and a cancel flag. The controller catches most of their exceptions. Errors
 * from isCanceled, askInput, showSubProcess and the showQuestion forms that declare Exception
 * reach its callers.
 */
package com.sytaza.app.dms.layers.layer5.control.messages;

import com.sytaza.util.RFException;
import com.sytaza.util.RavaRavaDataData;
import com.sytaza.util.language.RavaString;

public interface MessagesFactory {

    public void showLogMessage(String message);
    public void showLogMessage(String message,
                               Object[] arguments);
    public void showErrorMessage(String message);
    public void showErrorMessage(String message,
                                 Object[] arguments);
    public void showErrorMessage(RFException e);
    public void showInfoMessage(String message);
    public void showInfoMessage(String message,
                                Object[] arguments);
    public void showBanner(String message);
    public void showUrl(String message);
    public void showStatusMessage(String message);
    public void showQuestion(RavaRavaDataData optionsOnly) throws Exception;
    public boolean showQuestion(String question,boolean defSel) throws Exception;
    public boolean showQuestion(String question,String ansA, String ansB, boolean defSel) throws Exception;

    public boolean showQuestion(String messageKey, Object[] arguments, String ansA, String ansB, boolean defSel);
    public int showQuestion(String messageKey, Object[] answers,
                        int defaultAnswerIndex);
    /**
     * The key returned here is the one passed to isProcessing, the keyed showProcessing and
     * stopProcessing.
     */
    public int showProcessing(RavaString message);
    public boolean isProcessing(int key);
    public void showProcessing(int key, RavaString message);
    public void stopProcessing(int key);
    public String askInput(String question);
    public void showSubProcess(String id, int size,int processed,int flags);
    public boolean isCanceled();

}
