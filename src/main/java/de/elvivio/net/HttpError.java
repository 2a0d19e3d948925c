/*
 * Represents an HTTP failure as a Throwable that carries the status code. Its message is the
 * cause's message, and an empty string when there is no cause or message.
 */
package de.elvivio.net;

import de.elvivio.http.HttpResult;
import de.elvivio.model.Defaulter;

public class HttpError extends Throwable
{
    private final int statusCode;

    public HttpError(int statusCode, Throwable cause)
    {
        // This is allowed because the superclass constructor left the cause unset.
        initCause(cause);
        this.statusCode = statusCode;
    }

    public HttpError(HttpResult r)
    {
        this(r.statusCode, r.error);
    }

    public int getStatusCode()
    {
        return statusCode;
    }

    /* (non-Javadoc)
     * @see java.lang.Throwable#getMessage()
     */
    @Override
    public String getMessage()
    {
        return Defaulter.get(getCause() != null  ? getCause().getMessage() : super.getMessage());
    }
}
