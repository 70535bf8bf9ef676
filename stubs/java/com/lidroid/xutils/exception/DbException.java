/* Stand-in for xUtils' DbException, written for this project: thrown by DbUtils when a database operation fails. */
package com.lidroid.xutils.exception;

public class DbException extends Exception {
	private static final long serialVersionUID = 1L;

	public DbException(String message) {
		super(message);
	}

	public DbException(String message, Throwable cause) {
		super(message, cause);
	}
}
