/*
 * Fetches a text resource and returns all of its lines to the ResultReceiver from the "receiver"
 * extra. The "id", "localization", "language" and "folder" extras are echoed back with the list so
 * the caller can match the result to its request. Success sends code 8320 with the lines; any
 * exception, including a missing url, sends 8330 carrying only the id.
 */
package com.talletia.flashcards.services;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import app.dialogs.ProgressStore;

public class DownloadService extends IntentService {
	private ResultReceiver resultReceiver;

	public DownloadService() {
		super("DownloadService");
	}

	/**
	 * The setting "download_server" points the named host at the local download server (stubs/server).
	 * A missing url stays null.
	 */
	static String serverUrl(ProgressStore preferences, String url_name) {
		// The anchored pattern replaces only a leading http or https prefix with that host; a url
		// on any other host comes back unchanged.
		return url_name == null ? null : url_name.replaceFirst("^https?://downloads\\.example", preferences.getStringSetting("download_server", "http://127.0.0.1:8080"));
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		long ms = System.currentTimeMillis();
		ProgressStore preferences = new ProgressStore(this.getBaseContext());
		resultReceiver = intent.getParcelableExtra("receiver");

		int task_id = intent.getIntExtra("id", 0);
		String url_name = intent.getStringExtra("url");
		String localization = intent.getStringExtra("localization");
		String language = intent.getStringExtra("language");
		String folder = intent.getStringExtra("folder");
		try {
			URL url = new URL(serverUrl(preferences, url_name));
			HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setRequestMethod("GET");
			BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
			String line;
			ArrayList<String> lines = new ArrayList<>();
			while((line = reader.readLine()) != null) lines.add(line);
			Bundle bundle = new Bundle();
			bundle.putInt("id", task_id);
			bundle.putString("localization", localization);
			bundle.putString("language", language);
			bundle.putString("folder", folder);
			bundle.putStringArrayList("list", lines);
			resultReceiver.send(8320, bundle);
			reader.close();
		} catch(Exception e) {
			e.printStackTrace();
			Bundle bundle = new Bundle();
			bundle.putInt("id", task_id);
			resultReceiver.send(8330, bundle);
		}
		System.out.println("[DownloadService]Total time: "+(System.currentTimeMillis()-ms)+"ms");
	}
}
