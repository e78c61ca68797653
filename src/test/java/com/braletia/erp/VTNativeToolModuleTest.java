/*
 * Robolectric tests of VTNativeToolModule, driven through ExampleReactHost, which supplies a
 * resumed activity, records emitted events and hands activity results on. Each test calls a bridge
 * method with recording callbacks ok and err, then checks files written under FILE_PATH, started
 * activities and request codes, broadcasts, or emitted events. Screens opened for a result are
 * built from the captured intent, and their result is fed back through host.result. Several tests
 * also check failure: a missing file or a destroyed host must call err with the single argument
 * error and leave ok unchanged.
 */
package com.braletia.erp;

import static com.braletia.erp.ExampleReactHost.callback;
import static com.braletia.erp.VTNativeToolModule.FILE_PATH;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Environment;
import android.provider.Settings;

import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReactContext;
import com.wildma.idcardcamera.camera.CameraActivity;

import me.kareluo.imaging.IMGEditActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class VTNativeToolModuleTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Argument arrays of each success and each error callback call, shared by all callbacks of one
     * test.
     */
    private final List<Object[]> ok = new ArrayList<>();
    private final List<Object[]> err = new ArrayList<>();
    private ExampleReactHost host;
    private VTNativeToolModule module;

    /**
     * A new host for each test, so registrations, events and started activities never carry over
     * between tests.
     */
    @Before
    public void setUp() throws Exception {
        host = new ExampleReactHost();
        module = host.module();
    }

    @Test
    public void mainApplicationRegistersTheModuleForActivityResults() throws Exception {
        assertEquals(1, host.modules.size());
        assertEquals("VTNativeToolModule", module.getName());
        // Reads ReactContext's private listener set by reflection to show that building the module
        // registered it for activity results.
        Field listeners = ReactContext.class.getDeclaredField("mActivityEventListeners");
        listeners.setAccessible(true);
        assertTrue(((Collection<?>) listeners.get(host.context)).contains(module));
    }

    @Test
    public void getImageWithVideoSavesTheFrameAsJpegOrReportsError() throws Exception {
        String video = new File(app.getCacheDir(), "clip.mp4").getPath();
        // Registers a 64x48 frame at time 1 for that path, so the shadow retriever can return it
        // without a real video.
        ShadowMediaMetadataRetriever.addFrame(DataSource.toDataSource(video, new HashMap<String, String>()), 1,
                Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
        module.getImageWithVideo(video, callback(ok), callback(err));
        assertEquals(0, err.size());
        // Success passes the directory and the file name as separate arguments; joining them reads
        // the JPEG back.
        assertEquals(FILE_PATH, ok.get(0)[0]);
        assertTrue(((String) ok.get(0)[1]).endsWith(".jpg"));
        BufferedImage saved = ImageIO.read(new File(FILE_PATH, (String) ok.get(0)[1]));
        assertEquals(64, saved.getWidth());
        assertEquals(48, saved.getHeight());

        // A path with no registered frame must end in one error call and no new success.
        module.getImageWithVideo(video + ".none", callback(ok), callback(err));
        assertEquals(1, ok.size());
        assertEquals(1, err.size());
        assertArrayEquals(new Object[]{"error"}, err.get(0));
    }

    /**
     * Native graphics mode makes decoding, scaling and drawing produce real pixels, which the
     * colour checks read.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void imageSynthesisPutsTheQrAtTheBottomRightOrReportsError() throws Exception {
        JavaOnlyMap data = new JavaOnlyMap();
        // The QR is larger than the 1000 px wide background, so the scaling is exercised; the
        // background is 1000x1600.
        data.putString("qrcode", png(1100, 1100, Color.BLUE));
        data.putString("bgImage", png(1000, 1600, Color.YELLOW));
        module.imageSynthesis(data, callback(ok), callback(err));
        assertEquals(0, err.size());
        BufferedImage poster = ImageIO.read(new File(FILE_PATH, (String) ok.get(0)[1]));
        assertEquals(1000, poster.getWidth());
        assertEquals(1600, poster.getHeight());
        // the QR, scaled to 300 px, lies 10 px in from the bottom right corner
        assertColor(Color.BLUE, poster.getRGB(985, 1585));
        // The QR spans 1000 - 10 - 300 = 690 to 990 across and 1290 to 1590 down, so 695,1295 lies
        // inside it, 685,1285 lies just outside, and 995,1595 lies in the 10 px margin.
        assertColor(Color.BLUE, poster.getRGB(695, 1295));
        assertColor(Color.YELLOW, poster.getRGB(995, 1595));
        assertColor(Color.YELLOW, poster.getRGB(685, 1285));

        // Only the qrcode path is broken; a failed decode must give error and no new success.
        data.putString("qrcode", new File(app.getCacheDir(), "none.png").getPath());
        module.imageSynthesis(data, callback(ok), callback(err));
        assertEquals(1, ok.size());
        assertArrayEquals(new Object[]{"error"}, err.get(0));
    }

    @Test
    public void installApkFileAsksForTheGrantThenInstalls() {
        // With installs from unknown sources not yet allowed, the module must first ask for that
        // grant with request code 10086 and carry the APK path in the intent.
        module.installApkFile(apk());
        IntentForResult request = shadowOf(host.activity).getNextStartedActivityForResult();
        assertEquals(10086, request.requestCode);
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, request.intent.getAction());
        assertEquals(apk(), request.intent.getStringExtra("apkPath"));
        // Returning RESULT_OK for that request code must make the module start the install itself.
        host.result(10086, Activity.RESULT_OK, null);
        assertInstallStarted();

        // Once installs are allowed, the install must start straight from this call.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        module.installApkFile(apk());
        assertInstallStarted();
    }

    @Test
    public void openCameraEmitsTheIdCardImageOfEachSide() {
        // Each pair is a side's type string and the event name its image is emitted under.
        String[][] sides = {{"idcard_front", "imageDidFinish_idCardFront"}, {"idcard_back", "imageDidFinish_idCardBack"}};
        for (String[] side : sides) {
            module.openCamera(side[0]);
            IntentForResult request = shadowOf(host.activity).getNextStartedActivityForResult();
            assertEquals(17, request.requestCode);
            // Building the camera activity from the captured intent runs its onCreate, which sets
            // the result that is then handed back.
            Activity camera = Robolectric.buildActivity(CameraActivity.class, request.intent).create().get();
            host.result(17, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
            Object[] event = host.events.get(host.events.size() - 1);
            assertEquals(side[1], event[0]);
            assertTrue(new File((String) event[1]).isFile());
        }
        // Exactly one event per side, so no request emits twice.
        assertEquals(2, host.events.size());
    }

    @Test
    public void openAppSettingOpensSettingsOrReportsNoActivity() {
        module.openAppSetting(callback(ok));
        assertEquals(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS, shadowOf(host.activity).getNextStartedActivity().getAction());
        assertArrayEquals(new Object[]{"success"}, ok.get(0));

        // After onHostDestroy the context has no current activity, so the call must report error
        // instead of opening settings.
        host.context.onHostDestroy();
        module.openAppSetting(callback(err));
        assertArrayEquals(new Object[]{"error"}, err.get(0));
    }

    @Test
    public void setIconBadgeReachesTheLauncher() {
        // Registers a receiver for the badge action; the module must broadcast it with the count,
        // the package and the launcher activity's class.
        ComponentName launcher = new ComponentName("com.android.launcher", "com.android.launcher.BadgeReceiver");
        shadowOf(app.getPackageManager()).addReceiverIfNotPresent(launcher);
        shadowOf(app.getPackageManager()).addIntentFilterForReceiver(launcher,
                new IntentFilter("android.intent.action.BADGE_COUNT_UPDATE"));
        module.setIconBadge(5);
        Intent badge = lastBroadcast("android.intent.action.BADGE_COUNT_UPDATE");
        assertEquals(5, badge.getIntExtra("badge_count", 0));
        assertEquals("com.braletia.erp", badge.getStringExtra("badge_count_package_name"));
        assertEquals(MainActivity.class.getName(), badge.getStringExtra("badge_count_class_name"));
    }

    @Test
    public void setIconBadgeOnVivoSendsVivosBroadcast() {
        // With the manufacturer set to vivo, a different action with different extra names must be
        // sent instead.
        ShadowBuild.setManufacturer("vivo");
        module.setIconBadge(7);
        Intent badge = lastBroadcast("launcher.action.CHANGE_APPLICATION_NOTIFICATION_NUM");
        assertEquals("com.braletia.erp", badge.getStringExtra("packageName"));
        assertEquals(MainActivity.class.getName(), badge.getStringExtra("className"));
        assertEquals(7, badge.getIntExtra("notificationNum", 0));
    }

    @Test
    public void openImageEditReturnsTheSavedImageOrReportsNoActivity() throws Exception {
        // A 40x30 red PNG and a bare file name; the editor's save path must be that name under
        // FILE_PATH.
        module.openImageEdit(png(40, 30, Color.RED), "edited.jpg", callback(ok), callback(err));
        IntentForResult request = shadowOf(host.activity).getNextStartedActivityForResult();
        assertEquals(10087, request.requestCode);
        assertEquals(FILE_PATH + "/edited.jpg", request.intent.getStringExtra("IMAGE_SAVE_PATH"));
        Activity editor = Robolectric.buildActivity(IMGEditActivity.class, request.intent).create().get();
        host.result(10087, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        // Success carries the saved path and the width and height taken from the editor's result.
        assertArrayEquals(new Object[]{FILE_PATH + "/edited.jpg", 40, 30}, ok.get(0));
        assertEquals(0, err.size());

        host.context.onHostDestroy();
        // With no activity the call must fail with one error and add no success.
        module.openImageEdit("/none.png", "/edited.jpg", callback(ok), callback(err));
        assertEquals(1, ok.size());
        assertArrayEquals(new Object[]{"error"}, err.get(0));
    }

    private String apk() {
        // An APK path under external storage, which the install Uri must expose through the app's
        // FileProvider authority.
        return new File(Environment.getExternalStorageDirectory(), "download/app.apk").getPath();
    }

    private void assertInstallStarted() {
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // A content Uri under the provider authority that ends in the APK's relative path; a plain
        // file Uri would not match.
        assertTrue(install.getData().toString().matches("content://com.braletia.erp.demo.fileprovider/.*/download/app.apk"));
        assertEquals("application/vnd.android.package-archive", install.getType());
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION;
        // Masks out all but the two required flags, so extra flags on the intent do not fail the
        // check.
        assertEquals(flags, install.getFlags() & flags);
    }

    private Intent lastBroadcast(String action) {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Exactly one broadcast, so only one badge action is sent.
        assertEquals(1, sent.size());
        assertEquals(action, sent.get(0).getAction());
        return sent.get(0);
    }

    /**
     * Writes a solid-colour PNG into the cache with AWT and returns its path, as input for the
     * module.
     */
    private String png(int width, int height, Color color) throws Exception {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics g = image.getGraphics();
        g.setColor(color);
        g.fillRect(0, 0, width, height);
        File file = File.createTempFile("img", ".png", app.getCacheDir());
        ImageIO.write(image, "png", file);
        return file.getPath();
    }

    /**
     * Colours match when the summed channel difference is below 60, which allows for the small
     * shifts that JPEG compression and scaling cause.
     */
    private static void assertColor(Color expected, int rgb) {
        Color actual = new Color(rgb);
        assertTrue(actual.toString(), Math.abs(expected.getRed() - actual.getRed())
                + Math.abs(expected.getGreen() - actual.getGreen()) + Math.abs(expected.getBlue() - actual.getBlue()) < 60);
    }
}
