/*
 * Declares the contract for an HTTP connection on top of ResourceInfo: named status codes grouped
 * by class, the method tokens, setters for the request method and headers, and getters for URL
 * parts, response headers and the response status. It holds no state or logic, so implementing
 * classes define how headers are read and when I/O occurs.
 */
package app.net;

import java.io.IOException;

/**
 * Status values follow HTTP/1.1 numbering, so getResponseCode results compare directly against these
 * constants.
 */
public interface HttpConnection extends ResourceInfo {
    /**
     * Client errors 409 to 417 complete the 4xx range listed further down.
     */
    int STATUS_CONFLICT = 409;
    int STATUS_GONE = 410;
    int STATUS_LENGTH_REQUIRED = 411;
    int STATUS_PRECONDITION_FAILED = 412;
    int STATUS_REQUEST_TOO_LARGE = 413;
    int STATUS_URI_TOO_LONG = 414;
    int STATUS_UNSUPPORTED_MEDIA_TYPE = 415;
    int STATUS_RANGE_NOT_SATISFIABLE = 416;
    int STATUS_EXPECTATION_FAILED = 417;

    /**
     * Server-error codes 500 to 505 form the 5xx class.
     */
    int STATUS_INTERNAL_ERROR = 500;
    int STATUS_NOT_IMPLEMENTED = 501;
    int STATUS_BAD_GATEWAY = 502;
    int STATUS_SERVICE_UNAVAILABLE = 503;
    int STATUS_GATEWAY_TIMEOUT = 504;
    int STATUS_HTTP_VERSION_NOT_SUPPORTED = 505;

    /**
     * Reads a header as an int, taking a caller-supplied int alongside the header name.
     */
    int getHeaderFieldInt(String name, int value) throws IOException;

    long getHeaderFieldDate(String name, long value) throws IOException;

    /**
     * Method tokens are uppercase, because HTTP method names are case-sensitive.
     */
    String HTTP_HEAD = "HEAD", HTTP_GET = "GET", HTTP_POST = "POST";

    /**
     * Success codes 200 to 206 form the 2xx class.
     */
    int STATUS_OK = 200;
    int STATUS_CREATED = 201;
    int STATUS_ACCEPTED = 202;
    int STATUS_NON_AUTHORITATIVE = 203;
    int STATUS_NO_CONTENT = 204;
    int STATUS_RESET_CONTENT = 205;
    int STATUS_PARTIAL_CONTENT = 206;

    int STATUS_MULTIPLE_CHOICES = 300;
    int STATUS_MOVED_PERMANENTLY = 301;
    int STATUS_MOVED_TEMPORARILY = 302;
    int STATUS_SEE_OTHER = 303;
    int STATUS_NOT_MODIFIED = 304;
    int STATUS_USE_PROXY = 305;
    /**
     * 307 follows 305 because HTTP/1.1 reserves 306 as unused.
     */
    int STATUS_TEMPORARY_REDIRECT = 307;

    int STATUS_BAD_REQUEST = 400;
    int STATUS_UNAUTHORIZED = 401;
    int STATUS_PAYMENT_REQUIRED = 402;
    int STATUS_FORBIDDEN = 403;
    int STATUS_NOT_FOUND = 404;
    int STATUS_METHOD_NOT_ALLOWED = 405;
    int STATUS_NOT_ACCEPTABLE = 406;
    int STATUS_PROXY_AUTH_REQUIRED = 407;
    int STATUS_REQUEST_TIMEOUT = 408;

    String getMethod();

    String getHeaderKeyAt(int index) throws IOException;

    String getHeaderValue(String name) throws IOException;

    void setHeader(String name, String value) throws IOException;

    String getPath();

    String getHeaderValueAt(int index) throws IOException;

    String getRequestProperty(String name);

    int getResponseCode() throws IOException;

    /**
     * The HTTP_HEAD, HTTP_GET and HTTP_POST constants are the method tokens this interface names.
     */
    void setMethod(String method) throws IOException;

    String getProtocol();

    String getHost();

    String getQuery();

    /**
     * Date-valued headers are returned as long, matching getHeaderFieldDate.
     */
    long getDate() throws IOException;

    long getExpires() throws IOException;

    long getLastModified() throws IOException;

    String getResponseMessage() throws IOException;

    /**
     * Unlike the other URL accessors except getFile, getPort declares IOException, so callers must
     * handle it.
     */
    int getPort() throws IOException;

    String getFile() throws IOException;

    String getRef();
}
