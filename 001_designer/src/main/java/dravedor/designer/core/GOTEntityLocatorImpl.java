/*
 * Implements GOTEntityLocator and adds no fields or methods of its own.
 */
package dravedor.designer.core;

public class GOTEntityLocatorImpl implements GOTEntityLocator {
}
