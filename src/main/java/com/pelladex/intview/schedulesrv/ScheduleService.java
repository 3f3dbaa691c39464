package com.pelladex.intview.schedulesrv;

import com.pelladex.intview.listeners.TaskListener;
import com.pelladex.intview.manager.ExtensionManager;
import com.pelladex.intview.schedulesrv.schedule.Schedule;
import com.pelladex.intview.schedulesrv.schedule.editor.ScheduleEditor;

import java.io.FileInputStream;
import java.util.Collections;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Servizio di schedulazione: apre la gestione delle schedulazioni e, finché è
 * aperta, avvia in un proprio thread ogni schedulazione che deve partire, con
 * il database locale del file di estensioni come servizio, scrivendo sullo
 * standard output gli eventi dei task.
 */
public class ScheduleService {

	/**
	 * Argomento: il file di estensioni (intviewexts.xml) con il database locale
	 */
	public static void main(String[] args) throws Exception {
		Properties p = new Properties();
		try (FileInputStream in = new FileInputStream(args[0])) {
			p.loadFromXML(in);
		}
		ExtensionManager provider = new ExtensionManager(p);
		provider.openAgent(true);
		Vector<Schedule> schedules = new Vector<Schedule>();
		TaskListener out = te -> System.out.println(te.getScheduleName() + " " + te.getEventType() + " " + te.getMessag());
		Set<Schedule> running = Collections.synchronizedSet(new HashSet<Schedule>());
		Thread starter = new Thread(() -> {
			while (true) {
				for (Schedule s : new Vector<Schedule>(schedules)) {
					try {
						// the editor adds a schedule only once its date and task are set
						if (running.contains(s) || !s.checkElabNeeds())
							continue;
						running.add(s);
						new Thread(() -> {
							try {
								s.startTask(out, provider);
							} catch (Exception e) {
								System.out.println(s.getScheduleName() + " ERROR " + e);
							} finally {
								running.remove(s);
							}
						}).start();
					} catch (Exception e) {
					}
				}
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					return;
				}
			}
		});
		starter.setDaemon(true);
		starter.start();
		Display display = new Display();
		new ScheduleEditor(new Shell(display), schedules).open();
		display.dispose();
		provider.close();
		System.exit(0);
	}
}
