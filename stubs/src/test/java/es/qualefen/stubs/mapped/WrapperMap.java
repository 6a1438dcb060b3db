package es.qualefen.stubs.mapped;

import es.qualefen.opengate.session.mapped.OGDefaultMessageMap;
import es.qualefen.opengate.session.mapped.OGMapInfo;

/** A message map as a user writes one: ECHO_<wrapper> for each wrapper type, and NOTICE. */
public class WrapperMap extends OGDefaultMessageMap {

	static final String[] TYPES = { "OGBoolean", "OGChar", "OGDouble", "OGFloat", "OGInteger", "OGShort", "OGString",
			"OGUnsignedChar", "OGUnsignedInteger", "OGUnsignedShort", "OGVoid" };

	@Override
	public void init() {
		for (String type : TYPES) {
			add("ECHO_" + type, "echo", "es.qualefen.opengate.session.mapped.serializable." + type);
		}
		add("NOTICE", "notice", "es.qualefen.opengate.session.mapped.serializable.OGString");
		add("UNHANDLED", "unhandled", "es.qualefen.opengate.session.mapped.serializable.OGString");
	}

	private void add(String operation, String method, String type) {
		OGMapInfo info = new OGMapInfo();
		info.setOperationName(operation);
		info.setMethodName(method);
		info.setInType(type);
		info.setOutType(type);
		addMessageInfo(info);
	}
}
