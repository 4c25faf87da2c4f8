package example;

import app.connector.Connector;
import app.connector.ConnectorException;

/**
 * The record store screen: adds a record for this run, reads every record back and lists the
 * stores.
 */
class RecordDemo {
    static String run() throws ConnectorException {
        Connector store = Connector.open("example", true);
        int count = store.getPosition();
        store.read(("run " + (count + 1)).getBytes(), 0, ("run " + (count + 1)).length());
        StringBuilder text = new StringBuilder("records:");
        for (int id = 1; id < store.sync(); id++) {
            text.append(' ').append(new String(store.readBlock(id)));
        }
        store.close();
        text.append("; stores:");
        for (String name : Connector.listNames()) {
            text.append(' ').append(name);
        }
        return text.toString();
    }
}
