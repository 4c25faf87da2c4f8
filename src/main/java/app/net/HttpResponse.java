/*
 * HttpConnection that redeclares getResponseCode and returns its body as a Header.
 */
package app.net;

import java.io.IOException;

public interface HttpResponse extends HttpConnection {
    @Override
    int getResponseCode();

    Header getBody() throws IOException;
}
