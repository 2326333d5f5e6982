package com.sytaza.app.dms.layers.layer5.gui;

import com.sytaza.util.gui.RavaButton;
import com.sytaza.util.gui.RavaImage;
import com.sytaza.util.gui.RavaLabel;
import com.sytaza.util.language.Messages;
import com.sytaza.util.threads.Semaphore;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/** This class presents a basic login dialog.
 */
public class ImageLoginFrame extends JFrame{

	// Text fields
	private JTextField uField;
	private JPasswordField pField;

	// Buttons
	private RavaButton bY;
	private RavaButton bN;

	// Message label
	private RavaLabel messageLabel;

	// Semaphore that signals the end of the input
	private Semaphore sem;
  
	/** Constructor. Creates new ImageLoginFrame. */
	public ImageLoginFrame(){ 
		super(Messages.get("GuiLog_TitleUserIdentification")); 
	 
		// Confirmation is signalled through this semaphore. The getters wait on it, and cancel and
		// window close release it after nulling the fields.
		sem=new Semaphore("ImageLoginFrame",1,0);
		
		// Buttons
		String imagename="ViewButton.gif";
		Image image=RavaImage.getImage(imagename);
		if (image!=null) bY=new RavaButton("GuiLog_ButtonOK");
		else bY=new RavaButton("GuiLog_ButtonOK");
		bN=new RavaButton("GuiLog_ButtonCancel");

		// Text fields
		uField=new JTextField();
		pField=new JPasswordField(20);

		// Create panels 
		JPanel panel=new JPanel();
		JPanel upPanel=new JPanel();
		JPanel midPanel=new JPanel();
		JPanel upMidPanel=new JPanel();
		JPanel leftMidPanel=new JPanel();
		JPanel midMidPanel=new JPanel();
		JPanel downPanel=new JPanel();

		// Layout for the mid section
		midPanel.setLayout(new BorderLayout());

		// Add RavaLabels
		upMidPanel.setLayout(new GridLayout(2,1));
		upMidPanel.add(new RavaLabel("GuiLog_LabelUserIdentification",0));
		upMidPanel.add(new RavaLabel("GuiLog_LabelGiveLoginNameAndPw",0));
    
		// Add labels to the left side
		leftMidPanel.setLayout(new GridLayout(2,1));
		leftMidPanel.add(new RavaLabel("GuiLog_LabelLoginName"));
		leftMidPanel.add(new RavaLabel("GuiLog_LabelPassword"));

		// Add fields
		midMidPanel.setLayout(new GridLayout(2,1));    
		midMidPanel.add(uField);
		// Enter in the name field only moves focus to the password field.
		uField.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				pField.requestFocus();
			}
		});
		// Enter in the password field confirms, the same as the OK button.
		pField.addActionListener(new MyActionListener());
		midMidPanel.add(pField);

		// Add panels to the middle panel
		midPanel.add(upMidPanel,BorderLayout.NORTH);
		midPanel.add(leftMidPanel,BorderLayout.WEST);
		midPanel.add(midMidPanel,BorderLayout.CENTER);
		messageLabel=new RavaLabel("", 0);
		midPanel.add(messageLabel, BorderLayout.SOUTH);

		// Add buttons
		downPanel.setLayout(new GridLayout(1,2));
		bY.addActionListener(new MyActionListener());
		bN.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				// The fields are nulled before releasing the semaphore, so waiting getters return
				// null to signal a cancel.
				uField=null;
				pField=null;
				sem.off();
			}
		});
		downPanel.add(bY);
		downPanel.add(bN);

		// Add panels to the content pane
		panel.setLayout(new BorderLayout());
		panel.add(upPanel,BorderLayout.NORTH);
		panel.add(midPanel,BorderLayout.CENTER);
		panel.add(downPanel,BorderLayout.SOUTH);
		getContentPane().add(panel);
   
		// Add listener for the window manager exit button
		addWindowListener(new WindowAdapter(){
			public void windowClosing(WindowEvent e){
				uField=null;
				pField=null;
				sem.off();
			}
		});

		// Initialize dialog
		pack();
		Dimension screenDim=Toolkit.getDefaultToolkit().getScreenSize();
		Rectangle frameDim=getBounds();
		// The frame is centred on screen. For example, a 1920-wide screen and a 400-wide frame
		// give x = 760.
		setLocation((screenDim.width-frameDim.width)/2,(screenDim.height-frameDim.height)/2);
		setVisible(true);
		uField.requestFocus();
	}

	/** Returns the user name that was given.
	 * @return User name
	 */
	public String getName(){
		// The permit is taken and handed straight back, so getName and getPassword both pass after
		// a single confirmation.
		sem.P();
		sem.V();
		if (uField==null) return null;
		return uField.getText();
	} 

	/** Returns the password that was given.
	 * @return Password
	 */
	public char[] getPassword(){
		sem.P();
		sem.V();
		if (pField==null) return null;
		return pField.getPassword();
	} 
  
	/** Wrong login. Shows the wrong login message and clears the password. */
	public void wrongLogin(){
		// The rejected password is cleared before the message is shown.
		pField.setText("");
		messageLabel.setForeground(Color.red);
		messageLabel.changeText("GuiLog_LabelWrongPassword");
		pack();
		pField.requestFocus();
		// This takes back the permit left by the getters, so the next getName or getPassword
		// blocks until the user confirms again.
		sem.P();
	}

	/** Clears the password and closes the frame. */
	public void clearData(){
		// Must not follow a cancel or window close, because those set pField to null.
		pField.setText("");
		setVisible(false);
		dispose();
	}
  
	// Private listener class for the Accept button and the password field
	private class MyActionListener implements ActionListener{

		/** Constructor */
		public MyActionListener(){}
      
		/** Processes the event. */
		public void actionPerformed(ActionEvent e){      
			// Releases callers blocked in getName and getPassword.
			sem.V();
		}
	}

}
