/*
 * Gathers static helpers for the bird app: reading the cached bird list JSON and merge-sorting it
 * by taxonid, matching search queries, formatting byte counts, playing one sound at a time through
 * a shared MediaPlayer, and filtering out birds already in the life list. It also downloads
 * sounds, photos and thumbnails into private per-taxon folders and reads them back, and the file
 * names written by the save methods are what the read methods parse. Session helpers check and
 * clear login state in shared preferences and the database, and the update helpers count down a
 * latch when there is nothing to fetch.
 */
package com.veltania.birdseye.helper;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;

import com.veltania.birdseye.model.Bird;
import com.veltania.birdseye.model.ListedBird;
import com.veltania.birdseye.model.Photo;
import com.veltania.birdseye.model.Product;
import com.veltania.birdseye.model.Sound;
import com.veltania.birdseye.receiver.DownloadReceiver;
import com.veltania.birdseye.receiver.Receiver;
import com.veltania.birdseye.service.DownloadService;
import com.veltania.birdseye.util.BirdsEyeCountDownLatch;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most helpers are static; the bird-list reading and sorting methods are instance methods reached
 * through the single object that getUtilityInstance creates, and the private constructor stops
 * other code from making more.
 */
public class Utility implements BirdsEyeConstants {

	/**
	 * Int codes that startDownloading puts into the service intent as "download_type"; they run 0
	 * to 3 while DownloadedTypes.getVal runs 1 to 4, so the two sets of values are not
	 * interchangeable.
	 */
	public static final int DOWNLOAD_ALL = 0;
	public static final int DOWNLOAD_AUDIO = 1;
	public static final int DOWNLOAD_IMAGES = 2;
	public static final int DOWNLOAD_THUMBNAILS = 3;

	/**
	 * Created on the first call to getUtilityInstance and returned by every later call.
	 */
	private static Utility utility;
	/**
	 * One player shared by playSoundFromUrl and pauseSound, so starting a sound stops whatever was
	 * already playing.
	 */
	private static MediaPlayer mediaPlayer;
	private static final String TAG="Utility";

	private Utility() {}

	/**
	 *  Downloaded Types enum to differentiate among the different downloaded files
	 */
	public enum DownloadedTypes {
		DOWNLOAD_ALL(1),
		DOWNLOAD_AUDIO(2),
		DOWNLOAD_IMAGES(3),
		DOWNLOAD_THUMBNAILS(4);
		
		private int val=1;
		private DownloadedTypes(int val)
		{
			this.val=val;
		}
		
		public int getVal() {
			return val;
		}
	}

	public enum SortedTypes {
		TAXON_ID(1),
		LAST_NAME(2),
		COMMON_NAME(3),
		GROUP(4),
		ORDER(5);
		
		private int val=1;
		private SortedTypes(int val)
		{
			this.val=val;
		}
		
		public int getVal() {
			return val;
		}
	}


	/**
	 * Creates the player on first use; every later call returns that same object.
	 */
	public static MediaPlayer getMediaPlayer() {
		if(mediaPlayer == null) {
			Log.d(TAG, "mediaPlayer is null");
			mediaPlayer = new MediaPlayer();
		}
		return mediaPlayer;
	}

	public static Utility getUtilityInstance() {
		if(utility == null)
			utility = new Utility();
		
		return utility;
	}
	
	/**
	 * Sorts the array in place by ascending taxonid, running mergeSort over the full index range
	 * and logging the time taken; an empty array gives rightIndex -1, so mergeSort returns at
	 * once.
	 */
	private void sort(JSONArray birdsArray, SortedTypes sortBy) {
		long t1 = Calendar.getInstance().getTimeInMillis();

		mergeSort(birdsArray, 0, birdsArray.length()-1);
		
		long t2 = Calendar.getInstance().getTimeInMillis();
		Log.d(TAG,"time taken = "+(t2-t1));
	}
	
	/**
	 * Reads birds_list_json.json and returns its "birds" array in file order; returns null when
	 * the file text is empty or parsing fails, and a missing "birds" key also throws
	 * JSONException.
	 */
	public JSONArray getUnSortedBirdsList() {
		String jsonString = FileUtil.readDataFromDisk("birds_list_json.json");
		
		if(!TextUtils.isEmpty(jsonString)) {
			try {
					
					JSONObject jsonObj = new JSONObject(jsonString);
					
					return jsonObj.getJSONArray("birds");
					
					
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
		}
		return null;
	}
	
	/**
	 * Does the same read as getUnSortedBirdsList, then orders the array by ascending taxonid
	 * before returning it, or returns null on an empty file or a parse failure; reading and
	 * parsing times go to the debug log.
	 */
	public JSONArray getSortedBirdsList(SortedTypes sortBy) {
		
		long t1 = Calendar.getInstance().getTimeInMillis();
		
		String jsonString = FileUtil.readDataFromDisk("birds_list_json.json");
		long t2 = Calendar.getInstance().getTimeInMillis();
		Log.d(TAG,"Only Reading time = "+(t2-t1));
		if(!TextUtils.isEmpty(jsonString)) {
			try {
					long t3 = Calendar.getInstance().getTimeInMillis();
					JSONObject jsonObj = new JSONObject(jsonString);
					
					JSONArray birdsArray = jsonObj.getJSONArray("birds");
					long t4 = Calendar.getInstance().getTimeInMillis();
					Log.d(TAG,"converting to jsonObject = "+(t4-t3));
					
					sort(birdsArray, SortedTypes.TAXON_ID);
					
					return birdsArray;
				} catch (JSONException e) {
					e.printStackTrace();
				}
		}
		return null;
	}
	
	/**
	 * Top-down merge sort that splits [leftIndex, rightIndex] at mid, sorts each half recursively,
	 * then merges them. Example: indices 0..4 give mid 2, so the halves are 0..2 and 3..4; a
	 * one-element range ends the recursion.
	 */
	private void mergeSort(JSONArray data, int leftIndex, int rightIndex) {
	    if (leftIndex < rightIndex) {
	        // The int division already rounds down for non-negative indices, so mid is the lower
	        // middle and the floor call leaves it unchanged.
	        int mid = (int) Math.floor((leftIndex + rightIndex)/2);
	        mergeSort(data, leftIndex, mid);
	        mergeSort(data, mid+1, rightIndex);

	        merge(data, leftIndex, mid, rightIndex);
	    }
	}
	
	/**
	 * Merges two sorted neighbouring runs, data[leftIndex..mid] and data[mid+1..rightIndex], by
	 * copying each into a new JSONArray and writing the smaller head back into data one slot at a
	 * time.
	 */
	private void merge(JSONArray data, int leftIndex, int mid, int rightIndex) {
	    int sizeOfLeft = mid-leftIndex+1;
	    int sizeOfRight = rightIndex - mid;

	    //initialize the left and right arrays
	    JSONArray left = new JSONArray();
	    JSONArray right = new JSONArray();

	    // The copies are needed because the write-back below overwrites slots of data that would
	    // otherwise still have to be read.
	    for (int i = 0 ; i < sizeOfLeft ; i++) {
	    	int index = leftIndex+i;
	    	try {
				left.put(i, data.getJSONObject(index));
			} catch (JSONException e) {
				e.printStackTrace();
			}
	    }

	    for (int j = 0 ; j < sizeOfRight ; j++) {
	    	int index = mid+1+j;
	    	try {
				right.put(j, data.getJSONObject(index));
			} catch (JSONException e) {
				e.printStackTrace();
			}
	    }

	    int i=0, j=0;
	    for (int k = leftIndex; k <= rightIndex ; k++) {
	    	
	    	try {
				// Takes from the right run only when it still has items and either the left run is
				// used up or the left head's taxonid is strictly greater, so equal ids keep their
				// file order. Example: left [3, 7] and right [5] write 3, then 5 because 7 > 5,
				// then 7.
				if(j<sizeOfRight && (i>=sizeOfLeft || 
						(left.getJSONObject(i).getInt("taxonid")>right.getJSONObject(j).getInt("taxonid"))) ) {
					data.put(k,right.getJSONObject(j));
					j++;
				} else {
					data.put(k, left.getJSONObject(i));
					i++;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
	    }
	}
	
	public static boolean isQueryValid(String searchString,String query) {
		
		boolean isValid=false;
		// Strips leading and trailing whitespace so " owl " matches like "owl"; inner spaces stay,
		// and a null query throws NullPointerException.
		query = query.replaceAll("^\\s+|\\s+$", "");
		
		Log.d(TAG,searchString);
		boolean fullWordFound=false;
		boolean subWordFound=false;
		
		// Only the query is lower-cased, so this substring test matches as intended only when
		// searchString is already lower case, as createSearchString's output is.
		fullWordFound=searchString.contains(query.toLowerCase());
		
		// Inside the class "[\\s,-,/]", ",-," is a range from comma to comma, so the split points
		// are whitespace, commas and slashes, and hyphens stay inside words.
		String subWords[] = searchString.split("[\\s,-,/]");
		if(subWords.length>0) {
			
			// Starts at index 1, so the first piece is checked only by the substring test above.
			// Example: for "Great Horned Owl", query "hor" fails contains but matches "Horned"
			// here, while "gre" matches neither.
			for(int i=1;i<subWords.length;i++) {
				if(subWords[i].toUpperCase().startsWith(query.toUpperCase()))
					subWordFound=true;
			}
		}
		
		if(fullWordFound || subWordFound) {
			Log.d(TAG,String.format("SearchString %s && Query = %s", searchString,query));
			isValid=true;
		}
		return isValid;
	}
	
	/**
	 * Formats a byte count in decimal, 1000-based units because si is fixed to true. Example: 999
	 * gives "999 B", 1500 gives "1.5 kB" and 2500000 gives "2.5 MB"; String.format uses the
	 * default locale, so the decimal separator can be a comma.
	 */
	public static String humanReadableByteCount(long bytes) {
		boolean si = true;
	    int unit = si ? 1000 : 1024;
	    String respBytes=null;
	    
	    if (bytes < unit) {
	    	respBytes= bytes + " B";
	    } else {
	    	// exp is the floor of log base 1000 of bytes, the number of whole thousand steps, and
	    	// exp-1 indexes the prefix letter. Negative counts never get here, since they are
	    	// below unit.
	    	int exp = (int) (Math.log(bytes) / Math.log(unit));
	    	String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp-1) + (si ? "" : "i");
	    	respBytes= String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);
	    }
	    return respBytes;
	}
	
	/**
	 * method is used for checking valid email id format.
	 * 
	 * @param email
	 * @return boolean true for valid false for invalid
	 */
	public static final boolean isEmailValid(String email) {
		// Null or empty input returns false without running the Android email pattern.
		boolean isValid=false;
		
		if(!TextUtils.isEmpty(email)) {
			isValid = Patterns.EMAIL_ADDRESS.matcher(email).matches();
		}
		
		return isValid;
	}

	/**
	 * Returns the shared player to idle if it is playing, points it at fullUrl and prepares it
	 * asynchronously. Playback starts in the prepared callback, so the method returns before any
	 * audio is fetched.
	 */
	public static void playSoundFromUrl(String fullUrl) {
		final MediaPlayer player = getMediaPlayer();
		player.setOnCompletionListener(new OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer mp) {
				mp.stop();
				mp.reset();
			}
		});
		try {
			// On completion, stop and reset put the player back in the idle state that
			// setDataSource needs at the start of the next call.
			player.setOnCompletionListener(new OnCompletionListener() {
				
				@Override
				public void onCompletion(MediaPlayer mp) {
					Log.d(TAG, "In onCompletion method");
					mp.stop();
					mp.reset();
				}
			});
			player.setAudioStreamType(AudioManager.STREAM_MUSIC);
			// A MediaPlayer accepts a new data source only in the idle state, so a playing player
			// is stopped and reset first.
			if(player != null && player.isPlaying()) {
				Log.d(TAG, "Player not null and Player is playing condition");
				player.stop();
				player.reset();
			}

			player.setDataSource(fullUrl);
			player.setOnPreparedListener(new OnPreparedListener() {
				
				@Override
				public void onPrepared(MediaPlayer mp) {
					Log.d(TAG, "In on prepared method");
					mp.start();
				}
			});
			// prepareAsync does not block the calling thread, which matters when the source is a
			// network URL.
			player.prepareAsync();
		} catch (IOException e) {
			Log.e(TAG, "error while playing sound :"+e);
		}
		catch(IllegalStateException ex) {
			Log.e(TAG, "error while playing sound :"+ex);
			if(player != null) {
				Log.d(TAG, "Player is not null and reseted");
				player.stop();
				player.reset();
			}
		}
	}

	/**
	 * Stops and resets rather than pausing, so the position is lost and the next playSoundFromUrl
	 * starts from the beginning; does nothing when the player is not playing.
	 */
	public static void pauseSound() {
		MediaPlayer player = Utility.getMediaPlayer();
		if(player != null && player.isPlaying()) {
			player.stop();
			player.reset();
		}
	}
	
	/**
	 * Loads the life-list taxon ids from the database and passes them to
	 * filterOutAbundanceAndLifeListTaxonIdsFrom.
	 */
	public static List<Bird> filterOutAbundanceAndLifeListTaxonIds(Context context, List<Bird> birdsList) {
		SQLiteDatabaseHandler database = new SQLiteDatabaseHandler(context);
		Map<Integer, Integer> lifeListtaxonIds = database.getLifeListTaxonIds();
		return filterOutAbundanceAndLifeListTaxonIdsFrom(context, birdsList, lifeListtaxonIds);
	}
	
	/**
	 * Builds a new list, leaving birdsList unchanged, holding each non-null bird whose abundance
	 * is zero or more and whose taxon id has no non-null entry in lifeListtaxonIds. Example: with
	 * the map {101=1}, birds 101 and 202 at abundance 0 give only 202, and a bird at abundance -1
	 * is dropped whatever its id.
	 */
	public static List<Bird> filterOutAbundanceAndLifeListTaxonIdsFrom(Context context, List<Bird> birdsList, Map<Integer, Integer> lifeListtaxonIds) {
		Iterator<Bird> birdIterator = birdsList.listIterator();
		ArrayList<Bird> birds = new ArrayList<Bird>();
		while(birdIterator.hasNext()) {
			Bird bird = birdIterator.next();
			if(bird != null && bird.getAbundance() >= 0 && lifeListtaxonIds.get(bird.getTaxonId()) == null) {
				birds.add(bird);
			}
		}
		
		return birds;
	}
	
	/**
	 * Applies the same life-list test as filterOutAbundanceAndLifeListTaxonIdsFrom but keeps birds
	 * of any abundance.
	 */
	public static List<Bird> filterOutLifeListTaxonIdsFromBirds(Context context, List<Bird> birdsList, Map<Integer, Integer> lifeListtaxonIds) {
		Iterator<Bird> birdIterator = birdsList.listIterator();
		ArrayList<Bird> birds = new ArrayList<Bird>();
		while(birdIterator.hasNext()) {
			Bird bird = birdIterator.next();
			if(bird != null && lifeListtaxonIds.get(bird.getTaxonId()) == null) {
				birds.add(bird);
			}
		}
		
		return birds;
	}
	/**
	 * Tests the wrapped bird's taxon id; entries that are null or wrap no bird are dropped.
	 */
	public static List<ListedBird> filterOutLifeListTaxonIdsFromListedBirds(Context context, List<ListedBird> birdsList, Map<Integer, Integer> lifeListtaxonIds) {
		Iterator<ListedBird> birdIterator = birdsList.listIterator();
		ArrayList<ListedBird> birds = new ArrayList<ListedBird>();
		while(birdIterator.hasNext()) {
			ListedBird bird = birdIterator.next();
			if(bird != null && bird.getBird() != null && lifeListtaxonIds.get(bird.getBird().getTaxonId()) == null) {
				birds.add(bird);
			}
		}
		
		return birds;
	}
	
	/**
	 * Starts DownloadService with a result receiver, the download type and the products, and only
	 * when productList has at least one entry; a null or empty list starts nothing.
	 */
	public static void startDownloading(int downloadType, List<Product> productList) {
		// new Handler() binds to the calling thread's Looper, so this must run on a thread that
		// has one, such as the main thread; the result callback only logs.
		DownloadReceiver mReceiver = new DownloadReceiver(new Handler());
	    mReceiver.setReceiver(new Receiver() {
			
			@Override
			public void onResultReceived(int resultCode, Bundle resultData) {
				
				Log.d(TAG, "Downloaded Successfully");
				
			}	
		});
	    
	    Intent mIntent = new Intent(BirdsEyeApplication.getApplication(), DownloadService.class);
	    mIntent.putExtra("download_receiver", mReceiver);
	    // An int outside 0 to 3 matches no case and leaves "download_type" unset in the intent.
	    switch(downloadType) {
	    	case DOWNLOAD_ALL :
	    		mIntent.putExtra("download_type", DOWNLOAD_ALL);
	    		break;
	    	case DOWNLOAD_AUDIO :
	    		mIntent.putExtra("download_type", DOWNLOAD_AUDIO);
	    		break;
	    	case DOWNLOAD_IMAGES :
	    		mIntent.putExtra("download_type", DOWNLOAD_IMAGES);
	    		break;
	    	case DOWNLOAD_THUMBNAILS :
	    		mIntent.putExtra("download_type", DOWNLOAD_THUMBNAILS);
	    		break;
	    }
        
	    if(productList != null && productList.size() > 0) {
			// The cast requires productList to be an ArrayList, and its items must be Parcelable
			// when the intent is written; any other List type throws ClassCastException here.
			mIntent.putParcelableArrayListExtra("user_subscription", (ArrayList<? extends Parcelable>) productList);
			BirdsEyeApplication.getApplication().startService(mIntent);
	    }
	}
	
	/**
	 * For each sound, downloads its URL into download_sound/<taxonId>/ in the app's private
	 * storage, overwriting any file of the same name. A failure on one sound is printed and the
	 * loop moves on; only an IOException from close in finally leaves the method.
	 */
	public static void saveSoundToStorage(int taxonId, List<Sound> soundList) throws IOException {
		
		ContextWrapper cw = new ContextWrapper(BirdsEyeApplication.getApplication());
		String directoryPath = cw.getDir("download_sound", Context.MODE_PRIVATE).getAbsolutePath();
		for(Sound sound:soundList) {
			String audioUrl = sound.getSound();
			
			StringBuilder fullPath=new StringBuilder();
			fullPath.append("/").append(taxonId);
			File mypathFile = new File(directoryPath,fullPath.toString());
			// mkdir creates just this one level, which is enough because getDir already made the
			// parent; an existing folder is kept.
			mypathFile.mkdir();
			InputStream input = null;
			FileOutputStream output = null;
			Log.d(TAG, "Director Path"+mypathFile.getAbsolutePath());
			try {
			    URL u = new URL(audioUrl);
			    URLConnection c = u.openConnection();
			    Log.d(TAG, "Length of audio file: "+c.getContentLength());
			    Log.d(TAG, "FilePath:"+fullPath.toString());
			    // download the file
			    input = new BufferedInputStream(u.openStream());
			    // The name is the title, "_", the URL's last path segment, then "-" and the
			    // product id when there is one. Example: title "Song", a URL ending
			    // "/calls/song1.mp3" and product "P7" give "Song_song1.mp3-P7", which
			    // getSoundsFromInternalStorage reads back as title "Song" and product id "P7".
			    StringBuilder builder = new StringBuilder();
			    builder.append(sound.getTitle());
			    builder.append("_");
			    String fileName = extractFileName(sound.getSound());
			    builder.append(fileName);
			    //add product id to file name if product id is not null.
			    String productId = sound.getProductId();
			    if(!TextUtils.isEmpty(productId)) {
				   builder.append("-");
				   builder.append(productId);
			    }
			    File soundFilepath = new File(mypathFile.getAbsolutePath(), builder.toString());
			    if(!soundFilepath.exists()) {
			    	soundFilepath.createNewFile();
			    }
			    output = new FileOutputStream(soundFilepath);
			    Log.d(TAG, "SOUND FILE NAME PATH ====>" + builder.toString());
	            byte data[] = new byte[1024];
	            long total = 0;
	            int count = 0;
	            // Copies in 1 KB chunks until read returns -1 at the end of the stream.
	            while ((count = input.read(data)) != -1) {
	                total += count;
	                output.write(data, 0, count);
	            }
	            output.flush();
			} catch (MalformedURLException e) {
			    e.printStackTrace();
			} catch (FileNotFoundException e) {
			    e.printStackTrace();
			} catch (IOException e) {
			    e.printStackTrace();
			} finally {
				if(input != null)
				input.close();
				if(output != null)
				output.close();
			}
		}
	}
	
	/**
	 * Follows the same download pattern as saveSoundToStorage into download_photo/<taxonId>/,
	 * naming each file by the last segment of its URL, so two photos whose URLs end alike share
	 * one file and the later one wins.
	 */
	public static void savePhotoToStorage(int taxonId, List<Photo> photoList) throws IOException {
		ContextWrapper cw = new ContextWrapper(BirdsEyeApplication.getApplication());
		String directoryPath = cw.getDir("download_photo", Context.MODE_PRIVATE).getAbsolutePath();
		for(Photo photo:photoList) {
			String imageUrlPath = photo.getPhoto();
			StringBuilder fullPath=new StringBuilder();
			fullPath.append("/").append(taxonId);
			File mypathFile = new File(directoryPath,fullPath.toString());
			mypathFile.mkdir();
			Log.d(TAG, "Directory Path"+mypathFile.getAbsolutePath());
			InputStream input = null;
			FileOutputStream output = null;
			try {
			    URL u = new URL(imageUrlPath);
			    URLConnection c = u.openConnection();
			    Log.d(TAG, "Length of image file: "+c.getContentLength());
			    Log.d(TAG, "FilePath:"+fullPath.toString());
			    // download the file
			    input = new BufferedInputStream(u.openStream());
			    File imageFilepath = new File(mypathFile.getAbsolutePath(), extractFileName(photo.getPhoto()));
			    if(!imageFilepath.exists()) {
			    	imageFilepath.createNewFile();
			    }
			    
			    output = new FileOutputStream(imageFilepath);
	            byte data[] = new byte[1024];
	            long total = 0;
	            int count = 0;
	            while ((count = input.read(data)) != -1) {
	                total += count;
	                output.write(data, 0, count);
	            }
	            output.flush();
				
			} catch (MalformedURLException e) {
			    e.printStackTrace();
			} catch (FileNotFoundException e) {
			    e.printStackTrace();
			} catch (IOException e) {
			    e.printStackTrace();
			} finally {
				if(output != null)
					output.close();
				if(input != null)
					input.close();
			}
		}
	}
	
	/**
	 * Downloads one thumbnail into download_thumbnail/<taxonId>/, named after the URL's last
	 * segment, only when NetworkConnUtil reports a connection; otherwise it logs and writes
	 * nothing.
	 */
	public static void saveThumbnailToStorage(int taxonId, String thumbnailUrl) throws IOException {
		
		if(NetworkConnUtil.isConnectedToInternet(BirdsEyeApplication.getApplication().getBaseContext())) {
			InputStream input = null;
			FileOutputStream output = null;
			
			ContextWrapper cw = new ContextWrapper(BirdsEyeApplication.getApplication());
			String directoryPath = cw.getDir("download_thumbnail", Context.MODE_PRIVATE).getAbsolutePath();
			
			StringBuilder fullPath=new StringBuilder();
			fullPath.append("/").append(taxonId);
			File mypathFile = new File(directoryPath,fullPath.toString());
			mypathFile.mkdir();
			try {
				URL url = new URL(thumbnailUrl);
				url.openConnection();
				input = new BufferedInputStream(url.openStream());
				File imageFilepath = new File(mypathFile.getAbsolutePath(), extractFileName(thumbnailUrl));
				if(!imageFilepath.exists()) {
					imageFilepath.createNewFile();
				}
				output = new FileOutputStream(imageFilepath);
				byte data[] = new byte[1024];
				long total = 0;
				int count = 0;
				while ((count = input.read(data)) != -1) {
					total += count;
					output.write(data, 0, count);
				}
				output.flush();
			}
			catch(MalformedURLException ex) {
				ex.printStackTrace();
			}
			catch(FileNotFoundException ex) {
				ex.printStackTrace();
			}
			catch(IOException e) {
				e.printStackTrace();
			}
			finally {
				if(output != null)
					output.close();
				if(input != null)
					input.close();
			}
		} else {
			Log.d(TAG, "Not connected to internet, Can't save");
		}
	}
	
	/**
	 * Returns one Photo per file in download_photo/<taxonId>/, each with only its local path set,
	 * or null rather than an empty list when the folder is missing or empty. File.listFiles gives
	 * no order guarantee, so the list need not follow download order.
	 */
	public static ArrayList<Photo> getPhotosFromInternalStorage(int taxonId) {
		ArrayList<Photo> photoList = null;
		ContextWrapper cw=new ContextWrapper(BirdsEyeApplication.getApplication());
		String homeDirectoryPath=cw.getDir("download_photo", Context.MODE_PRIVATE).getAbsolutePath();
		StringBuilder fullPath=new StringBuilder();
		fullPath.append(homeDirectoryPath).append("/").append(taxonId);
		File imagePath = new File(fullPath.toString());
		File[] listOfFiles = imagePath.listFiles();
		if(listOfFiles != null && listOfFiles.length>0) {
			photoList = new ArrayList<Photo>();
			for (File file : listOfFiles) {
				String photoLocalPath = fullPath.toString()+"/"+file.getName();
				Photo photo = new Photo();
				photo.setPhoto(photoLocalPath);
				photoList.add(photo);
			}
		}
		return photoList;
	}
	
	/**
	 * Rebuilds Sound objects from the files in download_sound/<taxonId>/, setting the local path,
	 * the title and, when the name holds one, the product id; returns null when the folder is
	 * missing or empty.
	 */
	public static ArrayList<Sound> getSoundsFromInternalStorage(int taxonId) {
		ArrayList<Sound> soundList = null;
		ContextWrapper cw=new ContextWrapper(BirdsEyeApplication.getApplication());
		String homeDirectoryPath=cw.getDir("download_sound", Context.MODE_PRIVATE).getAbsolutePath();
		StringBuilder fullPath=new StringBuilder();
		fullPath.append(homeDirectoryPath).append("/").append(taxonId);
		File imagePath = new File(fullPath.toString());
		File[] listOfFiles = imagePath.listFiles();
		if(listOfFiles != null && listOfFiles.length>0) {
			soundList = new ArrayList<Sound>();
			for (File file : listOfFiles) {
				String soundLocalPath = fullPath.toString()+"/"+file.getName();
				Sound sound = new Sound();
				// Parses names written by saveSoundToStorage: the title is everything before the
				// first "_", and the product id is the last "-" separated field. Titles
				// containing "_" or "-" change what is parsed here, so the naming in both methods
				// must stay in step.
				sound.setTitle(file.getName().split("_")[0]);
				
				//get productId
				if(file.getName().contains("-")) {
					String[] fileNameArray = file.getName().split("-");
					if(fileNameArray.length > 1) {
						// Example: "Song_song1.mp3-P7" splits into "Song_song1.mp3" and "P7", so
						// the product id is "P7".
						String productId = fileNameArray[fileNameArray.length - 1];
						if(!TextUtils.isEmpty(productId))
							sound.setProductId(productId);
					}
				}
				
				sound.setSound(soundLocalPath);
				soundList.add(sound);
			}

		}
		return soundList;
	}
	
	/**
	 * Returns the path of the first file listed in download_thumbnail/<taxonId>/, or null when
	 * there is none; with several files, File.listFiles decides which comes first.
	 */
	public static String getThumbnailFromInternalStorage(int taxonId) {
		String thumbCompletePath = null;
		ContextWrapper cw = new ContextWrapper(BirdsEyeApplication.getApplication());
		String homeDirectoryPath = cw.getDir("download_thumbnail", Context.MODE_PRIVATE).getAbsolutePath();
		StringBuilder fullPath = new StringBuilder();
		fullPath.append(homeDirectoryPath).append("/").append(taxonId);
		File imagePath = new File(fullPath.toString());
		File[] listOfFiles = imagePath.listFiles();
		if(listOfFiles != null) {
			if(listOfFiles.length > 0) {
				File thumbnail = listOfFiles[0];
				if(thumbnail != null) {
					thumbCompletePath = fullPath.toString()+"/"+thumbnail.getName();
				}
			}
		}
		return thumbCompletePath;
	}
	
	/**
	 * True only when download_sound/<taxonId>/ exists as a directory and holds at least one entry;
	 * listFiles returns null when the path is missing or is not a directory.
	 */
	public static boolean isSoundSaved(int taxonId){

		boolean isSound = false;
		
		ContextWrapper cw = new ContextWrapper(BirdsEyeApplication.getApplication());
		String homeDirectoryPath = cw.getDir("download_sound", Context.MODE_PRIVATE).getAbsolutePath();
		StringBuilder fullPath = new StringBuilder();
		fullPath.append(homeDirectoryPath).append("/").append(taxonId);
		File imagePath = new File(fullPath.toString());
		File[] listOfFiles = imagePath.listFiles();
		if(listOfFiles != null) {
			if(listOfFiles.length > 0) {
				isSound = true;
			}
			else
				isSound = false;
		}
		else {
			isSound = false;
		}

		return isSound;
	}
	
	/**
	 * Applies the same check as isSoundSaved to download_photo/<taxonId>/.
	 */
	public static boolean isPhotosSaved(int taxonId){

		boolean isPhoto = false;
		
		ContextWrapper cw = new ContextWrapper(BirdsEyeApplication.getApplication());
		String homeDirectoryPath = cw.getDir("download_photo", Context.MODE_PRIVATE).getAbsolutePath();
		StringBuilder fullPath = new StringBuilder();
		fullPath.append(homeDirectoryPath).append("/").append(taxonId);
		File imagePath = new File(fullPath.toString());
		File[] listOfFiles = imagePath.listFiles();
		if(listOfFiles != null) {
			if(listOfFiles.length > 0) {
				isPhoto = true;
			}
			else
				isPhoto = false;
		}
		else {
			isPhoto = false;
		}

		return isPhoto;
	}
	
	/**
	 * Returns the text after the last "/", or the whole string when there is no slash, because
	 * lastIndexOf gives -1 and substring then starts at 0. Example: "a/b/owl.jpg" gives "owl.jpg";
	 * any query string after the name stays in the result, and null input throws.
	 */
	private static String extractFileName(String filePath) {
		int slashIndex = filePath.lastIndexOf("/");
		
		String resp = filePath.substring(slashIndex+1, filePath.length());
		Log.d(TAG, resp);
		return resp;
	}
	
	/**
	 * Collects the lower-cased names, their "-"-separated pieces and each alternate name into a
	 * set, which drops duplicates, and returns the set's toString text in brackets with comma
	 * separators. Example: "Black-capped Chickadee" adds "black-capped chickadee", "black" and
	 * "capped chickadee". HashSet order isn't fixed, and null comName or sciName throws.
	 */
	public static String createSearchString(String comName, String sciName, List<String> alternateNames) {
		
		Set<String> words = new HashSet<String>();
		words.add(comName.toLowerCase());
		String[] comNamesSplitted = comName.split("-");
		for(int i = 0;i < comNamesSplitted.length; i++) {
			words.add(comNamesSplitted[i].toLowerCase());
		}
		
		words.add(sciName.toLowerCase());
		String[] sciNameSplitted = sciName.split("-");
		for(int i = 0;i < sciNameSplitted.length; i++) {
			words.add(sciNameSplitted[i].toLowerCase());
		}
		
		if(alternateNames != null) {
			for(int i = 0 ; i < alternateNames.size(); i++) {
				words.add(alternateNames.get(i).toLowerCase());
			}
		}
		return words.toString();
	}
	
	public static int getSavedDistanceInKM(FilterTypes filterType) {
		int distance = BirdsEyeSharedPrefsHelper.getSearchDistance(BirdsEyeApplication.getApplication(), filterType);
		DistanceType distanceType = BirdsEyeSharedPrefsHelper.getSearchDistanceType(BirdsEyeApplication.getApplication(), filterType);
		if(distanceType == DistanceType.MILES) {
			// Example: 10 miles gives 16.09, which the int cast truncates to 16 km; a distance
			// already in kilometres is returned unchanged.
			distance = (int) (distance * 1.609);
		}
		return distance;
	}
	
	/**
	 * Counts as logged in when either the user id or the auth token is non-empty, not only when
	 * both are set.
	 */
	public static boolean isLoggedIn() {
		boolean isLoggedIn = false;
        String userId = BirdsEyeSharedPrefsHelper.getBITHUserId(BirdsEyeApplication.getApplication());
        String authToken = BirdsEyeSharedPrefsHelper.getAuthToken(BirdsEyeApplication.getApplication());
        if(!TextUtils.isEmpty(userId) || !TextUtils.isEmpty(authToken)) {
        	isLoggedIn = true;
        }
        return isLoggedIn;
	}
	
	/**
	 * Clears the account and eBird credentials, zeroes the life-list and nearby counts, sets the
	 * life-list update flag and resets the region to "world"/"World", then empties the life-list
	 * and product tables.
	 */
	public static void logOut() {
		BirdsEyeSharedPrefsHelper.setBITHUserId(BirdsEyeApplication.getApplication(), null);
		BirdsEyeSharedPrefsHelper.setAuthToken(BirdsEyeApplication.getApplication(), null);
		BirdsEyeSharedPrefsHelper.setBITHUserName(BirdsEyeApplication.getApplication(), null);
		BirdsEyeSharedPrefsHelper.setEbirdUserName(BirdsEyeApplication.getApplication(), null);
		BirdsEyeSharedPrefsHelper.setEbirdPassword(BirdsEyeApplication.getApplication(), null);
		BirdsEyeSharedPrefsHelper.setLifeListBirdsCount(BirdsEyeApplication.getApplication(), 0);
		BirdsEyeSharedPrefsHelper.setLifeListupdateFlag(BirdsEyeApplication.getApplication(), true);
    	BirdsEyeSharedPrefsHelper.setAdditionalNearbyBirdsCount(BirdsEyeApplication.getApplication(), 0);
    	BirdsEyeSharedPrefsHelper.setRegion(BirdsEyeApplication.getApplication(), "world");
    	BirdsEyeSharedPrefsHelper.setRegionName(BirdsEyeApplication.getApplication(), "World");
    	SQLiteDatabaseHandler database = new SQLiteDatabaseHandler(BirdsEyeApplication.getApplication());
		database.deleteLifeListTableEntries();
		database.resetPurchasedProducts();
		database.resetUsersProductsTable();
	}
	
	/**
	 * Clears only the eBird credentials and leaves the app account signed in, then sets the
	 * life-list update flag and calls updateLifeListTable.
	 */
	public static void eBirdLogout() {
		BirdsEyeSharedPrefsHelper.setEbirdUserName(BirdsEyeApplication.getApplication(), null);
		BirdsEyeSharedPrefsHelper.setEbirdPassword(BirdsEyeApplication.getApplication(), null);
		BirdsEyeSharedPrefsHelper.setLifeListupdateFlag(BirdsEyeApplication.getApplication(), true);
		SQLiteDatabaseHandler database = new SQLiteDatabaseHandler(BirdsEyeApplication.getApplication());
		database.updateLifeListTable();
	}

	public static void assertion(Boolean condition, String message) {
	    if (!condition) {
	    }
	}
	
	/**
	 * Throws IllegalStateException when the calling thread's Looper, which is null on a thread
	 * without one, is not the main Looper.
	 */
	public static void ensureMainThread() {
	    if (Looper.myLooper() != Looper.getMainLooper()) {
	        throw new IllegalStateException("Needs to be the main thread.");
	    }
	}

	/**
	 * Formats the current time in the default time zone as 14 digits running from year down to
	 * seconds, which sort in time order as plain strings; a new SimpleDateFormat on each call
	 * avoids sharing that non-thread-safe class.
	 */
	public static String getCurrentDateTime() {
		Date date = Calendar.getInstance().getTime();
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		return simpleDateFormat.format(date);
	}
	
	/**
	 * True for null, empty or whitespace-only text; trim also removes other characters at or below
	 * the space character.
	 */
	public static boolean isBlank(String text) {
		return (text == null) || (text.length() == 0) || (text.trim().length() == 0);
	}

	public static boolean isNotBlank(String text) {
		return !isBlank(text);
	}
	
	/**
	 * When no one is logged in, the latch is counted down here so a waiting thread is not left
	 * blocked; when someone is, the latch goes to BirdsEyeNetworkClient and counting it down is
	 * left to that call.
	 */
	public static void updateUsersProductsData(BirdsEyeCountDownLatch latch, String localeIdentifier) {
		if(isLoggedIn()) {
			BirdsEyeNetworkClient.updateUsersProductsList(latch, localeIdentifier);
		} else {
			latch.countDown();
		}
	}
	
	/**
	 * Handles the latch the same way as updateUsersProductsData, and also logs an event when no
	 * one is logged in.
	 */
	public static void updateUsersAssetsData(BirdsEyeCountDownLatch latch, String localeIdentifier) {
		if(isLoggedIn()) {
			BirdsEyeNetworkClient.updateUsersAssetsList(latch, localeIdentifier);
		} else {
			BirdsEyeApplication.getApplication().logEventText("No need to download assets without account.");
			latch.countDown();
		}
	}
	
	/**
	 * On KitKat and later it reads LOCATION_MODE, and a missing setting keeps the OFF default so
	 * the result is false; on earlier versions location counts as on when the allowed-providers
	 * list is non-empty.
	 */
	public static boolean isLocationEnabled(Context context){
		boolean isLocationEnabled = true;
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			int locationMode = Settings.Secure.LOCATION_MODE_OFF;
			try{
				locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
			} catch (Settings.SettingNotFoundException e){
				e.printStackTrace();
			}
			isLocationEnabled = !(locationMode == Settings.Secure.LOCATION_MODE_OFF);
		} else {
			String locationProviders = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
			isLocationEnabled = !TextUtils.isEmpty(locationProviders);
		}
		return isLocationEnabled;
	}
}
