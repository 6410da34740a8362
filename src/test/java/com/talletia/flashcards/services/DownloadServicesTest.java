/*
 * Tests DownloadService and DownloadFileService against a local HTTP server that serves files from
 * stubs/downloads. The download_server setting is pointed at that server before each test. Every
 * request names a downloads.example URL yet expects the local files, so the services must send
 * requests to the host in that setting. Each request carries id 3, language de and a receiver that
 * records every result code and keeps the last bundle.
 */
package com.talletia.flashcards.services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;

import app.dialogs.ProgressStore;
import server.DownloadServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadServicesTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ArrayList<Integer> codes = new ArrayList<>();
    private Bundle last;
    private HttpServer server;

    @Before
    public void startServer() throws Exception {
        server = DownloadServer.start(0, "stubs/downloads");
        // The port is read back from the running server, so the setting matches whichever port it
        // actually bound.
        new ProgressStore(app).setStringSetting("download_server", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void stopServer() {
        // A delay of 0 stops the server at once, without waiting for open exchanges.
        server.stop(0);
    }

    private Intent request(String url) {
        return new Intent().putExtra("url", url).putExtra("id", 3).putExtra("language", "de")
                .putExtra("receiver", new ResultReceiver(null) {
                    @Override
                    protected void onReceiveResult(int resultCode, Bundle resultData) {
                        codes.add(resultCode);
                        last = resultData;
                    }
                });
    }

    private void download(String url) {
        Intent intent = request(url);
        // onHandleIntent is protected but reachable from this package; calling it directly runs
        // the whole fetch before the assertions.
        Robolectric.buildIntentService(DownloadService.class, intent).create().get().onHandleIntent(intent);
    }

    @Test
    public void downloadServiceReturnsTheFetchedLines() {
        download("http://downloads.example/dictionary/en/languages.txt");

        assertEquals(Arrays.asList(8320), codes);
        // The served file's lines come back in order in the list extra, alternating language names
        // and ids.
        assertEquals(Arrays.asList("German", "de", "French", "fr"), last.getStringArrayList("list"));
        assertEquals(3, last.getInt("id"));
        assertEquals("de", last.getString("language"));
    }

    @Test
    public void downloadServiceReportsAMissingFileAsFailure() {
        // A path the server lacks must give the single failure code, with the request id still
        // echoed back.
        download("https://downloads.example/data/missing.txt");

        assertEquals(Arrays.asList(8330), codes);
        assertEquals(3, last.getInt("id"));
    }

    @Test
    public void downloadFileServiceSavesTheFileAndReportsDone() throws Exception {
        Intent intent = request("https://downloads.example/user/photo.png").putExtra("filename", "user\\photo.jpg");
        Robolectric.buildIntentService(DownloadFileService.class, intent).create().get().onHandleIntent(intent);

        // A saved file gives two results, 1 then 2. The file is written in the app's files
        // directory under the literal name with a backslash, which on a Unix file system is one
        // file name, not a subfolder.
        assertEquals(Arrays.asList(1, 2), codes);
        assertEquals("user\\photo.jpg", last.getString("filename"));
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/downloads/user/photo.png")),
                Files.readAllBytes(new File(app.getFilesDir(), "user\\photo.jpg").toPath()));
    }

    @Test
    public void downloadFileServiceWithoutAUrlReportsAnError() {
        // Without a url the service sends only code 3 and still echoes the filename.
        Intent intent = request(null).putExtra("filename", "user\\photo.jpg");
        Robolectric.buildIntentService(DownloadFileService.class, intent).create().get().onHandleIntent(intent);

        assertEquals(Arrays.asList(3), codes);
        assertEquals("user\\photo.jpg", last.getString("filename"));
    }
}
