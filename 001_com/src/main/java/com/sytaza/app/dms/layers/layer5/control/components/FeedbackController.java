package com.sytaza.app.dms.layers.layer5.control.components;

/**
 * saves the changed done to a feedback
 */
public interface FeedbackController
{
    /***
     * Odered to save the presented feedback.
     * @param feedbackid Feedback index.
     * @param comment New comment for feedback.
     * @return Result of the feedback save.
     */
    public int saveFeedback(int feedbackid, String comment);

    /***
     * delete the presented feedback
     * @param fbgindex fbg keyIndex.
     * @param col feedback collection index.
     */
    public void deleteFeedback(int fbgindex, int col);
}
