/*
 * Keeps the dongle's state in static fields that reset() fills and serve() changes, one TCP link
 * at a time: main() blocks on UDP, serves each CONN_NOTIFY's link until the phone closes it, then
 * clears the shared out, so typed lines sent between links are only printed. send() is
 * synchronized because the stdin thread and serve() both write to the same stream.
 */
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the Wi-Fi media dongle (hardware). Plain Java: java stubs/dongle/DongleStandIn.java
 * It waits for the phone's CONN_NOTIFY on UDP 20000, connects to the address and port in it, reports
 * INFO, applies the phone's commands to its own state and answers with INFO or APLIST. It prints every
 * line it gets ("< ") and sends ("> "); a line typed on stdin (NF,..., ERR,...) is sent as it is.
 */
public class DongleStandIn {
	static final String ADMIN_PW = "0000";
	static String ver, ssid, pw, tmode1, tmode2, tmode3, active;
	static int mode;
	static List<String> aps = new ArrayList<>();
	static OutputStream out;

	static void reset() {
		ver = "v1.0.2"; ssid = "myzik_dongle"; pw = "12345678";
		tmode1 = "EXIT"; tmode2 = "WPA2"; tmode3 = ""; active = ""; mode = 1;
		aps.clear();
	}

	static String info() {
		return String.join(",", "INFO", ver, "00:11:22:33:44:55", "" + mode, "APONLY", ssid, "1", "phone",
				tmode1, tmode2, tmode3, "MZ-100");
	}

	static String apList() {
		return "APLIST" + (aps.isEmpty() ? "" : "," + String.join(",", aps));
	}

	static synchronized void send(String line) throws IOException {
		System.out.println("> " + line);
		if (out != null) out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
	}

	static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (int c; (c = in.read()) != '\n'; b.write(c)) if (c < 0) return null;
		return b.toString(StandardCharsets.UTF_8);
	}

	public static void main(String[] args) throws Exception {
		reset();
		DatagramSocket udp = new DatagramSocket(20000);
		System.out.println("listening on UDP 20000");
		Thread typed = new Thread(() -> {
			try {
				BufferedReader r = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
				for (String line; (line = r.readLine()) != null; ) send(line);
			} catch (IOException e) {
				System.out.println(e);
			}
		});
		typed.setDaemon(true);
		typed.start();
		byte[] buf = new byte[2048];
		while (true) {
			DatagramPacket p = new DatagramPacket(buf, buf.length);
			udp.receive(p);
			String s = new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8);
			System.out.println("udp < " + s);
			if (!s.startsWith("CONN_NOTIFY,")) continue;
			String[] addr = s.split(",")[1].split(":");
			try (Socket sock = new Socket(addr[0], Integer.parseInt(addr[1]))) {
				System.out.println("connected to " + addr[0] + ":" + addr[1]);
				out = sock.getOutputStream();
				serve(new BufferedInputStream(sock.getInputStream()));
			} catch (IOException e) {
				System.out.println(e);
			}
			out = null;
			System.out.println("link closed");
		}
	}

	static void serve(InputStream in) throws IOException {
		send(info());
		for (String line; (line = readLine(in)) != null; ) {
			System.out.println("< " + line);
			String[] f = line.split(",", -1);
			switch (f[0]) {
			case "MODE": mode = Integer.parseInt(f[1]); break;
			case "TETHER":
				tmode1 = f[1]; tmode2 = f[2]; tmode3 = f.length > 3 ? f[3] : "";
				break;
			case "APINFO":
				if (f[2].equals(pw)) { ssid = f[1]; pw = f[3]; }
				break;
			case "FRESET":
				if (f[1].equals(ADMIN_PW)) reset();
				break;
			case "APLIST":
				// APLIST,ADD,<ssid>,<password> or APLIST,DEL,<ssid>; the new list goes back before INFO
				aps.remove(f[2]);
				if (f[1].equals("ADD")) aps.add(f[2]);
				send(apList());
				break;
			case "REQ_APLIST":
				send(apList());
				continue;
			case "UPGRADE": {
				byte[] data = in.readNBytes(Integer.parseInt(f[1]));
				System.out.println("< (" + data.length + " bytes)");
				ver = "v" + new String(data, StandardCharsets.UTF_8).split("\n")[0].trim();
				break;
			}
			case "ACTIVE":
				for (int i = Integer.parseInt(f[2]); i > 0; i--) System.out.println("< " + readLine(in));
				active = f[1];
				System.out.println("active list " + active + ", " + f[2] + " items");
				break;
			}
			send(info());
		}
	}
}
