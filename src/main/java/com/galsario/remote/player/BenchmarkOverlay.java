/*
 * Shows a once-per-second text strip of native session statistics over the view group. attach adds
 * the TextView and posts this Runnable on it after five seconds; each run refreshes the statistics
 * and text, then reposts itself. pause and resume toggle paused, and scheduled keeps at most one
 * post pending. attach must come before resume, because schedule posts through overlayText.
 */
package com.galsario.remote.player;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galsario.remote.JNILib;
import com.galsario.remote.SessionContext;
import com.galsario.remote.SessionContext.VideoMode;
import com.galsario.remote.bean.BenchmarkBean;

import java.util.Locale;

public class BenchmarkOverlay implements Runnable {
	private static final int UPDATE_INTERVAL_MS = 1000;

	private double tickSeconds = (1.0);
	/**
	 * Advances by tickSeconds on each refresh rather than by measured time, so it counts refreshes
	 * made while not paused.
	 */
	private double elapsedSeconds = (0.0);

	private StringBuffer buffer;
	private String connectionType;
	private TextView overlayText;

	private VideoMode videoMode;

	private SessionContext sessionContext;

	private final BenchmarkBean benchmark = new BenchmarkBean();


	private boolean paused = true;
	private boolean scheduled = false;

	public void attach(Context context, SessionContext sessionContext, ViewGroup viewGroup) {
		overlayText = new TextView(context);
		overlayText.setBackgroundColor(Color.argb(128, 0x00, 0x00, 0x00));
		overlayText.setTextColor(Color.WHITE);
		overlayText.setPadding(2, 2, 2, 2);

		this.sessionContext = sessionContext;
		this.videoMode = sessionContext.getConfigVideoMode();

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
			RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		viewGroup.addView(overlayText, layoutParams);

		paused = false;
		if (!scheduled) schedule(5 * UPDATE_INTERVAL_MS);
	}


	public void pause() {
		paused = true;
	}

	public void resume() {
		paused = false;
		if (!scheduled) schedule(UPDATE_INTERVAL_MS);
	}

	private void schedule(int uptime) {
		overlayText.postDelayed(this, uptime);
		scheduled = true;
	}

	@Override
	public void run() {
		// Cleared first so resume can repost; returning while paused leaves nothing pending, which
		// stops the cycle until resume is called.
		scheduled = false;
		if (paused) return;

		JNILib.nativeGetBenchmark(benchmark, UPDATE_INTERVAL_MS);
		// videoMode is refreshed from the runtime mode on every tick, replacing the configured
		// mode read in attach.
		videoMode = sessionContext.getRuntimeVideoMode();
		VideoMode cv = sessionContext.getConfigVideoMode();

		if (overlayText != null) {
			elapsedSeconds += tickSeconds;

			// Codes 1, 6 and 8 get their own labels; any other code falls back to LAN.
			switch (benchmark.m_conn_type) {
			case 1:
				connectionType = "LAN";
				break;
			case 6:
				connectionType = "RELAY";
				break;
			case 8:
				connectionType = "LANS";
				break;
			default:
				connectionType = "LAN";
				break;
			}

			buffer = new StringBuffer();
			// Example: 125 elapsed seconds and m_cpu 0.234 print Time[2:05] CPU:23.4%.
			buffer.append(String.format(Locale.US, "Time[%d:%02d] CPU:%.1f%% ",
				(int) (elapsedSeconds / 60), (int) (elapsedSeconds % 60), benchmark.m_cpu * 100.0));
			buffer.append(String.format(Locale.US, "Fps:%02d(%02d<%02d>%02d) ",
				benchmark.m_fps, benchmark.m_fps_min, benchmark.m_fps_avg, benchmark.m_fps_max));
			// Each rate is shifted right by 7, which divides it by 128, so 25600 prints as 200.
			buffer.append(String.format(Locale.US, "Bps:%02d(%02d<%02d>%02d)kb ",
				benchmark.m_bps >> 7, benchmark.m_bps_min >> 7, benchmark.m_bps_avg >> 7, benchmark.m_bps_max >> 7));
			buffer.append(String.format(Locale.US, "Rtt:%02d(%02d<%02d>%02d) ",
				benchmark.m_rtt, benchmark.m_rtt_min, benchmark.m_rtt_avg, benchmark.m_rtt_max));
			buffer.append(String.format(Locale.US, "Ping:%02d(%02d<%02d>%02d) ",
				benchmark.m_ping, benchmark.m_ping_min, benchmark.m_ping_avg, benchmark.m_ping_max));
			buffer.append(String.format(Locale.US, "BW:%04d ", benchmark.m_bandwidth));
			buffer.append(String.format(Locale.US, "Decoder:%s ",
				SessionContext.toDecoderTypeString(videoMode.decoderType)));
			// With a configured mode, the render type shows as runtime(configured); otherwise only
			// the runtime type is shown.
			if (cv != null) {
				buffer.append(String.format(Locale.US, "Render:%s(%s) ",
					SessionContext.toRenderTypeString(videoMode.renderType),
					SessionContext.toRenderTypeString(cv.renderType)));
			} else {
				buffer.append(String.format(Locale.US, "Render:%s ",
					SessionContext.toRenderTypeString(videoMode.renderType)));
			}

			buffer.append(String.format(Locale.US, "%s",connectionType));
			
			overlayText.setText(buffer.toString());
		}

		schedule(UPDATE_INTERVAL_MS);
	}
}
