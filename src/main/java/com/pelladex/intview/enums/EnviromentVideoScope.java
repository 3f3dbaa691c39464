package com.pelladex.intview.enums;

/**
 * Which screens an environment property applies to: normal screens, windows or both. The scope
 * name is what property files store, and getVideoScopeByName reads it back.
 */
public enum EnviromentVideoScope {
	BOTH("both"),
	NORMAL("normal"),
	WINDOW("window");
	
	private String videoScopeName = null;
	
	EnviromentVideoScope(String videoScopeName) {
		this.videoScopeName = videoScopeName;
	}
	
	public String getVideoScopeName() {
		return this.videoScopeName;
	}
	
	/**
	 * Exact, case-sensitive match on the scope name; unknown names return null.
	 */
	public static synchronized EnviromentVideoScope getVideoScopeByName(String name) {
		for (EnviromentVideoScope s : values())
			if (s.videoScopeName.equals(name))
				return s;
		return null;
	}
}
