package com.pelladex.intview.network;

import com.pelladex.intview.events.NetworkEvent;
import com.pelladex.intview.listeners.NetworkEventListener;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;

/**
 * Server per la distribuzione dei video alla workstation di IntView
 * 
 */
public class VideoNetworkServer extends Thread {

    /**
     * Il socket del server
     */
    private ServerSocket serverSock = null;

    /**
     * Path del repository locale
     */
    private String repository = null;

    /**
     * Porta di lavoro del server
     */
    private int port = 0;

    /**
     * Flag di compressione stream dati
     */
    private boolean isZip = false;

    /**
     * Flag di terminazione del thread
     */
    private volatile boolean stopThread = false;

    /**
     * Lista degli observer del thread
     */
    private Vector<NetworkEventListener> listeners = null;

    /**
     * Arguments are port, repository path and zip flag. Any failure, including a missing argument
     * or a non-numeric port, prints the usage text. The flag is true only for "true", ignoring
     * case.
     */
    public static void main(String[] args) {
        try {
            VideoNetworkServer vns = new VideoNetworkServer();
            vns.startServer(Integer.parseInt(args[0]), args[1],
                    Boolean.parseBoolean(args[2]));
        } catch (Exception e) {
            System.out.print("Uso:\n"
                    + "VideoNetworkServer [porta] " + "[repository path] "
                    + "[zip (true/false)]\n");
        }
    }

    /**
     * Costruttore vuoto
     */
    public VideoNetworkServer() {
        // Inizializzo la lista di listener
        listeners = new Vector<NetworkEventListener>();
    }

    /**
     * Parte il server
     * 
     * @param port
     *            porta di lavoro del server
     * @param repository
     *            path del repository dei video
     * @param isZip
     *            flag di attivazione della compressione del flusso dati
     */
    public void startServer(int port, String repository, boolean isZip) {
        // Setto i parametri di configurazione
        this.port = port;
        this.repository = repository;
        this.isZip = isZip;

        // Avvio
        stopThread = false;

        // A Thread can be started only once, so after closeServer a new instance is needed to
        // serve again.
        start();
    }

    @Override
    public void run() {
        try {
            // Attivo il server
            serverSock = new ServerSocket(port);
            Socket client = null;
            // stopThread is checked only between accepts. closeServer closes the socket to make
            // the blocked accept throw, and that expected exception is not printed.
            while (!stopThread) {
                // In ascolto su un client
                client = serverSock.accept();
                // Avvio il thread dispacher che invierà il video al client
                VideoDeployer vd = new VideoDeployer(repository, client,
                        isZip, this);
                // Each client is served on its own VideoDeployer thread, so a long transfer does
                // not hold up new connections.
                vd.start();
            }
            // Stopped before the first accept: the socket opened here is closed here.
            serverSock.close();
        } catch (Exception e) {
            if (!stopThread) e.printStackTrace();
        }
    }

    /**
     * Chiude il server
     */
    synchronized public void closeServer() {
        try {
            stopThread = true;
            // If run() has not opened the socket yet, the flag alone stops the loop before its
            // first accept.
            if (serverSock != null) serverSock.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Aggiunge un observer rete al thread
     * 
     * @param listener
     *            listener
     */
    synchronized public void addNetworkEventListener(
            NetworkEventListener listener) {
        listeners.add(listener);
    }

    /**
     * Rimuove un observer rete dal thread
     * 
     * @param listener
     *            listener
     */
    synchronized public void removeNetworkEventListener(
            NetworkEventListener listener) {
        listeners.remove(listener);
    }

    /**
     * Genera un evento su tutti gli observer
     * 
     * @param netEvent
     *            network event
     */
    synchronized protected void fireNetworkEvent(NetworkEvent netEvent) {
        // This is called from deployer threads. The shared lock keeps add and remove from changing
        // the list during iteration, but a slow listener delays events from every other deployer.
        for (NetworkEventListener listener : listeners)
            listener.handleMessage(netEvent);
    }
}
