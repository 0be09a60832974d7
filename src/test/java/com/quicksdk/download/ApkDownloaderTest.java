/*
 * Tests ApkDownloader under Robolectric against a local HTTP server and records every message the
 * downloader posts to a main-looper handler. The server writes the first 1000 bytes of a 3000-byte
 * body and then waits on the hold latch before sending the rest, so a test can catch a download
 * midway. Each test waits through last() until the newest recorded message has the kind it
 * expects, then checks the saved file or the message's payload.
 */
package com.quicksdk.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.sun.net.httpserver.HttpServer;
import com.tellaza.kxtf.MainActivity;
import com.tellaza.kxtf.MainActivityTest;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApkDownloaderTest {

    /**
     * Every byte is zero except the first, 'P', and the last, 'K', so a saved file equal to this
     * array shows that both ends of the body arrived.
     */
    private final byte[] apk = new byte[3000];
    private final List<Message> messages = new ArrayList<>();
    /**
     * With a count of 0, await returns at once and the whole body is sent. A test replaces this
     * with a latch of count 1 before starting, which stalls bytes 1000 to 2999 until it calls
     * countDown.
     */
    private CountDownLatch hold = new CountDownLatch(0);
    private HttpServer server;
    private MainActivity activity;
    private ApkDownloader downloader;

    @Before
    public void serveAndLaunch() throws Exception {
        apk[0] = 'P';
        apk[2999] = 'K';
        // Port 0 binds any free port, and url() reads the chosen one back from the server's
        // address.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/game.apk", exchange -> {
            // The 3000-byte length is declared before any body bytes, so the client knows the
            // total size while the transfer is still stalled.
            exchange.sendResponseHeaders(200, apk.length);
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(apk, 0, 1000);
                body.flush();
                hold.await(); // a test may keep the rest back
                body.write(apk, 1000, apk.length - 1000);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        });
        server.start();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The list keeps copies because the looper recycles each original message once this
        // callback returns.
        downloader = new ApkDownloader(activity, new Handler(Looper.getMainLooper(), message -> {
            messages.add(Message.obtain(message));
            return true;
        }));
    }

    @After
    public void stop() {
        server.stop(0);
        activity.mTimer.cancel();
        activity.tipsTimer.cancel();
        // newTimer exists only after a sign-in has scheduled its work, hence the null check.
        if (activity.newTimer != null) activity.newTimer.cancel(); // a sign-in's pending new_init
    }

    private String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/game.apk";
    }

    /**
     * Earlier messages of other kinds are ignored. If the newest message never has this kind,
     * waitFor's assertion fails after about five seconds.
     */
    private Message last(int what) throws InterruptedException {
        MainActivityTest.waitFor(() -> !messages.isEmpty() && messages.get(messages.size() - 1).what == what);
        return messages.get(messages.size() - 1);
    }

    @Test
    public void downloadSavesTheFileUnderItsNameWithProgress() throws Exception {
        downloader.startDownload(url(), "game.apk");
        last(ApkDownloader.WHAT_DOWNLOAD_SUCC);
        // Messages arrive in order: the total length first, then progress, with success last.
        assertEquals(ApkDownloader.WHAT_DOWNLOAD_LENGTH, messages.get(0).what);
        assertEquals(ApkDownloader.WHAT_DOWNLOAD_POG, messages.get(1).what);
        assertTrue(downloader.getSaveDir().endsWith("/gameApk/YOUR_PRODUCT_CODE"));
        assertArrayEquals(apk, Files.readAllBytes(new File(downloader.getSaveDir(), "game.apk").toPath()));
    }

    @Test
    public void cancelDeletesThePartialFileAndSaysSo() throws Exception {
        // Holding the server after 1000 bytes guarantees that the cancel below lands while the
        // file is only partly written.
        hold = new CountDownLatch(1);
        downloader.startDownload(url(), "game.apk");
        last(ApkDownloader.WHAT_DOWNLOAD_POG);
        downloader.cancel();
        // Releasing the server lets its handler thread finish once the client has stopped reading.
        hold.countDown();
        last(ApkDownloader.WHAT_DOWNLOAD_CANCEL);
        assertFalse(new File(downloader.getSaveDir(), "game.apk").exists());
        // Neither the requested name nor the downloader's own apkFileName may remain on disk after
        // a cancel.
        assertFalse(new File(downloader.getSaveDir(), downloader.apkFileName).exists());
    }

    @Test
    public void refusedConnectionSendsTheExceptionMessageAndARetryStillSaves() throws Exception {
        int closedPort;
        // Binding port 0 and closing the socket at once leaves a port with no listener, so the
        // connection is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        downloader.startDownload("http://127.0.0.1:" + closedPort + "/game.apk", "game.apk");
        // The exception message carries a non-null obj with the failure's text.
        assertNotNull(last(ApkDownloader.WHAT_DOWNLOAD_EXCEPTION).obj);
        Thread.sleep(200); // the failed download's thread ends just after its message

        // the same downloader tries again into its save folder
        downloader.startDownload(url(), "game.apk");
        last(ApkDownloader.WHAT_DOWNLOAD_SUCC);
    }
}
