/*
 * Single-method callback that hands a file-transfer OGMessage to its implementer.
 */
package es.qualefen.opengate.session.filetransfer;

import es.qualefen.opengate.common.ogmessage.OGMessage;

public interface FileTransferListener
{
	void handleNotifyFileTransfer(OGMessage _message) ;
}
