/*
 * Carries one OpenGate message as an OGHeader plus an ordered list of OGDataUnit values. The add
 * methods fill the list, and getData, getDataUnitAt or an iterator read it back. The to and from
 * methods write or read the message on an ASBuffer in several layouts: toBuffer, normal, minimal
 * and micro, plus deprecated 310 and legacy ones. Each layout is header fields, then a unit count,
 * then every unit in list order. A reader must call the from method that matches the writer's to
 * method, because field orders differ between layouts. The non-deprecated layouts write header
 * fields with data types off and units with them on, and leave the buffer in typed mode.
 */
package es.qualefen.opengate.common.ogmessage;

import es.qualefen.opengate.common.OGConstants;
import es.qualefen.utils.asbuffer.ASBuffer;
import es.qualefen.utils.asbuffer.ASBufferException;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Wrapper class for containing an OpenGate message that will be sent across an
 * OG Connector.
 */
public class OGMessage {

	/**
	 * Units are kept in insertion order, and every writer emits them in this order after the
	 * count. getData hands out this same list object, so changes made through it change the
	 * message.
	 */
	private List<OGDataUnit> m_dataUnitList = new ArrayList<OGDataUnit>();
	/**
	 * Starts as a fresh OGHeader so getHeader works before any setHeader. setHeader and the header
	 * constructor store the caller's object by reference.
	 */
	private OGHeader m_header = new OGHeader();

	public OGMessage() {
	}

	public OGMessage(OGHeader _header) {
		setHeader(_header);
	}

	public void addBoolean(boolean _boolean) {
		OGDataUnit ogDataUnit = new OGDataUnit(_boolean);
		m_dataUnitList.add(ogDataUnit);
	}

	public void addBooleanArray(boolean[] _booleanArray) {
		OGDataUnit ogDataUnit = new OGDataUnit(_booleanArray);
		m_dataUnitList.add(ogDataUnit);
	}

	/**
	 * Fills an empty unit through setCharValue, whereas the deprecated addData(byte) uses the
	 * OGDataUnit byte constructor.
	 */
	public void addChar(byte _byte) {
		OGDataUnit ogDataUnit = new OGDataUnit();
		ogDataUnit.setCharValue(_byte);
		m_dataUnitList.add(ogDataUnit);
	}

	public void addCharArray(byte[] _byteArray) {
		OGDataUnit ogDataUnit = new OGDataUnit();
		// The whole array length is passed as the element count, so a null array throws
		// NullPointerException here and nothing is added.
		ogDataUnit.setArrayCharValue(_byteArray, _byteArray.length);
		m_dataUnitList.add(ogDataUnit);
	}

	/**
	 * @deprecated replaced by {@link #addBoolean} method
	 **/
	@Deprecated
	public void addData(boolean _boolean) {
		OGDataUnit ogDataUnit = new OGDataUnit(_boolean);
		m_dataUnitList.add(ogDataUnit);
	}

	/**
	 * @deprecated replaced by {@link #addBooleanArray} method
	 **/
	@Deprecated
	public void addData(boolean[] _booleanArray) {
		OGDataUnit ogDataUnit = new OGDataUnit(_booleanArray);
		m_dataUnitList.add(ogDataUnit);
	}

	/**
	 * @deprecated replaced by {@link #addChar} method
	 **/
	@Deprecated
	public void addData(byte _byte) {
		OGDataUnit ogDataUnit = new OGDataUnit(_byte);
		m_dataUnitList.add(ogDataUnit);
	}

	/**
	 * @deprecated replaced by {@link #addCharArray} method
	 **/
	@Deprecated
	public void addData(byte[] _byteArray) {
		OGDataUnit ogDataUnit = new OGDataUnit(_byteArray);
		m_dataUnitList.add(ogDataUnit);
	}

	/**
	 * @deprecated replaced by {@link #addChar} method
	 **/
	@Deprecated
	public void addData(char _char) {
		OGDataUnit ogDataUnit = new OGDataUnit(_char);
		m_dataUnitList.add(ogDataUnit);
	}

	/**
	 * @deprecated replaced by {@link #addCharArray} method
	 **/
	@Deprecated
	public void addData(char[] _charArray) {
		OGDataUnit ogDataUnit = new OGDataUnit(_charArray);
		m_dataUnitList.add(ogDataUnit);
	}

	/**
	 * @deprecated replaced by {@link #addDouble} method
	 **/
	@Deprecated
	public void addData(double _double) {
		OGDataUnit ogDataUnit = new OGDataUnit(_double);
		m_dataUnitList.add(ogDataUnit);
	}

	/**
	 * @deprecated replaced by {@link #addDoubleArray} method
	 **/
	@Deprecated
	public void addData(double[] _doubleArray) {
		OGDataUnit ogDataUnit = new OGDataUnit(_doubleArray);
		m_dataUnitList.add(ogDataUnit);
	}

	/**
	 * @deprecated replaced by {@link #addFloat} method
	 **/
	@Deprecated
	public void addData(float _float) {
		OGDataUnit ogDataUnit = new OGDataUnit(_float);
		m_dataUnitList.add(ogDataUnit);
	}

	/**
	 * @deprecated replaced by {@link #addFloatArray} method
	 **/
	@Deprecated
	public void addData(float[] _floatArray) {
		OGDataUnit ogDataUnit = new OGDataUnit(_floatArray);
		m_dataUnitList.add(ogDataUnit);
	}

	/**
	 * @deprecated replaced by {@link #addInt} method
	 **/
	@Deprecated
	public void addData(int _int) {
		OGDataUnit ogDataUnit = new OGDataUnit(_int);
		m_dataUnitList.add(ogDataUnit);
	}

	/**
	 * @deprecated replaced by {@link #addIntArray} method
	 **/
	@Deprecated
	public void addData(int[] _intArray) {
		OGDataUnit ogDataUnit = new OGDataUnit(_intArray);
		m_dataUnitList.add(ogDataUnit);
	}

	/**
	 * @deprecated there is no replacement
	 **/
	@Deprecated
	public void addData(long _long) {
		OGDataUnit ogDataUnit = new OGDataUnit(_long);
		m_dataUnitList.add(ogDataUnit);
	}

	/**
	 * @deprecated there is no replacement
	 **/
	@Deprecated
	public void addData(long[] _longArray) {
		OGDataUnit ogDataUnit = new OGDataUnit(_longArray);
		m_dataUnitList.add(ogDataUnit);
	}

	/**
	 * Adds the given unit object itself and returns the List.add result, which setData checks.
	 */
	public boolean addData(OGDataUnit _dataUnit) {
		return m_dataUnitList.add(_dataUnit);
	}

	/**
	 * @deprecated replaced by {@link #addShort} method
	 **/
	@Deprecated
	public void addData(short _short) {
		OGDataUnit ogDataUnit = new OGDataUnit(_short);
		m_dataUnitList.add(ogDataUnit);
	}

	/**
	 * @deprecated replaced by {@link #addShortArray} method
	 **/
	@Deprecated
	public void addData(short[] _shortArray) {
		OGDataUnit ogDataUnit = new OGDataUnit(_shortArray);
		m_dataUnitList.add(ogDataUnit);
	}

	/**
	 * @deprecated replaced by {@link #addString} method
	 **/
	@Deprecated
	public void addData(String _string) {
		OGDataUnit ogDataUnit = new OGDataUnit(_string);
		m_dataUnitList.add(ogDataUnit);
	}

	/**
	 * @deprecated replaced by {@link #addStringArray} method
	 **/
	@Deprecated
	public void addData(String[] _stringArray) {
		OGDataUnit ogDataUnit = new OGDataUnit(_stringArray);
		m_dataUnitList.add(ogDataUnit);
	}

	/**
	 * @deprecated replaced by {@link #addUInt} method
	 **/
	@Deprecated
	public void addData(UnsignedInteger _unsignedInteger) {
		// Unwraps to a long so the full range up to 4294967295 fits, then stores it through
		// setUIntValue, exactly as addUInt does.
		long l = _unsignedInteger.longValue();
		OGDataUnit dataUnit = new OGDataUnit();
		dataUnit.setUIntValue(l);
		m_dataUnitList.add(dataUnit);
	}

	/**
	 * @deprecated replaced by {@link #addUIntArray} method
	 **/
	@Deprecated
	public void addData(UnsignedInteger[] _unsignedIntegers) {
		OGDataUnit dataUnit = new OGDataUnit();
		int length = _unsignedIntegers.length;
		long[] longs = new long[length];
		// Copies element by element into a long array of the same length. A null element throws
		// NullPointerException before anything is added.
		for (int i = 0; i < length; i++) {
			longs[i] = _unsignedIntegers[i].longValue();
		}
		dataUnit.setArrayUIntValue(longs, length);
		m_dataUnitList.add(dataUnit);
	}

	/**
	 * @deprecated replaced by {@link #addUShort} method
	 **/
	@Deprecated
	public void addData(UnsignedShort _unsignedShort) {
		// Unwraps with intValue and stores through setUShortValue, the same path addUShort takes.
		int i = _unsignedShort.intValue();
		OGDataUnit dataUnit = new OGDataUnit();
		dataUnit.setUShortValue(i);
		m_dataUnitList.add(dataUnit);
	}

	/**
	 * @deprecated replaced by {@link #addUShortArray} method
	 **/
	@Deprecated
	public void addData(UnsignedShort[] _unsignedShorts) {
		OGDataUnit dataUnit = new OGDataUnit();
		int length = _unsignedShorts.length;
		int[] ints = new int[length];
		for (int i = 0; i < length; i++) {
			ints[i] = _unsignedShorts[i].intValue();
		}
		dataUnit.setArrayUShortValue(ints, length);
		m_dataUnitList.add(dataUnit);
	}

	public void addDouble(double _double) {
		OGDataUnit ogDataUnit = new OGDataUnit(_double);
		m_dataUnitList.add(ogDataUnit);
	}

	public void addDoubleArray(double[] _doubleArray) {
		OGDataUnit ogDataUnit = new OGDataUnit(_doubleArray);
		m_dataUnitList.add(ogDataUnit);
	}

	public void addFloat(float _float) {
		OGDataUnit ogDataUnit = new OGDataUnit(_float);
		m_dataUnitList.add(ogDataUnit);
	}

	public void addFloatArray(float[] _floatArray) {
		OGDataUnit ogDataUnit = new OGDataUnit(_floatArray);
		m_dataUnitList.add(ogDataUnit);
	}

	public void addInt(int _int) {
		OGDataUnit ogDataUnit = new OGDataUnit(_int);
		m_dataUnitList.add(ogDataUnit);
	}

	public void addIntArray(int[] _intArray) {
		OGDataUnit ogDataUnit = new OGDataUnit(_intArray);
		m_dataUnitList.add(ogDataUnit);
	}

	public void addShort(short _short) {
		OGDataUnit ogDataUnit = new OGDataUnit(_short);
		m_dataUnitList.add(ogDataUnit);
	}

	public void addShortArray(short[] _shortArray) {
		OGDataUnit ogDataUnit = new OGDataUnit(_shortArray);
		m_dataUnitList.add(ogDataUnit);
	}

	public void addString(String _string) {
		OGDataUnit ogDataUnit = new OGDataUnit(_string);
		m_dataUnitList.add(ogDataUnit);
	}

	public void addStringArray(String[] _stringArray) {
		OGDataUnit ogDataUnit = new OGDataUnit(_stringArray);
		m_dataUnitList.add(ogDataUnit);
	}

	public void addUChar(byte _byte) {
		OGDataUnit ogDataUnit = new OGDataUnit();
		ogDataUnit.setUCharValue(_byte);
		m_dataUnitList.add(ogDataUnit);
	}

	public void addUCharArray(byte[] _byteArray) {
		OGDataUnit ogDataUnit = new OGDataUnit();
		ogDataUnit.setArrayUCharValue(_byteArray, _byteArray.length);
		m_dataUnitList.add(ogDataUnit);
	}

	public void addUInt(UnsignedInteger _unsignedInteger) {
		long l = _unsignedInteger.longValue();
		OGDataUnit dataUnit = new OGDataUnit();
		dataUnit.setUIntValue(l);
		m_dataUnitList.add(dataUnit);
	}

	public void addUIntArray(UnsignedInteger[] _unsignedIntegers) {
		OGDataUnit dataUnit = new OGDataUnit();
		int length = _unsignedIntegers.length;
		long[] longs = new long[length];
		for (int i = 0; i < length; i++) {
			longs[i] = _unsignedIntegers[i].longValue();
		}
		dataUnit.setArrayUIntValue(longs, length);
		m_dataUnitList.add(dataUnit);
	}

	public void addUShort(UnsignedShort _unsignedShort) {
		int i = _unsignedShort.intValue();
		OGDataUnit dataUnit = new OGDataUnit();
		dataUnit.setUShortValue(i);
		m_dataUnitList.add(dataUnit);
	}

	public void addUShortArray(UnsignedShort[] _unsignedShorts) {
		OGDataUnit dataUnit = new OGDataUnit();
		int length = _unsignedShorts.length;
		int[] ints = new int[length];
		for (int i = 0; i < length; i++) {
			ints[i] = _unsignedShorts[i].intValue();
		}
		dataUnit.setArrayUShortValue(ints, length);
		m_dataUnitList.add(dataUnit);
	}

	/**
	 * Builds a separate message: the header and each unit are cloned through their own clone
	 * methods, and the clones go into a new list. The copy therefore holds its own list rather
	 * than sharing this one.
	 */
	@Override
	public Object clone() {
		OGMessage message = new OGMessage((OGHeader) getHeader().clone());

		List<OGDataUnit> dataunits = new ArrayList<OGDataUnit>();
		for (OGDataUnit dataUnit : m_dataUnitList) {
			dataunits.add((OGDataUnit) dataUnit.clone());
		}
		message.m_dataUnitList = dataunits;

		return message;
	}

	/**
	 * @deprecated replaced by <code>fromBuffer</code>
	 */
	@Deprecated
	public void from310Buffer(ASBuffer _asBuffer, int _role) throws ASBufferException {
		// Chooses the 310 layout by role: the client role gets the minimal form and the
		// application role gets the full header form. Any other role reads nothing and leaves the
		// message unchanged.
		switch (_role) {
		case OGConstants.ROLE_CLIENT:
			from310MinimalBuffer(_asBuffer);
			break;
		case OGConstants.ROLE_APPLICATION:
			from310NormalBuffer(_asBuffer);
			break;
		default:
			break;
		}
	}

	/**
	 * @deprecated replaced by <code>fromMicroBuffer</code>
	 */
	@Deprecated
	public void from310MinimalBuffer(ASBuffer _buffer) throws ASBufferException {
		getHeader().setIdentifier(_buffer.extractString());
		getHeader().setNotificationLevel(_buffer.extractByte());
		// Transport is not part of this layout, so it is set to the unknown constant instead of
		// keeping a value from an earlier read.
		getHeader().setTransport(OGConstants.TRANSPORT_UNKNOW);
		// Clearing first makes the read replace the units instead of appending to them.
		m_dataUnitList.clear();
		int size = _buffer.extractInt();
		// A count of zero or below reads no units.
		while (size > 0) {
			OGDataUnit u = new OGDataUnit();
			u.fromBuffer(_buffer);
			m_dataUnitList.add(u);
			size--;
		}
	}

	/**
	 * @deprecated replaced by <code>fromMicroBuffer</code>
	 */
	@Deprecated
	public void from310NormalBuffer(ASBuffer _buffer) throws ASBufferException {
		// Header fields come from OGHeader.from310Buffer, and only the count and units are read
		// here. The 310 and legacy readers never change the buffer's data-type mode.
		m_header.from310Buffer(_buffer);
		m_dataUnitList.clear();
		int size = _buffer.extractInt();
		while (size > 0) {
			OGDataUnit u = new OGDataUnit();
			u.fromBuffer(_buffer);
			m_dataUnitList.add(u);
			size--;
		}
	}

	public void fromBuffer(ASBuffer _asBuffer, int _role) throws ASBufferException {
		// Header fields are read without data types, in this order: identifier, transport int,
		// notification byte, TTL int, timestamp as unsigned seconds, then the unit count.
		_asBuffer.setWithDataTypes(false);
		getHeader().setIdentifier(_asBuffer.extractString());
		getHeader().setTransport(_asBuffer.extractInt());
		getHeader().setNotificationLevel(_asBuffer.extractByte());
		getHeader().setMessageTTL(_asBuffer.extractInt());
		long timeSeconds = _asBuffer.extractUInt();
		// Seconds are scaled to milliseconds in long arithmetic, so 5 seconds becomes a Date at
		// 5000 ms.
		getHeader().setTimeStamp(new Date(timeSeconds * 1000));
		m_dataUnitList.clear();

		int size = _asBuffer.extractInt();
		// Units carry data types, matching the switch toBuffer makes before writing them.
		_asBuffer.setWithDataTypes(true);
		while (size > 0) {
			OGDataUnit u = new OGDataUnit();
			u.fromBuffer(_asBuffer);
			m_dataUnitList.add(u);
			size--;
		}
	}

	/**
	 * 
	 * @deprecated there is no replacement
	 */
	@Deprecated
	public void fromLegacyBuffer(ASBuffer _asBuffer, int _role) throws ASBufferException {
		// Same role dispatch as from310Buffer but for the legacy layouts; unknown roles read
		// nothing.
		switch (_role) {
		case OGConstants.ROLE_CLIENT:
			fromLegacyMinimalBuffer(_asBuffer);
			break;
		case OGConstants.ROLE_APPLICATION:
			fromLegacyNormalBuffer(_asBuffer);
			break;
		default:
			break;
		}
	}

	/**
	 * 
	 * @deprecated there is no replacement
	 */
	@Deprecated
	public void fromLegacyMinimalBuffer(ASBuffer _buffer) throws ASBufferException {
		// The legacy minimal layout holds only the identifier and the units, so every other header
		// field keeps whatever it held before.
		getHeader().setIdentifier(_buffer.extractString());
		m_dataUnitList.clear();
		int size = _buffer.extractInt();
		while (size > 0) {
			OGDataUnit u = new OGDataUnit();
			u.fromBuffer(_buffer);
			m_dataUnitList.add(u);
			size--;
		}
	}

	/**
	 * 
	 * @deprecated there is no replacement
	 */
	@Deprecated
	public void fromLegacyNormalBuffer(ASBuffer _buffer) throws ASBufferException {
		// Header fields come from OGHeader.fromLegacyBuffer; only the count and units are handled
		// here.
		m_header.fromLegacyBuffer(_buffer);
		m_dataUnitList.clear();
		int size = _buffer.extractInt();
		while (size > 0) {
			OGDataUnit u = new OGDataUnit();
			u.fromBuffer(_buffer);
			m_dataUnitList.add(u);
			size--;
		}
	}

	/**
	 * Reads the micro layout: version byte, identifier, operation type byte, operation name,
	 * transaction id as unsigned int and notification byte, followed by the optional TTL, the
	 * optional error code, the count and the units. The version is returned so a caller can reply
	 * in the same version through toMicroBuffer.
	 */
	public byte fromMicroBuffer(ASBuffer _buffer) throws ASBufferException {
		_buffer.setWithDataTypes(false);
		byte version = _buffer.extractByte();
		OGHeader header = getHeader();
		header.setIdentifier(_buffer.extractString());
		byte operationType = _buffer.extractByte();
		header.setOperationType(operationType);
		header.setOperationName(_buffer.extractString());
		header.setTransactionId(_buffer.extractUInt());
		header.setNotificationLevel(_buffer.extractByte());
		// Protocol version 2 carries the TTL here
		if (version > 1) {
			// For version 1 or lower no TTL is read, and the header keeps its earlier TTL. The
			// unsigned value read here is cast to int.
			header.setMessageTTL((int) _buffer.extractUInt());
		}
		// Transport is not carried in the micro layout, so it is reset to unknown.
		header.setTransport(OGConstants.TRANSPORT_UNKNOW);

		// operation types that carry an error code
		switch (operationType) {
		// For any operation type other than these four, no error code is read and the header keeps
		// its previous one.
		case OGHeader.TYPE_CONTROL_RESPONSE:
		case OGHeader.TYPE_OP_RESPONSE:
		case OGHeader.TYPE_OP_EXCEPTION:
		case OGHeader.TYPE_OP_ERROR:
			header.setErrorCode(_buffer.extractInt());
			break;
		default:
			break;
		}

		// The count is one signed byte widened to int, so counts from 0 to 127 read normally. A
		// byte with the high bit set yields a negative size, and the loop reads no units.
		int size = _buffer.extractByte();
		_buffer.setWithDataTypes(true);
		// Units are cleared only after the header fields are read, so an exception while reading
		// the header leaves the old units in place.
		m_dataUnitList.clear();
		while (size > 0) {
			OGDataUnit u = new OGDataUnit();
			u.fromBuffer(_buffer);
			m_dataUnitList.add(u);
			size--;
		}

		return version;
	}

	public void fromMinimalBuffer(ASBuffer _buffer) throws ASBufferException {
		// Minimal layout: identifier, notification byte, TTL read as an int, then an int unit
		// count. Transport is not carried and is set to unknown.
		_buffer.setWithDataTypes(false);
		getHeader().setIdentifier(_buffer.extractString());
		getHeader().setNotificationLevel(_buffer.extractByte());
		getHeader().setTransport(OGConstants.TRANSPORT_UNKNOW);
		getHeader().setMessageTTL(_buffer.extractInt());
		m_dataUnitList.clear();
		int size = _buffer.extractInt();
		_buffer.setWithDataTypes(true);
		while (size > 0) {
			OGDataUnit u = new OGDataUnit();
			u.fromBuffer(_buffer);
			m_dataUnitList.add(u);
			size--;
		}
	}

	public void fromNormalBuffer(ASBuffer _buffer) throws ASBufferException {
		_buffer.setWithDataTypes(false);
		// All header fields come from OGHeader.fromBuffer while data types are off; only the count
		// and units are handled here.
		m_header.fromBuffer(_buffer);
		m_dataUnitList.clear();
		int size = _buffer.extractInt();
		_buffer.setWithDataTypes(true);
		while (size > 0) {
			OGDataUnit u = new OGDataUnit();
			u.fromBuffer(_buffer);
			m_dataUnitList.add(u);
			size--;
		}
	}

	public int getBytesSize(int _role) throws ASBufferException {
		int size;

		// Serializes the message with toBuffer into a throwaway buffer, then the header alone with
		// OGHeader.toBuffer into a second one, and returns the sum of both sizes. The message's
		// own state is not altered.
		ASBuffer buffer = new ASBuffer();
		toBuffer(buffer, _role);
		size = buffer.getSize();

		buffer = new ASBuffer();
		OGHeader header = getHeader();
		header.toBuffer(buffer);
		size += buffer.getSize();

		return size;
	}

	public List<OGDataUnit> getData() {
		return m_dataUnitList;
	}

	/**
	 * Uses List.get, so an index outside 0 to size-1 throws IndexOutOfBoundsException.
	 */
	public OGDataUnit getDataUnitAt(int _index) {
		return m_dataUnitList.get(_index);
	}

	public OGDataUnitIterator getDataUnitIterator() {
		// The iterator is built over the live list, not a snapshot.
		OGDataUnitIterator dataUnitIterator = new OGDataUnitIterator(m_dataUnitList);

		return dataUnitIterator;
	}

	public OGHeader getHeader() {
		return m_header;
	}

	public String getOperationName() {
		return getHeader().getOperationName();
	}

	public void removeAllData() {
		m_dataUnitList.clear();
	}

	/**
	 * Clears the current units, then adds each given unit by reference. Passing this message's own
	 * getData list empties it, because the clear runs before the loop. The result is false only if
	 * some add reported false.
	 */
	public boolean setData(List<OGDataUnit> _dataUnitList) {
		boolean ret = true;
		m_dataUnitList.clear();

		for (OGDataUnit dataUnit : _dataUnitList) {
			if (!addData(dataUnit)) {
				ret = false;
			}
		}

		return ret;
	}

	public void setHeader(OGHeader _header) {
		m_header = _header;
	}

	public void setOperationName(String _operationName) {
		getHeader().setOperationName(_operationName);
	}

	/**
	 * @deprecated replaced by <code>toBuffer</code>
	 */
	@Deprecated
	public void to310Buffer(ASBuffer _asBuffer, int _role) throws ASBufferException {
		// Same role dispatch as from310Buffer on the writing side; unknown roles write nothing.
		switch (_role) {
		case OGConstants.ROLE_CLIENT:
			to310MinimalBuffer(_asBuffer);
			break;
		case OGConstants.ROLE_APPLICATION:
			to310NormalBuffer(_asBuffer);
			break;
		default:
			break;
		}
	}

	/**
	 * @deprecated replaced by <code>toMicroBuffer</code>
	 */
	@Deprecated
	public void to310MinimalBuffer(ASBuffer _buffer) throws ASBufferException {
		// Writes identifier, notification byte and an int count, mirroring from310MinimalBuffer,
		// with the buffer's data-type mode left as it is.
		_buffer.appendString(getHeader().getIdentifier());
		_buffer.appendByte(getHeader().getNotificationLevel());
		_buffer.appendInt(m_dataUnitList.size());

		for (OGDataUnit dataUnit : m_dataUnitList) {
			OGDataUnit u = dataUnit;
			u.toBuffer(_buffer);
		}
	}

	/**
	 * @deprecated replaced by <code>toBuffer</code>
	 */
	@Deprecated
	public void to310NormalBuffer(ASBuffer _buffer) throws ASBufferException {
		// Header layout is delegated to OGHeader.to310Buffer, the counterpart of from310Buffer.
		m_header.to310Buffer(_buffer);
		_buffer.appendInt(m_dataUnitList.size());

		for (OGDataUnit dataUnit : m_dataUnitList) {
			OGDataUnit u = dataUnit;
			u.toBuffer(_buffer);
		}

	}

	public void toBuffer(ASBuffer _asBuffer, int _role) throws ASBufferException {
		// Mirrors fromBuffer field for field, so any change in order here must be made there too.
		_asBuffer.setWithDataTypes(false);
		_asBuffer.appendString(getHeader().getIdentifier());
		_asBuffer.appendInt(getHeader().getTransport());
		_asBuffer.appendByte(getHeader().getNotificationLevel());
		_asBuffer.appendInt(getHeader().getMessageTTL());
		long time = getHeader().getTimeStamp().getTime();
		// Integer division drops sub-second precision: 1999 ms is written as 1 second and reads
		// back as 1000 ms.
		long timeSeconds = time / 1000;
		_asBuffer.appendUInt(timeSeconds);
		_asBuffer.appendInt(m_dataUnitList.size());
		_asBuffer.setWithDataTypes(true);

		for (OGDataUnit dataUnit : m_dataUnitList) {
			OGDataUnit u = dataUnit;
			u.toBuffer(_asBuffer);
		}
	}

	/**
	 * 
	 * @deprecated there is no replacement
	 */
	@Deprecated
	public void toLegacyBuffer(ASBuffer _asBuffer, int _role) throws ASBufferException {
		// Same role dispatch for the legacy layouts; unknown roles write nothing.
		switch (_role) {
		case OGConstants.ROLE_CLIENT:
			toLegacyMinimalBuffer(_asBuffer);
			break;
		case OGConstants.ROLE_APPLICATION:
			toLegacyNormalBuffer(_asBuffer);
			break;
		default:
			break;
		}
	}

	/**
	 * 
	 * @deprecated there is no replacement
	 */
	@Deprecated
	public void toLegacyMinimalBuffer(ASBuffer _buffer) throws ASBufferException {
		// Only the identifier and the units go out, which matches fromLegacyMinimalBuffer.
		_buffer.appendString(getHeader().getIdentifier());
		_buffer.appendInt(m_dataUnitList.size());

		for (OGDataUnit dataUnit : m_dataUnitList) {
			OGDataUnit u = dataUnit;
			u.toBuffer(_buffer);
		}
	}

	/**
	 * 
	 * @deprecated there is no replacement
	 */
	@Deprecated
	public void toLegacyNormalBuffer(ASBuffer _buffer) throws ASBufferException {
		m_header.toLegacyBuffer(_buffer);
		_buffer.appendInt(m_dataUnitList.size());

		for (OGDataUnit dataUnit : m_dataUnitList) {
			OGDataUnit u = dataUnit;
			u.toBuffer(_buffer);
		}
	}

	public void toMicroBuffer(ASBuffer _buffer, byte _version) throws ASBufferException {
		// Writes the fields in the order fromMicroBuffer reads them. _version both goes on the
		// wire and decides whether the TTL field is present.
		_buffer.setWithDataTypes(false);
		_buffer.appendByte(_version);
		_buffer.appendString(getHeader().getIdentifier());
		// The header's operation type is narrowed to one byte; the switch below and the reader
		// both use that byte.
		byte operationType = (byte) getHeader().getOperationType();
		_buffer.appendByte(operationType);
		_buffer.appendString(getHeader().getOperationName());
		_buffer.appendUInt(getHeader().getTransactionId());
		_buffer.appendByte(getHeader().getNotificationLevel());

		// Protocolo version 2 including TTL parameter
		if (_version > 1) {
			// Written as an unsigned int and only for versions above 1, matching the TTL check in
			// fromMicroBuffer.
			_buffer.appendUInt(getHeader().getMessageTTL());
		}

		switch (operationType) {
		// These four operation types append the header's int error code, as fromMicroBuffer
		// expects.
		case OGHeader.TYPE_CONTROL_RESPONSE:
		case OGHeader.TYPE_OP_RESPONSE:
		case OGHeader.TYPE_OP_EXCEPTION:
			_buffer.appendInt(getHeader().getErrorCode());
			break;
		case OGHeader.TYPE_OP_ERROR:
			_buffer.appendInt(getHeader().getErrorCode());
			// An error message is sent with zero units, and removeAllData clears them from this
			// message as well, not just from the output.
			removeAllData();
			break;
		default:
			break;
		}

		// The count goes out as a single byte, so it reads back correctly in fromMicroBuffer only
		// for 0 to 127 units.
		_buffer.appendByte((byte) m_dataUnitList.size());
		_buffer.setWithDataTypes(true);

		for (OGDataUnit dataUnit : m_dataUnitList) {
			OGDataUnit u = dataUnit;
			u.toBuffer(_buffer);
		}
	}

	public void toMinimalBuffer(ASBuffer _buffer) throws ASBufferException {
		// Writes identifier, notification byte, TTL as unsigned int, an int count, then typed
		// units.
		_buffer.setWithDataTypes(false);
		_buffer.appendString(getHeader().getIdentifier());
		_buffer.appendByte(getHeader().getNotificationLevel());
		_buffer.appendUInt(getHeader().getMessageTTL());
		_buffer.appendInt(m_dataUnitList.size());
		_buffer.setWithDataTypes(true);

		for (OGDataUnit dataUnit : m_dataUnitList) {
			OGDataUnit u = dataUnit;
			u.toBuffer(_buffer);
		}
	}

	public void toNormalBuffer(ASBuffer _buffer) throws ASBufferException {
		_buffer.setWithDataTypes(false);
		// Header fields are written by OGHeader.toBuffer with data types off, which matches
		// fromNormalBuffer.
		m_header.toBuffer(_buffer);
		_buffer.appendInt(m_dataUnitList.size());
		_buffer.setWithDataTypes(true);

		for (OGDataUnit dataUnit : m_dataUnitList) {
			OGDataUnit u = dataUnit;
			u.toBuffer(_buffer);
		}
	}

	@Override
	public String toString() {
		// Lists every header field plus the unit count and the list's own toString, which joins
		// each unit's toString.
		String ret = "[OGMessage: TrId= " + m_header.getTransactionId();
		ret += "|TimeStamp= " + m_header.getTimeStamp().toString();
		ret += "|OpType= " + OGHeader.typeOpToString(m_header.getOperationType());
		ret += "|OpName= " + m_header.getOperationName();
		ret += "|Identifier= " + m_header.getIdentifier();
		ret += "|ConnectorType= " + OGConstants.getConnectorTypeAsString(m_header.getTransport());
		ret += "|NotificationLevel= " + m_header.getNotificationLevel();
		ret += "|TTL= " + m_header.getMessageTTL();
		ret += "|ErrorCode= " + m_header.getErrorCode();
		ret += "|BodyLength= " + m_dataUnitList.size();
		ret += "|BodyData= " + m_dataUnitList.toString();
		ret += "]";

		return ret;
	}

}
