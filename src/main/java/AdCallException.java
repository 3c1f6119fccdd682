/**
 * Wraps an ad-call failure with its cause and the context's source line and column.
 */
final class AdCallException extends AppException
{
    AdCallException(CallContext context, String message, Exception cause)
    {
        super(message, cause, context.line, context.column);
    }
}
