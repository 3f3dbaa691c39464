/*
 * Opens a TCP socket to a host and port, then logs on over it: getQueue sends the user and
 * password as upper-cased CRLF-terminated lines and returns the single reply line, throwing on a
 * "500" reply.
 */
package com.pelladex.intview.manager;

import com.pelladex.intview.exceptions.ConnectionException;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

public class LogonManager
{
	public static synchronized Socket getSocket(String system, int port)
	throws Exception
	{
		InetSocketAddress isa = new InetSocketAddress(system, port);
		Socket s = new Socket();
		// Nagle's delay is turned off so each short logon line leaves at once.
		s.setTcpNoDelay(true);
		s.connect(isa);
		return(s);
	}
	
	public static String getQueue (Socket sock, String user, String password)
	throws Exception
	{
		OutputStream os = null;
		InputStream is = null;
		byte req[] = null;
		
		// Recupero lo stream	
		os = sock.getOutputStream();
		is = sock.getInputStream();
		
		// Invio utente
		req = ((user.toUpperCase()) + "\r\n").getBytes();
		os.write(req);
		os.flush();
		
		// Invio password
		req = ((password.toUpperCase()) + "\r\n").getBytes();
		os.write(req);
		os.flush();
		
		byte tmp = -1;
		char car = ' ';
		String theLine= new String();
		
		// Lettura della riga di risposta
		while ((tmp = (byte)is.read()) != -1) {
			// Each byte becomes one character, so a reply "123 Q\r\n" yields "123 Q".
			car = (char)tmp;
			if (car == '\r')
				continue;
			if (car == '\n')
				break;
			theLine += car;
		}
		
		// An empty reply at end of stream is returned unchanged.
		if (theLine.startsWith("500"))
			throw new ConnectionException("Errore in fase di inizializzazione lavoro",
					null);
		
		return(theLine);
	}
}
