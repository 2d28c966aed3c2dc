package com.adobe.creativesdk.foundation.internal.utils;

/**
 *<h1>AdobeCipherException</h1>
 *
 * <p>
 * for cipher exceptions
 * </p>
 *
 */
public class AdobeCipherException extends AdobeCSDKException
{
    private final String message;

    public AdobeCipherException(String description){
        // No custom data is kept, so getData() returns null for this type.
        super(null);
        message = description;
    }

    public AdobeCipherException(String description, Exception exceptionToWrap)
    {
        super(null, exceptionToWrap);
        message = description;
    }

    /**
     *
     * Provides information about the type of cipher exception
     *
     * @return the description of the exception
     */
    @Override
    public String getDescription()
    {
        return message;
    }

    @Override
    public String getMessage() {
        // With no description this falls back to Exception.getMessage(). That is the wrapped
        // exception's toString() when one was given, and null otherwise.
        if (message == null)
        {
            return super.getMessage();
        }
        else
            return message;
    }
}
