/*
 * Exposes a name, a value and a charset string, through getters only.
 */
package app.net;

public interface Header {
    String getName();

    String getValue();

    String getCharset();
}
