/*
 * Joins InputSource and OutputSink, so one object opens both directions.
 */
package app.net;

public interface Stream extends InputSource, OutputSink {

}
