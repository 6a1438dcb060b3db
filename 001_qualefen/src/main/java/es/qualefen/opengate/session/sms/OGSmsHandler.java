/*
 * Abstract mapped handler for outgoing SMS that advertises three operation names and declares one
 * abstract method each for sending an OGSms as a command, an asynchronous command and an event.
 */
package es.qualefen.opengate.session.sms;

import es.qualefen.opengate.session.mapped.OGMappedHandler;

import java.util.Vector;

public abstract class OGSmsHandler implements OGMappedHandler {

	private Vector m_operationNames = null;

	public OGSmsHandler() {
		m_operationNames = new Vector();
		m_operationNames.add("OG_SMS_CMD");
		m_operationNames.add("OG_SMS_ACMD");	
		m_operationNames.add("OG_SMS_EVT");	
	}

	@Override
	public final Vector getOperationNames() {
		return m_operationNames;
	}

	abstract public OGSmsResponse sendAsCommand(OGSms _oGSms);
	
	abstract public long sendAsAsyncCommand(OGSms _oGSms);
	
	abstract public void sendAsEvent(OGSms _oGSms); 
	
}
