/*
 * Swing tool that loads a database with queries from several threads at once. The user gives a
 * JDBC URL, a thread count and one SQL query per line; pressing Run starts that many threads, each
 * opening its own connection and running randomly chosen queries until Run is released. A
 * background thread refreshes the status label every 100 ms from the shared numThreads and
 * numConns counters, which the workers update under the frame's lock. Settings and window bounds
 * are kept in a .sqltester properties file in the user's home directory.
 */
package com.sytaza.util.testing;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.StringReader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Iterator;
import java.util.Properties;
import java.util.Random;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

public class SQLTester extends JFrame {
	static final String userHome = System.getProperty("user.home");
	static final String fileSep = System.getProperty("file.separator");
	static final String propFile = userHome + fileSep + ".sqltester";

	/**
	 * Threads started by the last Run. The list is cleared when they are told to stop, though they
	 * may still be finishing a query.
	 */
	Vector threads = new Vector();
	/**
	 * Shared by all worker threads to pick queries.
	 */
	Random rnc = new Random(System.currentTimeMillis());

	/**
	 * Threads started but not finished, and how many of them hold a connection. They change only
	 * inside synchronized(SQLTester.this) and are read by updateStatus.
	 */
	int numThreads = 0;
	int numConns = 0;

	Properties props;
	JTextField txtUrl;
	JSpinner spnConns;
	JTextArea txtCommands;
	JToggleButton btnRun;
	JLabel lblStatus;

	class SQLTesterThread extends Thread {
		int number;
		String url;
		Vector commands;
		boolean running;

		public SQLTesterThread(int number, String url, Vector commands) {
			// Stored 1-based for the log messages.
			this.number = number + 1;
			this.url = url;
			this.commands = commands;
			running = true;
		}

		public void run() {
			System.out.println("Starting sql tester #" + number);
			boolean connected = false;
			try {
				// Each thread gets its own connection and statement. A failure here or in any
				// query ends the loop through the catch, and the counter update below still runs.
				Connection conn = DriverManager.getConnection(url);
				Statement stmt = conn.createStatement();
				System.out.println("Connected sql tester #" + number + "" + url);
				synchronized (SQLTester.this) { numConns++; connected = true; }
				while (running) {
					// An empty command list makes nextInt throw, which ends the thread.
					String command = (String)commands.get(rnc.nextInt(commands.size()));
					ResultSet rs = stmt.executeQuery(command);
					while (running && rs.next()) ;
					Thread.yield();
				}
				stmt.close();
				conn.close();
			} catch (Exception e) {
				System.out.println("Exception in sql tester #" + number);
				e.printStackTrace(System.out);
			}
			System.out.println("Stopping sql tester #" + number);
			// Runs after a normal exit and after an exception; connected ensures numConns is
			// lowered only for a connection that was counted.
			synchronized (SQLTester.this) { numThreads--; if (connected) numConns--; }
		}

		/**
		 * Only asks the loop to stop, and the thread exits after its current query or row.
		 */
		public void setRunning(boolean running) {
			this.running = running;
		}
	}

	/**
	 * Called with the toggle state. Starting saves the settings, keeps the trimmed non-blank lines
	 * and starts one thread per requested connection, all sharing one command list. Stopping
	 * signals every tracked thread and forgets it without waiting.
	 */
	void setRunning(boolean running) {
		if (running) {
			String dbUrl = txtUrl.getText();
			int numConnections = ((Integer)spnConns.getValue()).intValue();
			Vector sqlCommands = new Vector();

			props.setProperty("databaseUrl", dbUrl);
			props.setProperty("numConnections", Integer.toString(numConnections));
			props.setProperty("sqlCommands", txtCommands.getText());
			try {
				// A failed save is ignored and the run still starts.
				props.store(new FileOutputStream(propFile), "SQLTester Configuration");
			} catch (Exception e) { }

			try {
				BufferedReader r = new BufferedReader(new StringReader(txtCommands.getText()));
				for (String s = r.readLine(); s != null; s = r.readLine()) {
					if (s.trim().length() > 0) sqlCommands.add(s.trim());
				}
			} catch (Exception e) { }

			for (int i = 0; i < numConnections; i++) {
				SQLTesterThread t = new SQLTesterThread(i, dbUrl, sqlCommands);
				// counted before it starts, so that the status never reads "Stopped" (and resets the button) while it starts
				synchronized (this) { numThreads++; }
				t.start();
				threads.add(t);
			}
		} else {
			Iterator i = threads.iterator();
			while (i.hasNext()) {
				SQLTesterThread t = (SQLTesterThread)i.next();
				t.setRunning(false);
				i.remove();
			}
		}
	}

	/**
	 * Runs on the event thread through invokeLater. When the count reaches zero it also releases
	 * the Run button, for example after every thread fails to connect.
	 */
	void updateStatus() {
		if (numThreads == 0) {
			lblStatus.setText("Stopped");
			btnRun.setSelected(false);
		} else {
			lblStatus.setText("Running " + numThreads + " thread" + (numThreads != 1 ? "s" : "") +
				" (" + numConns + " connection" + (numConns != 1 ? "s" : "") + ")");
		}
	}

	public SQLTester(Properties props, String jdbcUrl, int conns, String sqlScript) {
		super("SQL Tester");

		this.props = props;

		txtUrl = new JTextField();
		txtUrl.setText(jdbcUrl);

		// Minimum 0 with no maximum, so a negative saved count shows as 0.
		SpinnerNumberModel spnModel = new SpinnerNumberModel();
		spnModel.setMinimum(new Integer(0));
		spnModel.setValue(new Integer((conns > 0) ? conns : 0));
		spnConns = new JSpinner(spnModel);
		spnConns.setPreferredSize(new Dimension(120,
			spnConns.getPreferredSize().height));

		txtCommands = new JTextArea();
		txtCommands.setText(sqlScript);

		lblStatus = new JLabel("Stopped");
		btnRun = new JToggleButton("Run!");
		(new Thread() {
			public void run() {
				Runnable statusUpdater = new Runnable() {
					public void run() {
						updateStatus();
					}
				};

				while (true) {
					SwingUtilities.invokeLater(statusUpdater);
					try {
						sleep(100);
					} catch (Exception e) { }
				}
			}
		}).start();

		// Selecting the toggle starts the threads and deselecting it stops them.
		btnRun.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				setRunning(btnRun.isSelected());
			}
		});

		JPanel dbLeft = new JPanel();
		dbLeft.setBorder(new EmptyBorder(5, 5, 5, 5));
		dbLeft.setLayout(new BorderLayout());
		dbLeft.add(new JLabel("Database:"), BorderLayout.WEST);
		dbLeft.add(txtUrl, BorderLayout.CENTER);

		JPanel dbRight = new JPanel();
		dbRight.setBorder(new EmptyBorder(5, 5, 5, 5));
		dbRight.setLayout(new BorderLayout());
		dbRight.add(new JLabel("Connections:"), BorderLayout.WEST);
		dbRight.add(spnConns, BorderLayout.CENTER);

		JPanel dbPanel = new JPanel();
		dbPanel.setLayout(new BorderLayout());
		dbPanel.add(dbLeft, BorderLayout.CENTER);
		dbPanel.add(dbRight, BorderLayout.EAST);

		JPanel cmdPanel = new JPanel();
		cmdPanel.setPreferredSize(new Dimension(640, 400));
		cmdPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		cmdPanel.setLayout(new BorderLayout());
		cmdPanel.add(new JLabel("SQL commands:"), BorderLayout.NORTH);
		cmdPanel.add(new JScrollPane(txtCommands), BorderLayout.CENTER);

		JPanel btnPanel = new JPanel();
		btnPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		btnPanel.setLayout(new BorderLayout());
		btnPanel.add(btnRun, BorderLayout.EAST);

		JPanel mainPanel = new JPanel();
		mainPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		mainPanel.setLayout(new BorderLayout());
		mainPanel.add(dbPanel, BorderLayout.NORTH);
		mainPanel.add(cmdPanel, BorderLayout.CENTER);
		mainPanel.add(btnPanel, BorderLayout.SOUTH);

		JPanel statusPanel = new JPanel();
		statusPanel.setBorder(new CompoundBorder(
			new BevelBorder(BevelBorder.LOWERED),
			new EmptyBorder(0, 2, 0, 2)));
		statusPanel.setLayout(new GridLayout());
		statusPanel.add(lblStatus);

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(mainPanel, BorderLayout.CENTER);
		getContentPane().add(statusPanel, BorderLayout.SOUTH);

		pack();
	}

	public static void main(String[] args) {
		// Defaults for a missing or unreadable properties file. All three values are read in one
		// try, so a bad numConnections still leaves url and cmd set.
		int con = 0;
		String url = "";
		String cmd = "";
		Properties props = new Properties();

		try {
			System.out.println("Reading configuration from " + propFile);
			props.load(new FileInputStream(propFile));
			url = props.getProperty("databaseUrl", "");
			cmd = props.getProperty("sqlCommands", "");
			con = Integer.parseInt(props.getProperty("numConnections"));
		} catch (Exception e) { }

		try {
			// Loads the PostgreSQL JDBC driver so DriverManager can resolve its URLs; if the
			// driver is absent the program exits with status 1.
			Class.forName("org.postgresql.Driver");
		} catch (Exception e) {
			System.out.println(e);
			System.exit(1);
		}

		JFrame frame = new SQLTester(props, url, con, cmd);

		// Saved bounds apply only if all four values parse; otherwise the packed size and default
		// location stay.
		try {
			int x = Integer.parseInt(props.getProperty("window.x"));
			int y = Integer.parseInt(props.getProperty("window.y"));
			int w = Integer.parseInt(props.getProperty("window.width"));
			int h = Integer.parseInt(props.getProperty("window.height"));
			frame.setLocation(x, y);
			frame.setSize(w, h);
		} catch (Exception e) { }

		frame.show();
		// On close this saves the frame's bounds with the other settings and exits the JVM, which
		// also ends the status and worker threads.
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent event) {
				int x = frame.getLocation().x;
				int y = frame.getLocation().y;
				int w = frame.getSize().width;
				int h = frame.getSize().height;

				props.setProperty("window.x", Integer.toString(x));
				props.setProperty("window.y", Integer.toString(y));
				props.setProperty("window.width", Integer.toString(w));
				props.setProperty("window.height", Integer.toString(h));

				try {
					props.store(new FileOutputStream(propFile), "SQLTester Configuration");
				} catch (Exception e) { }

				System.exit(0);
			}
		});
	}
}
