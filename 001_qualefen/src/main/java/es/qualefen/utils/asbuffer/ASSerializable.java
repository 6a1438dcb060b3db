package es.qualefen.utils.asbuffer;

/**
 * Clases que deber despachar ASBuffer que  implementar la interfaz ASSerializable.
* Dispone de dos metódos que por una parte deberá serializar el contenido del objecto
* al ASBuffer y por otra parte deserializar, montar, el objecto con los datos del ASBuffer
 */

public interface ASSerializable {

	/**
	 * Método para serializar el contenido del objecto en el ASBuffer.
	 *
	 * @generates las posible excepciones al ejecutar las acciones indicadas, tipicamente <es.qualefen.utils.asbuffer.ASBufferException>
	 *
	 **/
	public void toBuffer(ASBuffer _buffer) throws ASBufferException;

	/**
	 * Método para deserializar y montar el contenido del objecto desde el contenido del ASBuffer.
	 *
	 * @generates las posible excepciones al ejecutar las acciones indicadas, tipicamente <es.qualefen.utils.asbuffer.ASBufferException>
	 *
	 **/
	public void fromBuffer(ASBuffer _buffer) throws ASBufferException;

}
