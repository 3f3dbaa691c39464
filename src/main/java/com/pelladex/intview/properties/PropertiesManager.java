/*
 * Holds the display settings for each VideoAttributeType and the environment settings for each
 * EnviromentPropertyType, and converts them to and from a java.util.Properties object. The
 * constructor fills both maps with default objects; loadFromProperties then overwrites them from
 * stored keys, creating SWT colors, fonts and images on the given Device, and storeToProperties
 * writes them back under the same key names. Both maps are LinkedHashMaps, so loops and the array
 * given to the dialog follow enum declaration order. The getters hand out the live maps and
 * objects, so edits made through them are what the next store writes.
 */
package com.pelladex.intview.properties;

import com.pelladex.intview.commons.FileSystemFinder;
import com.pelladex.intview.enums.EnviromentPropertyType;
import com.pelladex.intview.enums.VideoAttributeType;
import com.pelladex.intview.exceptions.DataException;
import com.pelladex.intview.exceptions.IntViewException;

import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Properties;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;

/**
 * Manager delle proprietà.
 * @see VideoProperty
 */
public class PropertiesManager {

	/**
	 * Holds only the attribute types accepted by VideoAttributeType.isVideoProperty, one default
	 * VideoProperty each.
	 */
	private LinkedHashMap<VideoAttributeType,VideoProperty> videoProperties=null;
	private LinkedHashMap<EnviromentPropertyType,EnviromentProperty> envProperties=null;
	
	/**
	 * Costruttore.
	 */
	public PropertiesManager() {
		localInit();
	}

	private void localInit() {

		envProperties=new LinkedHashMap<>();
		// Every enum constant gets a key; only the three listed cases get an object, any other
		// constant maps to null.
		for (EnviromentPropertyType e : EnviromentPropertyType.values()) {
			EnviromentProperty ep=null;
			switch (e) {
				case COMMAND:
					ep=new CommandProperty();
					break;
				case APPNAME:
					ep=new ApplicationNameProperty();
					break;
				case PGMTITLE:
					ep=new ProgramTitleProperty();
					break;
				default:
					break;
			}
			envProperties.put(e, ep);
		}		
		videoProperties=new LinkedHashMap<>();
		for (VideoAttributeType v : VideoAttributeType.values()) 
			if (VideoAttributeType.isVideoProperty(v))
				videoProperties.put(v, new VideoProperty(v));
		
	}
	/**
	 * Carica le proprietà dal oggetto Properties e le crea/imposta per il Device.
	 * @param pr proprietà da caricare
	 * @param dev dispositivo su cui eseguire la creazione
	 */
	public void loadFromProperties(Properties pr,Device dev) throws IntViewException {

		// Video keys load before environment ones; any failure, such as a non-numeric color
		// component, is rethrown as DataException, and properties handled before it keep their new
		// values.
		try {
			
			loadVideoProps(pr,dev);
			loadEnvProps(pr,dev);
			
		} catch (Exception e) {
			throw new DataException("Errore in fase di caricamento delle proprietà",e);
		}
	
	}
	private void loadVideoProps(Properties pr,Device dev) throws Exception {
		
		for (VideoProperty p : videoProperties.values()) {
			// Keys are built as the attribute's description plus a suffix, so a description d
			// gives keys like d.background.color.r and d.font.name.
			String key=VideoAttributeType.getPropertyDescription(p.getAttributeType());
			// Attribute types without a description are neither loaded nor stored.
			if (key==null) continue;
			String bcr=pr.getProperty(key+".background.color.r");
			String bcg=pr.getProperty(key+".background.color.g");
			String bcb=pr.getProperty(key+".background.color.b");
			String fcr=pr.getProperty(key+".foreground.color.r");
			String fcg=pr.getProperty(key+".foreground.color.g");
			String fcb=pr.getProperty(key+".foreground.color.b");
			String grr=pr.getProperty(key+".gradient.color.r");
			String grg=pr.getProperty(key+".gradient.color.g");
			String grb=pr.getProperty(key+".gradient.color.b");
			String fn=pr.getProperty(key+".font.name");
			String fh=pr.getProperty(key+".font.height");
			String fs=pr.getProperty(key+".font.style");
			String enb=pr.getProperty(key+".enabled");
			String vis=pr.getProperty(key+".visible");
			String bor=pr.getProperty(key+".border");
			String pos=pr.getProperty(key+".position");
			String img=pr.getProperty(key+".background.image");
			// A color is set only when all three components are present; a partial set is ignored
			// and the current color stays. Integer.parseInt throws on text that is not a number,
			// and SWT rejects components outside 0 to 255, both ending the load.
			if (bcr!=null&&bcg!=null&&bcb!=null)
				p.setBackgroundColor(new Color(dev,Integer.parseInt(bcr),
						Integer.parseInt(bcg), Integer.parseInt(bcb)));
			if (fcr!=null&&fcg!=null&&fcb!=null)
				p.setForegroundColor(new Color(dev,Integer.parseInt(fcr),
						Integer.parseInt(fcg), Integer.parseInt(fcb)));
			if (grr!=null&&grg!=null&&grb!=null)
				p.setGradientColor(new Color(dev,Integer.parseInt(grr),
						Integer.parseInt(grg), Integer.parseInt(grb)));
			// Name, height and the SWT style number must all be present for the font to be
			// replaced.
			if (fn!=null&&fh!=null&&fs!=null)
				p.setTextFont(new Font(dev,fn,Integer.parseInt(fh),
						Integer.parseInt(fs)));
			// The URL is kept even if the image cannot be built; an empty one, as stored for no
			// image, is none.
			if (img!=null && !img.isEmpty()) {
				p.setBackgroundImageUrl(img);
				// The URL is resolved by FileSystemFinder and the image read from its stream;
				// try-with-resources closes the stream, and any failure is discarded.
				try (InputStream stream=new FileSystemFinder().getURL(img).openStream()) {
					p.setBackgroundImage(new Image(dev,stream));
				} catch (Exception e) {
				}
			}
			// Boolean.parseBoolean gives true only for "true" in any case, so any other present
			// value means false; an absent key keeps the current flag.
			if (enb!=null) p.setEnabled(Boolean.parseBoolean(enb));
			if (vis!=null) p.setVisible(Boolean.parseBoolean(vis));
			if (bor!=null) p.setBorder(Boolean.parseBoolean(bor));
			if (pos!=null) p.setPosition(Boolean.parseBoolean(pos));
		}
		
	}
	private void loadEnvProps(Properties pr, Device dev) throws Exception {
		
		// Each environment property reads its own keys from the same Properties object.
		for (EnviromentProperty p : envProperties.values())
			p.loadProperties(pr);

	}
	/**
	 * Memorizza in un oggetto Properties le proprietà correnti.
	 * @param pr l'oggetto su cui memorizzare le proprietà
	 */
	public void storeToProperties(Properties pr) throws IntViewException {

		try {
			storeVideoProps(pr);
			storeEnvProps(pr);
		} catch (Exception e) {
			throw new DataException("Errore in fase di salvataggio delle proprietà",e);
		}
	
	}
	
	private void storeVideoProps(Properties pr) throws Exception {

		for (VideoProperty p : videoProperties.values()) {
			String key=VideoAttributeType.getPropertyDescription(p.getAttributeType());
			if (key==null) continue;
			Color bc=p.getBackgroundColor();
			// Removing the keys when a value is null drops entries left from an earlier load, so a
			// later load sees that value as absent and keeps the default.
			if (bc!=null) {
				pr.setProperty(key+".background.color.r", Integer.toString(bc.getRed()));
				pr.setProperty(key+".background.color.g", Integer.toString(bc.getGreen()));
				pr.setProperty(key+".background.color.b", Integer.toString(bc.getBlue()));
			} else {
				pr.remove(key+".background.color.r");
				pr.remove(key+".background.color.g");
				pr.remove(key+".background.color.b");
			}
			Color gc=p.getGradientColor();
			if (gc!=null) {
				pr.setProperty(key+".gradient.color.r", Integer.toString(gc.getRed()));
				pr.setProperty(key+".gradient.color.g", Integer.toString(gc.getGreen()));
				pr.setProperty(key+".gradient.color.b", Integer.toString(gc.getBlue()));
			} else {
				pr.remove(key+".gradient.color.r");
				pr.remove(key+".gradient.color.g");
				pr.remove(key+".gradient.color.b");
			}
			Color fc=p.getForegroundColor();
			if (fc!=null) {
				pr.setProperty(key+".foreground.color.r", Integer.toString(fc.getRed()));
				pr.setProperty(key+".foreground.color.g", Integer.toString(fc.getGreen()));
				pr.setProperty(key+".foreground.color.b", Integer.toString(fc.getBlue()));
			} else {
				pr.remove(key+".foreground.color.r");
				pr.remove(key+".foreground.color.g");
				pr.remove(key+".foreground.color.b");
			}
			Font fn=p.getTextFont();
			if (fn!=null) {
				// Only the first FontData entry is saved, so a font with several entries keeps
				// just that one.
				pr.setProperty(key+".font.name", fn.getFontData()[0].getName());
				pr.setProperty(key+".font.height", Integer.toString(fn.getFontData()[0].getHeight()));
				pr.setProperty(key+".font.style", Integer.toString(fn.getFontData()[0].getStyle()));
			} else {
				pr.remove(key+".font.name");
				pr.remove(key+".font.height");
				pr.remove(key+".font.style");
			}
			// The four flags are always written, so after any store every flag key is present for
			// the next load.
			pr.setProperty(key+".enabled", Boolean.toString(p.isEnabled()));
			pr.setProperty(key+".visible", Boolean.toString(p.isVisible()));
			pr.setProperty(key+".border", Boolean.toString(p.isBorder()));
			pr.setProperty(key+".position", Boolean.toString(p.isPosition()));
			// A missing URL is stored as an empty string.
			pr.setProperty(key+".background.image", (p.getBackgroundImageUrl()!=null ? p.getBackgroundImageUrl() : ""));
		}
		
	}
	private void storeEnvProps(Properties pr) throws Exception {

		for (EnviromentProperty p : envProperties.values()) 
			p.storeProperties(pr);
	}
	/**
	 * Restituisce la lista delle proprietà video.
	 * @return il vettore delle proprietà attualmente in essere
	 */
	public VideoProperty[] getVideoPropertiesArray() {
		// Copies the map's values in insertion order into a new array; the elements are the
		// manager's own objects, so the dialog edits the state that storeToProperties writes.
		VideoProperty[] vp=new VideoProperty[videoProperties.size()];
		int i=0;
		for (VideoProperty p : videoProperties.values()) {
			vp[i]=p;
			i++;
		}
		return vp;
	}
	/**
	 * Returns the live map, not a copy; the dialog builds its editors from these entries.
	 */
	public LinkedHashMap<EnviromentPropertyType,EnviromentProperty> getEnviromentProperties() {
		return envProperties;
	}
	/**
	 * Chiude tutte le proprietà video e di ambiente.
	 */
	public void close() {

		// An exception from any close ends both loops at that point and is discarded, so close
		// itself never throws.
		try {
			for (VideoProperty p : videoProperties.values())
				p.close();
			for (EnviromentProperty e : envProperties.values())
				e.close();
		} catch (Exception e) {
		}

	}
	public LinkedHashMap<VideoAttributeType,VideoProperty> getVideoProperties() {
		return videoProperties;
	}
	
}
