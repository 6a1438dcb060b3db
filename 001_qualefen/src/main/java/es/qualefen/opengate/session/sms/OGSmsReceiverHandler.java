/*
 * Abstract mapped handler that subscribes to the single operation name OG_SMS_IN_EVT, the event
 * OGSmsReceiver sends, and leaves handleSms to subclasses.
 */
package es.qualefen.opengate.session.sms;

import es.qualefen.opengate.session.mapped.OGMappedHandler;

import java.util.Vector;

public abstract class OGSmsReceiverHandler implements OGMappedHandler {

	private Vector m_operationNames = null;

	public OGSmsReceiverHandler() {
		m_operationNames = new Vector();
		m_operationNames.add("OG_SMS_IN_EVT");	
	}

	@Override
	public final Vector getOperationNames() {
		return m_operationNames;
	}

	abstract public void handleSms(OGSms _oGSms);
	
}
