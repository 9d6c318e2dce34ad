/*
 * Builds a method-code-2 upload request to a URL chosen by the caller, sending the file type as a
 * form field and optionally attaching a file and a progress listener.
 */
package syvivel.labs.crave.network.request;

import java.io.File;
import syvivel.labs.crave.network.ProgressListener;
import syvivel.labs.crave.network.RequestBuilder;

public class BinaryUploadRequest extends RequestBuilder {
    @Override
    public String getTag() {
        return "BinaryUploadRequest";
    }

    public static BinaryUploadRequest create(String endpoint, String fileType, File file, ProgressListener listener) {
        return new BinaryUploadRequest(endpoint, fileType, file, listener);
    }

    private BinaryUploadRequest(String url, String type, File file, ProgressListener listener) {
        super(2, url);
        addFormField("file_type", type);
        // Listener and file are each optional and skipped when null, so a request with neither
        // carries only file_type.
        if (listener != null) {
            withProgressListener(listener);
        }
        if (file != null) {
            withFile("file", file);
        }
    }
}
