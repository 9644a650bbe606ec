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
			if (m == null || m.isIdentity()) {
				return ShadowLegacyBitmap.createBitmap(src, x, y, w, h, m, filter);
			}
			RectF r = new RectF(0, 0, w, h);
			m.mapRect(r);
			Matrix inv = new Matrix();
			m.invert(inv);
			float[] v = new float[9];
			inv.getValues(v);
			int ow = Math.round(r.width()), oh = Math.round(r.height());
			int[] in = new int[w * h], out = new int[ow * oh];
			src.getPixels(in, 0, w, x, y, w, h);
			for (int j = 0; j < oh; j++) {
				for (int i = 0; i < ow; i++) {
					float px = r.left + i + 0.5f, py = r.top + j + 0.5f;
					int sx = Math.min(w - 1, Math.max(0, (int) (v[0] * px + v[1] * py + v[2])));
					int sy = Math.min(h - 1, Math.max(0, (int) (v[3] * px + v[4] * py + v[5])));
					out[j * ow + i] = in[sy * w + sx];
				}
			}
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
				int noise = (x * 31 + y * 17) % 7 * 3;
				b.setPixel(x, y, base | Color.rgb(x / 2 + noise, y / 3 + noise, 60 + noise));
			}
		}
		return b;
	}

	@Before
	public void setUp() throws Exception {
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
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		a.findViewById(id).performClick();
		idle();
	}

	private static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The crop screen, once its beauty pass has run. */
	private CropImageActivity cropScreen(Activity camera) throws InterruptedException {
		CropImageActivity crop = next(camera, CropImageActivity.class);
		for (int i = 0; i < 500 && ShadowDialog.getLatestDialog().isShowing(); i++) {
			Thread.sleep(10);
			idle();
		}
		return crop;
	}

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
		call("UploadImage");
		LanveriaCamera camera = next(game, LanveriaCamera.class);
		click(camera, R.id.op_takephotos);
		assertTrue(camera.isFinishing());
		CropImageActivity crop = cropScreen(camera);

		// beauty, brightness and rotation each change the crop
		int[] beauty = cropped(crop);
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
		waitFor("UploadImage", 5000);
		assertEquals(0, callResult("UploadImage"));
		JSONObject result = new JSONObject(result("UploadImage"));
		assertEquals("{\"ok\":1}", result.getString("response"));
		assertEquals(1, result.getInt("PhotoRightRotateBtnID"));
		assertEquals(1, result.getInt("PhotoClickBtnID"));
		assertEquals(1, uploads.size());
		String upload = uploads.get(0);
		assertTrue(upload.startsWith("multipart/form-data; boundary="));
		assertTrue(upload.contains("name=\"mid\"\r\n\r\n7\r\n"));
		assertTrue(upload.contains("name=\"token\"\r\n\r\nabc\r\n"));
		assertTrue(upload.contains("filename=\"image.png\"\r\nContent-Type: image/png\r\n\r\n\u0089PNG"));
		assertEquals("{}", Caculator.getInstance().toTreeMap().toString());
	}
}
