package es.qualefen.opengate.common.openprotocol.communication.message;

import es.qualefen.opengate.common.openprotocol.communication.message.parameter.OPBoolean;
import es.qualefen.opengate.common.openprotocol.communication.message.parameter.OPBooleanArray;
import es.qualefen.opengate.common.openprotocol.communication.message.parameter.OPChar;
import es.qualefen.opengate.common.openprotocol.communication.message.parameter.OPCharArray;
import es.qualefen.opengate.common.openprotocol.communication.message.parameter.OPDouble;
import es.qualefen.opengate.common.openprotocol.communication.message.parameter.OPDoubleArray;
import es.qualefen.opengate.common.openprotocol.communication.message.parameter.OPFloat;
import es.qualefen.opengate.common.openprotocol.communication.message.parameter.OPFloatArray;
import es.qualefen.opengate.common.openprotocol.communication.message.parameter.OPInteger;
import es.qualefen.opengate.common.openprotocol.communication.message.parameter.OPIntegerArray;
import es.qualefen.opengate.common.openprotocol.communication.message.parameter.OPShort;
import es.qualefen.opengate.common.openprotocol.communication.message.parameter.OPShortArray;
import es.qualefen.opengate.common.openprotocol.communication.message.parameter.OPString;
import es.qualefen.opengate.common.openprotocol.communication.message.parameter.OPStringArray;
import es.qualefen.opengate.common.openprotocol.communication.message.parameter.OPUnsignedChar;
import es.qualefen.opengate.common.openprotocol.communication.message.parameter.OPUnsignedCharArray;
import es.qualefen.opengate.common.openprotocol.communication.message.parameter.OPUnsignedInteger;
import es.qualefen.opengate.common.openprotocol.communication.message.parameter.OPUnsignedIntegerArray;
import es.qualefen.opengate.common.openprotocol.communication.message.parameter.OPUnsignedShort;
import es.qualefen.opengate.common.openprotocol.communication.message.parameter.OPUnsignedShortArray;
import es.qualefen.opengate.common.openprotocol.communication.message.parameter.OpenProtocolMessageParameter;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.builder.StandardToStringStyle;
import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * Clase base que representa el mensaje de una comunicacion OpenProtocol.
 * Esta compuesto principalmente por la Cabecera y el Cuerpo del Mensaje.
 */
public class OpenProtocolMessage {
    
    /**
     * Header instances that references to header
     */
    private OpenProtocolMessageHeader m_header = null;
    
    /**
     * The parameterList
     */
    private ArrayList<OpenProtocolMessageParameter> m_parameterList;

    /**
     * Constructor de la clase Message
     */
    public OpenProtocolMessage() {
        // Both fields are filled here and never reassigned, so getHeader and getParameterList
        // never return null.
        m_parameterList = new ArrayList<OpenProtocolMessageParameter>();
        m_header = new OpenProtocolMessageHeader();
    }

    /**
     * Obtiene la lista de parametros del mensaje
     * 
     * @return lista de parametros
     */
    public List<OpenProtocolMessageParameter> getParameterList() {
        // Returns the live list in the order parameters were added; edits through it change this
        // message.
        return m_parameterList;
    }

    /**
     * Adds a parameter to the message instance
     *
     * @param _parameter the new Parameter
     * @return this instance to allow continuaty
     */
    public OpenProtocolMessage addParameter(OpenProtocolMessageParameter _parameter) {
        // Every add method returns this so calls can be chained:
        // addIntegerParameter(1).addStringParameter("a") leaves two parameters, with the integer
        // first.
        m_parameterList.add(_parameter);
        return this;
    }

    /**
     * Adds a boolean parameter to the message
     *
     * @param _boolean the new parameter to be added
     * @return this instance to allow continuaty
     */
    public OpenProtocolMessage addBooleanParameter(boolean _boolean) {
        m_parameterList.add(new OPBoolean(_boolean));
        return this;
    }

    /**
     * Adds a boolean array parameter to the message
     *
     * @param _booleans the parameters to be added
     * @return this instance to allow continuaty
     */
    public OpenProtocolMessage addBooleanArrayParameter(boolean[] _booleans) {
        // The array shares the BOOLEAN tag with the single value, so only the stored value's class
        // tells an array from a scalar. The same holds for every array method below.
        m_parameterList.add(new OPBooleanArray(_booleans));
        return this;
    }

    /**
     * Adds a signed char parameter to the message
     *
     * @param _byte the new parameter to be added
     * @return this instance to allow continuaty
     */
    public OpenProtocolMessage addCharParameter(byte _byte) {
        // A signed byte, -128 to 127, stored under the CHAR tag.
        m_parameterList.add(new OPChar(_byte));
        return this;
    }

    /**
     * Adds a signed char array parameter to the message
     *
     * @param _bytes the parameters to be added
     * @return this instance to allow continuaty
     */
    public OpenProtocolMessage addCharArrayParameter(byte[] _bytes) {
        // ArrayUtils.toObject maps a null array to null, so a null array does not fail here.
        m_parameterList.add(new OPCharArray(_bytes));
        return this;
    }

    /**
     * Adds a unsigned char parameter to the message
     *
     * @param _short the new parameter to be added
     * @return this instance to allow continuaty
     */
    public OpenProtocolMessage addUnsignedCharParameter(short _short) {
        // Takes a short because an unsigned char runs 0 to 255, which a byte cannot hold; 255
        // stored in a byte would read as -1.
        m_parameterList.add(new OPUnsignedChar(_short));
        return this;
    }

    /**
     * Adds a unsigned char array parameter to the message
     *
     * @param _shorts the parameters to be added
     * @return this instance to allow continuaty
     */
    public OpenProtocolMessage addUnsignedCharArrayParameter(short[] _shorts) {
        // A null array throws NullPointerException when its length is read during conversion.
        m_parameterList.add(new OPUnsignedCharArray(_shorts));
        return this;
    }

    /**
     * Adds a signed short parameter to the message
     *
     * @param _short the new parameter to be added
     * @return this instance to allow continuaty
     */
    public OpenProtocolMessage addShortParameter(short _short) {
        m_parameterList.add(new OPShort(_short));
        return this;
    }

    /**
     * Adds a signed short array parameter to the message
     *
     * @param _shorts the parameters to be added
     * @return this instance to allow continuaty
     */
    public OpenProtocolMessage addShortArrayParameter(short[] _shorts) {
        m_parameterList.add(new OPShortArray(_shorts));
        return this;
    }

    /**
     * Adds a unsigned short parameter to the message
     *
     * @param _short the new parameter to be added
     * @return this instance to allow continuaty
     */
    public OpenProtocolMessage addUnsignedShortParameter(int _short) {
        // Takes an int because an unsigned short reaches 65535, past short's maximum of 32767.
        m_parameterList.add(new OPUnsignedShort(_short));
        return this;
    }

    /**
     * Adds a unsigned short array parameter to the message
     *
     * @param _shorts the parameters to be added
     * @return this instance to allow continuaty
     */
    public OpenProtocolMessage addUnsignedShortArrayParameter(int[] _shorts) {
        m_parameterList.add(new OPUnsignedShortArray(_shorts));
        return this;
    }

    /**
     * Adds a signed int parameter to the message
     *
     * @param _int the new parameter to be added
     * @return this instance to allow continuaty
     */
    public OpenProtocolMessage addIntegerParameter(int _int) {
        m_parameterList.add(new OPInteger(_int));
        return this;
    }

    /**
     * Adds a signed int array parameter to the message
     *
     * @param _ints the parameters to be added
     * @return this instance to allow continuaty
     */
    public OpenProtocolMessage addIntegerArrayParameter(int[] _ints) {
        m_parameterList.add(new OPIntegerArray(_ints));
        return this;
    }

    /**
     * Adds a unsigned int parameter to the message
     *
     * @param _unsignedInteger the new parameter to be added
     * @return this instance to allow continuaty
     */
    public OpenProtocolMessage addUnsignedIntegerParameter(long _unsignedInteger) {
        // Takes a long because an unsigned int reaches 4294967295, past int's maximum of
        // 2147483647.
        m_parameterList.add(new OPUnsignedInteger(_unsignedInteger));
        return this;
    }

    /**
     * Adds a unsigned int array parameter to the message
     *
     * @param _unsignedIntegers the parameters to be added
     * @return this instance to allow continuaty
     */
    public OpenProtocolMessage addUnsignedIntegerArrayParameter(long[] _unsignedIntegers) {
        // As with unsigned chars, a null array throws NullPointerException during conversion.
        m_parameterList.add(new OPUnsignedIntegerArray(_unsignedIntegers));
        return this;
    }

    /**
     * Adds a float parameter to the message
     *
     * @param _float the new parameter to be added
     * @return this instance to allow continuaty
     */
    public OpenProtocolMessage addFloatParameter(float _float) {
        m_parameterList.add(new OPFloat(_float));
        return this;
    }

    /**
     * Adds a float array parameter to the message
     *
     * @param _floats the parameters to be added
     * @return this instance to allow continuaty
     */
    public OpenProtocolMessage addFloatArrayParameter(float[] _floats) {
        m_parameterList.add(new OPFloatArray(_floats));
        return this;
    }

    /**
     * Adds a double parameter to the message
     *
     * @param _double the new parameter to be added
     * @return this instance to allow continuaty
     */
    public OpenProtocolMessage addDoubleParameter(double _double) {
        m_parameterList.add(new OPDouble(_double));
        return this;
    }

    /**
     * Adds a double array parameter to the message
     *
     * @param _doubles the parameters to be added
     * @return this instance to allow continuaty
     */
    public OpenProtocolMessage addDoubleArrayParameter(double[] _doubles) {
        m_parameterList.add(new OPDoubleArray(_doubles));
        return this;
    }

    /**
     * Adds a string parameter to the message
     *
     * @param _string the new parameter to be added
     * @return this instance to allow continuaty
     */
    public OpenProtocolMessage addStringParameter(String _string) {
        m_parameterList.add(new OPString(_string));
        return this;
    }

    /**
     * Adds a string array parameter to the message
     *
     * @param _strings the parameters to be added
     * @return this instance to allow continuaty
     */
    public OpenProtocolMessage addStringArrayParameter(String[] _strings) {
        m_parameterList.add(new OPStringArray(_strings));
        return this;
    }
    
    /**
     * Obtiene la cabecera del Mensaje Open Protocol
     * 
     * @return La cabecera del mensaje Open Protocol 
     */
    public OpenProtocolMessageHeader getHeader() {
        // Returns the header object itself, so setters called on it change this message.
        return m_header;
    }
    
    /**
     * Obtiene la informacion de la cabecera del Mensaje OPenProtocol en un String
     * 
     * @return String con la informacion de la cabecera del Mensaje OpenProtocol
     */
    @Override
    public String toString() {
        ToStringBuilder builder = new ToStringBuilder(this, StandardToStringStyle.SHORT_PREFIX_STYLE);
        builder.append("MessageHeader", m_header);
        builder.append("MessageBody", m_parameterList);
        return builder.toString();
    }    
}
