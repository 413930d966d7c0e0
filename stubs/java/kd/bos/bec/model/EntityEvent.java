/*
 * Holds an entity event's number, operation and business keys, as given.
 */
package kd.bos.bec.model;

import java.util.List;

/** Stand-in for the host platform's entity event: entity number, operation and business keys. */
public class EntityEvent extends KDBizEvent {

    private final String entityNumber;
    private final String operation;
    private final List<String> businesskeys;

    public EntityEvent(String entityNumber, String operation, List<String> businesskeys) {
        this.entityNumber = entityNumber;
        this.operation = operation;
        this.businesskeys = businesskeys;
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public String getOperation() {
        return operation;
    }

    public List<String> getBusinesskeys() {
        return businesskeys;
    }
}
