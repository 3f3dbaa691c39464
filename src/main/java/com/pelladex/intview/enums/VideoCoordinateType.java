package com.pelladex.intview.enums;

/**
 * How a coordinate's start is counted. The coordinate name is what property files store, and
 * getCoordinateTypeByName reads it back.
 */
public enum VideoCoordinateType {
	ABSOLUTE("absolute"),
	BOTTOM_RELATIVE("bottom relative"),
	RIGHT_RELATIVE("right relative");
	
	private String coordinateName = null;
	
	VideoCoordinateType(String coordinateName) {
		this.coordinateName = coordinateName;
	}
	
	public String getCoordinateName() {
		return this.coordinateName;
	}
	
	/**
	 * Exact, case-sensitive match on the coordinate name; unknown names return null.
	 */
	public static synchronized VideoCoordinateType getCoordinateTypeByName(String name) {
		for (VideoCoordinateType t : values())
			if (t.coordinateName.equals(name))
				return t;
		return null;
	}
}
