/* Stand-in for the monitoring client that the plug-in drives (the client cannot be had here). */
package standin;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/**
 * Listens on 127.0.0.1 at the given port (default 31269), reads one command line per connection,
 * answers ACCE and prints what the client would show.
 */
public class ClientStandIn {

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 31269;
		ServerSocket server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		System.out.println("Client stand-in listening on 127.0.0.1:" + port);
		while (true) {
			Socket socket = server.accept();
			try {
				String line = new BufferedReader(new InputStreamReader(socket.getInputStream())).readLine();
				OutputStream out = socket.getOutputStream();
				out.write("ACCE".getBytes());
				out.flush();
				System.out.println(describe(line));
			} finally {
				socket.close();
			}
		}
	}

	/** CC * RES brings the window forward; CC ssid panel location luname opens a panel. */
	static String describe(String line) {
		List<String> words = new ArrayList<String>();
		StringBuilder word = new StringBuilder();
		for (int i = 0; line != null && i < line.length(); i++) {
			char ch = line.charAt(i);
			if (ch == '\\' && i + 1 < line.length()) {
				word.append(line.charAt(++i));
			} else if (ch == ' ') {
				words.add(word.toString());
				word.setLength(0);
			} else {
				word.append(ch);
			}
		}
		words.add(word.toString());
		if (words.size() == 3 && words.get(1).equals("*") && words.get(2).equals("RES"))
			return "received [" + line + "]: window brought to the front";
		if (words.size() == 5 && words.get(0).equals("CC"))
			return "received [" + line + "]: panel " + words.get(2) + " for subsystem '" + words.get(1)
					+ "', location " + words.get(3) + ", LU " + words.get(4);
		return "received [" + line + "]: unknown command";
	}
}
