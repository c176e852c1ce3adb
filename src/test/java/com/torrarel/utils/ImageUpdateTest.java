/*
 * Tests ImageUpdate, which takes a list of ImageBean entries and an optional token list and
 * reports once through UpdateListener.onUploaded. Nothing but the constructor and setListener is
 * called, so the batch is expected to start when built; upload then settles up to 100 rounds until
 * the callback fires, settles once more and asserts exactly one call. tile() makes the empty add
 * tile, photo() writes a temporary file holding the given bytes, and fetch() downloads a returned
 * URL so its bytes can be compared with what was sent.
 */
package com.torrarel.utils;

import com.torrarel.RentingApplication;
import com.torrarel.TestSupport;
import com.torrarel.bean.ImageBean;
import com.torrarel.network.HttpRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import okhttp3.Request;
import okhttp3.Response;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The batch upload: the add tile at index 0, one upload per local path, one callback when all have finished. */
@RunWith(RobolectricTestRunner.class)
public class ImageUpdateTest {

    @Test
    public void allUploadedGiveOneCallbackWithEveryUrl() throws IOException {
        // Photos holding bytes 1, 2 and 3 give three beans in the same order, each URL serving the
        // byte that was uploaded.
        ArrayList<ImageBean> done = upload(tile(), photo((byte) 1), photo((byte) 2), photo((byte) 3));
        assertEquals(3, done.size());
        for (int i = 0; i < 3; i++) {
            assertArrayEquals(new byte[]{(byte) (i + 1)}, fetch(done.get(i).url));
        }
        // A bean that already has a URL and the true flag comes back among the results.
        ImageBean kept = new ImageBean(null, "http://127.0.0.1/kept.png", true);
        assertTrue(upload(tile(), kept).contains(kept));
    }

    @Test
    public void failedUploadsStillEndTheBatch() throws IOException {
        // The empty photo fails, so only the one holding 2 is returned; a batch whose only photo
        // fails still answers, with an empty list.
        ArrayList<ImageBean> done = upload(tile(), photo(), photo((byte) 2));
        assertEquals(1, done.size());
        assertArrayEquals(new byte[]{2}, fetch(done.get(0).url));
        done = upload(tile(), photo());
        assertEquals(0, done.size());
    }

    @Test
    public void aListHandedBackOrASingleImageIsUploadedWhole() throws IOException {
        ArrayList<ImageBean> done = upload(tile(), photo((byte) 1), photo((byte) 2), photo((byte) 3));
        // The returned list, with no add tile at the front, is sent again whole and still gives
        // three URLs with the same bytes; a single photo with no tile is uploaded too.
        done = upload(done.toArray(new ImageBean[0]));
        assertEquals(3, done.size());
        for (int i = 0; i < 3; i++) {
            assertArrayEquals(new byte[]{(byte) (i + 1)}, fetch(done.get(i).url));
        }
        assertArrayEquals(new byte[]{4}, fetch(upload(photo((byte) 4)).get(0).url));
    }

    @Test
    public void givenTokensWithNothingToUploadOrNoTokensStillAnswer() throws IOException {
        ImageBean kept = new ImageBean(null, "http://127.0.0.1/kept.png", true);
        // A token list with only an already-uploaded bean to pass on still answers with that bean.
        assertTrue(upload(new ArrayList<>(Arrays.asList("t")), tile(), kept).contains(kept));
        System.setProperty("renting.server", "http://127.0.0.1:1");
        // With nothing listening on port 1 the photo fails, and only the kept bean is returned.
        assertEquals(Arrays.asList(kept), upload(tile(), photo((byte) 1), kept));
    }

    private static ArrayList<ImageBean> upload(ImageBean... beans) {
        return upload(null, beans);
    }

    /** Runs one batch and returns what its single callback got. */
    private static ArrayList<ImageBean> upload(ArrayList<String> tokens, ImageBean... beans) {
        final ArrayList<ArrayList<ImageBean>> calls = new ArrayList<>();
        ImageUpdate update = new ImageUpdate(RentingApplication.context, new ArrayList<>(Arrays.asList(beans)), tokens);
        update.setListener(new ImageUpdate.UpdateListener() {
            @Override
            public void onUploaded(ArrayList<ImageBean> arrs) {
                calls.add(arrs);
            }
        });
        // Uploads finish asynchronously, so settling repeats until the callback arrives; the extra
        // settle afterwards gives a second callback the chance to appear, so the check for exactly
        // one catches it.
        for (int i = 0; i < 100 && calls.isEmpty(); i++) {
            TestSupport.settle();
        }
        TestSupport.settle();
        assertEquals(1, calls.size());
        return calls.get(0);
    }

    private static ImageBean tile() {
        return new ImageBean();
    }

    /** An empty file fails to upload. */
    private static ImageBean photo(byte... content) throws IOException {
        File file = File.createTempFile("photo", ".jpg");
        Files.write(file.toPath(), content);
        // A local path, no URL and the false flag.
        return new ImageBean(file.getPath(), null, false);
    }

    private static byte[] fetch(String url) throws IOException {
        try (Response response = HttpRequest.getOkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            // try-with-resources closes the response after its body is read.
            return response.body().bytes();
        }
    }
}
