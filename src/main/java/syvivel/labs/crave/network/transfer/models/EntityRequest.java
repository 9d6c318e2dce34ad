package syvivel.labs.crave.network.transfer.models;

import syvivel.labs.crave.entities.StreamEntity;

/**
 * Asks an EntityTask for an entity. entity holds the result once the task succeeds.
 */
public class EntityRequest {
    public String path;
    public String query;
    public RequestParams params;
    public boolean authenticated;
    public StreamEntity entity;
}
