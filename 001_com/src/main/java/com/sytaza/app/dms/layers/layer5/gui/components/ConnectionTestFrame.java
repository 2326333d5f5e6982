/*
 * Shows a window that repeatedly tests the connection: a background thread sends ConnectionTest
 * requests through the layer-4 log module and counts successes and failures in three labels. Each
 * round reads both sliders afresh, so wait time and payload size can change while the test runs.
 * The loop stops only after closingTime clears the shared running flag.
 */
package com.sytaza.app.dms.layers.layer5.gui.components;

import com.sytaza.app.dms.DMSConstants;
import com.sytaza.app.dms.layers.interlayer.ConnectionTest;
import com.sytaza.app.dms.layers.layer5.LocalLayer5;
import com.sytaza.app.dms.layers.layer5.loader.Application;
import com.sytaza.util.gui.RavaFrame;
import com.sytaza.util.gui.RavaGridLayout;
import com.sytaza.util.gui.RavaLabel;
import com.sytaza.util.language.Messages;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ConnectionTestFrame extends RavaFrame {
	
	private Application app;
	/**
	 * Written by closingTime on the caller's thread and read by the test loop; volatile makes the
	 * change visible, and the loop ends once the request in progress returns or fails.
	 */
	private volatile boolean running = true;
	private String testData = "Lorem ipsum dolor sit amet, consectetuer adipiscing elit. Suspendisse dictum lectus. Vestibulum sed.";
	
	private RavaLabel labelConnections;
	private RavaLabel labelSuccess;
	private RavaLabel labelFail;
	
	private JSlider sliderSleepTime;
	private JSlider sliderPacketLength;
	
	/**
	 * Shared by every frame, so the runs are named Test_Sequence_0, Test_Sequence_1 and so on.
	 */
	private static int nameSeq = 0;
	private int success = 0;
	private int fail = 0;
	
	public ConnectionTestFrame(String title, boolean isModal, Application app) {
		super(title, isModal);
		this.app = app;
		setCloseOnDeactivation(false);
		initComponents();
		setSize(new Dimension(600,400));
		pack();
		
		setVisible(true);
		
		// Started only after initComponents, because run reads the sliders on every round.
		ConnectionTestThread ctt = new ConnectionTestThread();
		ctt.start();
	}
	
	private class ConnectionTestThread extends Thread {
		public void run() {
			ConnectionTest conTest = new ConnectionTest();
			ConnectionTest response = null;
			try {
				// If the sequence name cannot be set, the thread ends before sending anything and
				// the counters stay at zero.
				ConnectionTest.setString(conTest.testSeqName, "Test_Sequence_" + getNextSequence());
			} catch (Exception e) {
				e.printStackTrace();
				log("Cannot start testing");
				return;
			}
			
			while (running) {
				try {
					conTest.requestSendTimeMillis = System.currentTimeMillis();
					// The slider is in seconds: the default 10 is sent as 10000 ms and logged back
					// as 10.
					conTest.requestedSleepTimeMillis = sliderSleepTime.getValue() * 1000;
					// The payload gets exactly the slider value in bytes, from 1 to 100 and 50 at
					// start.
					int dataLen = sliderPacketLength.getValue();
					conTest.dataLoad = new byte[dataLen];
					ConnectionTest.setString(conTest.dataLoad, testData);
					// Counted before sending, so failed attempts also use up a number and the
					// first request is #1.
					conTest.requestSequence++;
					
					log("Sending connection test#" + conTest.requestSequence + ", expecting response in " + conTest.requestedSleepTimeMillis/1000L + " seconds");
					response = LocalLayer5.layer4.getLogModule().getTest(app.session, conTest);
					
					log("Got response for test#" + response.requestSequence);
					success++;
				} catch (Exception e) {
					e.printStackTrace();
					fail++;
				}
				
				updateLabels(response);
			}
		}
	}
	
	public void closingTime() {
		running = false;
	}
	
	private void initComponents() {
		getContentPane().setLayout(new RavaGridLayout(1,1));
		JPanel mainPanel = new JPanel(new BorderLayout());
		JPanel labelsPanel = new JPanel(new GridLayout());
		JPanel slidersPanel = new JPanel(new BorderLayout());
		
		labelConnections = new RavaLabel(Messages.get("GuiLbl_Connections") + ": 0");
		labelSuccess = new RavaLabel(Messages.get("GuiLbl_Success") + ": " + success);
		labelFail = new RavaLabel(Messages.get("GuiLbl_Failure") + ": " + fail);
		
		labelsPanel.add(labelConnections);
		labelsPanel.add(labelSuccess);
		labelsPanel.add(labelFail);
		
		sliderSleepTime = new JSlider(1, 200, 10);
		sliderPacketLength = new JSlider(1, 100, 50);
		
		sliderSleepTime.setPaintLabels(true);
		sliderPacketLength.setPaintLabels(true);
		sliderSleepTime.setPaintTicks(true);
		sliderPacketLength.setPaintTicks(true);
		sliderSleepTime.setPaintTrack(true);
		sliderPacketLength.setPaintTrack(true);
		
		sliderSleepTime.setBorder(BorderFactory.createTitledBorder(Messages.get("GuiLbl_WaitTime")));
		sliderPacketLength.setBorder(BorderFactory.createTitledBorder(Messages.get("GuiLbl_PacketSize") + "  (" + sliderPacketLength.getValue() + " Kb)"));
		// Keeps the border title in step with the slider; the cast holds because
		// createTitledBorder made the border.
		sliderPacketLength.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				((javax.swing.border.TitledBorder) sliderPacketLength.getBorder()).setTitle(Messages.get("GuiLbl_PacketSize") + "  (" + sliderPacketLength.getValue() + " Kb)");
			}
		});
		
		slidersPanel.add(sliderSleepTime, BorderLayout.NORTH);
		slidersPanel.add(sliderPacketLength, BorderLayout.SOUTH);
		
		mainPanel.add(labelsPanel, BorderLayout.NORTH);
		mainPanel.add(slidersPanel, BorderLayout.SOUTH);
		
		getContentPane().add(mainPanel);
	}
	
	private void updateLabels(ConnectionTest ct) {
		log("Updating labels");
		// no response has arrived yet when the first requests fail
		labelConnections.changeText(Messages.get("GuiLbl_Connections") + ": " + (ct != null ? ct.requestSequence : 0));
		labelSuccess.changeText(Messages.get("GuiLbl_Success") + ": " + success);
		labelFail.changeText(Messages.get("GuiLbl_Failure") + ": " + fail);
	}
	
	/**
	 * Synchronized on the class because nameSeq is static and several frames may start threads at
	 * once.
	 */
	private static synchronized int getNextSequence() {
		return nameSeq++;
	}
	
	private void log(String message) {
		if (DMSConstants.debug) {
			System.out.println("[ConnectionTestFrame] " + message);
		}
	}
}
