/*
 * Stream that also reports an encoding, a content type and a long content length.
 */
package app.net;

public interface ResourceInfo extends Stream {
    String getEncoding();

    long getContentLength();

    String getContentType();
}
