package com.pelladex.intview.network;

import com.pelladex.intview.events.NetworkEvent;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.Date;
import java.util.zip.GZIPOutputStream;

/**
 * Thread dispacher per la risposta alla richiesta del video
 * 
 */
public class VideoDeployer extends Thread {

    /**
     * Connessione con il client
     */
    Socket socket = null;

    /**
     * Nome del repository dei video
     */
    private String repository = null;

    /**
     * true se lo stream deve essere compresso
     */
    private boolean isZip = false;

    /**
     * Registro le informazioni con il network server
     */
    private VideoNetworkServer server = null;

    /**
     * Costruttore
     * 
     * @param repository
     *            nome del repository dei video
     * @param socket
     *            connessione con il client
     * @param isZip
     *            true se lo stream deve essere compresso
     * @param server
     *            istanza del network server
     */
    public VideoDeployer(final String repository, final Socket socket,
            final boolean isZip, final VideoNetworkServer server) {
        this.repository = repository;
        this.isZip = isZip;
        this.socket = socket;
        this.server = server;
    }

    @Override
    public void run() {
        super.run();
        try {
            work();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // A transfer that the client broke off still releases its connection.
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Gestisce il dialogo con il client
     */
    private void work() throws Exception {
        // Buffered in
        BufferedReader in = new BufferedReader(new InputStreamReader(
                socket.getInputStream()));
        // Print writer
        PrintWriter out = new PrintWriter(new OutputStreamWriter(
                socket.getOutputStream()));

        // Istruzione del client
        String request = null;

        // Eseguo quanto richiesto
        if ((request = in.readLine()) != null) {
            File file = new File(repository + File.separator + request);
            // Paths that resolve outside the repository (for example "../x") get the same 500
            // reply as missing files.
            if (isInRepository(file) && file.exists()) {
                // Output stream
                OutputStream output = null;
                if (isZip) {
                    // The header line is flushed through the writer before raw bytes go to the
                    // same socket stream, so the client reads GZIP or FLAT first.
                    out.write("GZIP\n");
                    out.flush();
                    output = new GZIPOutputStream(socket.getOutputStream());
                } else {
                    out.write("FLAT\n");
                    out.flush();
                    output = socket.getOutputStream();
                }
                // Input stream
                FileInputStream fileIn = new FileInputStream(file);
                // Buffer di invio
                int bytesRead = 0;
                byte[] buffer = new byte[1024];
                // Invio il video al client; the file is released also when a write fails
                try {
                    while ((bytesRead = fileIn.read(buffer)) != -1) {
                        output.write(buffer, 0, bytesRead);
                    }
                } finally {
                    fileIn.close();
                }
                // Check instanza
                if (output instanceof GZIPOutputStream)
                    ((GZIPOutputStream) output).finish();
                output.flush();
                sleep(1000);
                // Chiudo
                try {
                    // Closing a socket's output stream also closes the socket, so the closes below
                    // find it already closed.
                    output.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Messaggio
                String msg = "OK Data: " + new Date().toString()
                        + " Client: "
                        + socket.getInetAddress().getHostAddress()
                        + " Richiesto file: " + request;
                // Echo
                System.out.println(msg);
                // Rete
                server.fireNetworkEvent(new NetworkEvent("Richiesta video",
                        msg));
            } else {
                // File inesistente
                out.write("500 File inesistente");
                out.flush();
                // Messaggio
                String msg = "ERR Data: " + new Date().toString()
                        + " Client: "
                        + socket.getInetAddress().getHostAddress()
                        + " File inesistente: " + request;
                // Echo
                System.out.println(msg);
                // Rete
                server.fireNetworkEvent(new NetworkEvent("Richiesta video",
                        msg));
            }
        }
        // Chiudo
        try {
            // This point is also reached when the client sent no line at all (readLine returned
            // null).
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // run() closes the socket after this returns.
    }

    /**
     * Verifica che il file richiesto si trovi sotto il repository
     * 
     * @param file
     *            file richiesto
     * @return true se il file è interno al repository
     */
    private boolean isInRepository(File file) {
        try {
            // The separator is appended so that a sibling such as "videos2" does not match the
            // root "videos". The repository directory itself also fails this test.
            String root = new File(repository).getCanonicalPath()
                    + File.separator;
            return file.getCanonicalPath().startsWith(root);
        } catch (Exception e) {
            return false;
        }
    }
}
