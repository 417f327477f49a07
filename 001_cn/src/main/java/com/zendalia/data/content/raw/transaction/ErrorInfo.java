package com.zendalia.data.content.raw.transaction;

/** The error a content server answer carries: {"error_code":..,"error_msg":..}. */
public class ErrorInfo {
	public int code;
	public String message;
}
