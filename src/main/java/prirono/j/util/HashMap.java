/*
 * Keeps insertion order by extending LinkedHashMap, so putting an existing key again leaves it in
 * its first place. mapIterator walks the entries in that order through IMapIterator.
 */
package prirono.j.util;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A map that keeps its keys in the order they were first put.
 */
public final class HashMap extends LinkedHashMap<Object, Object> {
    public HashMap(final int capacity) {
        super(capacity);
    }

    public IMapIterator mapIterator() {
        final Iterator<Map.Entry<Object, Object>> entries = this.entrySet().iterator();
        // nextKey must come before currentValue, since the current entry is null until then.
        // Changing the map during a walk makes the next call on entries throw
        // ConcurrentModificationException.
        return new IMapIterator() {
            private Map.Entry<Object, Object> current;

            @Override
            public boolean hasNext() {
                return entries.hasNext();
            }

            @Override
            public Object nextKey() {
                this.current = entries.next();
                return this.current.getKey();
            }

            @Override
            public Object currentValue() {
                return this.current.getValue();
            }
        };
    }
}
