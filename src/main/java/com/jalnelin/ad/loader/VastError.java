/*
 * Error value built from a numeric code, optionally filled from a VastErrorCode's code and
 * message, then given a transport detail and HTTP status through chained setters; toString joins
 * code, message and detail with semicolons.
 */
package com.jalnelin.ad.loader;

import app.device.VastErrorCode;

public class VastError
{

	private int errorCode;
	private String message, detail;
	/**
	 * Stays -1 unless an HTTP response supplied a status.
	 */
	private int statusCode = -1;

	public VastError(int errorCode)
	{
		this.errorCode = errorCode;
	}

	public static VastError create(int errorCode)
	{
		return new VastError(errorCode);
	}

	/**
	 * Takes code and message from the given constant; detail and status stay unset.
	 */
	public static VastError createFrom(VastErrorCode vtnErrorCode) {

		VastError vastErr = VastError.create(vtnErrorCode.getCode());
		vastErr.setMessage(vtnErrorCode.getMessage());

		return vastErr;
	}

	private VastError setMessage(String message)
	{
		this.message = message;
		return this;
	}

	public int getErrorCode()
	{
		return errorCode;
	}

	public VastError setStatusCode(int statusCode)
	{
		this.statusCode = statusCode;
		return this;
	}

	public VastError setDetail(String detail)
	{
		this.detail = detail;
		return this;
	}

	public String getDetail()
	{
		return detail;
	}

	public int getStatusCode()
	{
		return statusCode;
	}

	@Override
	public String toString()
	{
		return "VAST_ERROR: " + errorCode + ";" + message + ";" + detail;
	}
}
