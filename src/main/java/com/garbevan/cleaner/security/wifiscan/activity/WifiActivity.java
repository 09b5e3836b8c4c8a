/*
 * Runs a Wi-Fi analysis screen that lists devices found on the local network, measures download
 * speed and then shows both. onCreate closes at once with a toast when there is no active
 * connection. Otherwise it seeds the device list with this phone, starts the radar animations and
 * starts a DeviceScanManager scan. Scan results collect in the shared devices list, and when the
 * scan reports it has finished, a SpeedTestTask downloads each test URL while a bandwidth sampler
 * measures throughput. Progress reaches the views only through UpdateHandler messages: 1 shows the
 * device count, 2 shows the speed and device list, 3 reports a lost network and closes.
 */
package com.garbevan.cleaner.security.wifiscan.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garbevan.cleaner.security.R;
import com.garbevan.cleaner.security.aisecurity.AppConstants;
import com.garbevan.cleaner.security.aisecurity.activity.BaseActivity;
import com.garbevan.cleaner.security.aisecurity.anim.HeightAnimation;
import com.garbevan.cleaner.security.aisecurity.util.NetworkUtils;
import com.garbevan.cleaner.security.wifiscan.adapter.DeviceListAdapter;
import com.garbevan.cleaner.security.speedtest.util.NetworkSpeedUtil;
import com.garbevan.cleaner.security.wifiscan.lib.devicescan.DeviceScanManager;
import com.garbevan.cleaner.security.wifiscan.lib.devicescan.DeviceScanResult;
import com.garbevan.cleaner.security.wifiscan.lib.devicescan.IP_MAC;
import com.garbevan.cleaner.security.wifiscan.lib.devicescan.Manufacture;
import com.garbevan.cleaner.security.wifiscan.lib.devicescan.NetworkUtil;
import com.garbevan.cleaner.security.wifiscan.lib.facebook.network.connectionclass.ConnectionClassManager;
import com.garbevan.cleaner.security.wifiscan.lib.facebook.network.connectionclass.DeviceBandwidthSampler;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class WifiActivity extends BaseActivity {
	private LinearLayout statusLayout;
	private ImageView radarImage;
	private ImageView scanImage;
	private Animation blinkAnimation = null;
	private ImageView blinkImage;
	private ImageView connectedImage;
	private TextView speedText;
	/**
	 * Placeholder text until onPostExecute replaces it with the measured speed.
	 */
	private String speedResult = "0Mbps";
	private FrameLayout resultLayout;
	private ListView deviceList;
	private RelativeLayout contentLayout;
	private LinearLayout radarLayout;
	private TextView wifiNameText;
	/**
	 * Filled by onCreate, with the local device first, and by the scan callbacks. The scan-finish
	 * callback reads it for the count, and message 2 reads it for the list.
	 */
	private List<IP_MAC> devices = new ArrayList<IP_MAC>();
	private DeviceScanManager scanManager;
	private TextView deviceCountText;
	private LinearLayout speedPanel;
	private TextView scanSummaryText;
	private TextView wifiNameTopText;

	private UpdateHandler handler;
	private SpeedTestTask speedTestTask;

	private ConnectionClassManager connectionManager;
	private DeviceBandwidthSampler bandwidthSampler;

	/**
	 * Dispatches on msg.what. Code 1 comes from deviceScanFinish, 2 from onPostExecute, and 3 from
	 * the speed task whenever its network check fails.
	 */
	@SuppressLint("HandlerLeak")
	private class UpdateHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {

			int msgType = msg.what;
			switch (msgType) {
			case 1:// 更新Fing

				blinkImage.clearAnimation();
				blinkImage.setVisibility(View.GONE);

				Bundle b = msg.getData();
				// The count includes this phone, which onCreate added. For example, two distinct
				// scan hits give "3 ".
				deviceCountText.setText(b.getInt("num") + " ");

				// The count is wrapped in a red font tag and inserted into the format string, and
				// Html.fromHtml turns the result into styled text.
				scanSummaryText.setText(Html.fromHtml(String.format(getResources().getString(R.string.wifi_devices_found),
						"<font color=#ff0000>" + b.getInt("num") + "</font> ")));

				deviceCountText.setVisibility(View.VISIBLE);

				connectedImage = (ImageView) findViewById(R.id.fing);

				// The same endlessly repeating blink animation that was cleared from blinkImage
				// now runs on the connected icon.
				connectedImage.startAnimation(blinkAnimation);// 开启连接完成

				break;
			case 2:// 更新speed
				wifiNameText.setVisibility(View.GONE);
				// Swaps the radar view for the results. The result panel animates in,
				// contentLayout runs an 800 ms HeightAnimation, and every radar and status view is
				// cleared and hidden.
				Animation resultInAnimation = AnimationUtils.loadAnimation(WifiActivity.this, R.anim.wifi_result_in);
				resultLayout.startAnimation(resultInAnimation);
				resultLayout.setVisibility(View.VISIBLE);
				HeightAnimation heightAnimation = new HeightAnimation(contentLayout);
				heightAnimation.setDuration(800);
				heightAnimation.setHeightRange(1200, 0); // 起始高度
				contentLayout.startAnimation(heightAnimation);
				speedPanel.setVisibility(View.VISIBLE);
				radarImage.clearAnimation();
				radarLayout.clearAnimation();
				radarLayout.setVisibility(View.GONE);
				radarImage.setVisibility(View.GONE);
				statusLayout.setVisibility(View.GONE);
				scanImage.setVisibility(View.GONE);
				Bundle b2 = msg.getData();
				speedText.setText(b2.getString("speed"));
				// The adapter gets a snapshot copy, so devices added to the shared list afterwards
				// do not change what it shows.
				ArrayList<IP_MAC> deviceCopy = new ArrayList<IP_MAC>(devices); // 设备列表
				DeviceListAdapter listAdapter = new DeviceListAdapter(WifiActivity.this.getBaseContext(), deviceCopy);
				deviceList.setAdapter(listAdapter);

				break;
			// No break is needed because this is the last case. Finishing closes the screen once
			// the toast is queued.
			case 3:// 网络错误
				Toast.makeText(WifiActivity.this, getResources().getString(R.string.wifi_no_network),
						Toast.LENGTH_LONG).show();
				WifiActivity.this.finish();
			}
		}
	}

	/**
	 * Second stage, started only after the device scan ends. onPreExecute starts bandwidth
	 * sampling, doInBackground downloads the test files, and onPostExecute turns the sampled rate
	 * into message 2.
	 */
	private class SpeedTestTask extends AsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground(String... params) {
			// params is AppConstants.URL_TEST itself (see the execute call), so bounding i by that
			// array's length keeps params[i] in range. isCancelled lets the cancel in onDestroy
			// stop further downloads between files.
			for (int i = 0; i < AppConstants.URL_TEST.length && !isCancelled(); i++) {

				try {
					NetworkSpeedUtil.download(params[i]);

				} catch (Exception e) {
					// A failed download is only logged, and the loop moves on to the next URL.
					e.printStackTrace();
				} finally {
					// Checked after every download, whether it succeeded or threw, so each file
					// tried while offline posts another message 3.
					if (!NetworkUtils.isNetworkConnected(WifiActivity.this)) {
						Message msgTemp = Message.obtain();
						msgTemp.what = 3;
						handler.sendMessage(msgTemp);
					}
				}

			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// 结束测速采样，更新速度
			bandwidthSampler.stopSampling();
			// The rate the sampler gathered during the downloads, in kilobits per second, which
			// makeSpeed formats into the display string.
			double downloadKBitsPerSecond = connectionManager.getDownloadKBitsPerSecond();
			speedResult = NetworkSpeedUtil.makeSpeed(downloadKBitsPerSecond);

			Message msgTemp = Message.obtain();
			msgTemp.what = 2;
			Bundle b = new Bundle();
			b.putString("speed", speedResult);
			msgTemp.setData(b);
			handler.sendMessage(msgTemp);
		}

		@Override
		protected void onPreExecute() {
			// Without a network, sampling is never started, and message 3 closes the screen.
			if (!NetworkUtils.isNetworkConnected(WifiActivity.this)) {
				Message msgTemp = Message.obtain();
				msgTemp.what = 3;
				handler.sendMessage(msgTemp);
				return;
			}
			// 开始测速采样
			bandwidthSampler.startSampling();
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 检查网络
		ConnectivityManager connectMan = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectMan.getActiveNetworkInfo();
		// A null NetworkInfo means no active network. Either that or a disconnected state ends the
		// activity before any layout or field is set up.
		if (networkInfo == null || !networkInfo.isConnectedOrConnecting()) {
			Toast.makeText(this, getResources().getString(R.string.wifi_no_network), Toast.LENGTH_LONG).show();
			this.finish();
			return;
		}
		setContentView(R.layout.activity_wifi);
		// 初始化Mac地址行业表
		Manufacture.getInstance().init(getApplicationContext());
		// 初始化WiFi设备扫描管理器
		scanManager = new DeviceScanManager();
		// 获得本机设备MAC地址和名称
		String localIp = NetworkUtil.getLocalIp();
		String localMac = NetworkUtil.getMac().toUpperCase();
		String phoneName = Build.MANUFACTURER;
		IP_MAC localDevice = new IP_MAC(localIp, localMac);
		// Unlike scanned entries, this phone's entry is labelled with Build.MANUFACTURER plus a
		// "this device" suffix.
		localDevice.mManufacture = phoneName + " (" + getResources().getString(R.string.wifi_this_device) + ")";
		devices.add(localDevice);
		// 初始化
		handler = new UpdateHandler();
		statusLayout = (LinearLayout) findViewById(R.id.ll_status);
		radarImage = (ImageView) findViewById(R.id.radar_image);
		scanImage = (ImageView) findViewById(R.id.fing_image);
		blinkImage = (ImageView) findViewById(R.id.iv_blink);
		speedText = (TextView) findViewById(R.id.wifi_speed);
		resultLayout = (FrameLayout) findViewById(R.id.ll_wifi_result);
		deviceList = (ListView) findViewById(R.id.devices_list);
		contentLayout = (RelativeLayout) findViewById(R.id.wifi_content);
		radarLayout = (LinearLayout) findViewById(R.id.ll_fing);
		wifiNameText = (TextView) findViewById(R.id.wifi_name);
		deviceCountText = (TextView) findViewById(R.id.device_num);
		speedPanel = (LinearLayout) findViewById(R.id.wifi_speed_panel);
		scanSummaryText = (TextView) findViewById(R.id.wifi_scan_summary);
		wifiNameTopText = (TextView) findViewById(R.id.wifi_name_top);

		// 网络扫描雷达以及设备闪灯动画
		blinkAnimation = new AlphaAnimation(1f, 0f);
		// Fades from alpha 1 to 0 over 1000 ms and repeats without end, until message 1 clears it
		// from blinkImage.
		blinkAnimation.setDuration(1000);
		blinkAnimation.setRepeatCount(Animation.INFINITE);
		Animation animationRadar = AnimationUtils.loadAnimation(this, R.anim.wifi_radar_rotate);
		radarImage.startAnimation(animationRadar);
		blinkImage.startAnimation(blinkAnimation);
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.wifi_radar_layout_in);
		radarLayout.startAnimation(animation);
		// 获取当前Wifi SSID
		WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		// The name is shown only when a BSSID is reported; otherwise both name views keep their
		// layout text.
		if (wifiInfo != null && wifiInfo.getBSSID() != null) {
			String wifiSSIDString = wifiInfo.getSSID();
			// Android reports UTF-8 SSIDs wrapped in double quotes, and these are stripped here,
			// so "\"Home\"" becomes Home. The length check leaves a lone quote character as it is,
			// where substring(1, 0) would throw.
			if (wifiSSIDString.startsWith("\"") && wifiSSIDString.endsWith("\"") && wifiSSIDString.length() > 2) {
				wifiSSIDString = wifiSSIDString.substring(1, wifiSSIDString.length() - 1);
			}
			wifiNameText.setText(wifiSSIDString);
			wifiNameTopText.setText(wifiSSIDString);
		}

		// wifi分析模块
		TextView textView = (TextView) this.findViewById(R.id.TopTitle);
		textView.setText(getResources().getString(R.string.title_wifi));

		LinearLayout leftBtn = (LinearLayout) this.findViewById(R.id.left_imageView);
		leftBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				WifiActivity.this.finish();
			}
		});

		// 初始化Facebook测速库
		connectionManager = ConnectionClassManager.getInstance();
		// Both are singletons. SpeedTestTask's pre- and post-execute steps use these fields, so
		// they must be set before the scan can finish.
		bandwidthSampler = DeviceBandwidthSampler.getInstance();

		// 开始网络扫描

		scanManager.startScan(getApplicationContext(), new DeviceScanResult() {
			@Override
			public void deviceScanFinish() {
				// 10秒后停止扫描进程
				final Timer timer = new Timer();
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						if (scanManager != null)
							scanManager.stopScan();
						timer.cancel(); // ends the timer's thread
					}
				}, 10000);
				// 扫描完成开始下载测速
				speedTestTask = new SpeedTestTask();
				speedTestTask.execute(AppConstants.URL_TEST);

				// 更新进度图标显示

				Message msg = Message.obtain();
				msg.what = 1;
				// The size at the moment the scan reports finished. Devices reported during the
				// following 10 seconds still reach the list shown by message 2, but not this
				// count.
				int num = devices.size();
				Bundle b = new Bundle();
				b.putInt("num", num);
				msg.setData(b);
				handler.sendMessage(msg);
			}

			@Override
			public void deviceScanResult(IP_MAC ipMac) {
				// 添加新节点
				if (!devices.contains(ipMac)) {
					devices.add(ipMac);
				}
			}
		});

	}

	/**
	 * scanManager stays null when onCreate returned early for lack of a network, and speedTestTask
	 * stays null until the scan finishes.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Leaving the screen stops the scan, and the speed test after the download under way.
		if (scanManager != null)
			scanManager.stopScan();
		if (speedTestTask != null)
			speedTestTask.cancel(true);
	}

	/**
	 * These lifecycle overrides only call the superclass.
	 */
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
}
