/*
 * Downloads one URL on a background thread and stores the whole response body as a private app
 * file, with static helpers to read such a file back or test that it exists. startDownload records
 * the URL and starts a thread on run, which fetches only when the wrapper reports network access.
 * The output name comes from the static setOutputFileName, so it must be set before a download and
 * is shared by every instance.
 */
package com.solsatra.android.GAND.GloftFIEF;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import com.solsatra.android.wrapper.WrapperState;

final public class FileDownloader implements Runnable {
	/**
	 * Static, so one name serves all downloaders; it is read only when the body is written, so a
	 * later setOutputFileName call changes the target of a running download.
	 */
	private static String outputFileName = null;

	/**
	 * Non-null while a download thread is running; run sets it back to null when it ends, which
	 * lets startDownload begin another.
	 */
	private volatile Thread worker = null;
	private String url = null;
	private byte[] data = null;

	/**
	 * Sizes the buffer from available() and fills it with one read; returns null when the file
	 * can't be opened.
	 */
	public static byte[] readFileBytes(String fileName) {
		FileInputStream in = null;
		byte[] fileData = null;

		try {
			in = WrapperState.getContext().openFileInput(fileName);
			fileData = new byte[in.available()];
			in.read(fileData);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		return fileData;
	}

	/**
	 * The result depends only on whether a stream could be opened; the empty catch absorbs any
	 * failure from closing it.
	 */
	public static boolean fileExists(String fileName) {
		boolean ret = true;

		FileInputStream in = null;
		try {
			in = WrapperState.getContext().openFileInput(fileName);
		} catch (FileNotFoundException e) {
			ret = false;
		} finally {
			if (in != null) {
				ret = true;
			} else {
				ret = false;
			}

			try {
				in.close();
			} catch (Exception e) {
			} // Ignored
		}

		return ret;
	}

	public FileDownloader() { }

	public static void setOutputFileName(String fileName) {
		outputFileName = fileName;
	}

	@Override
	public final void run() {
		HttpURLConnection connection = null;
		InputStream inputStream = null;
		BufferedInputStream bis = null;
		// When there is no network, or no thread was started through startDownload, nothing is
		// fetched but worker is still cleared.
		if(WrapperState.isNetworkAvailable() && worker != null) {
			try {
				URL url = new URL(this.url);
				connection = (HttpURLConnection) url.openConnection();
				inputStream = connection.getInputStream();
				bis = new BufferedInputStream(inputStream);
	
				byte[] buffer = new byte[1024];
				int byteCounter = 0;
				data = null;
	
				while ((byteCounter = bis.read(buffer)) != -1) {
					// The buffer grows by each chunk read, so data holds the whole response of
					// this download.
					if (data != null) {
						// Resize stream for more read data
						byte[] tmpData = new byte[data.length + byteCounter];
						System.arraycopy(data, 0, tmpData, 0, data.length);
						System.arraycopy(buffer, 0, tmpData, data.length, byteCounter);
						data = tmpData;
					} else {
						data = new byte[byteCounter];
						System.arraycopy(buffer, 0, data, 0, byteCounter);
					}
				}
	
					FileOutputStream out = null;
					try {
						out = WrapperState.getContext().openFileOutput(outputFileName, Context.MODE_PRIVATE);
						out.write(data);
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (out != null) {
							try {
								out.close();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}

					System.gc();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (bis != null)
						bis.close();
					if (inputStream != null)
						inputStream.close();
					if (connection != null)
						connection.disconnect();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			worker = null;
		} else {
			worker = null;
		}
	}

	/**
	 * Ignored while a download is running, so a URL given then is dropped, not queued.
	 */
	public final void startDownload(String url) {
		if (worker == null) {
			this.url = url;
			worker = new Thread(this);
			worker.start();
		}
	}
}
