/*
 * Keeps a growable byte buffer that both encodes and decodes XDR-style big-endian values:
 * xdr_encode_* calls append at the write index in, and xdr_decode_* calls consume from the read
 * index out. No type information is stored, so values must be decoded in the order, and with the
 * methods, used to encode them. Reading the last unread byte resets both indices, so the buffer is
 * then reused from the start.
 */
package es.qualefen.utils.jxdr;


public class XDRStream{

	protected byte[] buffer;
	/**
	 * This is both the default capacity and the amount the buffer grows by each time it fills.
	 */
	protected int alloc_size = 1024;
	/**
	 * Holds the count of valid bytes, while out is the read index; out never exceeds in.
	 */
	protected int in;
	protected int out;

	public XDRStream() {
		buffer = new byte[alloc_size];
		in = 0;
		out = 0;
	}

	/**
	 * Uses b itself as the backing array with its first size bytes readable, so later writes go
	 * into b until the buffer has to grow.
	 */
	public XDRStream(byte[] b, int size) {
		buffer = b;
		in = size;
		out = 0;
	}

	public XDRStream(int alloc) {
		buffer = new byte[alloc_size = alloc];
		in = 0;
		out = 0;
	}

	/**
	 * Replaces the content in the same way as the (byte[], int) constructor, and also restores the
	 * growth step to 1024.
	 */
	public void setStream(byte[] b, int size) {
		alloc_size = 1024;
		buffer = b;
		in = size;
		out = 0;
	}
	
	/**
	 * Copies the whole backing array, including spare capacity and bytes already read, so its
	 * length can exceed getStreamSize.
	 */
	public byte[] getStream(){
		byte[] b = new byte[buffer.length];
		System.arraycopy(buffer, 0, b, 0, buffer.length);
		return b;
	}

	public int getStreamSize(){
		return in;
	}

	private void put_byte(byte b) {

		byte[] temp;

		if (in >= buffer.length) {

			temp = buffer;

			buffer = new byte[temp.length + alloc_size];

			System.arraycopy(temp, 0, buffer, 0, temp.length);

		}

		buffer[in++] = b;
	}

	private void put_bytes(byte[] f, int size) {

		byte[] temp;

		// Grows one step per recursive call until the data fits: with length 1024, in 1000, size
		// 2000 and a step of 1024, the buffer grows to 2048, then to 3072, and then the bytes are
		// copied.
		if (in + size >= buffer.length) {

			temp = buffer;

			buffer = new byte[temp.length + alloc_size];

			System.arraycopy(temp, 0, buffer, 0, temp.length);

			put_bytes(f, size);
		}
		else{
			System.arraycopy(f, 0, buffer, in, size);
			in += size;
		}
	}

	private byte get_byte() throws XDRError {
		if (out >= in) throw new XDRDecodeError("XDR stream empty");
		byte b = buffer[out++];
		// Because of this reset, a fully read stream is empty again and getStreamSize returns 0.
		if (out==in) reset();
		return b;
	}

	private byte[] get_bytes(int size) throws XDRError {
		if (size < 0 || size > in - out) throw new XDRDecodeError("XDR stream empty");
		byte[] f = new byte[size];
		System.arraycopy(buffer, out, f, 0, size);
		out+=size;
		if (out==in) reset();
		return f;
	}
	
	/**
	 * Reads size unread bytes without moving out, which addStream relies on to leave the source
	 * stream unchanged.
	 */
	private byte [] get_bytes_unerase(int size) throws XDRError {
		if (size < 0 || size > in - out) throw new XDRDecodeError("XDR stream empty");
		byte [] f = new byte [size];
		System.arraycopy(buffer, out, f, 0, size);
		return f;
	}

	public int get_size() {
		return in - out;
	}
	
	public byte [] getData() {
		byte[] f = new byte[in - out];
		System.arraycopy(buffer, out, f, 0, in - out);
		return f;
	}

	public void reset(){
		out=0;
		in=0;
	}

	/**
	 * Builds a hex dump of the unread bytes, 16 per row, followed by the same bytes as characters;
	 * codes 32–122 print as themselves and all others print as '.'. Rows are joined with no
	 * separator.
	 */
	@Override
	public String toString(){
		String ret=new String();
		int aux=out;
		char dato;
		int p=1;
		for (;;) {
			for (int j=0; j<16;j++){
				if (aux+j>=in) ret+="   ";
				else {
					p=((int)buffer[aux+j])&0xFF;
					if (Integer.toString(p,16).length()==1) ret+=new StringBuffer("0").append(Integer.toString(p,16)).toString()+new StringBuffer(" ").append("").toString();
					else ret+=new StringBuffer(Integer.toString(p,16)).append(" ").toString();
				}
			}
			ret+="   ";
			for (int j=0;j<16;j++){
				if (aux+j>=in) break;
				dato=(char)buffer[aux+j];
				if(dato>= (char) 32 && dato <= (char) 122) ret+=dato;
				else ret+=".";
			}
			ret+="";
			if (aux+16>=in) break;
			aux+=16;
		}
		return ret;
	}

	public void xdr_encode_byte(byte b){
		put_byte(b);
	}

	public byte xdr_decode_byte() throws XDRError{ 
		return get_byte();
	}

	/**
	 * Writes the most significant byte first, so 258 becomes 00 00 01 02.
	 */
	public void xdr_encode_int(int n){
		put_byte((byte)((n>>24)&0xff));
		put_byte((byte)((n>>16)&0xff));
		put_byte((byte)((n>>8)&0xff));
		put_byte((byte)(n&0xff));
	}
	
	/**
	 * Keeps only the low 32 bits of x, so 4294967295 is written as ff ff ff ff.
	 */
	public void xdr_encode_u_int(long x){
		int LOW = (int)(x&0xFFFFFFFFL);
		put_byte((byte)((LOW>>24)&0xFF));
		put_byte((byte)((LOW>>16)&0xFF));
		put_byte((byte)((LOW>>8)&0xFF));
		put_byte((byte)(LOW&0xFF));
	}

	public int xdr_decode_int() throws XDRError{
		int p1,p2,p3,p4;
		p1=(get_byte()&0xff)<<24;
		p2=(get_byte()&0xff)<<16;
		p3=(get_byte()&0xff)<<8;
		p4=(get_byte()&0xff);
		return p1|p2|p3|p4;
	}

	/**
	 * Peeks at offset n from the read index without consuming anything; n must be below
	 * get_size().
	 */
	public byte read_byte(int n) throws XDRError{
		if (out + n >= in) throw new XDRDecodeError("XDR stream empty");
		return buffer[n+out];
	}

	/**
	 * p counts 4-byte words, so p = 1 reads bytes 4 to 7 past out.
	 */
	public int xdr_read_int(int p) throws XDRError{
		int p1,p2,p3,p4;
		p*=4;
		p1=(read_byte(0+p)&0xff)<<24;
		p2=(read_byte(1+p)&0xff)<<16;
		p3=(read_byte(2+p)&0xff)<<8;
		p4=(read_byte(3+p)&0xff);
		return p1|p2|p3|p4;
	}
	
	public long xdr_decode_u_int() throws XDRError{
		int p1,p2,p3,p4;
		p1=(get_byte()&0xFF)<<24;
		p2=(get_byte()&0xFF)<<16;
		p3=(get_byte()&0xFF)<<8;
		p4=get_byte()&0xFF;
		int t= p1|p2|p3|p4;
		// Masking to long undoes sign extension, so ff ff ff ff decodes as 4294967295.
		return t&0xFFFFFFFFL;
	}

	/**
	 * The int result is sign-extended, so ff ff ff ff gives -1, unlike xdr_decode_u_int.
	 */
	public long xdr_decode_int2long() throws XDRError{ 
		int p1,p2,p3,p4;
		p1=(get_byte()&0xff)<<24;
		p2=(get_byte()&0xff)<<16;
		p3=(get_byte()&0xff)<<8; 
		p4=(get_byte()&0xff);
		return p1|p2|p3|p4;
	} 

	public void xdr_encode_long(long n){ 
		long t = (n>>32)&0xffffffffL; 
		xdr_encode_int((int)t); 
		t=n&0xffffffffL; 
		xdr_encode_int((int)t); 
	} 

	public long xdr_decode_long() throws XDRError{ 
		long l,p;
		l=(long)xdr_decode_int(); 
		l=l<<32; 
		// The low word is masked so that its sign bit does not fill the high 32 bits.
		p=((long)xdr_decode_int())&0xffffffffL; 
		l=l|p; 
		return l; 
	} 

	public void xdr_encode_char(char c) {
		xdr_encode_int(c);
	}

	public char xdr_decode_char() throws XDRError {
		return (char) xdr_decode_int();
	}

	public void xdr_encode_boolean(boolean b) {
		if (b) xdr_encode_int(1);
		else xdr_encode_int(0);
	}

	public boolean xdr_decode_boolean() throws XDRError {
		if (xdr_decode_int() == 0) return false;
		else return true;
	}

	public void xdr_encode_opaque(byte[] f, int size) {
		// Rounds up to a multiple of 4: a size of 5 gives 8, so three zero bytes follow the data.
		int size1 = ((size + 3) / 4) * 4, i;
		put_bytes(f,size);	   
		for (i = 0; i < size1 - size; i++) put_byte((byte) 0);
	}
	
	public byte[] xdr_decode_opaque(int size) throws XDRError {
		int size1 = ((size + 3) / 4) * 4, i;
		byte[] f = get_bytes(size);
		// Skips the padding bytes so the next value starts on a 4-byte boundary.
		for (i = 0; i < size1 - size; i++) get_byte();
		return f;
	}
	
	public void xdr_encode_opaque(byte[] f) {
		xdr_encode_int(f.length);
		xdr_encode_opaque(f, f.length);
	}
	
	public byte[] xdr_decode_opaque() throws XDRError {
		int size;
		size = xdr_decode_int();
		if (size != 0) return xdr_decode_opaque(size);
		else return new byte[0];
	}

	public void xdr_encode_float(float f) {
		xdr_encode_int(Float.floatToIntBits(f));
	}

	public float xdr_decode_float() throws XDRError {
		return Float.intBitsToFloat(xdr_decode_int());
	}

	public void xdr_encode_double(double d) {
		xdr_encode_long(Double.doubleToLongBits(d));
	}

	public double xdr_decode_double() throws XDRError {
		return Double.longBitsToDouble(xdr_decode_long());
	}

	public void xdr_encode_string(String s, int size) {
		byte[] d = new byte[size];
		// Keeps only the low 8 bits of each char, and s must have at least size chars or charAt
		// throws.
		for (int c = 0; c < size; c++) d[c] = (byte) s.charAt(c);
		xdr_encode_opaque(d, size);
	}

	public String xdr_decode_string(int size) throws XDRError {
		byte[] l = xdr_decode_opaque(size);
		char c;
		StringBuffer s = new StringBuffer();
		for (int i = 0; i < size; i++) {
			// Maps each byte to a char from 0 to 255, so a string round-trips only when every char
			// is at most 0xFF.
			c = (char) (l[i]&0xFF);
			s.append(c);
		}
		return s.toString();
	}
	
	public void xdr_encode_string(String s) {
		int size = s.length();
		xdr_encode_int(size);
		xdr_encode_string(s, size);
	}

	public String xdr_decode_string() throws XDRError {
		int size = xdr_decode_int();
		return xdr_decode_string(size);
	}

	/**
	 * Appends the other stream's unread bytes without consuming them from that stream.
	 */
	public void addStream (XDRStream xdrStream) throws XDRError{
		put_bytes (xdrStream.get_bytes_unerase (xdrStream.get_size()), xdrStream.get_size());
	}

}
