/*
 * Shows a small recording window and keeps one test "receipt" open at a time, which rows from
 * elsewhere in the program are appended to through the static add methods. A recording starts
 * either from the record button or when a background thread, polling the folder every second,
 * finds testcase.ini while nothing is being recorded. In that case the test name comes from
 * testcase.lck and the description from testcase.ini. Deleting testcase.ini, or pressing stop,
 * ends the recording. Stopping writes the receipt's text to a file named after the test and
 * deletes the lock file. The non-null receipt is the shared "recording active" flag, read by the
 * polling thread, the buttons and add.
 */
package com.sytaza.util.testing;

import com.sytaza.util.RavaData;
import com.sytaza.util.RavaRavaDataData;
import com.sytaza.util.filesystem.RavaFile;
import com.sytaza.util.filesystem.RavaFileBase;
import com.sytaza.util.gui.RavaButton;
import com.sytaza.util.gui.RavaFrame;
import com.sytaza.util.gui.RavaPanel;
import com.sytaza.util.gui.RavaScrollPane;
import com.sytaza.util.gui.RavaTextArea;
import com.sytaza.util.gui.RavaTextField;
import com.sytaza.util.text.RavaEncodedString;
import com.sytaza.util.text.RavaReader;
import com.sytaza.util.threads.Sleeper;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;

import javax.swing.JTextPane;

import solrivex.util.Log;
import solrivex.util.Receipt;

public class SemiAutoTester
{
	/**
	 * The widgets are static so the static add methods can update them; each new SemiAutoTester
	 * replaces base, rf and the buttons for all callers.
	 */
	private static RavaFrame rf;
	private static RavaButton rec, save;
	private static RavaTextField tf = new RavaTextField();
	private static JTextPane ta = new JTextPane();
	private static RavaTextArea ta2 = new RavaTextArea();
	
	private static RavaFileBase base;
	
	/**
	 * Non-null exactly between startRecording and stopRecording; add ignores rows and checkFiles
	 * decides start or stop from this value.
	 */
	private static Receipt receipt;
	/**
	 * Set only when a recording is started from testcase.ini; add shows it again on every row, and
	 * stopRecording clears it.
	 */
	private static String testDescr;
	
	
	/**
	 * 
	 * @param folder folder holding the test case files
	 */
	public SemiAutoTester(String folder)
	{
		base = new RavaFileBase(folder);
		
		RavaPanel upRight = new RavaPanel();
		upRight.setLayout(new GridLayout(1,2));

		rec = new RavaButton("record path")
		{
		    public void actionPerformed(ActionEvent e)
		    { 
		        try 
		        {
		        	// A blank name is ignored, so no receipt is started without a file name to
		        	// save it under.
		        	if(tf.getText().trim().length() > 0)
		        		startRecording();
		        } 
		        catch (Exception ex) 
		        { 
		            ex.printStackTrace(); 
		        } 
		    }
		};
		upRight.add(rec);

		save = new RavaButton("stop & save")
		{
		    public void actionPerformed(ActionEvent e)
		    { 
		        try 
		        {
		        	stopRecording();
		        } 
		        catch (Exception ex) 
		        { 
		            ex.printStackTrace(); 
		        } 
		    }
		};
		// Only one of record and save is enabled at a time; startRecording and stopRecording swap
		// them.
		save.setEnabled(false);
		upRight.add(save);
		
		RavaPanel up = new RavaPanel();
		up.setLayout(new BorderLayout());
		tf.setOpaque(true);

		// Pressing Enter in the name field runs the same action as the record button.
		tf.addActionListener(rec);
		up.add(tf, BorderLayout.CENTER);
		up.add(upRight, BorderLayout.EAST);
		
		RavaPanel p = new RavaPanel();
		p.setLayout( new BorderLayout() );
		p.add( up, BorderLayout.NORTH );
		// The description is shown as HTML, so markup inside testcase.ini is rendered rather than
		// printed.
		ta.setContentType("text/html");
		p.add( new RavaScrollPane(ta), 	BorderLayout.CENTER );
		p.add( ta2, 						BorderLayout.SOUTH );

		rf = new RavaFrame("SemiAutoTester - "+folder);
		rf.setContentPane( p );
		rf.setPreferredSize( new Dimension( 400, 400 ) );
		rf.pack();
		
		try
		{
			// Control files left over from an earlier run are removed, so the first poll does not
			// immediately start a stale recording.
			RavaFile file = base.getFile("testcase.ini");
			if(file.exists())
				file.delete();
			
			 file = base.getFile("testcase.lck");
			if(file.exists())
				file.delete();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		// This loop never exits; a failing poll only prints its exception, and the loop retries
		// one second later.
		new Thread("SemiAutoTester thread")
		{
			public void run()
			{
				while(true)
				{
					try
					{
						checkFiles();
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
					
					Sleeper.sleepNoException(1000);
				}
			}
		}.start();
	}
			
	
	private void startRecording() throws Exception
	{
		ta2.setBackground(Color.GREEN);
		
		save.setEnabled(true);
		rec.setEnabled(false);
		tf.setEnabled(false);

		// An existing result file with the same trimmed name is deleted before a new receipt is
		// begun.
		RavaFile file = base.getFile(tf.getText().trim());
		if(file.exists())
		{
			log("delete old file: "+file);
			file.delete();
		}
		receipt = new Receipt(tf.getText());
	}
	
	private void stopRecording() throws Exception
	{
		rec.setEnabled(true);
		save.setEnabled(false);
		tf.setEnabled(true);
		
		testDescr = null;
		// The file name is taken from the text field before it is cleared below, so this must run
		// before tf.setText("").
		RavaFile file = base.getFile(tf.getText().trim());
		file.dumpToFile(getReceiptAsString(receipt));
		receipt = null;

		tf.setText("");
		ta.setText("");
		ta2.setText("");

		// The lock file is removed once the result is saved, so the finished test's name is not
		// picked up again.
		RavaFile rfLock = base.getFile("testcase.lck");
		if(rfLock.exists())
			rfLock.delete();

		ta2.setBackground(Color.WHITE);
	}
	
	private void log(String s)
	{
		Log.log("SemiAutoTesting",0,s);
	}
	
	/**
	 * Wraps rd in a container carrying s as its "comment" attribute and passes it on; this does
	 * nothing while no recording is active.
	 */
	public static void add( String s, RavaData rd )
	{
		if( receipt != null )
		{
			RavaRavaDataData rrdd = new RavaRavaDataData();
			rrdd.setAttribute( "comment", s );
			rrdd.add( rd );
			add( rrdd );
		}
	}
	public static void add( Object row )
	{
		// The shared field is read once, so the null check and the add use the same receipt even
		// if the polling thread stops the recording in between.
		Receipt current = receipt;
		if( current != null )
		{
			current.add( row );
			
			String descr = testDescr;
			if( descr != null )
				ta.setText( descr );
			ta2.setText( current.toStats() );
		}
	}	

	public RavaEncodedString getReceiptAsString( Receipt receipt ) throws Exception
	{
		return new RavaEncodedString( receipt.toString() );
	}

	

    private void checkFiles() throws Exception
    {
    	RavaFile file = base.getFile("testcase.ini");
		if(file.exists())
		{
			// While a recording runs, a testcase.ini that is still present does not restart it.
			if(receipt == null)
			{
				// the lock file holds the test name; a blank name starts nothing
				RavaFile rfLock = base.getFile("testcase.lck");
				String testName = RavaReader.read(rfLock);
				if(testName.trim().length() == 0)
					return;

				testDescr = RavaReader.read(file);
				tf.setText(testName.trim());
				if( testDescr != null )
					ta.setText( testDescr );
				
				startRecording();
			}
		}
		else
		{
			// Removal of testcase.ini is the stop signal for a recording that is still open.
			if(receipt != null)
				stopRecording();
		}
    }    
}
