package com.android.billing.util;

/**
 * Thrown by a synchronous billing call that failed; it carries the failed result.
 */
public class IabException extends Exception
{
    private final IabResult mResult;

    public IabException(int response, String message)
    {
        super(message);
        mResult = new IabResult(response, message);
    }

    public IabResult getResult()
    {
        return mResult;
    }
}
