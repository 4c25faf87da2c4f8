package app.net;

import java.io.IOException;

/**
 * A response view whose getBody returns a Header.
 */
public interface HttpResponse extends HttpConstants {
    @Override
    int getStatusCode();

    Header getBody() throws IOException;
}
