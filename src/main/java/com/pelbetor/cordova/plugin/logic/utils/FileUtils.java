/*
 * Writes bitmaps, Base64 text and input streams to files, either at a given path or in the public
 * Downloads directory, and opens such files again. Each save deletes any existing file of that
 * name first, then returns the written File, or null when an IOException occurs. The Downloads
 * variants resolve names through getDonwloadFolder(String), which joins the name onto the shared
 * external Downloads path.
 */
package com.pelbetor.cordova.plugin.logic.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {
	protected static final String LOG_TAG = "FileUtils";
	
	
	/**
	 * Compresses to JPEG at quality 100 in memory and then writes the bytes in a single call. The
	 * stream is closed in finally even if the write throws.
	 */
	public static File saveBitmapInDownloads(String nameFile, Bitmap bitmapBinaries){
		File fileToSave= getDonwloadFolder(nameFile);
		if (fileToSave.exists()){
			fileToSave.delete();
		}
		try {
	        ByteArrayOutputStream stream = new ByteArrayOutputStream();
	        bitmapBinaries.compress(Bitmap.CompressFormat.JPEG, 100, stream);
	        byte[] byteArray = stream.toByteArray();	        				
		    FileOutputStream outputStream = new FileOutputStream(fileToSave);
		    try {
		        outputStream.write(byteArray);
		        outputStream.flush();
		    } finally {
		        outputStream.close();
		    }
		    return fileToSave;
		} catch (IOException e) {
		    Log.i(LOG_TAG, "FileOutputStream onError "+ e.toString());
		    return null;
		}
	}	
	
	public static File saveFile(String nameFile, String fileBinaries){		
		File fileToSave= new File(nameFile);
		if (fileToSave.exists()){
			fileToSave.delete();
		}
		try {			
		    // Base64.decode throws IllegalArgumentException on malformed input. That exception is
		    // not caught here and reaches the caller.
		    byte[] decoded = Base64.decode(fileBinaries, Base64.DEFAULT);
		    // The stream opens in append mode, but the delete above normally leaves no old content
		    // to append to.
		    FileOutputStream outputStream = new FileOutputStream(fileToSave,true);		   
		    try {
		        outputStream.write(decoded);
		        outputStream.flush();
		    } finally {
		        outputStream.close();
		    }
		    return fileToSave;
		} catch (IOException e) {
		    Log.i(LOG_TAG, "FileOutputStream onError "+ e.toString());
		    return null;
		}
	}
	/**
	 * Same as saveFile(String, String), except the file is placed under the Downloads directory.
	 */
	public static File saveFileInDownloads(String nameFile, String fileBinaries){
		File fileToSave= getDonwloadFolder(nameFile);
		if (fileToSave.exists()){
			fileToSave.delete();
		}
		try {			
			byte[] decoded = Base64.decode(fileBinaries, Base64.DEFAULT);
		    FileOutputStream outputStream = new FileOutputStream(fileToSave,true);		   
		    try {
		        outputStream.write(decoded);
		        outputStream.flush();
		    } finally {
		        outputStream.close();
		    }
		    return fileToSave;
		} catch (IOException e) {
		    Log.i(LOG_TAG, "FileOutputStream onError "+ e.toString());
		    return null;
		}
	}
	
	/**
	 * Copies the stream in 4096-byte chunks. The method takes ownership of responseStream and
	 * closes it on success and on IOException, where it returns null. On runtime errors it closes
	 * both streams before rethrowing.
	 */
	public static File saveFile(String nameFile, InputStream responseStream){
	    File fileToSave= new File(nameFile);
	    if (fileToSave.exists()){
	        fileToSave.delete();
	    }
	    OutputStream outputStream = null;    
	    try {
	        byte[] buffer = new byte[4096];
	        int bytesRead = 0;        
	        outputStream = new FileOutputStream(fileToSave);
	        
	        while ( (bytesRead = responseStream.read(buffer)) != -1) {
	            outputStream.write(buffer, 0, bytesRead);
	        }
	        outputStream.flush();
	    } catch (IOException e) {
	        try {
	            if (responseStream != null) {
	                responseStream.close();
	            }
	            if (outputStream != null) {
	                outputStream.close();
	            }
	        } catch (IOException e1) {
	            // the file is reported as not saved either way
	        }
	        return null;
	    } catch (RuntimeException | Error e) {
	        try {
	            if (responseStream != null) {
	                responseStream.close();
	            }
	            if (outputStream != null) {
	                outputStream.close();
	            }
	        } catch (IOException e1) {
	            // the runtime error below is the one to report
	        }
	        throw e;
	    }
	    // An IOException while closing also returns null.
	    try {
	        if (responseStream != null) {
	            responseStream.close();
	        }
	        outputStream.close();
	        return fileToSave;
	    } catch (IOException e) {
	        return null;
	    }
	}
	
	/**
	 * Returns null rather than a File when nothing of that name exists, so callers test for null.
	 */
	public static File openFileInDownloads(String nameFile){
		File fileToOpen= getDonwloadFolder(nameFile);
		if (fileToOpen.exists()){
			return fileToOpen;
		}else{
			return null;
		}
	}
	
	public static Bitmap openBitmapInDownloads(String nameFile){
		File fileToOpen= getDonwloadFolder(nameFile);
		if (fileToOpen.exists()){
			// decodeFile can still return null when the file exists but is not a decodable image.
			return BitmapFactory.decodeFile(fileToOpen.getAbsolutePath());
		}else{
			return null;
		}
	}

	private static File getDonwloadFolder(){
		return Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS);
	}
	/**
	 * The name is resolved as a child of the public Downloads directory, and no directories are
	 * created.
	 */
	private static File getDonwloadFolder(String nameFile){
		File path = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS);
        return new File(path, nameFile);
	}

    /**
     * Takes a full path, unlike the Downloads helpers, and returns null when nothing exists there.
     */
    public static File openFile(String nameFile){
        File fileTo = new File(nameFile);
        if (fileTo.exists()) {
            return fileTo;
        } else {
            return null;
        }
    }
}
