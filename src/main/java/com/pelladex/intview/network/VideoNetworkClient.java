package com.pelladex.intview.network;

import com.pelladex.intview.exceptions.IntViewException;
import com.pelladex.intview.exceptions.NetworkException;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.zip.GZIPInputStream;

/**
 * Permette di recuperare i video sul repository server
 * 
 */
public class VideoNetworkClient {

    public VideoNetworkClient() {
    }

    /**
     * Effettua il pull del video
     * 
     * @param file
     *            nome del path formale sotto la directory di root
     * @param server
     *            indrizzo del server
     * @param port
     *            porta del server
     * @param repository
     *            path del repository locale
     */
    public void getVideo(String file, String server, int port,
            String repository) throws IntViewException {

        // Socket di connessione
        Socket sock = null;
        // Unbuffered in: the header line is read byte by byte so that the body stays on the stream
        DataInputStream in = null;
        // Print writer
        PrintWriter out = null;

        try {
            // Connessione al server
            sock = new Socket(server, port);
            // In
            in = new DataInputStream(sock.getInputStream());
            // Print writer
            out = new PrintWriter(new OutputStreamWriter(
                    sock.getOutputStream()));

            // Invio la richiesta
            out.println(file);
            out.flush();

            // Ricezione dati
            boolean isZip = chkAns(in.readLine());

            // Salvataggio su disco locale del file
            File outFile = new File(repository + File.separator + file);

            // Se il file esiste lo cancello
            if (outFile.exists()) outFile.delete();

            FileOutputStream fileOut = new FileOutputStream(outFile);

            // Input stream
            InputStream input = null;
            if (isZip) {
                input = new GZIPInputStream(in);
            } else {
                input = in;
            }

            // Ricevo il file
            int bytesRead = 0;
            byte[] buffer = new byte[1024];
            while ((bytesRead = input.read(buffer)) != -1) {
                fileOut.write(buffer, 0, bytesRead);
            }
            fileOut.flush();
            fileOut.close();
        } catch (IntViewException e) {
            // IntViewException instances pass through unchanged, and every other exception is
            // wrapped in a NetworkException.
            throw e;
        } catch (Exception e) {
            throw new NetworkException("Errore in reperimento video da rete", e);
        } finally {
            // Pulisco
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (out != null) out.close();
            if (!(sock == null || sock.isClosed())) {
                try {
                    sock.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Controlla la repsonso del server
     * 
     * @param line
     *            response del server
     * @return true se lo stream è compresso
     */
    private boolean chkAns(String line) throws NetworkException {
        if (line == null)
            throw new NetworkException("Errore sul server video", null);
        if (line.startsWith("5"))
            throw new NetworkException("File video non presente su server",
                    null);
        if (line.equals("GZIP"))
            return true;
        else
            return false;
    }

}
