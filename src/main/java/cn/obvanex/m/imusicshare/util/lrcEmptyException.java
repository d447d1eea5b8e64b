/*
 * Checked exception with Exception's four usual constructors, each passing its message and cause
 * straight to the superclass.
 */
package cn.obvanex.m.imusicshare.util;

public class lrcEmptyException extends Exception{

	private static final long serialVersionUID = -2828791785803663982L;
	public lrcEmptyException() {
		super();
	}
	public lrcEmptyException(String detailMessage) {
		super(detailMessage);
	}
	
	public lrcEmptyException(Throwable throwable) {
		super(throwable);
	}

	public lrcEmptyException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}
}
