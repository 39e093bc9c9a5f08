/*
 * Checked exception for failed TestCloud requests; the two-argument form keeps the underlying
 * error as its cause.
 */
package com.evvania.katalon.integration.testcloud.exception;

/**
 * Any failed call to the TestCloud server.
 */
public class TestCloudAPIException extends Exception {

    private static final long serialVersionUID = 1L;

    public TestCloudAPIException(String message) {
        super(message);
    }

    public TestCloudAPIException(String message, Throwable cause) {
        super(message, cause);
    }
}
