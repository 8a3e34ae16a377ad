/*
 * Declares a class with no fields or methods; nothing here runs.
 */
package mplayer.info.network;

public class MyErrorHandler {
}
