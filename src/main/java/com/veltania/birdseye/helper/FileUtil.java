/*
 * Persists data in two ways. Plain text files live in the application files directory and are
 * written and read whole as strings. Response caches store a Volley NetworkResponse body as one
 * Java-serialized byte array. The matching read method deserializes that array and parses it with
 * Jackson into bird models, and the nearby reader also records how many additional birds came
 * back. Each save and read pair builds the same path string from the cache directory and a fixed
 * name, so both must be changed together.
 */
package com.veltania.birdseye.helper;

import android.content.Context;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.veltania.birdseye.model.AdditionalBirds;
import com.veltania.birdseye.model.ListedBird;
import com.veltania.birdseye.model.NearbyAdditionalBirds;
import com.veltania.birdseye.model.NearbyBird;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.List;

public class FileUtil implements BirdsEyeConstants {

    private static final String TAG = "FileUtil";

    /**
     * Writes data to disk at specified location
     */
    public static boolean writeDataToDisk(String dataToDisk, String fileName) {
        // The directory comes from the application singleton, so no Context is needed.
        File outputFile = new File(BirdsEyeApplication.getApplication().getFilesDir(), fileName);
        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(outputFile);
            // getBytes uses the platform default charset, and readDataFromDisk decodes with the
            // same default, so the round trip matches on one device.
            outputStream.write(dataToDisk.getBytes());
            // The finally block still closes the stream; a failure there is only logged, and true
            // is still returned.
            return true;
        } catch (Exception exception) {
            Log.d(TAG, "Exception thrown while storing file to disk " + outputFile);
            return false;
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (Exception exception) {
                    Log.d(TAG, "Exception while closing output stream " + outputFile);
                }
            }
        }
    }


    /**
     * Reads data from disk at specified location, or returns null if the file does not exist
     */
    public static String readDataFromDisk(String fileName) {
        FileInputStream inputStream = null;
        String jsonData = null;
        File readFile = new File(BirdsEyeApplication.getApplication().getFilesDir(), fileName);
        // A missing file yields null, not an empty string.
        if (!readFile.exists()) {
            return jsonData;
        }
        int size = (int) readFile.length();
        byte[] bytes = new byte[size];
        try {
            inputStream = new FileInputStream(readFile);
            inputStream.read(bytes);
        } catch (Exception exception) {
            Log.d(TAG, "Exception while reading file data" + readFile);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception exception) {
                    Log.d(TAG, "Exception while closing inputstream for file" + readFile);
                }
            }
        }
        // If reading throws, the error is only logged, and the zero-filled buffer is still turned
        // into a string of the file's length.
        jsonData = new String(bytes);
        return jsonData;
    }


    public static void saveNearbyToCache(Context context, NetworkResponse model) throws IOException {
        // An IOException from opening or writing propagates to the caller; the stream is closed in
        // finally either way.
        ObjectOutput out = new ObjectOutputStream(new FileOutputStream(context.getCacheDir() + "" + "nearbyCache.srl"));
        try {
            out.writeObject(model.data);
        } finally {
            out.close();
        }
    }

    public static List<NearbyBird> readNearbyCache(Context context) throws IOException, ClassNotFoundException {
        // A missing cache file throws FileNotFoundException here, unlike readMessageFromCache,
        // which returns null.
        ObjectInputStream in = new ObjectInputStream(new FileInputStream(new File(context.getCacheDir() + "" + "nearbyCache.srl")));
        try {
            byte[] resData = (byte[]) in.readObject();
            ObjectMapper mapper = new ObjectMapper();
            // The body must be a JSON object that Jackson maps onto NearbyAdditionalBirds, which
            // holds both the nearby and the additional bird lists.
            NearbyAdditionalBirds birds = mapper.readValue(resData, NearbyAdditionalBirds.class);
            List<NearbyBird> nearbyBirds = birds.getNearbyBirds();
            List<AdditionalBirds> additionalBirds = birds.getAdditionalBirds();
            // The count is written only when the additional list is non-empty, so an empty or
            // absent list leaves any earlier stored count unchanged.
            if (additionalBirds != null && additionalBirds.size() > 0) {
                BirdsEyeSharedPrefsHelper.setAdditionalNearbyBirdsCount(BirdsEyeApplication.getApplication()
                        , additionalBirds.size());
            }
            return nearbyBirds;
        } finally {
            in.close();
        }
    }

    public static void saveNotableToCache(Context context, NetworkResponse model) throws IOException {
        ObjectOutput out = new ObjectOutputStream(new FileOutputStream(context.getCacheDir() + "" + "notableCache.srl"));
        try {
            out.writeObject(model.data);
        } finally {
            out.close();
        }
    }

    public static List<ListedBird> readNotableCache(Context context) throws IOException, ClassNotFoundException {
        ObjectInputStream in = new ObjectInputStream(new FileInputStream(new File(context.getCacheDir() + "" + "notableCache.srl")));
        try {
            byte[] resData = (byte[]) in.readObject();
            ObjectMapper mapper = new ObjectMapper();
            // The body must be a top-level JSON array; Arrays.asList returns a fixed-size list, so
            // callers cannot add or remove elements.
            List<ListedBird> notableBirds = Arrays.asList(mapper.readValue(resData, ListedBird[].class));
            return notableBirds;
        } finally {
            in.close();
        }
    }

    public static void saveRareToCache(Context context, NetworkResponse model) throws IOException {
        ObjectOutput out = new ObjectOutputStream(new FileOutputStream(context.getCacheDir() + "" + "rareCache.srl"));
        try {
            out.writeObject(model.data);
        } finally {
            out.close();
        }
    }

    public static List<ListedBird> readRareCache(Context context) throws IOException, ClassNotFoundException {
        ObjectInputStream in = new ObjectInputStream(new FileInputStream(new File(context.getCacheDir() + "" + "rareCache.srl")));
        try {
            byte[] resData = (byte[]) in.readObject();
            ObjectMapper mapper = new ObjectMapper();
            // Same format and fixed-size result as readNotableCache.
            List<ListedBird> rareBirds = Arrays.asList(mapper.readValue(resData, ListedBird[].class));
            return rareBirds;
        } finally {
            in.close();
        }
    }

    public static void saveMessageToCache(Context context, NetworkResponse model) throws IOException {
        ObjectOutput out = new ObjectOutputStream(new FileOutputStream(context.getCacheDir() + "" + "messageFile.srl"));
        try {
            out.writeObject(model.data);
        } finally {
            out.close();
        }
    }

    public static String readMessageFromCache(Context context) throws IOException, ClassNotFoundException {
        String message = null;
        File readFile = new File(context.getCacheDir() + "" + "messageFile.srl");
        // Returns null when nothing has been cached yet.
        if (!readFile.exists()) {
            return message;
        }
        ObjectInputStream in = new ObjectInputStream(new FileInputStream(new File(context.getCacheDir() + "" + "messageFile.srl")));
        try {
            byte[] resData = (byte[]) in.readObject();
            // The raw body bytes are decoded as UTF-8, so the message comes back as plain text
            // with no JSON parsing.
            message = new String(resData, "UTF-8");
            return message;
        } finally {
            in.close();
        }
    }
}
