/*
 * Robolectric checks of the owner's house flows against the backend named by the renting.server
 * property. Tests mix UI clicks with direct form posts through api(), which uses the app's own
 * OkHttp client to register tenants, apply, add houses and read back what was saved. next() reads
 * started intents from the application, and start() asserts the target class before building the
 * screen, so each step of a multi-screen flow is checked to lead where expected. Shared JVM state
 * is changed along the way: offline() sets proxy properties that noProxy clears after each test,
 * and relay() swaps renting.server until the test restores it. Uploads and the map search answer
 * on other threads, so await polls the main looper until a result appears.
 */
package com.torrarel;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pingplusplus.android.Pingpp;
import com.pingplusplus.android.PaymentActivity;
import com.sun.net.httpserver.HttpServer;
import com.torrarel.activity.WeexActicity;
import com.torrarel.activity.house.AddressSelectActivity;
import com.torrarel.activity.house.CreateLabelActivity;
import com.torrarel.activity.house.HouseCertificationActicity;
import com.torrarel.activity.house.HouseDesActivity;
import com.torrarel.activity.house.HouseDesPicActivity;
import com.torrarel.activity.house.HouseRentedActivity;
import com.torrarel.activity.house.HouseSucceedActivity;
import com.torrarel.activity.house.LabelSubwaySelectActivty;
import com.torrarel.activity.house.MyFaBuHouseActivity;
import com.torrarel.activity.house.RenZhengPayActivity;
import com.torrarel.activity.house.RoomAmenitiesActivity;
import com.torrarel.activity.house.SelectMapActivity;
import com.torrarel.activity.qianyue.ContractDesActivity;
import com.torrarel.activity.set.FeedbackActivity;
import com.torrarel.bean.HouseDesBean;
import com.torrarel.network.HttpRequest;
import com.torrarel.weexmodule.UpdateUserInfoModule;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The owner's house list and its actions, publishing a house, certifying and paying. */
@RunWith(RobolectricTestRunner.class)
public class HouseTest {

    @After
    public void noProxy() {
        // offline() points both schemes at a local proxy; clearing the properties keeps the next
        // test's requests from being sent there.
        for (String key : new String[]{"http.proxyHost", "http.proxyPort", "https.proxyHost", "https.proxyPort"}) {
            System.clearProperty(key);
        }
    }

    @Test
    public void myHousesCloseOpenEditDeleteThenPublish() {
        TestSupport.signIn();
        // The demo house 20001 at 88 Demo Road is the first row for user 10001.
        MyFaBuHouseActivity act = Robolectric.buildActivity(MyFaBuHouseActivity.class).setup().get();
        TestSupport.settle();
        assertTrue(TestSupport.texts(item(act, 0)).contains("88 Demo Road"));
        // A first close click turns the button to n5 and the status to n20; a second click turns
        // the button back to n4.
        item(act, 0).findViewById(R.id.close).performClick();
        TestSupport.settle();
        assertEquals(act.getString(R.string.n5), text(item(act, 0), R.id.close));
        assertEquals(act.getString(R.string.n20), text(item(act, 0), R.id.status));
        item(act, 0).findViewById(R.id.close).performClick();
        TestSupport.settle();
        assertEquals(act.getString(R.string.n4), text(item(act, 0), R.id.close));

        item(act, 0).findViewById(R.id.update).performClick();
        // The edit button opens the Weex page release.js with the row's house id.
        Intent edit = next();
        assertEquals("release.js", edit.getStringExtra("LoadFile"));
        assertEquals("20001", edit.getStringExtra("houseId"));

        item(act, 0).findViewById(R.id.delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.settle();
        assertEquals(View.VISIBLE, act.findViewById(R.id.fabu_house_ll).getVisibility());
        assertEquals(View.GONE, act.findViewById(R.id.recyclerView_rl).getVisibility());
        act.findViewById(R.id.fabu_house).performClick();
        Intent publish = next();
        assertEquals(WeexActicity.class.getName(), publish.getComponent().getClassName());
        assertEquals("fabuhouse", publish.getStringExtra("online"));
        // Publishing from the empty state passes no houseId, which marks a new house rather than
        // an edit.
        assertNull(publish.getStringExtra("houseId"));
    }

    @Test
    public void applicantRejectContractReturnDepositEvaluate() throws IOException {
        TestSupport.signIn();
        // Two tenants apply for house 20001. Only the second application is confirmed, through the
        // API directly, so the two applicant rows start in different states.
        String first = apply("13900000001")[1];
        String[] second = apply("13900000002");
        api("/house/confirmApply", "userId", "10001", "applyId", second[1]);
        MyFaBuHouseActivity act = Robolectric.buildActivity(MyFaBuHouseActivity.class).setup().get();
        TestSupport.settle();
        // While applications are pending, the house row hides delete.
        assertEquals(View.GONE, item(act, 0).findViewById(R.id.delete).getVisibility());
        // A tenant registered by apply() has no sex icon set.
        assertNull(((ImageView) applicant(act, 0).findViewById(R.id.sex)).getDrawable());
        applicant(act, 0).findViewById(R.id.btn2).performClick();
        Intent contract = next();
        assertEquals(ContractDesActivity.class.getName(), contract.getComponent().getClassName());
        // The unconfirmed first applicant's contract opens with isShow 2 and its own applyId, both
        // as an extra and in the URL query.
        assertEquals(2, contract.getIntExtra("isShow", 0));
        assertEquals(first, contract.getStringExtra("applyId"));
        assertTrue(contract.getStringExtra("url").contains("applyId=" + first + "&"));
        assertEquals(act.getString(R.string.n11), text(applicant(act, 0), R.id.btn1));
        applicant(act, 0).findViewById(R.id.btn1).performClick();
        TestSupport.settle();
        // Clicking btn1 (n11) on the first applicant turns it to n15, and the house becomes
        // deletable again.
        assertEquals(act.getString(R.string.n15), text(applicant(act, 0), R.id.btn1));
        assertEquals(View.VISIBLE, item(act, 0).findViewById(R.id.delete).getVisibility());

        applicant(act, 1).findViewById(R.id.btn2).performClick();
        // The confirmed applicant's contract opens with isShow 0.
        assertEquals(0, next().getIntExtra("isShow", 2));
        assertEquals(act.getString(R.string.n12), text(applicant(act, 1), R.id.btn1));
        applicant(act, 1).findViewById(R.id.btn1).performClick();
        TestSupport.settle();
        // btn1 goes from n12 to n13 after its request settles; a further click opens feedback for
        // this house and this tenant's user id.
        assertEquals(act.getString(R.string.n13), text(applicant(act, 1), R.id.btn1));
        applicant(act, 1).findViewById(R.id.btn1).performClick();
        Intent feedback = next();
        assertEquals(FeedbackActivity.class.getName(), feedback.getComponent().getClassName());
        assertEquals("20001", feedback.getStringExtra("houseId"));
        assertEquals(second[0], feedback.getStringExtra("otherId"));
    }

    @Test
    public void myHousesRowsShowOnlyTheirOwnDeleteAndPhotos() throws IOException {
        TestSupport.signIn();
        // One application on the demo house and five extra houses give a list long enough that
        // rows scroll off screen and their holders are reused.
        apply("13900000001");
        for (int i = 0; i < 5; i++) {
            addHouse();
        }
        MyFaBuHouseActivity act = Robolectric.buildActivity(MyFaBuHouseActivity.class).setup().get();
        TestSupport.settle();
        RecyclerView list = (RecyclerView) act.findViewById(R.id.recyclerView);
        // the last row is bound in a holder that showed a deletable house
        list.scrollBy(0, 100000);
        View last = list.getChildAt(list.getChildCount() - 1);
        assertTrue(TestSupport.texts(last).contains("88 Demo Road"));
        assertEquals(View.GONE, last.findViewById(R.id.delete).getVisibility());
        // and the first rows, without photos, in the one that showed its photos
        list.scrollBy(0, -100000);
        for (int i = 0; i < list.getChildCount(); i++) {
            String photo = String.valueOf(((SimpleDraweeView) list.getChildAt(i).findViewById(R.id.image1)).getController());
            // A row without photos must not keep the demo house's h20001 image from a recycled
            // holder.
            assertTrue(photo, !photo.contains("h20001"));
        }
    }

    @Test
    public void publishHouseScreenByScreen() throws Exception {
        TestSupport.signIn();
        // An empty houseId starts the publish chain at HouseDesActivity as a new house.
        new UpdateUserInfoModule().openURL("{\"online\":\"fabuhouse\",\"introduce\":\"Hi\",\"houseId\":\"\"}");
        HouseDesActivity des = start(HouseDesActivity.class, next());
        TestSupport.settle();
        des.findViewById(R.id.text_type).performClick();
        // Each pick(...) gives one row per picker column. The saved record later reads rentTypeId
        // 2 and timeTypeId 2 here, then bedroom 3 and bathroom 1 from pick(2, 0).
        pick(1, 1);
        des.findViewById(R.id.room_num).performClick();
        pick(2, 0);
        ((TextView) des.findViewById(R.id.edit_floor)).setText("5");
        ((TextView) des.findViewById(R.id.room_size)).setText("4㎡5");
        des.findViewById(R.id.label_ll).performClick();
        Intent tagsAsked = next();
        LabelSubwaySelectActivty tags = start(LabelSubwaySelectActivty.class, tagsAsked);
        tags.findViewById(R.id.create_label).performClick();
        Intent labelAsked = next();
        CreateLabelActivity create = start(CreateLabelActivity.class, labelAsked);
        ((TextView) create.findViewById(R.id.label)).setText("Balcony");
        // The view with id switch_language works as this screen's confirm: after the click the
        // screen is finishing, and handBack passes its result to the tag picker.
        create.findViewById(R.id.switch_language).performClick();
        handBack(tags, labelAsked, create);
        // Row 0 of the tag list is 近地铁, which is later saved alongside the created Balcony tag.
        item(tags, 0).performClick();
        tags.findViewById(R.id.switch_language).performClick();
        handBack(des, tagsAsked, tags);
        des.findViewById(R.id.next_btn).performClick();

        HouseRentedActivity rented = start(HouseRentedActivity.class, next());
        ((TextView) rented.findViewById(R.id.money)).setText("3000 RMB");
        ((TextView) rented.findViewById(R.id.yajin)).setText("6000");
        rented.findViewById(R.id.next_btn).performClick();

        AddressSelectActivity address = start(AddressSelectActivity.class, next());
        address.findViewById(R.id.address_ll).performClick();
        pick(1, 0);
        pickSubway(address, 0);
        address.findViewById(R.id.address_ll).performClick();
        // Picking another district clears the subway chosen for the first one, so it is chosen
        // again below; the last choice saves as 9号线 with district 12.
        pick(0, 1);
        assertEquals("", text(address.getWindow().getDecorView(), R.id.subway));
        ((TextView) address.findViewById(R.id.address_edit)).setText("9 Test Road");
        pickSubway(address, 2);
        address.findViewById(R.id.next_btn).performClick();

        offline();
        SelectMapActivity map = start(SelectMapActivity.class, next());
        // The map answers on another thread, so confirm is clicked until an intent comes out. The
        // searched point's longitude is 121.4737.
        Intent searched = await(() -> {
            map.findViewById(R.id.queding).performClick();
            return next();
        });
        assertEquals("121.4737", ((HouseDesBean) searched.getSerializableExtra("data")).longitude);
        View mapView = map.findViewById(R.id.map);
        long now = SystemClock.uptimeMillis();
        // A tap at (100,100) followed by 500 ms of idling moves the chosen point. The final saved
        // longitude still starts with 121.47 but is no longer the searched value.
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 100, 100, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        map.findViewById(R.id.queding).performClick();

        HouseDesPicActivity pic = start(HouseDesPicActivity.class, next());
        pickPhotos(pic, item(pic, 0), photos(3));
        // The lambda returns null while the upload dialog still shows, so the wait lasts until
        // uploading ends.
        await(() -> ShadowDialog.getLatestDialog().isShowing() ? null : true);
        ((TextView) pic.findViewById(R.id.house_des)).setText("Sunny");
        pic.findViewById(R.id.next_btn).performClick();

        // The amenities screen is started only after the uploads return, so its intent is also
        // awaited.
        RoomAmenitiesActivity amenities = start(RoomAmenitiesActivity.class, await(HouseTest::next));
        TestSupport.settle();
        // Row 1 of the amenities list is saved as 无线网络.
        item(amenities, 1).performClick();
        amenities.findViewById(R.id.next_btn).performClick();
        TestSupport.settle();
        start(HouseSucceedActivity.class, next()).findViewById(R.id.jieshou).performClick();
        assertEquals(MyFaBuHouseActivity.class.getName(), next().getComponent().getClassName());

        JsonObject list = api("/house/getMyHouseRelease", "userId", "10001").getAsJsonObject("data");
        JsonObject house = saved(list.getAsJsonArray("list").get(0).getAsJsonObject().get("id").getAsString());
        // Read in order: rentType, timeType, bedroom, bathroom, floor, area, rent, deposit,
        // district, address, description, then the selected tags, subways and devices, and finally
        // the photo count of 3.
        assertEquals("2,2,3,1,5,45,3000,6000,12,9 Test Road,Sunny,近地铁,Balcony,9号线,无线网络,3", describe(house));
        String longitude = house.get("longitude").getAsString();
        assertTrue(longitude, longitude.startsWith("121.47") && !longitude.equals("121.4737"));
    }

    @Test
    public void editHouseKeepsItsDataAndUpdates() throws Exception {
        TestSupport.signIn();
        new UpdateUserInfoModule().openURL("{\"online\":\"fabuhouse\",\"introduce\":\"\",\"houseId\":\"20001\"}");
        String backend = System.getProperty("renting.server");
        // The house config answer is held back 500 ms, so the house's own data can arrive before
        // the config does. The rent type shown must still come from the house.
        HttpServer relay = relay(backend, "/house/getHouseConfig");
        HouseDesActivity des = start(HouseDesActivity.class, next());
        TestSupport.settle();
        relay.stop(0);
        // relay() replaced renting.server, so the real backend is put back before the next
        // request.
        System.setProperty("renting.server", backend);
        assertEquals("Whole Short term", ((TextView) des.findViewById(R.id.text_type)).getText().toString());
        des.findViewById(R.id.next_btn).performClick();
        // The steps are passed through unchanged, and only one photo is added, so the saved record
        // must match the original fields.
        start(HouseRentedActivity.class, next()).findViewById(R.id.next_btn).performClick();
        start(AddressSelectActivity.class, next()).findViewById(R.id.next_btn).performClick();
        offline();
        start(SelectMapActivity.class, next()).findViewById(R.id.queding).performClick();
        HouseDesPicActivity pic = start(HouseDesPicActivity.class, next());
        pickPhotos(pic, item(pic, 0), photos(1));
        await(() -> ShadowDialog.getLatestDialog().isShowing() ? null : true);
        pic.findViewById(R.id.next_btn).performClick();
        RoomAmenitiesActivity amenities = start(RoomAmenitiesActivity.class, await(HouseTest::next));
        TestSupport.settle();
        amenities.findViewById(R.id.next_btn).performClick();
        TestSupport.settle();
        assertEquals(HouseSucceedActivity.class.getName(), next().getComponent().getClassName());
        JsonObject house = saved("20001");
        assertEquals("1,2,2,1,6,60,6000,6000,11,88 Demo Road,Bright flat near the metro,近地铁,朝南,1号线,空调,无线网络,3", describe(house));
        // No tap moved the map, so the stored longitude 121.43 is kept.
        assertEquals("121.43", house.get("longitude").getAsString());
        assertTrue(house.getAsJsonArray("imgs").get(0).getAsString().endsWith("/img/h20001-1.png"));

        // A SelectMapActivity opened with isUpdate 1 and a new keyword searches again and hands
        // back the searched point.
        SelectMapActivity moved = start(SelectMapActivity.class, new Intent(RuntimeEnvironment.getApplication(), SelectMapActivity.class)
                .putExtra("data", new HouseDesBean()).putExtra("keyWord", "9 New Road").putExtra("city", "Shanghai").putExtra("isUpdate", 1));
        Intent searched = await(() -> {
            moved.findViewById(R.id.queding).performClick();
            return next();
        });
        assertEquals("121.4737", ((HouseDesBean) searched.getSerializableExtra("data")).longitude);
    }

    @Test
    public void certifyHouseThenPay() throws Exception {
        TestSupport.signIn();
        // The newly added house is the list's first row, and that row is the one certified.
        addHouse();
        MyFaBuHouseActivity list = Robolectric.buildActivity(MyFaBuHouseActivity.class).setup().get();
        TestSupport.settle();
        item(list, 0).findViewById(R.id.renzheng).performClick();
        HouseCertificationActicity cert = start(HouseCertificationActicity.class, next());
        TestSupport.settle();
        cert.findViewById(R.id.next_btn).performClick();
        // Next before any photo asks for the ID card.
        assertEquals("请上传身份证", ShadowToast.getTextOfLatestToast());
        pickPhotos(cert, cert.findViewById(R.id.image), photos(1));
        // once the ID photo's upload has come back, next asks for the material photos
        await(() -> {
            cert.findViewById(R.id.next_btn).performClick();
            return "请上传资料图片".equals(ShadowToast.getTextOfLatestToast()) ? true : null;
        });
        // Picking the ID photo again makes next ask for the ID card until that upload too has come
        // back.
        pickPhotos(cert, cert.findViewById(R.id.image), photos(1));
        cert.findViewById(R.id.next_btn).performClick();
        assertEquals("请上传身份证", ShadowToast.getTextOfLatestToast());
        await(() -> {
            cert.findViewById(R.id.next_btn).performClick();
            return "请上传资料图片".equals(ShadowToast.getTextOfLatestToast()) ? true : null;
        });
        pickPhotos(cert, item(cert, 0), photos(2));
        cert.findViewById(R.id.next_btn).performClick();
        // The fee popup appears only after the material uploads, so it is awaited; it must show
        // 99.00.
        View popup = await(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()).getContentView();
        assertEquals("99.00", text(popup, R.id.money));
        popup.findViewById(R.id.next_btn).performClick();

        RenZhengPayActivity pay = start(RenZhengPayActivity.class, next());
        ((CheckBox) pay.findViewById(R.id.weixin_pay)).setChecked(true);
        // This queues a success result for the stubbed payment screen, so the returned result
        // shows 支付成功.
        Pingpp.setNextResult("success", "", "");
        pay.findViewById(R.id.next_btn).performClick();
        TestSupport.settle();
        Intent paying = next();
        PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class, paying).setup().get();
        shadowOf(pay).receiveResult(paying, shadowOf(payment).getResultCode(), shadowOf(payment).getResultIntent());
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        MyFaBuHouseActivity after = start(MyFaBuHouseActivity.class, next());
        TestSupport.settle();
        // Back on the list, the certified house shows status n18.
        assertEquals(after.getString(R.string.n18), text(item(after, 0), R.id.status));
    }

    @Test
    public void houseFormsRefuseIncompleteInput() throws Exception {
        TestSupport.signIn();
        HouseDesActivity des = Robolectric.buildActivity(HouseDesActivity.class).setup().get();
        TestSupport.settle();
        // Each refused call clicks next and expects one message with no screen started: n31 with
        // nothing filled, then n33 after a floor.
        refused(des, R.string.n31);
        ((TextView) des.findViewById(R.id.edit_floor)).setText("5");
        refused(des, R.string.n33);
        ((TextView) des.findViewById(R.id.room_size)).setText("㎡");
        // A size of only the unit sign still gives n33; a plain 45 moves the check on to n29.
        refused(des, R.string.n33);
        ((TextView) des.findViewById(R.id.room_size)).setText("45");
        refused(des, R.string.n29);
        String backend = System.getProperty("renting.server");
        System.setProperty("renting.server", "http://127.0.0.1:1");
        HouseDesActivity again = Robolectric.buildActivity(HouseDesActivity.class).setup().get();
        TestSupport.settle();
        System.setProperty("renting.server", backend);
        ((TextView) again.findViewById(R.id.edit_floor)).setText("5");
        ((TextView) again.findViewById(R.id.room_size)).setText("45");
        again.findViewById(R.id.label_ll).performClick();
        // A tag list is handed back directly as the picker's result, so only the rent type is
        // missing and next names it.
        shadowOf(again).receiveResult(next(), Activity.RESULT_OK, new Intent().putExtra("data", new ArrayList<>(Arrays.asList("Quiet"))));
        again.findViewById(R.id.next_btn).performClick();
        assertEquals("请选择出租类型", ShadowToast.getTextOfLatestToast());
        assertNull(next());

        Intent bean = new Intent().putExtra("data", new HouseDesBean());
        HouseRentedActivity rented = Robolectric.buildActivity(HouseRentedActivity.class, bean).setup().get();
        refused(rented, R.string.n37);
        ((TextView) rented.findViewById(R.id.money)).setText("1");
        // With rent set, a missing deposit gives n38, and so does a deposit of 0.
        refused(rented, R.string.n38);
        ((TextView) rented.findViewById(R.id.yajin)).setText("0");
        refused(rented, R.string.n38);
        ((TextView) rented.findViewById(R.id.yajin)).setText("6000");
        ((TextView) rented.findViewById(R.id.money)).setText(" RMB");
        refused(rented, R.string.n37);
        // A rent of " RMB" has no number: it is refused with n37 and the field is left empty.
        assertEquals("", text(rented.getWindow().getDecorView(), R.id.money));

        AddressSelectActivity address = Robolectric.buildActivity(AddressSelectActivity.class, bean).setup().get();
        address.findViewById(R.id.subway_ll).performClick();
        // The subway picker needs a city first.
        assertEquals("请先选择城市", ShadowToast.getTextOfLatestToast());
        ((TextView) address.findViewById(R.id.address_edit)).setText("9 Test Road");
        // With an address typed but no district picked, next gives n47.
        refused(address, R.string.n47);

        HouseDesPicActivity pic = Robolectric.buildActivity(HouseDesPicActivity.class, bean).setup().get();
        refused(pic, R.string.n52);
        ((TextView) pic.findViewById(R.id.house_des)).setText("Sunny");
        // Without a description n52 comes first, and without photos n50.
        refused(pic, R.string.n50);
        pickPhotos(pic, item(pic, 0), photos(17));
        await(() -> ShadowDialog.getLatestDialog().isShowing() ? null : true);
        // Seventeen photos are still refused with n49 once their uploads finish.
        refused(pic, R.string.n49);

        RoomAmenitiesActivity amenities = Robolectric.buildActivity(RoomAmenitiesActivity.class, bean).setup().get();
        TestSupport.settle();
        // With no amenity chosen, next gives n54.
        refused(amenities, R.string.n54);
    }

    /** The map SDK's place search and sign-in go to its own servers: send them to a local dead end. */
    private static void offline() {
        for (String scheme : new String[]{"http", "https"}) {
            System.setProperty(scheme + ".proxyHost", "127.0.0.1");
            // The proxy port is the test backend's own port; noProxy removes these properties
            // after each test.
            System.setProperty(scheme + ".proxyPort", String.valueOf(TestRentingApplication.backend.port()));
        }
    }

    /**
     * Serves as renting.server, passing each request on to the backend; the answer to a path ending
     * in slow is held back 500 ms, as over a slow network.
     */
    private static HttpServer relay(String backend, String slow) throws IOException {
        // Port 0 takes any free loopback port. The cached pool gives each exchange its own thread,
        // so a held-back answer doesn't stall other requests.
        HttpServer relay = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        relay.setExecutor(Executors.newCachedThreadPool());
        relay.createContext("/", ex -> {
            // Method, Content-Type and any body are forwarded unchanged to the same URI on the
            // backend.
            HttpURLConnection c = (HttpURLConnection) new URL(backend + ex.getRequestURI()).openConnection();
            c.setRequestMethod(ex.getRequestMethod());
            c.setRequestProperty("Content-Type", ex.getRequestHeaders().getFirst("Content-Type"));
            byte[] body = ex.getRequestBody().readAllBytes();
            if (body.length > 0) {
                c.setDoOutput(true);
                c.getOutputStream().write(body);
            }
            byte[] answer = c.getInputStream().readAllBytes();
            // Only paths ending in the given suffix wait 500 ms, and only after the backend has
            // answered.
            if (ex.getRequestURI().getPath().endsWith(slow)) {
                TestSupport.sleep(500);
            }
            // The backend's status and content type are copied onto the relayed answer.
            ex.getResponseHeaders().set("Content-Type", c.getContentType());
            ex.sendResponseHeaders(c.getResponseCode(), answer.length);
            ex.getResponseBody().write(answer);
            ex.close();
        });
        relay.start();
        // From here on, every request built from renting.server goes through the relay; the caller
        // must stop it and restore the property.
        System.setProperty("renting.server", "http://127.0.0.1:" + relay.getAddress().getPort());
        return relay;
    }

    private static void addHouse() throws IOException {
        // The house is posted directly for user 10001 at 7 New Road with the tag Quiet.
        api("/house/add", "userId", "10001", "rentTypeId", "1", "timeTypeId", "1", "floor", "2", "cityId", "1", "districtId", "11",
                "address", "7 New Road", "bedroom", "1", "bathroom", "1", "area", "30", "rent", "3000", "deposit", "3000",
                "longitude", "121.4", "latitude", "31.2", "tags[0]", "Quiet");
    }

    /** The house as its edit page gets it. */
    private static JsonObject saved(String id) throws IOException {
        // isUpdate 1 asks for the house as the edit page gets it.
        return api("/house/getHouseInfo", "userId", "10001", "isUpdate", "1", "id", id).getAsJsonObject("data");
    }

    /** Its main fields, chosen tags, subways and facilities, and the photo count. */
    private static String describe(JsonObject house) {
        StringBuilder out = new StringBuilder();
        for (String key : new String[]{"rentTypeId", "timeTypeId", "bedroom", "bathroom", "floor", "area", "rent", "deposit",
                "districtId", "address", "desc"}) {
            out.append(house.get(key).getAsString()).append(',');
        }
        for (String list : new String[]{"tags", "subways", "devices"}) {
            for (JsonElement e : house.getAsJsonArray(list)) {
                // Entries without isSelected count as chosen, and entries that have it count only
                // when it is 1. For example, the two selected tags give "近地铁,Balcony,".
                if (!e.getAsJsonObject().has("isSelected") || e.getAsJsonObject().get("isSelected").getAsInt() == 1) {
                    out.append(e.getAsJsonObject().get("name").getAsString()).append(',');
                }
            }
        }
        return out.append(house.getAsJsonArray("imgs").size()).toString();
    }

    /** Next shows the message and opens nothing. */
    private static void refused(Activity act, int message) {
        // next() reads the application-wide queue, so a start from any screen would fail the null
        // check.
        act.findViewById(R.id.next_btn).performClick();
        assertEquals(act.getString(message), ShadowToast.getTextOfLatestToast());
        assertNull(next());
    }

    /** Runs the main looper until found gives something (uploads and the map search answer on other threads). */
    private static <T> T await(Callable<T> found) throws Exception {
        // It polls at most 300 times, settling between polls, and fails with "nothing came" if
        // nothing appears.
        for (int i = 0; i < 300; i++) {
            TestSupport.settle();
            T value = found.call();
            if (value != null) {
                return value;
            }
        }
        throw new AssertionError("nothing came");
    }

    private static Intent next() {
        // It reads the application's shadow, so a start can be found without a reference to the
        // activity that made it.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        // It fails early when a step leads to a different screen than expected. Unlike
        // HomeTest.open it does not settle, so callers settle when a screen loads data.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Opens the address step's subway picker, checks the line at index and confirms. */
    private static void pickSubway(AddressSelectActivity address, int index) {
        address.findViewById(R.id.subway_ll).performClick();
        Intent asked = next();
        LabelSubwaySelectActivty picker = start(LabelSubwaySelectActivty.class, asked);
        item(picker, index).performClick();
        // switch_language acts as the picker's confirm, as on the label screen.
        picker.findViewById(R.id.switch_language).performClick();
        handBack(address, asked, picker);
    }

        private static void handBack(Activity caller, Intent asked, Activity callee) {
        // The callee must have finished; its result code and intent are then delivered to the
        // caller for the intent it started.
        assertTrue(callee.isFinishing());
        shadowOf(caller).receiveResult(asked, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
    }

    /** Picks the given row in each column of the shown OptionsPickerView and confirms. */
    private static void pick(int... rows) {
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's custom view holds one ListView per column. Each column gets an item click
        // at its row, with the row number also passed as the item id.
        ViewGroup columns = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0);
        for (int i = 0; i < rows.length; i++) {
            ((ListView) columns.getChildAt(i)).performItemClick(null, rows[i], rows[i]);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View item(Activity act, int i) {
        // Idling 50 ms lets posted binds and layout run first. The index counts laid-out children,
        // not adapter positions.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return ((RecyclerView) act.findViewById(R.id.recyclerView)).getChildAt(i);
    }

    private static View applicant(MyFaBuHouseActivity act, int i) {
        // Applicant rows live in the apply_person container of the first house row.
        return ((ViewGroup) item(act, 0).findViewById(R.id.apply_person)).getChildAt(i);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static void pickPhotos(Activity act, View opener, ArrayList<String> paths) {
        // Granting storage access first lets the opener go straight to the picker, whose intent
        // then receives the paths as its "data" result.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        opener.performClick();
        shadowOf(act).receiveResult(next(), Activity.RESULT_OK, new Intent().putStringArrayListExtra("data", paths));
    }

    private static ArrayList<String> photos(int count) throws IOException {
        ArrayList<String> paths = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            File file = File.createTempFile("photo", ".jpg");
            // Each file holds three bytes, with the last byte set to its index, so for a count of
            // 3 the contents are {1,2,0}, {1,2,1} and {1,2,2}.
            Files.write(file.toPath(), new byte[]{1, 2, (byte) i});
            paths.add(file.getPath());
        }
        return paths;
    }

    /** A tenant registers and applies for the demo house: the tenant's id and the application's. */
    private static String[] apply(String phone) throws IOException {
        // The auth code is requested and then read back from the test backend for this phone, so
        // registration succeeds without SMS.
        api("/tools/authCode", "phone", phone, "type", "1");
        String id = api("/user/register", "phone", phone, "password", "123456", "name", "T" + phone,
                "authCode", TestRentingApplication.backend.authCode(phone)).getAsJsonObject("data").get("id").getAsString();
        // The result is {new user id, applyId} for house 20001, with stay dates in 2030.
        return new String[]{id, api("/house/operationApply", "userId", id, "houseId", "20001", "occupyTime", "2030-01-01",
                "quitTime", "2030-06-30").getAsJsonObject("data").get("applyId").getAsString()};
    }

    private static JsonObject api(String path, String... form) throws IOException {
        FormBody.Builder body = new FormBody.Builder();
        // Arguments are read as key, value pairs, so an odd count throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < form.length; i += 2) {
            body.add(form[i], form[i + 1]);
        }
        // renting.server is read on every call, so requests follow a relay while one is set.
        Request request = new Request.Builder().url(System.getProperty("renting.server") + "/api" + path).post(body.build()).build();
        try (Response response = HttpRequest.getOkHttpClient().newCall(request).execute()) {
            JsonObject reply = JsonParser.parseString(response.body().string()).getAsJsonObject();
            // Every reply must have ret true; otherwise the whole reply is the failure message.
            assertTrue(reply.toString(), reply.get("ret").getAsBoolean());
            return reply;
        }
    }
}
