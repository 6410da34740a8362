/*
 * Downloads one file from a url into the app's private storage under the given filename, reporting
 * through the ResultReceiver from the "receiver" extra. Each chunk read sends code 1 with a
 * percentage, success sends code 2, and an IOException sends code 3; every result carries the
 * filename. The url host is rewritten by DownloadService.serverUrl before connecting.
 */
package com.talletia.flashcards.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import app.dialogs.ProgressStore;

public class DownloadFileService extends IntentService {
	private ResultReceiver resultReceiver;

	public DownloadFileService() {
		super("DownloadFileService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		long ms = System.currentTimeMillis();
		ProgressStore preferences = new ProgressStore(this.getBaseContext());
		resultReceiver = intent.getParcelableExtra("receiver");

		String filename = intent.getStringExtra("filename");
		String url_name = intent.getStringExtra("url");

		try {
			// Without a url, new URL(null) throws a MalformedURLException, reported as code 3.
			URL url = new URL(DownloadService.serverUrl(preferences, url_name));
			URLConnection connection = url.openConnection();
			connection.connect();

			// getContentLength gives -1 when the server sends no length, a case the progress
			// formula handles.
			int file_size = connection.getContentLength();
			//input
			InputStream input = new BufferedInputStream(connection.getInputStream());
			//output
			OutputStream output = openFileOutput(filename, Context.MODE_PRIVATE);

			byte buffer[] = new byte[1024];
			long total = 0;
			int read = 0;
			// Each read returns up to 1024 bytes and -1 at the end of the stream, so a 2500-byte
			// file takes three reads and sends three progress results.
			while((read = input.read(buffer)) != -1) {
				total += read;
				output.write(buffer, 0, read);
				Bundle bundle = new Bundle();
				bundle.putString("filename", filename);
				// Percent of the reported content length, e.g. 512 of 2048 bytes gives 25, and 0
				// while the length is unknown (-1). total is a long, so total*100 does not
				// overflow for large files.
				bundle.putInt("progress", file_size > 0 ? (int) (total*100/file_size) : 0);
				resultReceiver.send(1, bundle);
			}
			output.flush();
			output.close();
			input.close();
			Bundle bundle = new Bundle();
			bundle.putString("filename", filename);
			resultReceiver.send(2, bundle);
		} catch(IOException e) {
			e.printStackTrace();
			Bundle bundle = new Bundle();
			bundle.putString("filename", filename);
			resultReceiver.send(3, bundle);
		}
		System.out.println("[DownloadFileService]Total time: "+(System.currentTimeMillis()-ms)+"ms");
	}
}
