/*
 * Robolectric tests of the photo upload flow and its image parts. Lua starts the camera, the
 * shutter opens the crop screen, which smooths, brightens and turns the photo, and the use button
 * posts it to a local server. Two shadows make this testable: PhotoCamera returns real JPEG bytes,
 * and TurningBitmap gives rotated or scaled copies real pixels. Other tests check reloading from
 * storage, the crop under drag and pinch, and brightness clamping.
 */
package com.lanveria.ddzcamera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.lanveria.app.core.HandlerManager;
import com.lanveria.ddzcamera.core.LanveriaMopi;
import com.lanveria.ddzcamera.ui.BitmapBytes;
import com.lanveria.ddzcamera.ui.CropImageActivity;
import com.lanveria.ddzcamera.ui.LanveriaCamera;
import com.lanveria.ddzcamera.utils.BitmapUtils;
import com.lanveria.ddzcamera.utils.ClickLimit;
import com.lanveria.ddzcamera.widget.CameraProgressDialog;
import com.lanveria.ddzcamera.widget.CropImageView;
import com.lanveria.engineddz.LuaHarness;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLegacyBitmap;

@Config(shadows = { CameraTest.PhotoCamera.class, CameraTest.TurningBitmap.class })
public class CameraTest extends LuaHarness {
	private HttpServer server;
	private final List<String> uploads = new ArrayList<String>();

	/** Robolectric's camera, with a sensor that gives a real JPEG (the stock one gives no bytes). */
	@Implements(Camera.class)
	public static class PhotoCamera extends ShadowCamera {
		@Implementation
		protected void takePicture(Camera.ShutterCallback s, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			photo(Color.BLACK).compress(Bitmap.CompressFormat.JPEG, 95, out);
			jpeg.onPictureTaken(out.toByteArray(), null);
		}
	}

	/** Robolectric's legacy bitmaps drop the pixels of a rotated or scaled copy: this maps them through the matrix. */
	@Implements(Bitmap.class)
	public static class TurningBitmap extends ShadowLegacyBitmap {
		@Implementation
		protected static Bitmap createBitmap(Bitmap src, int x, int y, int w, int h, Matrix m, boolean filter) {
			// With no matrix or an identity matrix, the stock copy is used unchanged.
			if (m == null || m.isIdentity()) {
				return ShadowLegacyBitmap.createBitmap(src, x, y, w, h, m, filter);
			}
			// The region's rectangle is mapped through the matrix to find the output size. A 90°
			// turn of 240x320 gives 320x240, and left or top can be negative.
			RectF r = new RectF(0, 0, w, h);
			m.mapRect(r);
			// Each output pixel is pulled back through the inverse matrix to its nearest source
			// pixel, so the output has no holes.
			Matrix inv = new Matrix();
			m.invert(inv);
			float[] v = new float[9];
			inv.getValues(v);
			int ow = Math.round(r.width()), oh = Math.round(r.height());
			int[] in = new int[w * h], out = new int[ow * oh];
			src.getPixels(in, 0, w, x, y, w, h);
			for (int j = 0; j < oh; j++) {
				for (int i = 0; i < ow; i++) {
					// Samples are taken at pixel centres and offset by the mapped corner, so
					// output pixel (0,0) corresponds to (r.left, r.top).
					float px = r.left + i + 0.5f, py = r.top + j + 0.5f;
					// Clamping keeps rounding at the edges inside the region. sx and sy are
					// relative to (x,y) because in holds only that region.
					int sx = Math.min(w - 1, Math.max(0, (int) (v[0] * px + v[1] * py + v[2])));
					int sy = Math.min(h - 1, Math.max(0, (int) (v[3] * px + v[4] * py + v[5])));
					out[j * ow + i] = in[sy * w + sx];
				}
			}
			// The result is always ARGB_8888, whatever the source config.
			Bitmap b = Bitmap.createBitmap(ow, oh, Bitmap.Config.ARGB_8888);
			b.setPixels(out, 0, ow, 0, 0, ow, oh);
			return b;
		}
	}

	/** 240x320, a gradient with fine noise (what skin smoothing removes) over the given colour. */
	static Bitmap photo(int base) {
		Bitmap b = Bitmap.createBitmap(240, 320, Bitmap.Config.ARGB_8888);
		for (int y = 0; y < 320; y++) {
			for (int x = 0; x < 240; x++) {
				// noise takes the values 0, 3 … 18. For example, x=1, y=1 gives (31+17)%7=6, times
				// 3 is 18. Channels stay below 256 because x/2+noise is at most 119+18 and
				// y/3+noise at most 106+18.
				int noise = (x * 31 + y * 17) % 7 * 3;
				// ORing in base with Color.RED forces red to 255 in every pixel, which the storage
				// test relies on. Color.BLACK adds only the alpha that Color.rgb already sets.
				b.setPixel(x, y, base | Color.rgb(x / 2 + noise, y / 3 + noise, 60 + noise));
			}
		}
		return b;
	}

	@Before
	public void setUp() throws Exception {
		// Clears state shared between tests. The back camera is registered as id 0 and the front
		// camera as id 1, the id that the switch test expects.
		Caculator.getInstance().clear();
		com.lanveria.ddzcamera.Config.currentCameraId = -1;
		Camera.CameraInfo back = new Camera.CameraInfo();
		Camera.CameraInfo front = new Camera.CameraInfo();
		front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		ShadowCamera.addCameraInfo(0, back);
		ShadowCamera.addCameraInfo(1, front);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/up", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws java.io.IOException {
				InputStream in = ex.getRequestBody();
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				for (int n; (n = in.read(buf)) != -1;) {
					body.write(buf, 0, n);
				}
				// ISO-8859-1 maps each byte to one char, so binary file data survives for the
				// contains checks. Each entry is the content type, a newline, then the body.
				uploads.add(ex.getRequestHeaders().getFirst("Content-Type") + "\n" + body.toString("ISO-8859-1"));
				byte[] reply = "{\"ok\":1}".getBytes("UTF-8");
				ex.sendResponseHeaders(200, reply.length);
				ex.getResponseBody().write(reply);
				ex.close();
			}
		});
		server.start();
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	private String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/up";
	}

	/** A click that ClickLimit lets through (the last click lies a second back). */
	private static void click(Activity a, int id) {
		ClickLimit.mutipleClick(0);
		// Advancing the looper clock a second also runs any delayed work due in that time. The
		// idle after the click runs what the click posted.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		a.findViewById(id).performClick();
		idle();
	}

	// Takes the intent the activity just started, checks its target class, and builds and fully
	// sets up that activity from it.
	private static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The crop screen, once its beauty pass has run. */
	private CropImageActivity cropScreen(Activity camera) throws InterruptedException {
		CropImageActivity crop = next(camera, CropImageActivity.class);
		// Polls up to 500 times at 10 ms, about 5 seconds, while the latest dialog is showing.
		for (int i = 0; i < 500 && ShadowDialog.getLatestDialog().isShowing(); i++) {
			Thread.sleep(10);
			idle();
		}
		return crop;
	}

	// Returns the crop as a pixel array so two states can be compared with Arrays.equals.
	private static int[] cropped(Activity crop) {
		Bitmap b = ((CropImageView) crop.findViewById(R.id.img)).getCropImage();
		int[] px = new int[b.getWidth() * b.getHeight()];
		b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		return px;
	}

	@Test
	public void uploadImageTakesCropsAndPostsThePhoto() throws Exception {
		set("UploadImage", "mid", "7");
		set("UploadImage", "token", "abc");
		set("UploadImage", HandlerManager.kImageUrl, url());
		// Lua supplies the form fields mid and token and the upload URL under kImageUrl.
		call("UploadImage");
		LanveriaCamera camera = next(game, LanveriaCamera.class);
		click(camera, R.id.op_takephotos);
		// The camera screen closes itself once the photo is taken.
		assertTrue(camera.isFinishing());
		CropImageActivity crop = cropScreen(camera);

		// beauty, brightness and rotation each change the crop
		int[] beauty = cropped(crop);
		// After the cb_text click, the crop must differ from the first one.
		click(crop, R.id.cb_text);
		int[] plain = cropped(crop);
		assertFalse(java.util.Arrays.equals(beauty, plain));
		((SeekBar) crop.findViewById(R.id.bright_progress)).setProgress(200);
		int[] bright = cropped(crop);
		assertFalse(java.util.Arrays.equals(plain, bright));
		click(crop, R.id.rotate_right);
		crop.findViewById(R.id.rotate_right).performClick(); // within 500 ms: ignored
		assertFalse(java.util.Arrays.equals(bright, cropped(crop)));

		click(crop, R.id.useBtn);
		waitFor("UploadImage", 10000);
		assertEquals(0, callResult("UploadImage"));
		JSONObject result = new JSONObject(result("UploadImage"));
		// The reply carries the server's body, and each button pressed is reported under its key
		// with 1. The ignored second rotate leaves PhotoRightRotateBtnID at 1.
		assertEquals("{\"ok\":1}", result.getString("response"));
		assertEquals(1, result.getInt("PhotoRightRotateBtnID"));
		assertEquals(1, result.getInt("PhotoClickBtnID"));
		assertEquals(1, uploads.size());
		String upload = uploads.get(0);
		// The body must be multipart, holding the two fields and a file part named image.png with
		// type image/png.
		assertTrue(upload.startsWith("multipart/form-data; boundary="));
		assertTrue(upload.contains("name=\"mid\"\r\n\r\n7\r\n"));
		assertTrue(upload.contains("name=\"token\"\r\n\r\nabc\r\n"));
		assertTrue(upload.contains("filename=\"image.png\"\r\nContent-Type: image/png\r\n\r\n\u0089PNG"));
		// Caculator's map prints as {} once the upload is done.
		assertEquals("{}", Caculator.getInstance().toTreeMap().toString());
	}

	@Test
	public void uploadHeadImageFromTheFrontCamera() throws Exception {
		param("UploadHeadImage", "{\"mid\":\"9\"}");
		set("UploadHeadImage", HandlerManager.kImageUrl, url());
		call("UploadHeadImage");
		LanveriaCamera camera = next(game, LanveriaCamera.class);
		click(camera, R.id.op_switch_model);
		// Switching opens camera 1, the front camera registered in setUp.
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		click(camera, R.id.op_takephotos);
		click(cropScreen(camera), R.id.useBtn);
		waitFor("UploadHeadImage", 10000);
		assertEquals(0, callResult("UploadHeadImage"));
		assertEquals(1, new JSONObject(result("UploadHeadImage")).getInt("PhotoSwitchCameraBtnID"));
		assertTrue(uploads.get(0).contains("name=\"mid\"\r\n\r\n9\r\n"));
	}

	@Test
	public void aCancelledCameraIsAFailure() throws Exception {
		set("UploadHeadImage", HandlerManager.kImageUrl, url());
		call("UploadHeadImage");
		LanveriaCamera camera = next(game, LanveriaCamera.class);
		click(camera, R.id.op_cancel);
		// Cancelling closes the camera and answers Lua at once, with no waitFor needed: CallResult
		// is 1, PhotoCloseBtnID is set, and nothing is uploaded.
		assertTrue(camera.isFinishing());
		assertTrue(heard.contains("UploadHeadImage"));
		assertEquals(1, callResult("UploadHeadImage"));
		assertEquals(1, new JSONObject(result("UploadHeadImage")).getInt("PhotoCloseBtnID"));
		assertTrue(uploads.isEmpty());
	}

	@Test
	public void rotateTurnsAndScalesOnceAndDamagedDataIsReloadedFromStorage() throws Exception {
		// the photo in storage is red; the bytes in memory are gone (the crop screen was closed)
		CameraSDK.STORAGE_MODEL = 0;
		// With STORAGE_MODEL 0, the red photo is saved under the default name. The in-memory bytes
		// become a single byte and the camera is closed, so the crop screen has to load the stored
		// file.
		BitmapUtils.bitmap2InternalStorage(RuntimeEnvironment.getApplication(), photo(Color.RED),
				com.lanveria.ddzcamera.Config.IMAGE_DEFAULT_NAME);
		BitmapBytes.setData(new byte[] { 1 });
		CameraSDK.getInstance().closeCamera();
		CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class).setup().get();
		// the notice stays up two seconds, without holding the UI thread
		android.app.Dialog notice = null;
		// Picks the first CameraProgressDialog among all the dialogs shown.
		for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
			notice = notice == null && d instanceof CameraProgressDialog ? d : notice;
		}
		assertTrue(notice.isShowing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertFalse(notice.isShowing());
		idle();
		int[] px = cropped(crop);
		// The crop is square, so its side is the square root of the pixel count.
		int side = (int) Math.sqrt(px.length);
		// 240x320 turned to 320x240, its narrow side scaled to the screen's
		assertEquals(Math.min(game.mWidth, game.mHeight), side);
		// The centre pixel has red 255 only because the stored photo was built on Color.RED.
		assertEquals(255, Color.red(px[px.length / 2]));

		// later turns keep the size
		Bitmap turned = crop.rotate(Bitmap.createBitmap(100, 60, Bitmap.Config.ARGB_8888), -90);
		// A -90 turn of 100x60 just swaps the sides to 60x100, with no scaling.
		assertEquals(60, turned.getWidth());
		assertEquals(100, turned.getHeight());
	}

	@Test
	public void theCropIsWhatLiesUnderTheFrame() {
		Bitmap src = photo(Color.BLACK);
		CropImageView view = new CropImageView(RuntimeEnvironment.getApplication(), null);
		view.layout(0, 0, 400, 400);
		view.setDrawable(src, 100, 100, 0, 0.5f);
		// 240x320 at half size: 120x160 centred on the 100x100 frame, whose 200x200 photo pixels are cropped
		assertCrop(view, src, 20, 60, 200);
		touch(view, MotionEvent.ACTION_DOWN, 200, 200);
		touch(view, MotionEvent.ACTION_MOVE, 205, 215); // 5 and 15 on screen, 10 and 30 in the photo
		// The photo follows the finger, so the frame's corner moves back by 10 and 30 photo
		// pixels: 20-10=10 and 60-30=30.
		assertCrop(view, src, 10, 30, 200);
		touch(view, MotionEvent.ACTION_MOVE, 900, 215); // never past the photo's edge
		// x stops at the photo's left edge, 0, while y stays at 30.
		assertCrop(view, src, 0, 30, 200);
		// pinch: fingers apart doubles the zoom; together never below the minimum
		touch(view, MotionEvent.ACTION_POINTER_DOWN, 200, 215, 200, 255);
		touch(view, MotionEvent.ACTION_MOVE, 200, 195, 200, 275);
		assertEquals(100, view.getCropImage().getWidth());
		touch(view, MotionEvent.ACTION_MOVE, 200, 225, 200, 235);
		assertEquals(200, view.getCropImage().getWidth());
	}

	// Checks the size and the two corner pixels against src, which shows both the offset and the
	// scale.
	private static void assertCrop(CropImageView view, Bitmap src, int x, int y, int side) {
		Bitmap crop = view.getCropImage();
		assertEquals(side, crop.getWidth());
		assertEquals(side, crop.getHeight());
		assertEquals(src.getPixel(x, y), crop.getPixel(0, 0));
		assertEquals(src.getPixel(x + side - 1, y + side - 1), crop.getPixel(side - 1, side - 1));
	}

	private static void touch(View view, int action, float... xy) {
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		// A second finger's pointer-down carries that finger's index, here 1, in the action bits.
		if (action == MotionEvent.ACTION_POINTER_DOWN) {
			action |= 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		}
		long now = SystemClock.uptimeMillis();
		// The event goes straight to onTouchEvent, bypassing dispatch and listeners.
		view.onTouchEvent(MotionEvent.obtain(now, now, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	@Test
	public void lightIsClampedAndLeavesAlpha() {
		Bitmap b = Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888);
		b.setPixel(0, 0, Color.argb(128, 250, 100, 5));
		b.setPixel(1, 0, Color.argb(255, 10, 20, 30));
		new LanveriaMopi().adjustLight(b, 20);
		// Adding 20 to (250,100,5) gives 270, clamped to 255, then 120 and 25, and alpha 128 is
		// kept.
		assertEquals(Color.argb(128, 255, 120, 25), b.getPixel(0, 0));
		// Subtracting 25 then gives 230, 95 and 0, so the clamped red does not return to 250. The
		// second pixel goes (10,20,30) to (30,40,50) to (5,15,25).
		new LanveriaMopi().adjustLight(b, -25);
		assertArrayEquals(new int[] { Color.argb(128, 230, 95, 0), Color.argb(255, 5, 15, 25) },
				new int[] { b.getPixel(0, 0), b.getPixel(1, 0) });
	}
}
