/*
 * Tests the patch-update chain Lua drives: MergeNewApk applies a bsdiff patch to the installed APK
 * to build the new one, VerifyMD5 checks the result against the md5 Lua set, and PatchApkInstall
 * opens it for install. Before each test the patch directory is asked for, sourceDir is pointed at
 * a file there holding oldApk, and newApkPath is set. Patches are made with jbsdiff's Diff, so a
 * correct merge must reproduce newApk byte for byte.
 */
package com.lanveria.patchupdate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.lanveria.engineddz.LuaHarness;

import io.sigpipe.jbsdiff.Diff;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

public class PatchUpdateTest extends LuaHarness {
	/**
	 * Two short texts sharing most of their bytes, so the diff has real matches to work with.
	 */
	private final byte[] oldApk = "the installed game, version one, with its cards and rules".getBytes(StandardCharsets.UTF_8);
	private final byte[] newApk = "the installed game, version two, with its new cards and rules".getBytes(StandardCharsets.UTF_8);
	private String dir;

	@Before
	public void installOldApk() throws Exception {
		call("PatchUpdateDir");
		dir = game.dict_get_string("patchUpdate", "patchDir");
		// Pointing sourceDir at this file makes the merge read oldApk as the installed game.
		game.getApplicationInfo().sourceDir = dir + "installed.apk";
		Files.write(new File(dir, "installed.apk").toPath(), oldApk);
		set("patchUpdate", "newApkPath", dir + "new.apk");
	}

	private String patch(byte[] from, byte[] to) throws Exception {
		ByteArrayOutputStream patch = new ByteArrayOutputStream();
		// Writes the patch that turns from into to.
		Diff.diff(from, to, patch);
		File file = new File(dir, "update.patch");
		Files.write(file.toPath(), patch.toByteArray());
		return file.getPath();
	}

	@Test
	public void patchMergesVerifiesAndInstalls() throws Exception {
		assertTrue(new File(dir).isDirectory());
		set("patchUpdate", "patchPath", patch(oldApk, newApk));
		call("MergeNewApk");
		// Waits up to 5000 ms for Lua to hear MergeNewApk, then 0 means the merge succeeded.
		waitFor("MergeNewApk", 5000);
		assertEquals(0, callResult("MergeNewApk"));
		String newApkPath = new JSONObject(result("MergeNewApk")).getString("newApkPath");
		assertArrayEquals(newApk, Files.readAllBytes(new File(newApkPath).toPath()));

		set("patchUpdate", "md5", String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(newApk))));
		// The md5 just set is the digest as 32 lowercase hex digits, zero-padded by %032x; 0 means
		// it matched.
		call("VerifyMD5");
		assertEquals(0, callResult("VerifyMD5"));

		call("PatchApkInstall");
		Intent install = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		// The install intent points at the merged file by file uri, with the package-archive type.
		assertEquals(Uri.fromFile(new File(newApkPath)), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
	}

	@Test
	public void aMissingPatchFails() throws Exception {
		set("patchUpdate", "patchPath", dir + "missing.patch");
		call("MergeNewApk");
		waitFor("MergeNewApk", 5000);
		assertEquals(1, callResult("MergeNewApk"));
		// A failed merge leaves no new.apk behind.
		assertFalse(new File(dir, "new.apk").exists());
	}

	@Test
	public void aPatchThatDoesNotFitFails() throws Exception {
		File patch = new File(dir, "bad.patch");
		// Text that is no bsdiff patch cannot be applied, so the merge reports 1.
		Files.write(patch.toPath(), "not a bsdiff patch".getBytes(StandardCharsets.UTF_8));
		set("patchUpdate", "patchPath", patch.getPath());
		call("MergeNewApk");
		waitFor("MergeNewApk", 5000);
		assertEquals(1, callResult("MergeNewApk"));
	}

	@Test
	public void aWrongMd5Fails() throws Exception {
		// new.apk holds newApk, so any md5 other than its own must fail with 1.
		Files.write(new File(dir, "new.apk").toPath(), newApk);
		set("patchUpdate", "md5", "0123456789abcdef0123456789abcdef");
		call("VerifyMD5");
		assertEquals(1, callResult("VerifyMD5"));
	}
}
