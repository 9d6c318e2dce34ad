/*
 * Pairs an audio upload's media with its upload settings.
 */
package syvivel.labs.crave.network.upload.model;

public class AudioUploadRequest {
    public AudioFile audio;
    public AudioUploadParams params;
}
