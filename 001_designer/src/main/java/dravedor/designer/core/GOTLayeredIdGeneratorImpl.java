/*
 * Implements GOTIdGenerator with an empty body: no fields, no methods.
 */
package dravedor.designer.core;

public class GOTLayeredIdGeneratorImpl implements GOTIdGenerator {
}
