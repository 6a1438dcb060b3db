package es.qualefen.stubs.mapped;

import java.util.Vector;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import es.qualefen.opengate.session.mapped.OGMappedHandler;
import es.qualefen.opengate.session.mapped.ResponseInfo;
import es.qualefen.opengate.session.mapped.serializable.*;

/** Handler methods the mapped session finds by name and parameter type. */
public class WrapperHandler implements OGMappedHandler {
	public final BlockingQueue<String> seen = new LinkedBlockingQueue<String>();

	public Vector<String> getOperationNames() {
		Vector<String> names = new Vector<String>();
		for (String type : WrapperMap.TYPES)
			names.add("ECHO_" + type);
		names.add("NOTICE");
		return names;
	}

	public OGBoolean echo(OGBoolean v) { return v; }
	public OGChar echo(OGChar v) { return v; }
	public OGDouble echo(OGDouble v) { return v; }
	public OGFloat echo(OGFloat v) { return v; }
	public OGInteger echo(OGInteger v) { return v; }
	public OGShort echo(OGShort v) { return v; }
	public OGString echo(OGString v) { return v; }
	public OGUnsignedChar echo(OGUnsignedChar v) { return v; }
	public OGUnsignedInteger echo(OGUnsignedInteger v) { return v; }
	public OGUnsignedShort echo(OGUnsignedShort v) { return v; }
	public OGVoid echo(OGVoid v) { return v; }

	public void echoResponse(ResponseInfo info, OGInteger v) {
		seen.add("response " + info.getStatus() + " " + v.getOgInteger());
	}

	public void notice(OGString v) {
		seen.add("notice " + v.getOgString());
	}
}
