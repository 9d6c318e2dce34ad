/*
 * Wraps an Account2 entity so trimmer code can read and write its start and end values. Every
 * accessor forwards to that one entity, so changes made here show up on the shared object.
 */
package syvivel.labs.crave.videotrimmer;

import java.io.Serializable;

import syvivel.labs.crave.entities.Account2;

public class TrimmerConfig implements Serializable {

    private Account2 entity;

    public TrimmerConfig(Account2 entity) {
        this.entity = entity;
    }

    public double getStart() {
        return entity.getStart();
    }

    public double getEnd() {
        return entity.getEnd();
    }

    public void setStart(double start) {
        entity.setStart(start);
    }

    public void setEnd(double end) {
        entity.setEnd(end);
    }

    public Account2 getEntity() {
        return entity;
    }
}
