package com.pelladex.intview.extensions;

import com.pelladex.intview.exceptions.IntViewException;
import com.pelladex.intview.manager.Intview;
import com.pelladex.intview.sql.SqlAgent;
import com.pelladex.intview.video.VideoField;
import com.pelladex.intview.video.VideoFile;

import java.util.Vector;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolBar;

/**
 * 
 * Generic class relevant to the creation of extensions.
 *
 */
public abstract class GenericExtension {
	
	/**
	 * Indicates whether it is allowed to use as an extension.
	 */
	private boolean videoExtension = false;
	
	/**
	 * Current user.
	 */
	protected String  asUser  = null;
	
	/**
	 * Name of the application being executed.
	 */
	protected String  asName  = null;
	
	/**
	 * Database agent passed to the constructor; subclasses such as AttributeExtension run their
	 * queries through it.
	 */
	protected SqlAgent agent  = null;
	
	/**
	 * Reference to the central configuration class.
	 */
	protected Intview manager   = null;
	
	/**
	 * Changed only by activateExtension and deactivateExtension here; an override that does not
	 * call super leaves isActive unchanged.
	 */
	private boolean active    = false;
	/**
	 * True while the extension's control lives in its tab; GenericExtensionVideo sets it false
	 * while the detached window is open and back to true when that window closes.
	 */
	private boolean attached  = true;
	
	/**
	 * Constructor.
	 * 
	 * @param aasName Application name.
	 * @param aasUser User.
	 * @param aagent Database agent.
	 * @param amanager Reference to the central configuration class.
	 */
	public GenericExtension(String aasName, String  aasUser, SqlAgent aagent, Intview amanager) {
		super();
		asName  = aasName;
		asUser  = aasUser;
		agent   = aagent;
		manager = amanager;
		active = false;
		attached = true;
	}

	/**
	 * Returns the readable name of the personalization.
	 */
	public abstract String getName();
	
	/**
	 * Attach the extension to the video.
	 * 
	 * @param video
	 */
	public abstract void attachVideo(VideoFile video) throws IntViewException;
	
	/**
	 * Opens the video format with the given fields.
	 */
	public abstract void openVideoFormat(Vector<VideoField> fields) throws IntViewException;
	
	/**
	 * Scollega il video.
	 * @param video
	 */
	public abstract void detachVideo(VideoFile video);
		
	/**
	 * Activates the extension.
	 * 
	 * @param atbrToolbar Toolbar of the managing class
	 * @param amnuMenu Menu of the managing class
	 * @throws IntViewException 
	 */
	public void activateExtension(ToolBar atbrToolbar, Menu amnuMenu) throws IntViewException {
		// Override if necessary.
		active = true;
	}

	/**
	 * Deactivates the extension.
	 */
	public void deactivateExtension(ToolBar atbrToolbar, Menu amnuMenu) {
		// Override if necessary.
		active = false;
	}
	
	/**
	 * Closes the extension.
	 */
	public abstract void close();

	public boolean isVideoExtension() {
		return videoExtension;
	}

	public void setVideoExtension(boolean videoExtension) {
		this.videoExtension = videoExtension;
	}
	
	/**
	 * May be called more than once with different parents. GenericExtensionVideo calls it with the
	 * detached shell and ignores the result, then calls it with the tab's parent and uses the
	 * result as the tab's control. The result may be null.
	 */
	public abstract Control getVideoControl(Composite atrParent);

	public boolean isActive() {
		return active;
	}

	public boolean isAttached() {
		return attached;
	}

	public void setAttached(boolean attached) {
		this.attached = attached;
	}
}
