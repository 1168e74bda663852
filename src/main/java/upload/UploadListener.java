package upload;

import java.io.File;

/**
 * Told how far a file upload has got.
 */
public interface UploadListener {

    /**
     * @param written bytes of the request body sent so far
     * @param total   length of the whole request body, -1 if unknown
     */
    void onProgress(File file, long written, long total);
}
