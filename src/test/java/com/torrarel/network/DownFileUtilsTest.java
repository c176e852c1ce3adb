/*
 * Tests DownFileUtils.downLoadFile against the test backend and a hand-made server, through
 * Recorder, a ReqProgressCallBack that stores each progress pair and the final result and releases
 * a latch in onFinish. download starts one transfer and waits up to 15 seconds on that latch, so
 * each case needs onFinish called on success and on failure alike. The cases cover a full download
 * with rising progress and reuse of the saved file, a missing target folder, a refused connection,
 * a path the backend does not serve, and a reply cut short.
 */
package com.torrarel.network;

import com.torrarel.TestRentingApplication;
import com.torrarel.listener.ReqProgressCallBack;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DownFileUtilsTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    private String url() {
        return "http://127.0.0.1:" + TestRentingApplication.backend.port() + "/download/app-update.apk";
    }

    @Test
    public void downloadWritesTheFileReportingProgressAndIsNotFetchedTwice() throws Exception {
        Recorder first = download(url(), dir.getRoot().getPath());
        assertTrue(first.ok);
        assertEquals(20480, first.file.length());
        // The file is named by the URL's hashCode plus .apk, so one URL always maps to one file,
        // which is what lets the second download find it.
        assertEquals(first.file.getName(), url().hashCode() + ".apk");
        // 20480 bytes arrive in at least ten progress calls, each giving total 20480 and a count
        // that rises strictly and ends at 20480.
        assertTrue(first.progress.size() >= 10);
        long last = 0;
        for (long[] p : first.progress) {
            assertEquals(20480, p[0]);
            assertTrue(p[1] > last);
            last = p[1];
        }
        assertEquals(20480, last);

        Recorder again = download(url(), dir.getRoot().getPath());
        assertTrue(again.ok);
        assertEquals(first.file, again.file);
        // The second download succeeds with the same file but no progress calls, so the saved file
        // was reused without fetching again.
        assertTrue(again.progress.isEmpty());
    }

    @Test
    public void unreachableServerOrMissingFolderReportsFailure() throws Exception {
        assertFalse(download(url(), new File(dir.getRoot(), "missing").getPath()).ok);

        // Closing the socket right away leaves its port with nothing listening.
        ServerSocket socket = new ServerSocket(0);
        socket.close();
        System.setProperty("renting.server", "http://127.0.0.1:" + socket.getLocalPort());
        Recorder failed = download(url(), dir.getRoot().getPath());
        assertFalse(failed.ok);
        assertFalse(failed.file.exists());
    }

    @Test
    public void errorStatusOrCutDownloadFailsAndLeavesNoFile() throws Exception {
        Recorder missing = download(url().replace("app-update", "none"), dir.getRoot().getPath());
        assertFalse(missing.ok);
        assertFalse(missing.file.exists());

        // This server promises 20480 bytes in Content-Length, sends only 100 and closes; the
        // download must fail and leave no partial file.
        final ServerSocket server = new ServerSocket(0);
        new Thread(() -> {
            try (Socket socket = server.accept()) {
                socket.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 20480\r\n\r\n".getBytes());
                socket.getOutputStream().write(new byte[100]);
            } catch (Exception ignored) {
            }
        }).start();
        System.setProperty("renting.server", "http://127.0.0.1:" + server.getLocalPort());
        Recorder cut = download(url(), dir.getRoot().getPath());
        server.close();
        assertFalse(cut.ok);
        assertFalse(cut.file.exists());
    }

    private static Recorder download(String url, String folder) throws InterruptedException {
        Recorder recorder = new Recorder();
        DownFileUtils.downLoadFile(url, folder, recorder);
        // await returns false on timeout, which fails the test instead of letting it hang.
        assertTrue(recorder.done.await(15, TimeUnit.SECONDS));
        return recorder;
    }

    private static class Recorder implements ReqProgressCallBack {
        final List<long[]> progress = new ArrayList<>();
        final CountDownLatch done = new CountDownLatch(1);
        /**
         * ok and file are written on the callback's thread and read after await; the latch's
         * countDown and await order those writes before the reads.
         */
        boolean ok;
        File file;

        @Override
        public void onProgress(long total, long current) {
            progress.add(new long[]{total, current});
        }

        @Override
        public void onFinish(boolean isOk, File downFile) {
            ok = isOk;
            file = downFile;
            done.countDown();
        }
    }
}
