/*
 * Stand-in for the IBM i host: the host application that drives the client; not part of the
 * product.
 */
package ibmi;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.ibm.as400.access.AS400;
import com.ibm.as400.access.AS400Text;
import com.ibm.as400.access.KeyedDataQueue;

/**
 * Answers the client's logon on the logon port, then plays a script of frames to it and prints
 * every reply, decoded field by field. Script lines (# starts a comment):
 *
 * <pre>
 * STARTUP
 * INIT file record library        display file (read from the repository folder)
 * OUTPUT record [rrn=n] [inds=0101..] [FIELD=value | FIELD="a value"]...
 * INPUTWAIT record [inds=..] [FIELD=value]...   waits for the user, prints the reply
 * READ record [inds=..]                          waits for the user on the record shown
 * CHAIN record rrn=n                             prints the subfile record
 * READC record                                   prints the changed records, up to end of file
 * MESSAGE I|W|E text                             control message on the data queue
 * CLOSE
 * SHUTDOWN
 * </pre>
 */
public class HostProgram {

	private static final Pattern ARG = Pattern.compile("([A-Za-z0-9$#@]+)=(\"([^\"]*)\"|\\S*)");

	private final File repository;
	private final List<String> script;
	private final PrintStream log;
	private int session = 0;

	public HostProgram(File repository, List<String> script, PrintStream log) {
		this.repository = repository;
		this.script = script;
		this.log = log;
	}

	/**
	 * Serves one client after the other on the port, until the socket is closed.
	 */
	public void serve(ServerSocket server) throws IOException {
		for (;;) {
			try (Socket s = server.accept()) {
				session(s);
			} catch (IOException e) {
				if (server.isClosed())
					return;
				log.println("ERRORE " + e);
			} catch (Exception e) {
				log.println("ERRORE " + e);
			}
		}
	}

	private static String line(InputStream in) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (int c; (c = in.read()) != -1 && c != '\n';)
			if (c != '\r')
				sb.append((char) c);
		return sb.toString();
	}

	private void session(Socket s) throws Exception {
		InputStream in = s.getInputStream();
		OutputStream out = s.getOutputStream();
		String user = line(in), password = line(in);
		AS400 system = new AS400("localhost");
		if (!system.authenticate(user, password)) {
			log.println("LOGON rifiutato per " + user);
			out.write("500 Utente o password non validi\r\n".getBytes(StandardCharsets.US_ASCII));
			return;
		}
		system.setUserId(user);
		system.setPassword(password);
		String queue = "/QSYS.LIB/QGPL.LIB/IV" + ProcessHandle.current().pid() + "S" + (++session) + ".DTAQ";
		KeyedDataQueue dtaq = new KeyedDataQueue(system, queue);
		dtaq.create(1, 513);
		out.write((queue + "\r\n").getBytes(StandardCharsets.US_ASCII));
		out.flush();
		log.println("LOGON " + user.trim() + " coda " + queue);
		play(in, out, dtaq);
	}

	private static void send(OutputStream out, byte[] frame) throws IOException {
		out.write(frame);
		out.write(255);
		out.write(255);
		out.flush();
	}

	/**
	 * A record up to two 255 bytes in a row, as the client frames it.
	 */
	private static byte[] receive(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		boolean ff = false;
		for (int c; (c = in.read()) != -1;) {
			if (c == 255 && ff)
				return b.toByteArray();
			if (ff)
				b.write(255);
			ff = c == 255;
			if (!ff)
				b.write(c);
		}
		throw new IOException("connessione chiusa dal client");
	}

	private void play(InputStream in, OutputStream out, KeyedDataQueue dtaq) throws Exception {
		DisplayFile dspf = null;
		String file = "", lib = "";
		for (String raw : script) {
			String l = raw.trim();
			if (l.isEmpty() || l.startsWith("#"))
				continue;
			String[] w = l.split("\\s+", 3);
			String op = w[0].toUpperCase();
			String rec = w.length > 1 ? w[1] : "";
			Map<String, String> args = new LinkedHashMap<>();
			if (!op.equals("MESSAGE") && w.length > 2) {
				Matcher m = ARG.matcher(w[2]);
				while (m.find())
					args.put(m.group(1), m.group(3) != null ? m.group(3) : m.group(2));
			}
			int rrn = Integer.parseInt(args.getOrDefault("rrn", "0"));
			String inds = args.getOrDefault("inds", "");
			log.println("> " + l);
			switch (op) {
			case "STARTUP":
				send(out, Frames.frame("S", "", "", 0, "", null));
				break;
			case "INIT":
				String[] p = l.split("\\s+");
				file = p[1];
				lib = p[3];
				dspf = new DisplayFile(new File(repository, lib + "/" + file + ".xml"));
				send(out, Frames.frame("I", file, p[2], 0, lib, null));
				break;
			case "OUTPUT":
			case "INPUTWAIT":
				send(out, Frames.frame(op.equals("OUTPUT") ? "O" : "W", file, rec, rrn, lib,
						Frames.record(dspf.getFields(rec), rec, inds, rrn, args)));
				if (op.equals("INPUTWAIT"))
					print(rec, Frames.read(dspf.getFields(rec), receive(in)));
				break;
			case "READ":
				send(out, Frames.frame("K", file, rec, 0, lib, Frames.record(List.of(), rec, inds, 0, Map.of())));
				print(rec, Frames.read(dspf.getFields(rec), receive(in)));
				break;
			case "CHAIN":
				send(out, Frames.frame("H", file, rec, rrn, lib, null));
				print(rec, Frames.read(dspf.getFields(rec), receive(in)));
				break;
			case "READC":
				for (;;) {
					send(out, Frames.frame("R", file, rec, 0, lib, null));
					Map<String, Object> r = Frames.read(dspf.getFields(rec), receive(in));
					if ("1".equals(r.get("IV$$EOF"))) {
						log.println("< " + rec + " fine file");
						break;
					}
					print(rec, r);
				}
				break;
			case "MESSAGE":
				String[] msg = l.split("\\s+", 3);
				dtaq.write(new AS400Text(1).toBytes("C"), Frames.control(msg[1], msg.length > 2 ? msg[2] : ""));
				break;
			case "CLOSE":
				send(out, Frames.frame("C", file, "", 0, lib, null));
				break;
			case "SHUTDOWN":
				send(out, Frames.frame("D", "", "", 0, "", null));
				return;
			default:
				log.println("comando sconosciuto: " + l);
			}
		}
	}

	/**
	 * One line per reply: the record, the indicators and command keys that are on, the cursor
	 * row/column and rrn, then each field.
	 */
	private void print(String rec, Map<String, Object> r) {
		StringBuilder sb = new StringBuilder("< ").append(rec);
		String in = r.get("IV$$IN").toString(), cf = r.get("IV$$CF").toString();
		sb.append(" IN:");
		for (int i = 0; i < in.length(); i++)
			if (in.charAt(i) == '1')
				sb.append(String.format(" %02d", i + 1));
		sb.append(" CF:");
		for (int i = 0; i < cf.length(); i++)
			if (cf.charAt(i) == '1')
				sb.append(String.format(" %02d", i + 1));
		int rowcol = ((Number) r.get("IV$$DSROWCOL")).intValue();
		sb.append(" RIGA/COL: ").append(rowcol >> 8).append('/').append(rowcol & 255);
		sb.append(" RRN: ").append(r.get("IV$$DSRRN"));
		r.forEach((k, v) -> {
			if (!k.startsWith("IV$$"))
				sb.append(' ').append(k).append("=\"").append(v).append('"');
		});
		log.println(sb);
	}

	/**
	 * Arguments: logon port, script file, repository folder (default stubs/ibmi/repository).
	 */
	public static void main(String[] args) throws Exception {
		File repo = new File(args.length > 2 ? args[2] : "stubs/ibmi/repository");
		HostProgram hp = new HostProgram(repo, Files.readAllLines(new File(args[1]).toPath()), System.out);
		try (ServerSocket server = new ServerSocket(Integer.parseInt(args[0]))) {
			System.out.println("Programma host in ascolto sulla porta " + args[0]);
			hp.serve(server);
		}
	}
}
