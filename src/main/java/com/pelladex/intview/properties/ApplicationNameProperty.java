package com.pelladex.intview.properties;

import com.pelladex.intview.enums.EnviromentPropertyType;

/**
 * The application name region: fields inside it are shown through CAppName.
 */
public class ApplicationNameProperty extends EnviromentProperty {

	@Override
	public EnviromentPropertyType getEnviromentPropertyType() {
		return EnviromentPropertyType.APPNAME;
	}

	@Override
	public String getCustomManager() {
		return "CAppName";
	}
}
