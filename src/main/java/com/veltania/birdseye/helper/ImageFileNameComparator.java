/*
 * Orders photos by the second dash-separated part of their file name, compared as text.
 */
package com.veltania.birdseye.helper;

import android.text.TextUtils;
import android.util.Log;

import com.veltania.birdseye.model.Photo;

import java.util.Comparator;

public class ImageFileNameComparator implements Comparator<Photo> {
    private final String TAG = "ImageFileNameComparator";

    @Override
    public int compare(Photo img1, Photo img2) {
        Log.d(TAG, String.valueOf(img1.getPhoto()));
        Log.d(TAG, String.valueOf(img2.getPhoto()));
        if (!TextUtils.isEmpty(img1.getPhoto()) && !TextUtils.isEmpty(img2.getPhoto())) {
            String[] splittedImg1 = img1.getPhoto().split("-");
            String[] splittedImg2 = img2.getPhoto().split("-");
            // Names that are empty or that split into fewer than three parts compare equal.
            // Because the parts are compared as text, "a-12-x" sorts before "a-5-x", since '1'
            // precedes '5'.
            if (splittedImg1.length > 2 && splittedImg2.length > 2) {
                return splittedImg1[1].compareTo(splittedImg2[1]);
            }
        }
        return 0;
    }
}
