/*
 * Saves one web page into a directory, together with the images on its image-map lines, so the
 * page can be shown from local files. fetchPage empties the directory and writes the page line by
 * line through rewriteImageUrls. That method calls downloadFile for the image and points the line
 * at the local copy. Afterwards needsRetry and pageExists tell the caller the outcome.
 */
package com.solsatra.android.GAND.GloftFIEF;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

final public class PageDownloader {
	private String url;
	private String directory;
	private String fileName;

	/**
	 * needsRetry becomes false only when a fetch wrote at least one image byte; every failure path
	 * sets it true. pageExists becomes false on a 404 and is not reset here.
	 */
	boolean needsRetry = true;
	boolean pageExists = true;
	private boolean bytesWritten = false;

	public PageDownloader(String url, String directory, String fileName) {
		this.url = url;
		this.directory = directory;
		this.fileName = fileName;
	}

	private static String fileNameOf(String url) {
		int start = url.lastIndexOf('/') + 1;
		return url.substring(start);
	}

	private void downloadFile(String url, String outputFile) {
		try {
			URLConnection conn = new URL(url).openConnection();
			BufferedInputStream in = new BufferedInputStream(conn.getInputStream());

			BufferedOutputStream bufferedOutput = new BufferedOutputStream(new FileOutputStream(outputFile));

			int i = 0;
			while ((i = in.read()) != -1) {
				bufferedOutput.write(i);
				bytesWritten = true;
			}

			bufferedOutput.flush();
			bufferedOutput.close();
			in.close();
		} catch (IOException e) {
			needsRetry = true;
			e.printStackTrace();
		}
	}

	/**
	 * Only lines with an img tag that uses usemap are rewritten: the first http URL, up to the
	 * next double quote or the line's end, is downloaded into the directory and replaced by its
	 * bare file name.
	 */
	private String rewriteImageUrls(String line) {
		if (line.contains("<img") && line.contains("usemap")) {
			int imgIndex = line.indexOf("http");

			if (imgIndex != -1) {
				int imgIndexLast = imgIndex;
				while (imgIndexLast < line.length() && line.charAt(imgIndexLast) != '\"')
					imgIndexLast++;

				String imageURL = line.substring(imgIndex, imgIndexLast);
				downloadFile(imageURL, directory + "/" + fileNameOf(imageURL));
				line = line.replace(imageURL, fileNameOf(imageURL));
			}
		}

		return line;
	}

	public void fetchPage() {
		File dir = new File(directory);
		dir.mkdirs();
		bytesWritten = false;

		try {
			if (dir.isDirectory()) {
				String[] children = dir.list();
				// Every existing file in the directory is deleted before the page is written, so
				// images from an earlier fetch don't remain.
				for (int i = 0; i < children.length; i++) {
					new File(dir, children[i]).delete();
				}
			}
			PrintWriter out = new PrintWriter(new FileWriter(directory + "/" + fileName));
			BufferedReader reader = null;

			URL url = new URL(this.url);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			int responseCode = conn.getResponseCode();

			if (responseCode == 200) {
				// Page exists
				reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));

				String line;
				while ((line = reader.readLine()) != null) {
					line = rewriteImageUrls(line);
					out.println(line);
				}
			} else if (responseCode == 404) {
				// Page doesn't exist
				pageExists = false;
				needsRetry = true;
			} else {
				needsRetry = true;
			}

			if (reader != null)
				reader.close();
			out.close();

			if (bytesWritten)
				needsRetry = false;
		} catch (Exception e) {
			needsRetry = true;
			e.printStackTrace();
		}
	}
}
