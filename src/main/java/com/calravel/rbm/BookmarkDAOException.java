/*
 * Checked exception raised by the bookmark DAO; each constructor passes its message and cause on
 * to Exception.
 */
package com.calravel.rbm;

/**
 * Exception from the bookmark DAO.
 *
 */
public class BookmarkDAOException extends Exception {
    private static final long serialVersionUID = 3269190052058961072L;

	public BookmarkDAOException() {
	}

	public BookmarkDAOException(String message) {
		super(message);
	}

	public BookmarkDAOException(String message, Throwable cause) {
		super(message, cause);
	}

	public BookmarkDAOException(Throwable cause) {
		super(cause);
	}
}
