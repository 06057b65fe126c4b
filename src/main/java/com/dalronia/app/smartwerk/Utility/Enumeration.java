/*
 * Groups three enums: the kind of network connection, the error categories carried by
 * CustomExceptions, and the type of media being streamed.
 */
package com.dalronia.app.smartwerk.Utility;

public class Enumeration
{
	/**
	 * Enumeration for internet availability in device connected to
	 */
	public enum Connection
	{
		WiFi,
		Mobile,
		NotConnected
	}
	
	/**
	 * CustomExceptions stores these values in its Code field and returns them from getCode.
	 */
	public enum CustomError
	{
		IOError,
		IllegalArgumentError,
		GeneralError,
		NotAuthenticated,
		ParseError,
		EndocingError,
		ErrorCodeNotSet,
		ResponseBodyNotSet,
		MachineDeleted,
		MachineExpired,
		NoMachineFound,
		FileNotFoundError,
		StreamCorruptedError,
		ClassNotFoundError,
		SerializableError,
		MissingParameters,
		InvalidEmail,
		InvalidPassword,
		UsedEmail,
		PlanError,
		InsertUserError,
		LicenceError,
		EmailExists,
		SignupFailed

	}
	
	/*
	 * Type of media being streamed
	 */
	public enum StreamType
	{
		NoStream,
		Music,
		Vedio
	}
}
