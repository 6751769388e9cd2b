// Stands in for the outside framework's writable DataObject (a new, empty DataObject).
package com.adventnet.persistence;

public class WritableDataObject extends DataObject {
}
