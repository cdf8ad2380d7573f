package de.prirotec.exception;

/**
 * Exception, die beim Import einer Klasse geworfen wird, wenn die Jahrgangsstufen nicht übereinstimmen.
 * 
 */
@SuppressWarnings("serial")
public class InvalidVersionException extends Exception {

}
