package com.pelladex.intview;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Drives the client's window from another thread, as a user would: every step runs on the UI
 * thread (syncExec), and waits poll until the client shows what is expected.
 */
public class UiDriver {

	private final Display display;

	public UiDriver(Thread ui) throws Exception {
		Display d = null;
		for (int i = 0; i < 400 && d == null; i++) {
			Thread.sleep(50);
			d = Display.findDisplay(ui);
		}
		if (d == null)
			throw new IllegalStateException("the client opened no display");
		// findDisplay answers while the display is still being built
		Thread.sleep(500);
		display = d;
	}

	public <T> T ui(Callable<T> c) {
		AtomicReference<T> r = new AtomicReference<>();
		AtomicReference<Exception> e = new AtomicReference<>();
		display.syncExec(() -> {
			try {
				r.set(c.call());
			} catch (Exception ex) {
				e.set(ex);
			}
		});
		if (e.get() != null)
			throw new RuntimeException(e.get());
		return r.get();
	}

	/**
	 * Waits up to 20 seconds for a non-null answer.
	 */
	public <T> T waitFor(String what, Callable<T> c) throws InterruptedException {
		RuntimeException last = null;
		for (int i = 0; i < 400; i++) {
			try {
				T t = display.isDisposed() ? null : ui(c);
				if (t != null && !Boolean.FALSE.equals(t))
					return t;
			} catch (RuntimeException e) {
				last = e;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("not seen: " + what, last);
	}

	public Shell shell(Predicate<Shell> p) {
		for (Shell s : display.getShells())
			if (!s.isDisposed() && s.isVisible() && p.test(s))
				return s;
		return null;
	}

	public static <T> List<T> all(Composite c, Class<T> cls, Predicate<T> p) {
		List<T> found = new ArrayList<>();
		for (Control k : c.getChildren()) {
			if (cls.isInstance(k) && k.isVisible() && p.test(cls.cast(k)))
				found.add(cls.cast(k));
			if (k instanceof Composite)
				found.addAll(all((Composite) k, cls, p));
		}
		return found;
	}

	/**
	 * The first Swing component of a class in a window.
	 */
	public static <T> T swing(java.awt.Container c, Class<T> cls) {
		for (java.awt.Component k : c.getComponents()) {
			if (cls.isInstance(k))
				return cls.cast(k);
			if (k instanceof java.awt.Container) {
				T t = swing((java.awt.Container) k, cls);
				if (t != null)
					return t;
			}
		}
		return null;
	}

	public static <T> T find(Composite c, Class<T> cls, Predicate<T> p) {
		List<T> l = all(c, cls, p);
		return l.isEmpty() ? null : l.get(0);
	}
}
