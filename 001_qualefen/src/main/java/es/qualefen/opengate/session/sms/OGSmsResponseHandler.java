/*
 * Abstract mapped handler whose operation-name list starts empty and gains no entries in this
 * class.
 */
package es.qualefen.opengate.session.sms;

import es.qualefen.opengate.session.mapped.OGMappedHandler;

import java.util.Vector;

public abstract class OGSmsResponseHandler implements OGMappedHandler {

	private Vector m_operationNames = null;

	public OGSmsResponseHandler() {
		m_operationNames = new Vector();
	}

	@Override
	public final Vector getOperationNames() {
		return m_operationNames;
	}

}
