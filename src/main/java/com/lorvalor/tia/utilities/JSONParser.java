package com.lorvalor.tia.utilities;

/**
 * Held by the services; none of them calls it.
 */
public class JSONParser {
}
