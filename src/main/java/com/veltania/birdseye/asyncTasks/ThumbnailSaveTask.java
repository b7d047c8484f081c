/*
 * Saves a taxon thumbnail from a given path into storage in the background through
 * Utility.saveThumbnailToStorage; IO errors are only printed.
 */
package com.veltania.birdseye.asyncTasks;

import com.veltania.birdseye.helper.Utility;
import com.veltania.birdseye.util.BaseAsyncTask;

import java.io.IOException;

public class ThumbnailSaveTask extends BaseAsyncTask<Object, Void, Void> {

    private String TAG = "ThumbailSaveTask";

    @Override
    protected Void doInBackground(Object... params) {

        if (params != null && params.length > 0) {
            // Arguments are positional: an Integer taxon id, then the source path as a String.
            int taxonId = (Integer) params[0];
            String path = (String) params[1];

            try {
                Utility.saveThumbnailToStorage(taxonId, path);
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }

        return null;
    }
}
