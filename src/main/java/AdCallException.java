final class AdCallException extends AppException
{
    AdCallException(CallContext callcontext, String s, Exception exception)
    {
        super(s, exception, callcontext.code, callcontext.detail);
    }
}
