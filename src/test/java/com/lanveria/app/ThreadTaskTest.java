/*
 * Checks ThreadTask.start in two runs. In the first, the loading dialog shows the given text while
 * onThreadRun blocks on a worker thread, then onAfterUIRun runs on the main thread and the dialog
 * closes. In the second, a back press on the dialog reaches onUIBackPressed. A latch keeps the
 * worker busy so the dialog can be seen open before it is released.
 */
package com.lanveria.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.lanveria.app.common.OnThreadTask;
import com.lanveria.app.common.ThreadTask;
import com.lanveria.engineddz.LuaHarness;
import com.lanveria.engineddz.cps.R;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class ThreadTaskTest extends LuaHarness {

	@Test
	public void tipShowsWhileWorkerRunsThenAfterUIRunsOnMainAndBackReachesTask() throws Exception {
		final CountDownLatch release = new CountDownLatch(1);
		// Slot 0 records the thread of onThreadRun and slot 1 the thread of onAfterUIRun. These
		// are later compared with the main looper's thread.
		final Thread[] threads = new Thread[2];
		// A one-element array lets the anonymous class count back presses.
		final int[] backs = { 0 };
		ThreadTask.start(game, "请稍候", true, new OnThreadTask() {
			@Override
			public void onThreadRun() {
				threads[0] = Thread.currentThread();
				try {
					release.await(5, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
				}
			}

			@Override
			public void onAfterUIRun() {
				threads[1] = Thread.currentThread();
			}

			@Override
			public void onUIBackPressed() {
				backs[0]++;
			}
		});
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("请稍候", ((TextView) dialog.findViewById(R.id.loading_scene_txt)).getText().toString());

		release.countDown();
		// Sleeping gives the worker time to finish, and idle runs whatever it posted to the main
		// looper. The 5-second bound keeps a task that never finishes from hanging the test.
		long end = System.currentTimeMillis() + 5000;
		while (threads[1] == null && System.currentTimeMillis() < end) {
			Thread.sleep(10);
			idle();
		}
		assertNotSame(Looper.getMainLooper().getThread(), threads[0]);
		assertSame(Looper.getMainLooper().getThread(), threads[1]);
		assertFalse(dialog.isShowing());
		// No back press happened during the first task.
		assertEquals(0, backs[0]);

		ThreadTask.start(game, "", true, new OnThreadTask() {
			@Override
			public void onThreadRun() {
			}

			@Override
			public void onAfterUIRun() {
			}

			@Override
			public void onUIBackPressed() {
				backs[0]++;
			}
		});
		// A second task gives a fresh dialog to press back on, and the empty tip is accepted.
		ShadowDialog.getLatestDialog().onBackPressed();
		idle();
		assertEquals(1, backs[0]);
	}
}
