package es.qualefen.utils.comms.tcp.mcom;

import es.qualefen.opengate.logging.OGLogger;
import es.qualefen.utils.asbuffer.ASBuffer;
import es.qualefen.utils.asbuffer.ASBufferException;
import es.qualefen.utils.comms.tcp.jreactor.EventHandler;
import es.qualefen.utils.comms.tcp.jreactor.JRInputStream;
import es.qualefen.utils.errors.CErrorConstants;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

/**
 *
 *	Sesion de comunicacion con un extremo remoto, que gestiona
 *  los end-points asociados a ella.
 */
public abstract class MComSession implements EventHandler {

	/// Puerto de conexion con el end-point remoto.
	private	int					m_remoteAcceptorPort;

	/**
	 * 	Sesion Id.
	 */
	private	long				m_sid;

	/**
	 * 	Tiempo ultima llamada.
	 */
	private	GregorianCalendar	m_upTime = null;

	/**
	 * 	Estado de la sesion.
	 */
	private int					m_status;

	// Es el socket de conexion con el end-point remoto
	private	Socket				m_socket;

	// 	Es el stream de salida de datos.
	private	OutputStream		m_outStream;

	// 	Es el MComAcceptor padre.
	protected	MComAcceptor		m_mComAcceptor;

	// 	this es el máximo id de los end-pint.
	private int					m_maxID;

	/**
	 * -1 until a login answer arrives; then 100 on ACK, the peer's code on NACK, or 121 if the
	 * NACK was unreadable.
	 */
	protected	int m_connectionErrCode=-1;

	// Es una lista con este Tipo: MComEndPoint
	public	List<MComEndPoint>		m_endPointList;

	/**
	 * 	Constructor de la clase.
	 * 	@param _mcomAcceptor MComAcceptor que tiene como sesiones esta clase.
	 * 	@param _sessionId Identificador de sesión.
	 */
	public MComSession(MComAcceptor _mcomAcceptor, long _sessionId){
		m_mComAcceptor = _mcomAcceptor;
		
		m_sid = _sessionId;

		m_socket=null;
		m_outStream=null;
		// Status values are 0 waiting, 1 active and 2 down; setStatus rejects any other.
		m_status=MComConstants.STATUS_CREATED;

		m_endPointList = new ArrayList<MComEndPoint>();
		m_maxID = 0;
	}

	/**
	 * 	Metodo privado que permite buscar un end-point segun el identificador pasado.
	 * 	@param _endPointId Parametro de entrada indicando el identificador del end-point que queremos obtener.
	 * 	@return MComEndPoint Es el end-point buscado.
	 */
	private	MComEndPoint findEndPoint(int _endPointId){
		for ( MComEndPoint _endPoint : m_endPointList){
			if (_endPoint.getID()==_endPointId)
				return _endPoint;
		}

		// Null when no end-point has the id; the first match wins.
		return null;
	}

	/**
	 * 	Metodo privado que permite enviar un buffer utilizando el canal
	 * 	de conexión entre extremos (sesion).
	 *	@param _wipBuffer Buffer a enviar.
	 * 	@throws MComException Esta excepcion puede ser lanzada por problemas al escribir en
	 * 						el canal de salida de datos.
	 */
	private void sendBuffer(ASBuffer _wipBuffer) throws MComException{
		// 2: sesion caida
		if (getStatus()==MComConstants.STATUS_DOWN){
			// A down session drops the message and returns normally, so callers get no error for
			// it.
			if (getLogger().isDebugEnabled())
				getLogger().debug("status is down!!!");
			return;
		}

		try{
			_wipBuffer.writeMessage(m_outStream);
			if (getLogger().isDebugEnabled())
				getLogger().debug("message sent to outstream!!!");
		}catch(IOException e){
			MComException ex;
			ex=new MComException(e.toString(),CErrorConstants.ERR_COMMS_ERROR);
			getLogger().error("I/O Error", e);
			throw ex;
		}
	}

	/**
	 * 	Metodo que permite borrar y notificar a la otra
	 * 	parte el borrado de un end-point.
	 *	@param s Es el end-point que queremos eliminar.
	 */
	public synchronized void detachEndPoint(MComEndPoint s){
		MComEndPoint	extremo;
		extremo = findEndPoint(s.getID());
		if (extremo != null){
			// The delete notice goes out before the end-point is removed, and the end-point is
			// removed even if sending fails.
			try{
				sendDeleteEndPoint(extremo.getID());
			}catch (MComException ex){
				getLogger().error("detachEndPoint", ex);
			}

			m_endPointList.remove(extremo);
		}
	}

	/**
	 * 	Metodo que permite registrar o dar de alta un end-point.
	 *	@param id Parametro de entrada indicando el identificador del nuevo end-point.
	 *	@return MComEndPoint Nos devuelve el end-point que ha sido creado.
	 * 	@throws MComException Esta excepcion puede ser lanzada por no poder crear un end-point
	 * 							con el identificador pasado.
	 */
	public synchronized MComEndPoint connect(int id) throws MComException{
		MComEndPoint nuevoExtremo=null;

		// Explicit ids must be unique in the session (code 104). -1 skips the check because its id
		// is generated.
		if ((id!=-1) && (findEndPoint(id) != null)){
			getLogger().error("Points with ID='"+id+"'"+"',already login");
			throw new MComException((String) null,CErrorConstants.ERR_ALREADYCONNECTED);
		}else{

			// An id of -1 asks for the next number: with ids 3 and 7 in use m_maxID is 7, so the
			// new end-point gets 8.
			if (id==-1){
				nuevoExtremo = newEndPoint(++m_maxID);
			}else{
				nuevoExtremo = newEndPoint(id);
				// Explicit ids raise m_maxID, so later automatic ids start above them.
				if (m_maxID < id)
					m_maxID = id;
			}

			// newEndPoint may refuse an id by returning null. That is reported as code 105 and
			// nothing is added.
			if (nuevoExtremo == null){
				getLogger().error("Refuse create EndPoint with id='"+id+"'");
				throw new MComException((String) null,CErrorConstants.ERR_CONN_REFUSED);
			}

			nuevoExtremo.setStatus(MComConstants.STATUS_CREATED);

			m_endPointList.add(nuevoExtremo);

			// The peer is told only while the session is active; end-points added earlier reach it
			// in the synchronize list instead.
			if (m_status == MComConstants.STATUS_UP){
				sendNewEndPoint(nuevoExtremo.getID());
			}

			if (getLogger().isDebugEnabled())
				getLogger().debug("Creation of point with id='"+nuevoExtremo.getID()+"'");
			
		}

		return nuevoExtremo;
	}

	/**
	 * 	Metodo que permite indicar el instante en el que se conecta un end-point.
	 *	@param t Instante de conexion.
	 */
	public synchronized void setUpTime(GregorianCalendar t){
		m_upTime=t;
	}

	/**
	 * 	Metodo que permite establecer el socket por el que se comunican
	 * 	el end-point local y el remoto.
	 *	@param socket Socket.
	 */
	public final synchronized void setSocket(Socket socket){
		// Only the first socket is kept; later calls are ignored until close() clears it.
		if (m_socket != null)
			return;

		try{
			socket.setSoTimeout(m_mComAcceptor.getSocketTimeout());
			m_outStream = new DataOutputStream(socket.getOutputStream());
			// m_socket is set last, so a failure getting the stream leaves the session without a
			// socket and a later call can try again.
			m_socket=socket;
		}catch(IOException e){
			getLogger().error("setSocket",e);
		}
	}

	/**
	 * 	Metodo que devuelve el acceptor padre.
	 *	@return MComAcceptor Es el acceptor padre.
	 */
	public final MComAcceptor getParent(){
		return m_mComAcceptor;
	}

	/**
	 * 	Metodo que permite obtener el puerto de conexion con el
	 * 	end-point remoto.
	 *	@return Puerto de conexion.
	 */
	public final int getRemotePort(){
		return (m_socket != null)?m_socket.getPort():-1;
	}

	/**
	 * 	Metodo que devuelve el puerto que está escuchando el end-point remoto.
	 * 	Util para diferenciar sesiones que se produzcan desde una misma maquina.
	 * 	Una sesión se diferencia de otra por la ip y el puerto del end-point
	 * 	remoto.
	 *	@return Puerto de escucha.
	 */
	public final int getRemoteAcceptorPort() {
		return m_remoteAcceptorPort;
	}

	/**
	 * 	Metodo que devuelve la ip del end-point remoto.
	 *	@return IP.
	 */
	public final String getRemoteIp(){
		return (m_socket != null)?m_socket.getInetAddress().getHostAddress():null;
	}

	/**
	 * 	Metodo que devuelve el socket de conexion
	 * 	con el end-point remoto.
	 *	@return Socket
	 */
	public final Socket getSocket(){
		return m_socket;
	}

	/**
	 * 	Metodo que devuelve el estado de la sesion.
	 *	@return Estado de la sesion.
	 */
	public final int getStatus(){
		return m_status;
	}

	/**
	 * 	Metodo que devuelve el identificador de la sesion.
	 *	@return Identificador de la sesión.
	 */
	public final long getSID() {
		return m_sid;
	}

	/**
	 * 	Metodo que devuelve el instante en el que el end-point ha conectado
	 * 	con el end-point remoto.
	 *	@return Instante de conexión con el end-point remoto.
	 */
	public final GregorianCalendar getUpTime(){
		return m_upTime;
	}

	/**
	 * 	Metodo que permite establecer un estado a la sesion.
	 *	@param _status Parametro de entrada indicando el estado de la sesion.
	 * 	@throws MComException Esta excepcion puede ser lanzada por estar intentando
	 * 	establecer un estado no valido.
	 */
	public final synchronized void setStatus(int _status) throws MComException{
		
		// Setting the status it already has does nothing, so the up and down handlers run only on
		// a real transition.
		if(_status == m_status)
			return;
		
		int oldState = m_status;
		
		m_status = _status;
		
		// On going up the session handler runs before the end-points; on going down the end-points
		// are told first and the session last.
		switch(m_status){
		case MComConstants.STATUS_CREATED:		// en espera
			break;
		case MComConstants.STATUS_UP:		// activa
			handleUpSession();
			for ( MComEndPoint _endPoint : m_endPointList ){
				_endPoint.handleUpEndPoint();
			}
			break;
		case MComConstants.STATUS_DOWN:		// caida
			for ( MComEndPoint _endPoint : m_endPointList ){
				_endPoint.handleDownEndPoint();
			}
			handleDownSession();
			break;
		default:
			getLogger().error("State not valid='"+_status+"'");
			// An unknown status is rolled back before code 101 is thrown, so the session keeps its
			// previous state and no handler runs.
			m_status = oldState;
			throw new MComException((String) null,CErrorConstants.ERR_PROCESSING);
		}
		
	}

	/**
	 * 	Metodo que permite cerrar la sesion.
	 */
	public synchronized void close(){

		// After close, m_sid is -1, so a later ACK adopts the peer's SID. m_maxID is also -1, so
		// the next automatic end-point id is 0.
		m_remoteAcceptorPort=-1;

		m_sid = -1;

		// Assigned directly rather than through setStatus, so closing runs no up or down handlers.
		m_status = MComConstants.STATUS_DOWN;

		if (m_socket != null){
			try{
				m_socket.close();
			}catch (IOException e){
				getLogger().error("close", e);
			}
			m_socket = null;
			m_outStream = null;
		}

		 m_endPointList.clear();
		 
		// With no acceptor, handleDown(Socket) returns at once for a closed session.
		m_mComAcceptor = null;
		
		m_maxID=-1;
	}

	/**
	 *
	 *
	 * 								Despliegue de mensjes.
	 *
	 * 								Procesado del stream de entrada.
	 *
	 *
	 */
	public final void sendNewSesion(ASBuffer accessData) throws MComException{
		// Login frame: code 30, protocol version, SID, then the caller's access data. Only the low
		// 32 bits of the SID are sent, e.g. 4294967301 goes out as 5.
		try{
			ASBuffer b = new ASBuffer();
			b.appendByte((byte) MComConstants.CMD_NEW_SESSION);
			b.appendUInt(MComConstants.MAGIC_NUMBER);	// version del protocolo
			b.appendInt((int)getSID());	// add sid
			b.appendBuffer(accessData);
			sendBuffer(b);
		}catch(ASBufferException e){
			getLogger().error("sendNewSesion",e);
			throw new MComException(e,CErrorConstants.ERR_PROCESSING);
		}
		
		if (getLogger().isDebugEnabled())
			getLogger().debug("Login session sent!");
	}

	public final void sendAckNewSession() throws MComException{
		try {
			ASBuffer b = new ASBuffer();
			b.appendByte((byte) MComConstants.CMD_ACK_NEW_SESSION);
			b.appendInt((int)m_sid);

			// Written straight to the stream, bypassing sendBuffer, so the ACK goes out whatever
			// the session status is.
			try{
				b.writeMessage(m_outStream);
			}catch(IOException e){
				MComException ex = new MComException(e.toString(),CErrorConstants.ERR_COMMS_ERROR);
				getLogger().error("sendAckNewSession", e);
				throw ex;
			}
		}catch (ASBufferException e){
			getLogger().error("sendAckNewSession", e);
			throw new MComException(e.toString(),CErrorConstants.ERR_PROCESSING);
		}
		
		if (getLogger().isDebugEnabled())
			getLogger().debug("ACK login session sent!");
	}

	public final void sendNackNewSession(int err) throws MComException{
		try{
			ASBuffer b = new ASBuffer();

			b.appendByte((byte) MComConstants.CMD_NACK_NEW_SESSION);
			b.appendInt(err);

			// Likewise written directly, so the NACK is sent even while the session is down.
			try{
				b.writeMessage(m_outStream);
			}catch(IOException e){
				MComException ex = new MComException(e.toString(),CErrorConstants.ERR_COMMS_ERROR);
				getLogger().error("sendNackNewSession", e);
				throw ex;
			}
		}catch (ASBufferException e){
			getLogger().error("sendNackNewSession",e);
			throw new MComException(e.toString(),CErrorConstants.ERR_PROCESSING);
		}
		
		if (getLogger().isDebugEnabled())
			getLogger().debug("NACK login session sent!");
	}

	public final void	sendSincronize() throws MComException{
		try{
			ASBuffer b = new ASBuffer();
			// Frame layout: code 32, local acceptor port, end-point count, then one id per
			// end-point. doSinchronize reads the fields in this order.
			b.appendByte((byte) MComConstants.CMD_SINCRONIZATION);
			b.appendInt(m_mComAcceptor.getLocalPort());

			b.appendUInt(m_endPointList.size());
			for (MComEndPoint extremo : m_endPointList){
				b.appendUInt(extremo.getID());
			}

			sendBuffer(b);
		}catch (ASBufferException e){
			getLogger().error("sendSincronize", e);
			throw new MComException(e.getMessage(),CErrorConstants.ERR_PROCESSING);
		}catch (Exception e){
			getLogger().error("sendSincronize", e);
			throw new MComException(e.getMessage(),CErrorConstants.ERR_PROCESSING);
		}
		
		if (getLogger().isDebugEnabled())
			getLogger().debug("Sended syncronize");
	}

	public final void	sendAckSincronize() throws MComException {
		try{
			ASBuffer b = new ASBuffer();
			b.appendByte((byte) MComConstants.CMD_ACK_SINCRONIZATION);
			b.appendInt(m_mComAcceptor.getLocalPort());
			b.appendUInt(m_endPointList.size());

			for (MComEndPoint extremo : m_endPointList){
				b.appendUInt(extremo.getID());
			}

			sendBuffer(b);
		}catch (ASBufferException e){
			getLogger().error("sendAckSincronize", e);
			throw new MComException(e.getMessage(),CErrorConstants.ERR_PROCESSING);
		}
		
		if (getLogger().isDebugEnabled())
			getLogger().debug("Sended ACK Syncrhonize");
	}

	public final void	sendDeleteSession() throws MComException {
		try{
			ASBuffer b = new ASBuffer();
			b.appendByte((byte) MComConstants.CMD_DELETE_SESSION);
			sendBuffer(b);
		}catch(ASBufferException e){
			getLogger().error("sendDeleteSession");
			throw new MComException(e.getMessage(),CErrorConstants.ERR_PROCESSING);
		}
		
		if (getLogger().isDebugEnabled())
			getLogger().debug("Logout session sent!");
		
	}

	public final void sendNewEndPoint(int id) throws MComException {
		try{
			ASBuffer b = new ASBuffer();
			b.appendByte((byte) MComConstants.CMD_NEW_ENDPOINT);
			b.appendUInt(id);
			sendBuffer(b);
		}catch(ASBufferException e){
			getLogger().error("sendDeleteSession", e);
			throw new MComException(e.getMessage(),CErrorConstants.ERR_PROCESSING);
		}
				
		if (getLogger().isDebugEnabled())
			getLogger().debug("Sended login point");
		
	}

	public final void sendAckNewEndPoint(int id, boolean ack) throws MComException{
		try{
			ASBuffer b = new ASBuffer();
			b.appendByte((byte) MComConstants.CMD_ACK_NEW_ENDPOINT);
			b.appendUInt(id);
			b.appendBoolean(ack);
			sendBuffer(b);
		}catch(ASBufferException e){
			getLogger().error("sendAckNewEndPoint", e);
			throw new MComException(e.getMessage(),CErrorConstants.ERR_PROCESSING);
		}
		
		if (getLogger().isDebugEnabled())
			getLogger().debug("Sended ACK login point");
		
	}

	public final void sendDeleteEndPoint(int id) throws MComException{
		try{
			ASBuffer b = new ASBuffer();
			b.appendByte((byte) MComConstants.CMD_DELETE_ENDPOINT);
			b.appendUInt(id);
			sendBuffer(b);
		}catch (ASBufferException e){
			getLogger().error("sendDeleteEndPoint", e);
			throw new MComException(e.getMessage(),CErrorConstants.ERR_PROCESSING);
		}
		
		if (getLogger().isDebugEnabled())
			getLogger().debug("Sended logout point");
		
	}

	public final void	sendSessionMsg(ASBuffer _wipBuffer) throws MComException{
		try{
			ASBuffer b = new ASBuffer();
			b.appendByte((byte) MComConstants.CMD_SESSION_MSG);
			b.appendBuffer(_wipBuffer);
			sendBuffer(b);

			if (getLogger().isDebugEnabled()){
				if (getLogger().isDebugEnabled())
					getLogger().debug("SID: "+m_sid+"'"+(b.getSize())+"','" + (b.toString())+"'");
			}

		}catch (ASBufferException e){
			getLogger().error("sendSessionMsg", e);
			throw new MComException( e.getMessage(), CErrorConstants.ERR_PROCESSING);
		}
	}

	public final void	sendEndPointMsg(int id, ASBuffer bufferDatos) throws MComException{
		try{
			ASBuffer b = new ASBuffer();
			b.appendByte((byte) MComConstants.CMD_ENDPOINT_MSG);
			b.appendUInt(id);
			b.appendBuffer(bufferDatos);
			sendBuffer(b);

			if (getLogger().isDebugEnabled()){
				getLogger().debug("'"+(b.getSize())+"','" + (b.toString())+"'");
			}
		}catch (ASBufferException e){
			getLogger().error("sendEndPointMsg", e);
			throw new MComException( e.getMessage(),CErrorConstants.ERR_PROCESSING);
		}
	}
	
	public void sendInfoChanged(ASBuffer netBuffer) throws MComException {
		try {
			ASBuffer b = new ASBuffer();
			b.appendByte( (byte) MComConstants.CMD_INFOCHANGED );
			b.appendBuffer( netBuffer );
			sendBuffer( b );
		} catch ( ASBufferException e ) {
			getLogger().error("sendInfoChanged", e);
			throw new MComException( e.getMessage(),CErrorConstants.ERR_PROCESSING);
		}
		if (getLogger().isDebugEnabled())
			getLogger().debug("Sended message about changed information");
	}
	
	/**
	 *
	 *
	 * 								Para indicar que se ha logeado
	 *
	 *	Metodo invocado al recibir la confirmacion de inicio de sesion.
	 *	Si el SID recibido no coincide con el de la sesion se lanza una excepcion.
	 *
	 */
	public synchronized void handleAckNewSession(ASBuffer buffer) throws MComException{
		try{
			// 100 marks that the peer accepted the login.
			m_connectionErrCode=CErrorConstants.NO_ERROR;
			long sesionID = buffer.extractInt();
			// A session whose SID is -1 takes whatever SID the peer assigns.
			if (m_sid == -1){
				m_sid = sesionID;
			}

			if (m_sid != sesionID){
				getLogger().error("SID received='"+sesionID+"' diferent with SID session='"+m_sid+"'");
				throw new MComException((String) null,CErrorConstants.ERR_PROCESSING);
			}else{
				// With synchronization enabled the session is not set active here; otherwise it
				// goes active immediately.
				if (m_mComAcceptor.getWithSincro())
					sendSincronize();
				else
					setStatus(MComConstants.STATUS_UP);
			}
			// Wakes one thread waiting on this session's monitor. A SID mismatch throws first and
			// wakes no one.
			notify();
		}catch (ASBufferException e){
			getLogger().error("handleAckNewSession");
			throw new MComException(e.getMessage(),CErrorConstants.ERR_PROCESSING);
		}
	}

	/**
	 * 	Metodo invocado cuando se rechaza un intento de conexion,
	 * 	para establecer el estado en caido.
	 *	@param buffer Buffer con la informacion del mensaje recibido.
	 */
	public synchronized void handleNackNewSession(ASBuffer buffer) throws MComException {
		try{
			// The peer's rejection code is kept for whoever waits on the login.
			m_connectionErrCode = buffer.extractInt();
			setStatus(MComConstants.STATUS_DOWN);
			synchronized (this){
				notify();
			}

		}catch (ASBufferException e){
			// 121 marks a NACK whose code could not be read.
			m_connectionErrCode = CErrorConstants.ERR_SVR_CORRUPT_DATA_BUFFER;
			getLogger().error("handleNackNewSession", e);
			throw new MComException(e.getMessage(),CErrorConstants.ERR_PROCESSING);
		}

	}

	private final synchronized void doSinchronize(ASBuffer buffer) throws MComException{
		if (getLogger().isDebugEnabled()){
			getLogger().debug("doSinchronize");
		}

		try{
			int remoteAceptorPort=buffer.extractInt();
			if (remoteAceptorPort == -1)
				m_remoteAcceptorPort = -1;
			else
				m_remoteAcceptorPort = remoteAceptorPort;

			long sizeofLista = buffer.extractUInt();
			MComEndPoint extremo = null;
			// Listed ids unknown locally are created, and every listed end-point is marked up.
			// Local end-points the peer did not list are left unchanged.
			for (int i=0;i<sizeofLista;i++){
				int idExtremo = (int)buffer.extractUInt();

				extremo = findEndPoint(idExtremo);

				if (extremo == null){
					extremo = newEndPoint(idExtremo);

					// A refused id is logged and skipped; the rest of the list is still processed.
					if (extremo == null){
						getLogger().error("Point with id='"+idExtremo+"dosen't create");
					}else{
						if (m_maxID < idExtremo)
							m_maxID = idExtremo;
						m_endPointList.add(extremo);
					}
				}

				if (extremo != null)
					extremo.setStatus(MComConstants.STATUS_UP);
			}

		}catch(ASBufferException e){
			if (getLogger().isDebugEnabled())
				getLogger().debug("doSinchronize");
			throw new MComException(e.getMessage(),CErrorConstants.ERR_PROCESSING);
		}
	}

	private final synchronized void handleSincronize(ASBuffer buffer) throws  MComException{
		// The receiving side answers with its own list. The ACK handler does not reply, so one
		// exchange completes the synchronization.
		doSinchronize(buffer);
		sendAckSincronize();
	}

	private final synchronized void handleAckSincronize(ASBuffer buffer) throws MComException{
		doSinchronize(buffer);
	}

	private final void handleDeleteSession(ASBuffer buffer) throws MComException{

		// Only an active session with a socket and an acceptor is torn down, so a repeated delete
		// or one after handleDown does nothing.
		if (getStatus()==MComConstants.STATUS_UP && m_socket != null && m_mComAcceptor != null){
			if (getLogger().isDebugEnabled())
				getLogger().debug("logout session SID='"+getSID()+"'");
			setStatus(MComConstants.STATUS_DOWN);
			m_mComAcceptor.removeSession(this);
		}

	}

	private final synchronized void handleNewEndPoint(ASBuffer buffer) throws MComException{
		int id=-1;
		MComEndPoint extremo;
		try{
			id = (int)buffer.extractUInt();

			// Duplicate or refused ids get a negative ACK; accepted ones are marked up before the
			// positive ACK goes out.
			if (findEndPoint(id)==null){

				extremo = newEndPoint(id);

				if (extremo == null){
					getLogger().error("EndPoint with Id='"+id+"dosen't create");
					sendAckNewEndPoint(id,false);
				}else{
					m_endPointList.add(extremo);
					extremo.setStatus(MComConstants.STATUS_UP);
					sendAckNewEndPoint(id,true);

					if (m_maxID < id)
						m_maxID = id;

				}
			}else{
				getLogger().error("EndPoint with Id='"+id+"already create");
				sendAckNewEndPoint(id,false);
			}
		}catch(ASBufferException e){
			getLogger().error("handleNewEndPoint", e);
			throw new MComException(e.getMessage(),CErrorConstants.ERR_PROCESSING);
		}

		if (getLogger().isDebugEnabled())
			getLogger().debug("Received login EndPoint id='"+id+"'");
	}

	private final synchronized void handleAckNewEndPoint(ASBuffer buffer) throws MComException{
		int id=-1;
		MComEndPoint extremo;
		try{
			id = (int)buffer.extractUInt();
			boolean accepted = buffer.extractBoolean();

			extremo = findEndPoint(id);

			// A refused end-point leaves the list, as a deleted one does.
			if (extremo!=null){
				if (accepted)
					extremo.setStatus(MComConstants.STATUS_UP);
				else
					m_endPointList.remove(extremo);
			}
		}catch (ASBufferException e){
			getLogger().error("handleAckNewEndPoint", e);
			throw new MComException(e.getMessage(),CErrorConstants.ERR_PROCESSING);
		}

		if (getLogger().isDebugEnabled())
			getLogger().debug("Received ACK login EndPoint Id='"+id+"'");
	}

	private final synchronized void handleDeleteEndPoint(ASBuffer buffer) throws MComException{
		int id=-1;
		MComEndPoint extremo;
		try{
			id = (int)buffer.extractUInt();

			extremo = findEndPoint(id);

			// Removed locally only; no delete notice goes back to the peer.
			if (extremo!=null){
				m_endPointList.remove(extremo);
			}

		}catch(ASBufferException e){
			getLogger().error("handleDeleteEndPoint", e);
			throw new MComException(e.getMessage(),CErrorConstants.ERR_PROCESSING);
		}

		if (getLogger().isDebugEnabled())
			getLogger().debug("Received logout EndPoint id='"+id+"'");
	}

	private final void handleSessionMsg(ASBuffer buffer){
		handleReceiveSesion(buffer);
	}

	private final void handleEndPointMsg(ASBuffer buffer) throws MComException {
		MComEndPoint extremo;
		try{
			int idExtremo = (int) buffer.extractUInt();
			extremo = findEndPoint( idExtremo ) ;
			// Messages for unknown end-points are dropped, and failures in the end-point handler
			// become code 101.
			if (extremo != null){
				try{
					extremo.handleReceiveEndPoint(buffer);
				}catch(Exception e){
					getLogger().error("handleEndPointMsg", e);
					throw new MComException(e.getMessage(),CErrorConstants.ERR_PROCESSING);
				}
			}else{
				if (getLogger().isDebugEnabled())
					getLogger().debug("message received to wrong point");
			}
		}catch(ASBufferException e){
			getLogger().error("handleEndPointMsg", e);
			throw new MComException(e.getMessage(),CErrorConstants.ERR_PROCESSING);
		}
	}
	
	private final synchronized void handleInfoChanged(ASBuffer buffer){
		if (getLogger().isDebugEnabled())
			getLogger().debug("MComSession.handleInfoChanged-->No implementado");
	}

	///////////////////////////////////////////////////////////////////////////
	//
	//                                Tranquer callbacks
	//
	///////////////////////////////////////////////////////////////////////////

	/**
	 *
	 * 								Cuando se cae el socket
	 */
	public final synchronized void handleDown(Socket s){
		// A closed session has no acceptor, so a late socket-down event is ignored.
		if (m_mComAcceptor == null) return;
		
		if (getLogger().isDebugEnabled())
			getLogger().debug("Socket session down='"+getSID()+"'");

		try{
			if (m_socket != null && m_mComAcceptor != null){
				setStatus(MComConstants.STATUS_DOWN);
				m_mComAcceptor.removeSession(this);
			}
		}catch (MComException e){
			getLogger().error("handleDown", e);
		}
	}

	/*
	 * 							Caida del socket servidor: no se hace nada.
	 */
	public final void handleDown(ServerSocket s){
	}

	/*
	 * 								Notificacion de conexion: no implementado.
	 */
	public final void handleConnected(Socket s){
		if (getLogger().isDebugEnabled())
			getLogger().debug("Not implement");
	}

	/*
	 *								Cuando se recibe un mensaje.
	 */
	public final void handleInput(JRInputStream in){
		int mensaje;
		ASBuffer buffer;
		try{
			buffer=null;
			try{
				// A read timeout is logged and this input event ends; the session status is left
				// as it is.
				buffer=ASBuffer.readMessage(in);
			}catch(InterruptedIOException e){
				getLogger().error("Timeout='"+m_mComAcceptor.getSocketTimeout()+"'. Reading over socket,time out expired",e);
				return;
			}

			mensaje = buffer.extractByte();

			if (getLogger().isDebugEnabled())
				getLogger().debug("Type message='"+mensaje+"' with size: "+buffer.getSize());

			// These codes must match the first byte written by the send methods. 30 is accepted
			// but not handled here, and unknown codes are only logged.
			switch(mensaje){

				case MComConstants.CMD_SINCRONIZATION:
					handleSincronize(buffer);
					break;
				case MComConstants.CMD_ACK_SINCRONIZATION:
					handleAckSincronize(buffer);
					break;
				case MComConstants.CMD_NEW_ENDPOINT:
					handleNewEndPoint(buffer);
					break;
				case MComConstants.CMD_ACK_NEW_ENDPOINT:
					handleAckNewEndPoint(buffer);
					break;
				case MComConstants.CMD_NEW_SESSION:
					// nueva sesion: no se procesa aqui
					break;
				case MComConstants.CMD_ACK_NEW_SESSION:
					handleAckNewSession(buffer);
					break;
				case MComConstants.CMD_NACK_NEW_SESSION:
					handleNackNewSession(buffer);
					break;
				case MComConstants.CMD_DELETE_ENDPOINT:
					handleDeleteEndPoint(buffer);
					break;
				case MComConstants.CMD_DELETE_SESSION:
					handleDeleteSession(buffer);
					break;
				case MComConstants.CMD_ENDPOINT_MSG:
					handleEndPointMsg(buffer);
					break;
				case MComConstants.CMD_SESSION_MSG:
					handleSessionMsg(buffer);
					break;
				case MComConstants.CMD_INFOCHANGED:
					handleInfoChanged(buffer);
					break;
				default:
					getLogger().error("Message error with code='"+mensaje+"' not valid");
					break;
			}

		}catch(ASBufferException e){
			// Errors are logged, not propagated, so one bad message does not stop later input
			// handling.
			getLogger().error("handleInput",e);
		}catch(IOException e){
			getLogger().error("handleInput",e);
		}catch(MComException e){
			getLogger().error("handleInput",e);
		}
	}
	
	// M E T O D O S    A B S T R A C T O S
	
	public abstract MComEndPoint newEndPoint(int id) throws MComException;
	
	public abstract void handleReceiveSesion(ASBuffer _buffer);
	
	public abstract void handleUpSession();
	
	public abstract void handleDownSession();
	
	public abstract OGLogger getLogger();

}
