/*
 * Check hasNext before nextKey; currentValue reads the entry that nextKey last reached.
 */
package prirono.j.util;

/**
 * Walks a map's entries: nextKey moves on and gives the key, currentValue gives its value.
 */
public interface IMapIterator {
    boolean hasNext();

    Object nextKey();

    Object currentValue();
}
