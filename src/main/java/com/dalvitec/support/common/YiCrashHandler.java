/*
 * Replaces the process-wide default uncaught-exception handler so that a crash shows a toast,
 * writes device details and the stack trace to a timestamped text file, and starts a background
 * upload of that file through BaiduPcs, then kills the process after a short pause. init must run
 * first so the context and the previous handler are stored, and setLogPath must be set or nothing
 * is written. Device details and the IMEI are kept in fields and reused.
 */
package com.dalvitec.support.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.baidu.pcs.BaiduPCSActionInfo;
import com.baidu.pcsdemo.BaiduPcs;
import com.dalvitec.support.util.YiLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

/**
 * 
 * 捕获并上传崩溃日志
 * 
 */
public class YiCrashHandler implements Thread.UncaughtExceptionHandler {

	private static YiCrashHandler thiz;
	private static Context mContext;
	/**
	 * Previous default handler, used only when handleException declines the crash.
	 */
	private Thread.UncaughtExceptionHandler mHandler;
	/**
	 * Ordered key/value pairs written as "key=value" lines at the top of each crash file.
	 */
	private ArrayList<String[]> deviceInfo = new ArrayList<String[]>();
	/**
	 * The first eight characters of a formatted name are the yyyyMMdd date, which
	 * saveCrashInfo2File reuses as a remote folder name.
	 */
	DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS",
			Locale.getDefault());

	protected static String mPath;
	static String username;
	static String IMEI;

	public static YiCrashHandler get() {
		if (thiz == null) {
			thiz = new YiCrashHandler();
		}
		return thiz;
	}

	public static void setLogPath(String path) {
		mPath = path;
		YiLog.get().i(path);
	}

	private YiCrashHandler() {
	}

	public void init(Context context) {
		mContext = context;
		mHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread t, Throwable ex) {
		// handleException returns false only for a null throwable, so only that case goes to the
		// earlier handler; if there is none, the process is still killed below.
		if (!handleException(ex) && mHandler != null) {
			mHandler.uncaughtException(t, ex);
			return;
		}

		try {
			// The pause gives the toast and upload threads time to run, since killing the process
			// ends them whether or not they have finished.
			Thread.sleep(3000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(1);
	}

	protected boolean handleException(Throwable ex) {
		if (ex == null) {
			return false;
		}

		new Thread() {
			@Override
			public void run() {
				// A Toast needs a Looper on the thread that shows it, so this thread makes its
				// own; loop() then blocks it until the process dies.
				Looper.prepare();
				Toast.makeText(mContext, "很抱歉，程序出现异常，即将退出...",
						Toast.LENGTH_LONG).show();
				Looper.loop();
			}
		}.start();

		// Device info must be collected before saving, because saveCrashInfo2File reads
		// deviceInfo.
		collectDeviceInfo(mContext);
		saveCrashInfo2File(ex);
		ex.printStackTrace();

		return true;
	}

	public void collectDeviceInfo(Context ctxt) {
		try {
			PackageManager pm = ctxt.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(ctxt.getPackageName(),
					PackageManager.GET_ACTIVITIES);
			if (pi != null) {
				put("VersionCode", "" + pi.versionCode);
				put("VersionName", pi.versionName);
			}
		} catch (PackageManager.NameNotFoundException e) {
		}

		put("BRAND", Build.BRAND);
		put("MANUFACTURER", Build.MANUFACTURER);
		put("PRODUCT", Build.PRODUCT);
		put("MODEL", Build.MODEL);
		put("DEVICE", Build.DEVICE);
		put("DISPLAY", Build.DISPLAY);
		put("FINGERPRINT", Build.FINGERPRINT);
		put("ANDROID", Build.VERSION.RELEASE + "(API" + Build.VERSION.SDK_INT
				+ ")");
		put("BOARD", Build.BOARD);
		put("USER", Build.USER);
		put("HOST", Build.HOST);
		put("TAGS", Build.TAGS);
		put("IMEI", getIMEI());

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			put("SUPPORTED_ABIS", Arrays.toString(Build.SUPPORTED_ABIS));
		} else {
			put("CPU_ABI", Build.CPU_ABI + ", " + Build.CPU_ABI2);
		}
	}

	void put(String key, String val) {
		deviceInfo.add(new String[] { key, val });
	}

	public static void setUsername(String username) {
		YiCrashHandler.username = username;
	}

	protected String saveCrashInfo2File(Throwable ex) {
		// With no path set or no mounted external storage, no file is written and no upload
		// starts.
		if (mPath == null || !Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			return null;
		}

		StringBuilder sb = new StringBuilder();
		for (String[] it : deviceInfo) {
			sb.append(it[0]).append("=").append(it[1]).append("\n");
		}

		Writer writer = new StringWriter();
		PrintWriter printWriter = new PrintWriter(writer);
		ex.printStackTrace(printWriter);
		Throwable cause = ex.getCause();
		// Each cause's trace is appended after the top one, down to the root of the chain.
		while (cause != null) {
			cause.printStackTrace(printWriter);
			cause = cause.getCause();
		}
		printWriter.close();
		sb.append(writer.toString());

		try {
			long timestamp = System.currentTimeMillis();
			String time = dateFormat.format(timestamp);
			String fileName = time + ".txt";

			File dir = new File(mPath);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			File file = new File(dir, fileName);

			try (FileOutputStream fos = new FileOutputStream(file)) {
				fos.write(sb.toString().getBytes());
			}
			
			// The remote folder is the username if set; otherwise it is the date part of the file
			// name, plus "/" and the IMEI when one can be read.
			String dstPath = YiCrashHandler.username;
			if (dstPath == null || dstPath.isEmpty()) {
				dstPath = fileName.substring(0, 8); // 自定义存放目录：当前日期
				String dstIMEI = getIMEI();
				if (dstIMEI != null) {
					dstPath = dstPath + "/" + dstIMEI;      // 自定义存放目录：当前日期 + IMEI
				}
			}
			
			// The upload runs on its own thread, so the returned name says nothing about whether
			// it succeeded.
			upload(file, dstPath);

			return fileName;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Needs mContext from init; a null result is not cached, so the read is tried again on the
	 * next call.
	 */
	public static String getIMEI() {
		if (IMEI == null) {
			TelephonyManager tm = (TelephonyManager) mContext
					.getSystemService(Context.TELEPHONY_SERVICE);
			try {
				IMEI = tm.getDeviceId();
			} catch (SecurityException e) {
				// No READ_PHONE_STATE grant, or API 29+, where only privileged apps may read it.
			}

			// Whitespace is removed only from a non-blank value; a blank value is returned
			// unchanged.
			if (IMEI != null && !IMEI.trim().isEmpty()) {
				IMEI = IMEI.replaceAll("\\s+", ""); //remove all whitespace
			}
		}
		return IMEI;
	}

	public static void upload(final File file, final String dstPath) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String remotePath = file.getName();
				
				// For example, dstPath "logs" and file "a.txt" give "logs/a.txt"; an empty or null
				// dstPath leaves just "a.txt".
				if (dstPath != null && !dstPath.isEmpty()) {
					// 自定义存放目录：dstPath
					remotePath = dstPath + "/" + remotePath; 
				}

				BaiduPCSActionInfo.PCSFileInfoResponse response = BaiduPcs
						.upload(file, remotePath, null);

				String errMsg = null;
				// A null response leaves errMsg null, so the line prints "null".
				if (response != null) {
					errMsg = "errorCode=" + response.status.errorCode
							+ ", size=" + response.commonFileInfo.size;
				}

				System.out.println("_________ BaiduPcs.upload(), response: "
						+ errMsg);
			}
		}).start();
	}
}
