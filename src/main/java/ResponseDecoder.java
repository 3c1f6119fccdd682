// Decodes an ad file read from RMS; the files are stored as downloaded, so the bytes come back unchanged
final class ResponseDecoder
{
    static byte[] decode(byte[] data)
    {
        // Returns the same array, not a copy, so changing the result changes the caller's bytes.
        return data;
    }
}
