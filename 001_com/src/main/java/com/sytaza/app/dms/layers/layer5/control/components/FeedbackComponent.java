package com.sytaza.app.dms.layers.layer5.control.components;

/**
 * Holds the feedbacks for the specified object
 */
public interface FeedbackComponent
{
    /***
     * show the feedbacks int the table
     * @param set       set containing the id of the each feedback
     * @param names     name of the feedback
     * @param quality   rating set
     * @param qualities full list of all ratings
     * @param comment   the comments
     * @param control   the controller
     */
    public void showFeedbacks(int[] set, String names[], int[][] quality, String qualities[][],
                                                                String comment[][], FeedbackController control);

    /***
     * show the feedbacks int the table
     * @param id the id of the each feedback
     * @param name of the feedback
     * @param id2 the ids of the each feedback
     * @param names the names of the fredbacks
     * @param comment the comments
     * @param control the controller
     */
    public void showFeedbacks(int id, String name, int[] id2, String names[], String comment[],
                                                                FeedbackController control);
}
