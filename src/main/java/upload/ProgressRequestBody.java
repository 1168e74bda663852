/*
 * Wraps another request body and passes its content type, length and bytes through unchanged. When
 * a listener is set, writeTo routes the bytes through a counting sink, which reports the running
 * total after each chunk has been handed on. Without a listener, the body is written straight to
 * the sink.
 */
package upload;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

/**
 * Sends the wrapped body unchanged and reports each chunk written to the listener.
 */
public class ProgressRequestBody extends RequestBody {

    private final RequestBody body;

    private final UploadListener listener;

    private final File file;

    public ProgressRequestBody(RequestBody body, UploadListener listener, File file) {
        this.body = body;
        this.listener = listener;
        this.file = file;
    }

    @Override
    public MediaType contentType() {
        return body.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return body.contentLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        if (listener == null) {
            body.writeTo(sink);
            return;
        }
        // The length is read once before writing, so every report shares the same total. It is -1
        // when the wrapped body does not know its length.
        final long total = contentLength();
        Sink counting = new ForwardingSink(sink) {
            long written = 0L;

            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                super.write(source, byteCount);
                written += byteCount;
                // This runs after super.write, so each report counts only bytes already passed on
                // to the real sink.
                listener.onProgress(file, written, total);
            }
        };
        BufferedSink buffered = Okio.buffer(counting);
        body.writeTo(buffered);
        // Okio.buffer can hold the last bytes back, so without this flush they might not reach the
        // sink and the final report would fall short of the total.
        buffered.flush();
    }
}
