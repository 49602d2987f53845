package com.ibm.db2pm.ccplugin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Queue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;

/**
 * A client that the tests' engine talks to on 127.0.0.1: it records each command line and answers
 * ACCE, or the answers queued; as a rule, it also writes the configuration that points at it into a
 * temporary home folder.
 */
public class TestClient extends ExternalResource implements Runnable {

	/**
	 * Three UDB and two z/OS subsystems. DSN2 uses an upper-case tag, has no port and has an empty
	 * attribute, which the configuration test expects to be dropped.
	 */
	public static final String SUBSYSTEMS = "<subsystems>\n<uwosubsystems version=\"1\">\n"
			+ "<subsystem name=\"PROD DB\" systemname=\"box1\" i_instance_name=\"db2inst1\"/>\n"
			+ "<subsystem name=\"TEST\" systemname=\"box2\" i_instance_name=\"db2inst2\"/>\n"
			+ "<subsystem name=\"DEFAULT\" systemname=\"box3\" i_instance_name=\"db2\"/>\n"
			+ "</uwosubsystems>\n<zossubsystems version=\"1\">\n"
			+ "<subsystem name=\"DSN1\" location=\"LOC1\" host=\"sys1\" port=\"446\" systemname=\"SYS1\"/>\n"
			+ "<SUBSYSTEM name=\"DSN2\" location=\"LOC2\" host=\"sys2\" systemname=\"SYS2\" empty=\"\"/>\n"
			+ "</zossubsystems>\n</subsystems>\n";

	/**
	 * This is a blocking queue so next() can wait for the engine. Queued answers are used one per
	 * connection.
	 */
	public final BlockingQueue<String> commands = new LinkedBlockingQueue<String>();
	public final Queue<String> answers = new ConcurrentLinkedQueue<String>();
	public volatile long delay = 0;
	private final TemporaryFolder folder = new TemporaryFolder();
	public File home;
	private ServerSocket server;

	protected void before() throws Throwable {
		folder.create();
		home = folder.getRoot();
		// Port 0 lets the system pick a free port, and getPort reads it back for db2pm.prop.
		listen(0);
		configure(home, getPort(), home.getPath(), SUBSYSTEMS);
	}

	protected void after() {
		close();
		folder.delete();
	}

	public void listen(int port) throws IOException {
		server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		Thread thread = new Thread(this);
		// The thread is a daemon so the accept loop never keeps the JVM alive.
		thread.setDaemon(true);
		thread.start();
	}

	public int getPort() {
		return server.getLocalPort();
	}

	public void run() {
		// Closing the server socket makes accept throw, which ends the loop. Any other failure
		// ends it the same way.
		try {
			while (true) {
				Socket socket = server.accept();
				// Each connection carries exactly one command line. The answer is sent without a
				// line end, and then the socket is closed.
				commands.add(new BufferedReader(new InputStreamReader(socket.getInputStream())).readLine());
				Thread.sleep(delay);
				String answer = answers.poll();
				socket.getOutputStream().write((answer == null ? "ACCE" : answer).getBytes());
				socket.close();
			}
		} catch (Exception closed) {
		}
	}

	/** The next command line, or null after ten seconds. */
	public String next() throws InterruptedException {
		return commands.poll(10, TimeUnit.SECONDS);
	}

	public void close() {
		try {
			server.close();
		} catch (IOException e) {
		}
	}

	/** Writes db2pm.prop (unless port is 0) and subsystems.xml (unless null) below home/.db2pev2 and makes home user.home. */
	public static File configure(File home, int port, String installDir, String subsystems) throws IOException {
		File data = new File(home, ".db2pev2");
		new File(data, "dgokdata").mkdirs();
		// Port 0 writes no db2pm.prop, which is how the missing-properties state is tested.
		if (port != 0)
			write(new File(data, "db2pm.prop"), "db2pm.port=" + port + "\ndb2pm.installdir=" + installDir + "\n");
		if (subsystems != null)
			write(new File(data, "dgokdata/subsystems.xml"), subsystems);
		// user.home is process-wide, so later code in the run sees the home of the last call.
		System.setProperty("user.home", home.getPath());
		return data;
	}

	public static void write(File file, String text) throws IOException {
		FileWriter out = new FileWriter(file);
		out.write(text);
		out.close();
	}

	/** Waits until the plug-in has no operation in progress. */
	public static void waitIdle(Plugin plugin) throws InterruptedException {
		// This waits at most 200 × 50 ms = 10 s and returns silently if the worker is still set.
		for (int i = 0; i < 200 && plugin.m_worker != null; i++)
			Thread.sleep(50);
	}
}
