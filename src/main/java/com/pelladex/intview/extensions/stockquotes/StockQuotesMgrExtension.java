/*
 * Shows stock quotes as a live line chart and a table of current values inside a video tab, fed by
 * a background updater thread. The constructor creates the updater and loads the codes and the
 * update interval from an XML properties file in the extensions folder. The preferences menu item
 * edits, saves and reloads those properties, then starts the updater. getVideoControl builds a new
 * canvas and starts the updater, whose thread calls quoteChanged. That call stores each batch and
 * passes drawing to the UI thread, where updateGraph builds the chart and table when needed and
 * appends points.
 */
package com.pelladex.intview.extensions.stockquotes;

import com.pelladex.intview.commons.IntViewErrorMessage;
import com.pelladex.intview.exceptions.IntViewException;
import com.pelladex.intview.extensions.GenericExtension;
import com.pelladex.intview.manager.Intview;
import com.pelladex.intview.sql.SqlAgent;
import com.pelladex.intview.video.VideoField;
import com.pelladex.intview.video.VideoFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.ToolBar;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;
import org.jfree.experimental.chart.swt.ChartComposite;

/**
 * Registers itself as the updater's listener, so quoteChanged runs on the updater thread while
 * every other method runs on the SWT UI thread.
 */
public class StockQuotesMgrExtension extends GenericExtension implements StockQuoteListener {

	private MenuItem mMenu             = null;
	/**
	 * Resolved against manager.getExtensionsPath() both when loading and when saving, so both
	 * always use the same file.
	 */
	public static final String STOCK_CONFIG_FILE="stockconfig.xml";

	//Properties
	public static final String PROPS_STOCKS_CODES="stocks.code";
	/**
	 * Read as an integer number of minutes: the updater sleeps updTime*60*1000 ms between rounds,
	 * and it is also the x-axis step.
	 */
	public static final String PROPS_UPDATE_TIME="update.time";

	private StockQuotesUpdater updater = null;
	private Canvas     baseCanv        = null;
	/**
	 * Holds one array per received update; its size gives the x position of the next point, and
	 * loadProperties replaces it with an empty vector.
	 */
	private Vector<StockQuote[]> quotes   = null;
	/**
	 * Stays 0 when the property is absent, in which case every point is plotted at x = 0.
	 */
	private int updTime                 = 0;
	private JFreeChart chart            = null;
	/**
	 * Holds one series per configured code, in code order, so series i always matches quote i.
	 */
	private XYSeriesCollection dataset  = null;
	private Table actVal              = null;

	private Properties properties = null;
	private ChartComposite chartFrame = null;	

	
	public StockQuotesMgrExtension(String asName,String asUser,SqlAgent agent,
	Intview manager) {
		super(asName,asUser,agent,manager);
		setVideoExtension(true);
		loadUpdater();
		loadConfigFile();
	}

	
	private void loadUpdater(){
		// Starts with no codes and a 5-minute interval; startUpdater refuses to start it until
		// loadProperties has given it codes.
		updater = new StockQuotesUpdater(null, 5);
	}
	
	private void saveConfigFile() throws Exception {
		String file = manager.getExtensionsPath()+File.separator+STOCK_CONFIG_FILE;
		File f = new File(file);
		if (f.exists()){
			f.delete();
		}
		
		FileOutputStream fos = new FileOutputStream(f);
		properties.storeToXML(fos, "Proprietà stock quote");
		fos.close();
		// Reloading resets the history and passes the new codes and interval to the updater; with
		// an empty history, the next update has size 1 and rebuilds the chart with the new number
		// of series.
		loadProperties();
	}

	/**
	 * Always leaves properties non-null, even when the file is missing or unreadable, because it
	 * is created before any check and exceptions are swallowed.
	 */
	private void loadConfigFile(){
		try {
			//Carico il file di configurazione
			String file = manager.getExtensionsPath()+File.separator+STOCK_CONFIG_FILE;
			File f = new File(file);
			properties = new Properties();
			// With no file, loadProperties is skipped, so quotes stays null and the updater has no
			// codes and never starts.
			if (!(f.exists() && f.isFile())) {
				return;
			}

			FileInputStream fis = new FileInputStream(f);
			properties.loadFromXML(fis);
			fis.close();

			loadProperties();
		}catch (Exception e){}
	}
	
	/**
	 * The updater gets codes only here, right after quotes is created, so quoteChanged never meets
	 * a null vector. A non-numeric interval throws NumberFormatException to the caller.
	 */
	private void loadProperties() throws Exception {
		quotes = new Vector<StockQuote[]>();
		
		String v = properties.getProperty(PROPS_STOCKS_CODES);
		// Splitting "AAA,BBB,CCC" gives three codes, so each event carries three quotes and the
		// chart gets three series; no spaces are trimmed.
		if (v != null) updater.setQuotes(v.split(","));

		v = properties.getProperty(PROPS_UPDATE_TIME);
		if (v != null) {
			updTime = Integer.parseInt(v);
			updater.setUpdTime(updTime);
		}
	}

	//--------------------------------------------------------------------------
	//	Metodi ereditati da GenericExtension
	//--------------------------------------------------------------------------
	public void activateExtension(ToolBar toolBar,Menu menu)
	throws IntViewException {
		super.activateExtension(toolBar,menu);
		loadMenu(menu);
	}

	public void attachVideo(VideoFile video) throws IntViewException {
	}

	public void close() {
		unloadMenu();
		try{
			// closeDaemon only sets the stop flag; the loop sees it at its next check, after the
			// current sleep ends.
			if (updater!=null && updater.isAlive()){
				updater.closeDaemon();
			}
		}catch (Exception e){}

		// Disposing the canvas also disposes the table and chart composite it contains.
		if (baseCanv!=null && !baseCanv.isDisposed()) baseCanv.dispose();
	}

	public void deactivateExtension(ToolBar toolBar,Menu menu) {
		super.deactivateExtension(toolBar,menu);
		unloadMenu();
	}

	public void detachVideo(VideoFile video) {
	}

	public String getName() {
		return "Stocks";
	}

	/**
	 * Each call discards the previous canvas and returns a fresh one, or null if building it
	 * fails.
	 */
	public Control getVideoControl(Composite father) {
		try{
			//Se attivo lo chiudo
			if (baseCanv!=null && !baseCanv.isDisposed()) baseCanv.dispose();
			baseCanv = new Canvas(father, SWT.NONE);
			// The old chart and table went with the old canvas: the next update builds them again.
			chart = null;
			actVal = null;
			baseCanv.setLayoutData(new GridData(GridData.FILL_BOTH));
			// Two columns: createVideo adds the table first, giving it the left column, and the
			// chart composite after it, giving it the right.
			baseCanv.setLayout(new GridLayout(2, false));

			//Avvio l'updater
			startUpdater();

			return baseCanv;
		}catch (Exception e){
			return null;
		}
	}

	//--------------------------------------------------------------------------
    //	Avvia updater 
    //--------------------------------------------------------------------------
	private void startUpdater() {
		if (!updater.isAlive() && updater.getQuotes() != null) {
			// The listener is registered only when the thread is actually started, so it is added
			// once per start.
			updater.addStockQuoteListener(this);
			updater.start();
		}
	}

	public void openVideoFormat(Vector<VideoField> fields) throws IntViewException {
	}

	//--------------------------------------------------------------------------
	//	Carica il menu
	//--------------------------------------------------------------------------
	private void loadMenu(Menu menu) {
		mMenu = new MenuItem(menu, SWT.CASCADE);
		mMenu.setText("Stocks");

		Menu jobsMenu = new Menu(menu.getShell(), SWT.DROP_DOWN);
		mMenu.setMenu(jobsMenu);

		MenuItem mifill = new MenuItem(jobsMenu, SWT.PUSH);
		mifill.setText("&Preferenze\tCtrl+p");					
		mifill.setAccelerator(SWT.CTRL | 'p');                               
		mifill.addListener(SWT.Selection, new Listener(){
			public void handleEvent(Event event) {
				try {
					// Uses the canvas's shell as parent, so getVideoControl must already have run.
					StockQuotesMgrEditor sqme = new StockQuotesMgrEditor(baseCanv.getShell());
					Properties p = sqme.open(properties);
					// A null result means the editor was closed without new values, so nothing is
					// saved.
					if (p!=null){
						properties = p;
						// Saving comes first because it reloads the properties that give the
						// updater its codes; only then can startUpdater find codes and start the
						// thread.
						saveConfigFile();
						startUpdater();
					}
				} catch (IntViewException e) {
					showErrMsgBox(e);
				} catch (Exception e){
					showErrMsgBox("Errore salvataggio parametri", e.toString());
				}
			}				
		});
	}

	//--------------------------------------------------------------------------
	//	Rimuove il menu
	//--------------------------------------------------------------------------
	private void unloadMenu() {
		try{
			if (mMenu!=null && !mMenu.isDisposed()) mMenu.dispose();
			mMenu = null;
		}catch (Exception e){}
	}
	
	//--------------------------------------------------------------------------
	//	Visualizza un messaggio in una message-box
	//--------------------------------------------------------------------------
	private void showErrMsgBox(String title,String text) {
		// Parented to the canvas's shell, like the preferences editor.
		MessageBox mb = new MessageBox(baseCanv.getShell(), SWT.ICON_ERROR | SWT.OK);
		mb.setMessage(text);
		mb.setText(title);
		mb.open();
	}
	
	//--------------------------------------------------------------------------
	//	Visualizza il messaggio di errore
	//--------------------------------------------------------------------------
	private void showErrMsgBox(IntViewException exerr) {
		IntViewErrorMessage ivm = new IntViewErrorMessage(baseCanv.getShell());
		ivm.open(exerr);
	}
	
	//--------------------------------------------------------------------------
	//	Gestione eventi di stockquote
	//--------------------------------------------------------------------------
	public void quoteChanged(StockQuoteEvent sqe) {
		// Runs on the updater thread, so it must not touch widgets directly.
		final StockQuote[] q = sqe.getQuote();
		// Added before drawing so that updateGraph counts this update: the first batch gives size
		// 1.
		quotes.add(q);
		//Visualizzo il grafico
		baseCanv.getDisplay().syncExec(new Runnable(){
			public void run() {
				updateGraph(q);
			}
		});
	}

	//--------------------------------------------------------------------------
	//	Aggiorna il grafico
	//--------------------------------------------------------------------------
	private void updateGraph(StockQuote[] quote) {
		try{
			//Se sono al primo inserimento creo il grafico
			if (quotes.size()==1 || chart==null) createVideo(quote);

			//Svuoto la tabella
			actVal.removeAll();
			
			//Leggo i dati e aggiorno il grafico
			int x=quotes.size() * updTime;
			for (int i=0;i<quote.length;i++){
				// A missing quote adds no point and no row, but its series still exists, so the
				// indexes stay aligned.
				if (quote[i]!=null){
					dataset.getSeries(i).add(x, quote[i].getQuoteValue());
					TableItem ti = new TableItem(actVal,SWT.NONE);
					String[] v = new String[3];
					v[0]=quote[i].getQuoteSymbol();
					v[1]=quote[i].getQuoteName();
					v[2]=Float.toString(quote[i].getQuoteValue());
					ti.setText(v);
				}
			}
			
			//Ridisegno chart
			chart.fireChartChanged();
		}catch (IntViewException e){
			showErrMsgBox(e);
		}catch (Exception e){
			showErrMsgBox("Errore grafico",e.toString());
		}
	}
	
	//--------------------------------------------------------------------------
	//	Crea il video
	//--------------------------------------------------------------------------
	private void createVideo(StockQuote[] quote) throws Exception {
		// A new collection is built on each rebuild, so old points from before a reload disappear.
		dataset = new XYSeriesCollection();
		for (int i=0;i<quote.length;i++){
			String des = "";
			//Una serie per ogni quota, anche se assente, per mantenere gli indici
			if (quote[i]!=null) {
				des = quote[i].getQuoteSymbol();
				if (des==null) des = "";
			}
			XYSeries series = new XYSeries(des);
			dataset.addSeries(series);
		}
			        
        // Generate the graph
        chart = ChartFactory.createXYLineChart(
            "Stock quote", 	// Title
            "", 				// x-axis Label
            "Valore quota", 	// y-axis Label
            dataset, 			// Dataset
            PlotOrientation.VERTICAL, // Plot Orientation
            true, 				// Show Legend
            true, 				// Use tooltips
            false 				// Configure chart to generate URLs?
        );

        //Customizzo la label asse delle ordinate
        XYPlot plot = chart.getXYPlot();
        NumberAxis rangeAxis = (NumberAxis) plot.getRangeAxis();
        // Forces whole-number tick labels on the value axis, even though quote values are floats.
        rangeAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
        
        // Table header
        int style = SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.HIDE_SELECTION | SWT.FULL_SELECTION;
        // The table is reused across chart rebuilds on the same canvas; it is rebuilt only after
        // getVideoControl has set it to null.
        if (actVal==null){
	        actVal = new Table(baseCanv, style);
	        actVal.setLinesVisible(true);
	        actVal.setHeaderVisible(true);
	        TableColumn column = new TableColumn(actVal, SWT.NONE);
	        column.setText("Simbolo");
	        column.setWidth(50);
	        column = new TableColumn(actVal, SWT.NONE);
	        column.setText("Descrizione");
	        column.setWidth(130);
	        column = new TableColumn(actVal, SWT.NONE);
	        column.setText("Val.");
	        column.setWidth(70);
	        GridData gd = new GridData(GridData.FILL_VERTICAL);
	        // Fixes the table column at about 250 pixels, so the chart takes the remaining width.
	        gd.widthHint=250;
	        actVal.setLayoutData(gd);
	        actVal.setLayout(new FillLayout(SWT.VERTICAL));
        }
                
		// Removes the previous chart composite so that only one chart sits next to the table.
		if (chartFrame!=null && !chartFrame.isDisposed()) chartFrame.dispose();
		chartFrame = new ChartComposite(baseCanv, SWT.NONE, chart, true);
		chartFrame.setLayout(new FillLayout());
		chartFrame.setDisplayToolTips(true);        
		chartFrame.setHorizontalAxisTrace(false);
		chartFrame.setVerticalAxisTrace(false);
		chartFrame.setLayoutData(new GridData(GridData.FILL_BOTH));
		// The tab is already shown: the canvas places its new children
		baseCanv.layout();
		chartFrame.redraw();
	}	
}
