/*
 * Robolectric tests walk the add-device flow from a shop's device list: the add bar, a help
 * screen, the scanner, manual MAC entry and the registration screens. Each test checks the toasts
 * shown and the backend's device records afterwards. The QR path feeds a generated NV21 frame to
 * the shadow camera's preview callback. The Wi-Fi path sends its settings to a DeviceStandIn,
 * whose address goes into the "device.gateway" system property. The helpers poll the main looper
 * with short sleeps so that replies from background threads reach the UI.
 */
package com.dallalix.teldatro.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dallalix.teldatro.AppStart;
import com.dallalix.teldatro.R;
import com.dallalix.teldatro.net.RequestFormatter;
import com.dallalix.teldatro.qrcode.CameraManager;
import com.dallalix.teldatro.qrcode.CaptureActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.teldatro.framework.widgets.XEditText;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import standin.BackendServer;
import standin.DeviceStandIn;

/**
 * Adding a camera to alice's Riverside Store (101) from its device list's add bar, by QR scan,
 * by typed MAC and by the Wi-Fi path through the device's setup port (a device stand-in), and the
 * refusals of wrong MACs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppStart.StartApplication.class)
public class AddDeviceTest {

	/** The device in the Wi-Fi path, as made in the factory (seed "factoryDevices"). */
	static DeviceStandIn device;

	@Before
	public void setUp() throws Exception {
		if (device == null) {
			device = new DeviceStandIn("00:11:22:33:44:13", 0);
		}
		// The property is reset before every test because wrongMacsAreRefused points it at a
		// closed port.
		System.setProperty("device.gateway", device.address());
	}

	@Test
	public void scannedDeviceIsAddedToTheShop() throws Exception {
		CaptureActivity capture = openScanner(R.id.select_mode_bar_line_btn);
		Camera camera = camera(capture);
		Camera.Size size = capture.getCameraManager().getPreviewSize();
		// Delivers the QR frame to the scanner's preview callback, sized to the camera's preview,
		// as if the camera had produced it.
		shadowOf(camera).invokePreviewCallback(qrFrame("00:11:22:33:44:11", size.width, size.height));

		DeviceEnterModeActivity enter = (DeviceEnterModeActivity) next(5000);
		assertTrue(capture.isFinishing());
		assertEquals("00:11:22:33:44:11", text(enter, R.id.device_enter_mode_mac_addr));
		enter.findViewById(R.id.device_enter_mode_reg_btn).performClick();
		// Waits up to 10 s for the entry screen to finish after registering.
		waitFor(enter, 10000);
		assertTrue(ShadowToast.showedToast(RuntimeEnvironment.getApplication().getString(R.string.message_register_success)));
		assertEquals(101, shopOf("00:11:22:33:44:11"));
	}

	@Test
	public void typedDeviceIsAddedToTheShop() throws Exception {
		// The MAC is typed with dashes, yet shopOf below looks it up with colons, so the assertion
		// expects the backend to hold the colon form.
		DeviceEnterModeActivity enter = typedMac(R.id.select_mode_bar_line_btn, "00-11-22-33-44-12");
		enter.findViewById(R.id.device_enter_mode_reg_btn).performClick();
		waitFor(enter, 10000);
		assertTrue(ShadowToast.showedToast(RuntimeEnvironment.getApplication().getString(R.string.message_register_success)));
		assertEquals(101, shopOf("00:11:22:33:44:12"));
	}

	@Test
	public void wifiDeviceIsConfiguredThenAddedAfterTheNetworkChanges() throws Exception {
		DeviceEnterModeActivity enter = typedMac(R.id.select_mode_bar_wifi_btn, "00:11:22:33:44:13");
		setText(enter, R.id.device_enter_mode_wifi_ssid, "ShopNet");
		setText(enter, R.id.device_enter_mode_wifi_key, "secret99");
		enter.findViewById(R.id.device_enter_mode_next_btn).performClick();
		DeviceEnterApModeActivity ap = (DeviceEnterApModeActivity) next(5000);

		// Cleared so the loop below waits for a fresh request instead of one left over from an
		// earlier test.
		device.lastParams = null;
		ap.findViewById(R.id.device_enter_ap_mode_reg_btn).performClick();
		long end = System.currentTimeMillis() + 5000;
		while (device.lastParams == null && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		assertEquals("ShopNet", device.lastParams.get("essid"));
		assertEquals("secret99", device.lastParams.get("wifi_key"));
		// the device's answer (result=0) reaches the screen
		idle(1500);

		// the device joins the shop's Wi-Fi and the phone its own network again
		Context app = RuntimeEnvironment.getApplication();
		ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Shadows a connected Wi-Fi network and broadcasts the connectivity change that the AP
		// screen waits for before it registers.
		shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// registration follows 10 s later
		waitFor(ap, 20000);
		// Both the typed MAC screen and the AP screen must have finished.
		assertTrue(enter.isFinishing());
		assertTrue(ShadowToast.showedToast(RuntimeEnvironment.getApplication().getString(R.string.message_register_success)));
		assertEquals(101, shopOf("00:11:22:33:44:13"));
	}

	// the setup request announces its body's length in bytes, for a network named in any script
	@Test
	public void wifiRequestAnnouncesItsBodyInBytes() {
		// The name mixes scripts: "Café-门店" is 7 characters but 12 bytes in UTF-8, so a length
		// counted in characters would fall short of the bytes sent.
		String request = RequestFormatter.getInstance().buildWifiRequest("Café-门店", "secret99", "00:11:22:33:44:13");
		String body = RequestFormatter.getInstance().lastLine(request);
		assertTrue(request.contains("Content-Length: " + body.getBytes(StandardCharsets.UTF_8).length + "\r\n"));
	}

	@Test
	public void wrongMacsAreRefused() throws Exception {
		DeviceEnterModeActivity enter = typedMac(R.id.select_mode_bar_line_btn, "66:77:88:99:AA:BB");
		// not made in the factory
		enter.findViewById(R.id.device_enter_mode_reg_btn).performClick();
		// This MAC is missing from the factory list, so the backend refuses it.
		waitForToast(RuntimeEnvironment.getApplication().getString(R.string.serial_number_invalid_can_not_registered));
		// already in a shop
		setText(enter, R.id.device_enter_mode_mac_addr, "00:11:22:33:44:01");
		enter.findViewById(R.id.device_enter_mode_reg_btn).performClick();
		waitForToast(RuntimeEnvironment.getApplication().getString(R.string.device_has_been_registered));
		// not a MAC
		setText(enter, R.id.device_enter_mode_mac_addr, "00:11:22:33:44");
		enter.findViewById(R.id.device_enter_mode_reg_btn).performClick();
		assertTrue(ShadowToast.showedToast(RuntimeEnvironment.getApplication().getString(R.string.enter_the_correct_mac_address)));
		assertTrue(!enter.isFinishing());
		assertEquals(-1, shopOf("66:77:88:99:AA:BB"));

		// on the Wi-Fi path: the phone not yet on the device's wireless (nothing listens there)
		enter = typedMac(R.id.select_mode_bar_wifi_btn, "00:11:22:33:44:12");
		setText(enter, R.id.device_enter_mode_wifi_ssid, "ShopNet");
		enter.findViewById(R.id.device_enter_mode_next_btn).performClick();
		DeviceEnterApModeActivity ap = (DeviceEnterApModeActivity) next(5000);
		// Binding port 0 on loopback gets a free port, which is then closed, so connecting to it
		// finds nothing listening.
		ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		System.setProperty("device.gateway", "127.0.0.1:" + closed.getLocalPort());
		closed.close();
		ap.findViewById(R.id.device_enter_ap_mode_reg_btn).performClick();
		waitForToast(RuntimeEnvironment.getApplication().getString(R.string.connected_teldatro_wireless_then_register));
		// then on it: the device refuses a MAC not its own
		System.setProperty("device.gateway", device.address());
		ap.findViewById(R.id.device_enter_ap_mode_reg_btn).performClick();
		waitForToast(RuntimeEnvironment.getApplication().getString(R.string.mac_address_not_device_re_obtain));
	}

	// --- the screens ---

	/** Signed in, alice's Riverside Store device list (as the shop list opens it), its add bar. */
	private CaptureActivity openScanner(int modeButton) throws Exception {
		assertNotNull(AppStart.signIn("alice@example.com", "alice123"));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MineDeviceActivity.class);
		intent.putExtra("INTENT_ROOT_ID_TAG", "101");
		intent.putExtra("INTENT_SHOP_NAME", "Riverside Store");
		// The device list is built directly with the shop's extras rather than reached through the
		// shop list.
		Activity devices = Robolectric.buildActivity(MineDeviceActivity.class, intent).setup().get();
		devices.findViewById(R.id.toolbar_right_btn).performClick();
		// Advances looper time by 400 ms so delayed work from the toolbar tap runs before the mode
		// button is tapped.
		ShadowLooper.idleMainLooper(400, java.util.concurrent.TimeUnit.MILLISECONDS);
		devices.findViewById(modeButton).performClick();
		Activity help = next(5000);
		assertTrue(help instanceof DeviceEnterModeHelpActivity);
		help.findViewById(R.id.device_enter_mode_help_next).performClick();
		CaptureActivity capture = (CaptureActivity) next(5000);
		// asked for the camera (the first time), the user allows it
		ShadowActivity.PermissionsRequest ask = shadowOf(capture).getLastRequestedPermission();
		// A request is recorded only if the scanner asked for the permission. Otherwise the grant
		// and the result callback are skipped.
		if (ask != null) {
			shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
			capture.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions,
					new int[] {PackageManager.PERMISSION_GRANTED});
		}
		return capture;
	}

	/** From the scanner to the typed MAC screen, the MAC typed, on to the add screen. */
	private DeviceEnterModeActivity typedMac(int modeButton, String mac) throws Exception {
		CaptureActivity capture = openScanner(modeButton);
		// The first TextView in the scanner's window is taken as the manual-entry link, so this
		// relies on view order.
		View manual = find(capture.getWindow().getDecorView(), TextView.class);
		manual.performClick();
		ManualRegisterActivity register = (ManualRegisterActivity) next(5000);
		setText(register, R.id.manual_register_edit, mac);
		register.findViewById(R.id.manual_register_btn).performClick();
		DeviceEnterModeActivity enter = (DeviceEnterModeActivity) next(5000);
		// The entry screen must show the MAC exactly as it was typed.
		assertEquals(mac, text(enter, R.id.device_enter_mode_mac_addr));
		return enter;
	}

	/** The scanner's open camera (its surface created first, as the window shows it). */
	private static Camera camera(CaptureActivity capture) throws Exception {
		Field field = CameraManager.class.getDeclaredField("camera");
		field.setAccessible(true);
		// The private camera field is still null until the preview surface exists. Firing every
		// registered surfaceCreated callback with the holder is expected to open the camera.
		if (field.get(capture.getCameraManager()) == null) {
			SurfaceView surface = find(capture.getWindow().getDecorView(), SurfaceView.class);
			SurfaceHolder holder = surface.getHolder();
			for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
				callback.surfaceCreated(holder);
			}
		}
		Camera camera = (Camera) field.get(capture.getCameraManager());
		assertNotNull(camera);
		return camera;
	}

	/**
	 * An NV21 preview frame (landscape, width x height) of a QR code of the text, upright in the
	 * portrait picture the scanner turns it into.
	 */
	private static byte[] qrFrame(String text, int width, int height) throws Exception {
		// The code's side is half the smaller dimension. A 640x480 preview gives 240.
		int side = Math.min(width, height) / 2;
		BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
		// NV21 is a full-size Y plane plus a half-size interleaved chroma plane. 640x480 gives
		// 460800 bytes, all set to 255, and only bytes in the Y plane are written below.
		byte[] frame = new byte[width * height * 3 / 2];
		java.util.Arrays.fill(frame, (byte) 255);
		// upright picture: height wide, width tall; its pixel (col, row) is frame pixel (row, height-1-col)
		int left = (height - side) / 2;
		int top = (width - side) / 2;
		for (int row = 0; row < side; row++) {
			for (int col = 0; col < side; col++) {
				if (code.get(col, row)) {
					// Portrait pixel (left+col, top+row) maps to frame x = top+row and frame y =
					// height-1-(left+col). Each dark module writes luminance 0 there.
					frame[(top + row) + (height - 1 - (left + col)) * width] = 0;
				}
			}
		}
		return frame;
	}

	// --- helpers ---

	/**
	 * AppStart.next, passing over the permission requests (Home's storage and phone, the scanner's
	 * camera) that are answered where they matter.
	 */
	private static Activity next(long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			// Peeks without removing the intent. A component-less permission request is removed
			// and skipped, while any other intent is left for AppStart.next, which is given the
			// full ms again.
			Intent intent = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
			if (intent != null && intent.getComponent() == null
					&& "android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction())) {
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			} else if (intent != null) {
				return AppStart.next(ms);
			} else {
				// When nothing has started, looper time advances 100 ms so that delayed screen
				// starts come due.
				ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
				Thread.sleep(20);
			}
		}
		return null;
	}

	private static String text(Activity screen, int id) {
		// XEditText wraps an inner EditText, and the text is read from that.
		return ((XEditText) screen.findViewById(id)).getXEditText().getText().toString();
	}

	private static void setText(Activity screen, int id, String text) {
		((XEditText) screen.findViewById(id)).getXEditText().setText(text);
		// Idling lets listeners reacting to the new text run before the next tap.
		ShadowLooper.idleMainLooper();
	}

	private static void idle(long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
	}

	private static void waitFor(Activity screen, long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		while (!screen.isFinishing() && System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		// Fails with the screen's class name if it has not finished within ms.
		assertTrue(screen.getClass().getSimpleName() + " still open", screen.isFinishing());
	}

	private static void waitForToast(String text) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!ShadowToast.showedToast(text) && System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		// ShadowToast.showedToast checks every toast shown, not only the latest one.
		assertTrue(text, ShadowToast.showedToast(text));
	}

	/** The shop the backend lists the device under, or -1. */
	private static int shopOf(String mac) throws Exception {
		BackendServer server = Waits.server();
		// Locks the server object while iterating its device array. Matching ignores case, and the
		// result is -1 when no device has the MAC.
		synchronized (server) {
			for (JsonElement e : server.state.getAsJsonArray("devices")) {
				JsonObject device = e.getAsJsonObject();
				if (device.get("mac").getAsString().equalsIgnoreCase(mac)) {
					return device.get("shopId").getAsInt();
				}
			}
		}
		return -1;
	}

	/**
	 * Depth-first, pre-order search that includes the root and returns the first view of the type,
	 * or null.
	 */
	private static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
