/*
 * Declares ActionLogger, a class with no fields or methods.
 */
package solrivex.util.actionlogger;

public class ActionLogger {

}
