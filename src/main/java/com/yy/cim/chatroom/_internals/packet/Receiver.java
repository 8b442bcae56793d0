/*
 * Reads a received packet whose first 10 bytes are a header: a 4-byte length, a 4-byte uri and a
 * 2-byte result code. It stores these in the inherited Header fields and hands the remaining bytes
 * to a Marshallable.
 */
package com.yy.cim.chatroom._internals.packet;

import com.yy.cim.shared.log.Log;

public class Receiver extends Header {
	public static final String TAG = "Receiver";
	
	private byte[] mBytes = null;
	private static final int HEADER_SIZE = 10;
	
	public Receiver(byte[] bytes) {
		mBytes = bytes;
	}
	
	public void parseHeader() {
		// The test is strictly greater than HEADER_SIZE, so a 10-byte packet with an empty body is
		// rejected just like a null array.
		if (mBytes != null && mBytes.length > HEADER_SIZE) {
			Unpack pack = new Unpack(mBytes, 0, mBytes.length);
			length = pack.popUint32();
			uri = pack.popUint32();
			resCode = pack.popUint16();
		} else {
			Log.i(TAG, String.format("Receiver parseHeader err, param err"));
		}
	}
	
	/*不带包头*/
	public boolean unmarshall(Marshallable body) {
		if (mBytes != null && mBytes.length > HEADER_SIZE) {
			// Skips the header without setting length, uri or resCode.
			Unpack p = new Unpack(mBytes, HEADER_SIZE, mBytes.length - HEADER_SIZE);
			body.unmarshall(p);
			return true;
		}
		
		return false;
	}
	
	/*带包头*/
	public boolean unmarshallWrap(Marshallable body) {
		if (mBytes != null && mBytes.length > HEADER_SIZE) {
			Unpack p = new Unpack(mBytes, 0, mBytes.length);
			length = p.popUint32();
			uri = p.popUint32();
			resCode = p.popUint16();
			body.unmarshall(p);
			return true;
		} else {
			Log.i(TAG, String.format("Receiver unmarshallWrap err, param err"));
		}
		
		return false;
	}
	
	public boolean unmarshallWrap2(Marshallable body) {
		// Here the whole buffer is treated as the body with no header, so any non-empty array is
		// accepted.
		if (mBytes != null && mBytes.length != 0) {
			Unpack p = new Unpack(mBytes, 0, mBytes.length);
			body.unmarshall(p);
			return true;
		} else {
			Log.i(TAG, String.format("Receiver unmarshallWrap2 err, param err"));
		}
		
		return false;
	}
}
