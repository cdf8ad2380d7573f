package de.prirotec.model.eo;

/**
 * Legt fest welche Objekte als Stammdaten behandelt werden.
 */
public interface MasterEO {
    // Diese Objekte werden als Stammdaten behandelt
}
