// Stand-in for the JCE (TARS) codec runtime, com.qq.taf.jce: thrown when a packet can't be decoded.
package com.qq.taf.jce;

public class JceDecodeException extends RuntimeException {
    public JceDecodeException(String message) {
        super(message);
    }
}
