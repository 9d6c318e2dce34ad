package syvivel.labs.crave.network.transfer.models;

/**
 * Extra parameters of an EntityRequest; the one caller sends none.
 */
public class RequestParams {
}
