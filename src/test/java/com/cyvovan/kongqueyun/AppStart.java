package com.cyvovan.kongqueyun;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvovan.kongqueyun.helper.HttpHelper;
import com.cyvovan.kongqueyun.server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.ServerSocket;
import java.time.Duration;

/**
 * The app's start in its host (README): the launcher activity with the manifest's Application, the
 * HttpHelper service created when the app starts it, the splash time let pass, and each activity the
 * app starts opened in turn, printing its visible texts. It uses the server stand-in that
 * -Dkongqueyun.host points at, or starts one.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		StandInServer server = null;
		if (System.getProperty("kongqueyun.host") == null) {
			try (ServerSocket socket = new ServerSocket(0)) {
				server = new StandInServer(socket.getLocalPort(), new File("stubs/server/seed.json"));
			}
			server.start();
			System.setProperty("kongqueyun.host", server.getBaseUrl());
		}
		System.out.println("server: " + System.getProperty("kongqueyun.host"));
		Activity activity = Robolectric.buildActivity(InitActivity.class).setup().get();
		while (activity != null) {
			Intent service = shadowOf(activity.getApplication()).getNextStartedService();
			if (service != null) {
				Robolectric.buildService(HttpHelper.class, service).create();
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			System.out.println("== " + activity.getClass().getSimpleName());
			print(activity.getWindow().getDecorView());
			Intent next = shadowOf(activity).getNextStartedActivity();
			activity = next == null ? null : (Activity) Robolectric.buildActivity(
					Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		}
		if (server != null) {
			server.stop();
		}
	}

	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("   " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
