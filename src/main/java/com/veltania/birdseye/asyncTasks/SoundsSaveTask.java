/*
 * Writes a taxon's sound list to storage on a background thread through
 * Utility.saveSoundToStorage, printing and discarding any IOException.
 */
package com.veltania.birdseye.asyncTasks;

import com.veltania.birdseye.helper.Utility;
import com.veltania.birdseye.model.Sound;
import com.veltania.birdseye.util.BaseAsyncTask;

import java.io.IOException;
import java.util.List;

public class SoundsSaveTask extends BaseAsyncTask<Object, Void, Void> {

    @Override
    protected Void doInBackground(Object... params) {

        if (params != null && params.length > 0) {
            // Callers pass an Integer taxon id first and a List of Sound second.
            int taxonId = (Integer) params[0];
            List<Sound> sounds = (List<Sound>) params[1];

            try {
                Utility.saveSoundToStorage(taxonId, sounds);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return null;
    }
}
