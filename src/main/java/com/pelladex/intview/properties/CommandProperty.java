/*
 * Adds three command-prefix strings to the screen-region settings of EnviromentProperty. They are
 * stored as Properties entries under the type's property description plus a fixed suffix, after
 * the parent's coordinate and scope entries. An unset value is held as null, and every getter
 * returns it as an empty string.
 */
package com.pelladex.intview.properties;

import com.pelladex.intview.enums.EnviromentPropertyType;

import java.util.Properties;

public class CommandProperty extends EnviromentProperty {

	private String cfPrefix = null;
	
	private String enterPrefix = null;

	private String charSeparator = null;
	
	public final static String CF_PREFIX = ".cfprefix";
	public final static String ENTER_PREFIX = ".enterprefix";
	public final static String CHAR_SEPARATOR = ".charseparator";
		
	public CommandProperty() {
		// The parent constructor has already run this override, and the field initializers have
		// run since then. This second call repeats the reset.
		localInit();
	}
	
	@Override
	protected void localInit() {
		super.localInit();
		
		cfPrefix = null;
		enterPrefix = null;
		charSeparator = null;
	}

	@Override
	public EnviromentPropertyType getEnviromentPropertyType() {
		return EnviromentPropertyType.COMMAND;
	}

	public String getCfPrefix() {
		if (cfPrefix == null)
			return "";
		else
			return cfPrefix;
	}

	public void setCfPrefix(String cfPrefix) {
		this.cfPrefix = cfPrefix;
	}

	public String getEnterPrefix() {
		if (enterPrefix == null)
			return "";
		else
			return enterPrefix;
	}

	public void setEnterPrefix(String enterPrefix) {
		this.enterPrefix = enterPrefix;
	}

	public String getCharSeparator() {
		if (charSeparator == null)
			return "";
		else
			return charSeparator;
	}

	public void setCharSeparator(String charSeparator) {
		this.charSeparator = charSeparator;
	}
	
	@Override
	public void loadProperties(Properties pr) throws Exception {
		super.loadProperties(pr);
		
		String key = getEnviromentPropertyType().getPropertyDescription();
		// With no description there is no key prefix, so the three values keep their current
		// content.
		if (key == null) return;
		
		// A missing key gives null, which the getters later turn into an empty string.
		setCfPrefix(pr.getProperty(key + CF_PREFIX));
		setEnterPrefix(pr.getProperty(key + ENTER_PREFIX));
		setCharSeparator(pr.getProperty(key + CHAR_SEPARATOR));
	}

	@Override
	public void storeProperties(Properties pr) throws Exception {
		super.storeProperties(pr);
		
		String key = getEnviromentPropertyType().getPropertyDescription();
		// Each value is written even when unset, as an empty string. This happens even if the
		// parent wrote nothing because no coordinate was loaded.
		if (key == null) return;
		
		pr.setProperty(key + CF_PREFIX, getCfPrefix());
		pr.setProperty(key + ENTER_PREFIX, getEnterPrefix());
		pr.setProperty(key + CHAR_SEPARATOR, getCharSeparator());
	}

	@Override
	public String getCustomManager() {
		// Example: with cfprefix "F;G", enterprefix "E" and an unset separator, this returns
		// "CCmd:F;G:E:".
		return "CCmd:" + getCfPrefix() + ":" + getEnterPrefix() + ":" + getCharSeparator();
	}
}
