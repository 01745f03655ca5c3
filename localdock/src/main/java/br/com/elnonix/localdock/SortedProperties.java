/*
 * Properties whose keys() enumerates a sorted TreeSet copy of the keys, giving callers natural key
 * order.
 */
package br.com.elnonix.localdock;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Properties;
import java.util.TreeSet;

public class SortedProperties extends Properties {

    @Override
    public synchronized Enumeration keys() {
        return (Collections.enumeration(new TreeSet(super.keySet())));
    }
}
