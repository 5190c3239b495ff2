package com.calravel.dao;

/**
 * Exception from a DAO: a request to the RBM server that failed or could not be read.
 */
public class DAOException extends Exception {
	/**
	 * Fixed serialization version; the class adds no fields.
	 */
	private static final long serialVersionUID = 1L;

	public DAOException(Exception cause) {
		super(cause);
	}
}
