/*
 * Collects the parts of an HTTP request (URL, headers, multipart form fields, one optional file
 * and query parameters) and freezes them into a BuiltRequest that converts to an OkHttp Request.
 * Setters return the builder for chaining, and addQueryParam accumulates a query string that
 * BuiltRequest appends to the URL. toRequest makes a POST with a multipart form body when there
 * are form fields or a file with a field name, and otherwise leaves OkHttp's default GET. With a
 * ProgressListener, the file is streamed through createFileBody, which reports progress after each
 * chunk.
 */
package syvivel.labs.crave.network;

import android.util.Log;

import okio.Buffer;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

import com.squareup.okhttp.Headers;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import syvivel.labs.crave.util.FileUtils2;

/**
 * These objects build up a Request payload that can be sent as an HTTP request.
 */
public class RequestBuilder{
    private String tag = "CraveRequestBuilder";
    private String url;
    private HashMap<String, String> headers;
    private HashMap<String, String> formFields;
    private File file;
    private int method;
    private boolean keepAlive = false;
    private String fieldName;
    /**
     * Starts empty so the first parameter is prefixed with "?" and later ones with "&".
     */
    private String query = "";
    private ProgressListener progressListener;
    private ApiClient.RequestCallback listener;

    public RequestBuilder(int method, String url) {
        this.url = url;
        this.method = method;
    }

    /**
     * Only one file is kept, so a second call replaces the first. Both the field name and the file
     * are needed for a file part to be added.
     */
    public RequestBuilder withFile(String fieldName, File file){
        this.file = file;
        this.fieldName = fieldName;
        return this;
    }

    public RequestBuilder withProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
        return this;
    }

    public RequestBuilder addHeader(String header, String value) {
        if (headers == null) headers = new HashMap<String, String>();
        headers.put(header, value);
        return this;
    }
    public void setKeepAlive(boolean keepAlive) {
        this.keepAlive = keepAlive;
    }

    public boolean isKeepAlive() {
        return keepAlive;
    }

    public RequestBuilder addFormField(String key, String value) {
        if (formFields == null) formFields = new HashMap<String, String>();
        formFields.put(key, value);
        return this;
    }

    /**
     * Example: addQueryParam("q", "cat") then addQueryParam("p", "2") leaves query as
     * "?q=cat&p=2". Keys and values are appended exactly as given.
     */
    public RequestBuilder addQueryParam(String key, String value) {
        StringBuilder sb = new StringBuilder(query);
        if(sb.length() > 0)
            sb.append("&");
        else
            sb.append("?");

        sb.append(key).append("=").append(value);

        query = sb.toString();
        return this;
    }

    /**
     * The header and form maps are passed by reference, so fields added to this builder after
     * build() still appear in the BuiltRequest.
     */
    public BuiltRequest build(){
        return new BuiltRequest(method, url, fieldName, file, headers, formFields, query, progressListener, listener);
    }

    // Streams the file in chunks and reports upload progress
    private static RequestBody createFileBody(final MediaType mediaType, final File file, final ProgressListener progressListener) {

        return new RequestBody() {

            @Override
            public MediaType contentType() {
                return mediaType;
            }

            // Reporting the file size lets OkHttp send a known length for this part instead of
            // streaming an unknown one.
            @Override
            public long contentLength() {
                return file.length();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                Source source = null;
                try {
                    source = Okio.source(file);
                    Buffer buf = new Buffer();

                    int remaining = 0;

                    // Each pass reads up to 2048 bytes into buf and writes exactly that many to
                    // the sink, which drains buf for the next read. remaining counts the bytes
                    // sent so far. For a 5000-byte file, progress is reported as about 0.41, 0.82
                    // and then 1.0.
                    for (long readCount; (readCount = source.read(buf, 2048)) != -1;)
                    {
                        sink.write(buf, readCount);

                        remaining += readCount;

                        long fileLength = contentLength();
                        Log.d("UPLOAD", "source size: " + fileLength + " remaining bytes: " + remaining);

                        double progress = ((double) remaining / (double) contentLength());

                        progressListener.onProgress(progress);
                    }
                }
                catch(Exception ex)
                {
                    Log.e("CraveRequestBuilder", "error:", ex);
                    // Any failure is logged and rethrown as an IOException so OkHttp treats it as
                    // a failed write. The finally block closes the file source either way.
                    throw ex instanceof IOException ? (IOException) ex : new IOException(ex);
                }
                finally
                {
                    FileUtils2.closeQuietly(source);
                }
            }
        };
    }

    /**
     * Non-static inner class with a private constructor, so instances come only from a
     * RequestBuilder's build().
     */
    public class BuiltRequest{
        private String url;
        private HashMap<String, String> headers;
        private HashMap<String, String> formFields;
        private File file;
        private int method;
        private String fieldName;
        private ProgressListener progressListener;
        private ApiClient.RequestCallback listener;

        private BuiltRequest(int method, String url, String fieldName, File file, HashMap<String, String> headers,
                             HashMap<String, String> formFields,  String query, ProgressListener progressListener, ApiClient.RequestCallback listener) {
            this.method = method;
            this.file = file;
            this.fieldName = fieldName;
            this.progressListener = progressListener;
            this.formFields = formFields;
            this.headers = headers;
            this.listener = listener;

            // The accumulated query is merged into the URL here. For example, url .../posts with
            // query "?p=3" becomes .../posts?p=3.
            this.url = url + query;
        }

        public Request toRequest() {

            Request.Builder requestBuilder = new Request.Builder();

            requestBuilder.url(url);

            requestBuilder.headers(buildHeaders());

            // A file without a field name does not count here, so such a request gets no body and
            // stays a GET.
            if( (formFields != null && formFields.size() > 0) || (file != null && fieldName != null))
                requestBuilder.post(buildBody());

            return requestBuilder.build();
        }

        private Headers buildHeaders() {
            Headers.Builder headerBuilder = new Headers.Builder();

            for (Map.Entry<String, String> entry : headers.entrySet()) {
                headerBuilder.add(entry.getKey(), entry.getValue());
            }

            return headerBuilder.build();
        }

        private RequestBody buildBody() {

            MultipartBuilder builder = new MultipartBuilder();

            // FORM gives the body the multipart/form-data content type.
            builder.type(MultipartBuilder.FORM);

            if (formFields != null) {
                for (Map.Entry<String, String> entry : formFields.entrySet()) {
                    final String key = entry.getKey();
                    final String value = entry.getValue();
                    // Each form field becomes a part carrying only a Content-Disposition header
                    // and a body with no media type.
                    builder.addPart(Headers.of("Content-Disposition", "form-data; name=\"" + key + "\""),
                            RequestBody.create(null, value));
                }
            }

            if (file != null) {
                if(progressListener != null) {
                    // A null media type leaves the file part without a Content-Type of its own.
                    builder.addFormDataPart(fieldName, file.getName(), createFileBody(null, file, progressListener));
                } else {
                    builder.addFormDataPart(fieldName, file.getName(), RequestBody.create(null, file));
                }
            }

            return builder.build();
        }
    }

    public String getTag() {
        return tag;
    }

    /**
     * A null page adds nothing; any other value becomes the "p" query parameter.
     */
    public void setPage(String page) {
        if (page != null) {
            this.addQueryParam("p", page);
        }
    }
}
