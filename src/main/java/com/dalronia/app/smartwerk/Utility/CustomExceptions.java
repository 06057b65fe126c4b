/*
 * A checked exception that can carry a text message, a CustomError category and an integer error
 * code. Each constructor fills only some of these, so the others stay null or zero.
 */
package com.dalronia.app.smartwerk.Utility;

public class CustomExceptions extends Exception {
	private static final long serialVersionUID = 1L;
	String Message;
	int ErrorCode;
	Enumeration.CustomError Code;

	public CustomExceptions() {
		// Only the Message field is set, not the superclass message, so getMessage returns null
		// here while getError returns this text.
		Message = "Unknown exception occured, please check the stacktrace";
		Code = Enumeration.CustomError.GeneralError;
	}

	public CustomExceptions(String message) {
		super(message);
		this.Message = message;
	}

	public CustomExceptions(Enumeration.CustomError error) {
		super("");
		this.Code = error;
	}

	public CustomExceptions(Enumeration.CustomError error, int errorCode) {
		super("");
		this.Code = error;
		this.ErrorCode = errorCode;
	}

	public CustomExceptions(int errorCode) {
		super("");
		this.ErrorCode = errorCode;
	}

	public String getError() {
		return Message;
	}

	public Enumeration.CustomError getCode() {
		return Code;
	}

	public int getErrorCode() {
		return ErrorCode;
	}

}
