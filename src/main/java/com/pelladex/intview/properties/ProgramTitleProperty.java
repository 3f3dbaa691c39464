package com.pelladex.intview.properties;

import com.pelladex.intview.enums.EnviromentPropertyType;

/**
 * The program title region: fields inside it are shown through CPgmTitle.
 */
public class ProgramTitleProperty extends EnviromentProperty {

	@Override
	public EnviromentPropertyType getEnviromentPropertyType() {
		return EnviromentPropertyType.PGMTITLE;
	}

	@Override
	public String getCustomManager() {
		return "CPgmTitle";
	}
}
