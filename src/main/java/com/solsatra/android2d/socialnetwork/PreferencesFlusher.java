/*
 * Saves the shared file offset and length tables from SocialNetwork_Facebook into two private
 * preference files on a background-priority thread. When the save is done, it clears the
 * isSavingFileInfo flag.
 */
package com.solsatra.android2d.socialnetwork;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.Process;

import com.solsatra.android.wrapper.WrapperState;

import java.io.OutputStream;
import java.util.Enumeration;

final class  PreferencesFlusher implements Runnable{
	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void run(){
		// Looper.prepare throws if the thread already has a looper, so this must run on a fresh
		// worker thread.
		Looper.prepare();
		Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
 
		Enumeration<String> keys = SocialNetwork_Facebook.fileOffsets.keys();
			
		SharedPreferences.Editor offsetEditor = WrapperState.getContext().getSharedPreferences("FileOfOffsets",Context.MODE_PRIVATE).edit();
		SharedPreferences.Editor lengthsEditor = WrapperState.getContext().getSharedPreferences("FileOfLengths",Context.MODE_PRIVATE).edit();
		if(keys != null){
			while(keys.hasMoreElements()){
				String key = keys.nextElement();
				try {
					// A key with no length entry throws on unboxing and is skipped. Keys with zero
					// or negative length store neither their offset nor their length.
					if(SocialNetwork_Facebook.fileLengths.get(key) > 0){
						offsetEditor.putInt(key, SocialNetwork_Facebook.fileOffsets.get(key));
						lengthsEditor.putInt(key, SocialNetwork_Facebook.fileLengths.get(key));
					}
				} catch (Exception e) {
				}	
			}
		} 
		// The two files are committed separately, so the offsets can be written even if the
		// lengths commit fails.
		offsetEditor.commit();
		lengthsEditor.commit();
		try {
			OutputStream outputStream = null;
			outputStream.flush();
		} catch (Exception e){
            //Dummy block of code
		}
		// The flag is cleared only after both commits have returned.
		SocialNetwork_Facebook.isSavingFileInfo = false;
	}
}
