package com.solrania.tiktok.billing;

/**
 * Exception thrown when something went wrong with in-app billing
 *
 */
public class IabException extends Exception {
    /**
     * Set by every constructor, so getResult never returns null.
     */
    IabResult result;

    public IabException(IabResult r) {
        this(r, null);
    }
    public IabException(int response, String message) {
        this(new IabResult(response, message));
    }
    /**
     * The exception message is the result's message, which already carries the response
     * description.
     */
    public IabException(IabResult r, Exception cause) {
        super(r.getMessage(), cause);
        result = r;
    }
    public IabException(int response, String message, Exception cause) {
        this(new IabResult(response, message), cause);
    }

    /** Returns the IAB result (error) that this exception signals. */
    public IabResult getResult() { return result; }
};
