/*
 * Keys of global properties; each constant prefixes its name with "global.", for example
 * "global.node.id".
 */
package es.qualefen.opengate.config;

public enum CommonProperty {

	NODE(CommonSystemConstants.NODE_ID),
	IP("ip.local");

	private String property;

	private CommonProperty(String _property) {
		property = "global." + _property;
	}

	public String getProperty() {
		return property;
	}

}
