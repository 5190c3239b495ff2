/*
 * Holds the recipients, cc list, subject and body of one email in final fields that are set once
 * in the constructor and read through getters.
 */
package com.calravel.model.entity;

public class EmailData {
  private final String[] recipients;
  private final String[] cc;
  private final String subject;
  private final String message;

  public EmailData(String[] recipients, String[] cc, String subject, String message) {
    this.recipients = recipients;
    this.cc = cc;
    this.subject = subject;
    this.message = message;
  }

  public EmailData(String recipient, String subject, String message) {
    // Wraps the single address in a one-element array and leaves cc null, so callers of getCc must
    // handle null.
    this(new String[]{recipient}, null, subject, message);
  }

  public String[] getRecipients() {
    return recipients;
  }

  public String[] getCc() {
    return cc;
  }

  public String getSubject() {
    return subject;
  }

  public String getMessage() {
    return message;
  }
}
