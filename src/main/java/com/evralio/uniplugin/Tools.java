/*
 * Declares an empty class with no members.
 */
package com.evralio.uniplugin;

public class Tools {

}
