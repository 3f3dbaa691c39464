package com.pelladex.intview;

import com.pelladex.intview.manager.Intview;

import java.lang.reflect.Field;

/**
 * A client object that has not connected, for the parts that only read its settings (user,
 * extensions folder) through the manager chain.
 */
public class ClientSupport {

	public static void set(Object o, String field, Object value) throws Exception {
		Field f = o.getClass().getDeclaredField(field);
		f.setAccessible(true);
		f.set(o, value);
	}

	@SuppressWarnings("unchecked")
	public static <T> T allocate(Class<T> cls) throws Exception {
		Field f = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
		f.setAccessible(true);
		Object unsafe = f.get(null);
		return (T) unsafe.getClass().getMethod("allocateInstance", Class.class).invoke(unsafe, cls);
	}

	/**
	 * A TCP port free on this machine now.
	 */
	public static int freePort() throws Exception {
		try (java.net.ServerSocket s = new java.net.ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	/**
	 * Waits up to five seconds for a server to listen on the port of this machine.
	 */
	public static void waitListening(int port) throws Exception {
		for (int i = 0; i < 100; i++) {
			try (java.net.Socket s = new java.net.Socket("127.0.0.1", port)) {
				return;
			} catch (Exception e) {
				Thread.sleep(50);
			}
		}
	}

	public static Intview intview(String user, String extensionsPath) throws Exception {
		Intview iw = allocate(Intview.class);
		set(iw, "asUser", user);
		set(iw, "extensionsPath", extensionsPath);
		return iw;
	}
}
