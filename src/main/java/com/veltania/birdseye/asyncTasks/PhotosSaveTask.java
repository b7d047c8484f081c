/*
 * Saves a taxon's photos to storage on a background thread by handing them to
 * Utility.savePhotoToStorage. A storage IOException is printed and swallowed, so the caller
 * receives no result either way.
 */
package com.veltania.birdseye.asyncTasks;

import com.veltania.birdseye.helper.Utility;
import com.veltania.birdseye.model.Photo;
import com.veltania.birdseye.util.BaseAsyncTask;

import java.io.IOException;
import java.util.List;

/**
 * An asynchronous task class for saving photos on the storage
 */

public class PhotosSaveTask extends BaseAsyncTask<Object, Void, Void> {

    @Override
    protected Void doInBackground(Object... params) {

        if (params != null && params.length > 0) {
            // Arguments are positional: params[0] is an Integer taxon id and params[1] is a List
            // of Photo.
            int taxonId = (Integer) params[0];
            List<Photo> photos = (List<Photo>) params[1];

            try {
                Utility.savePhotoToStorage(taxonId, photos);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

}
