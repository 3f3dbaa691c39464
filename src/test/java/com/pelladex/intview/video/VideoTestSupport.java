package com.pelladex.intview.video;

import com.pelladex.intview.ClientSupport;
import com.pelladex.intview.manager.Intview;
import com.pelladex.intview.manager.IntviewVideo;
import com.pelladex.intview.network.VideoNetworkServer;

import ibmi.DisplayFile;
import ibmi.Frames;

import java.io.File;
import java.nio.file.Path;
import java.util.Map;

import org.eclipse.swt.widgets.ToolBar;

import com.pelladex.intview.commons.AS400GenericBuffer;

/**
 * The video core as the client joins it, without a connection: the client objects hold only the
 * user name (and the command tool bar), and the sample display file comes from a repository
 * server on the stand-in's repository folder.
 */
public class VideoTestSupport {

	public static final File REPOSITORY = new File("stubs/ibmi/repository");
	public static final DisplayFile SAMPLE;
	static {
		try {
			SAMPLE = new DisplayFile(new File(REPOSITORY, "IVLIB/IVSAMPLE.xml"));
		} catch (Exception e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	/**
	 * A VideoManager under a client of user "MARIO" that has not connected; the tool bar may be
	 * null.
	 */
	public static VideoManager manager(ToolBar cmdButtons) throws Exception {
		Intview iw = ClientSupport.intview("MARIO", null);
		IntviewVideo iv = ClientSupport.allocate(IntviewVideo.class);
		ClientSupport.set(iv, "manager", iw);
		ClientSupport.set(iv, "tCmdButtons", cmdButtons);
		return new VideoManager(iv, null);
	}

	/**
	 * Loads IVLIB/IVSAMPLE through addVideo from a repository server started for the call.
	 */
	public static VideoFile addSample(VideoManager vm, Path local) throws Exception {
		int port = ClientSupport.freePort();
		VideoNetworkServer srv = new VideoNetworkServer();
		srv.startServer(port, REPOSITORY.getPath(), false);
		try {
			ClientSupport.waitListening(port);
			return vm.addVideo("127.0.0.1", port, local.toString(), "IVSAMPLE", "MAIN", "IVLIB");
		} finally {
			srv.closeServer();
		}
	}

	/**
	 * The buffer of an OUTPUT frame of a record of the sample file, as the host builds it.
	 */
	public static AS400GenericBuffer output(String record, String inds, int rrn, Map<String, ?> values) throws Exception {
		AS400GenericBuffer b = new AS400GenericBuffer();
		b.loadData(Frames.frame("O", "IVSAMPLE", record, rrn, "IVLIB",
				Frames.record(SAMPLE.getFields(record), record, inds, rrn, values)));
		return b;
	}

	public static AS400GenericBuffer request(String op, String record, int rrn) throws Exception {
		AS400GenericBuffer b = new AS400GenericBuffer();
		b.loadData(Frames.frame(op, "IVSAMPLE", record, rrn, "IVLIB", null));
		return b;
	}

	/**
	 * A reply of the client, read field by field as the host reads it.
	 */
	public static Map<String, Object> read(String record, byte[] reply) throws Exception {
		return Frames.read(SAMPLE.getFields(record), reply);
	}
}
