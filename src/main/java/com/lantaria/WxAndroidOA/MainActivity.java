/*
 * Starts the Cordova (DroidGap) activity that shows the bundled page www/index.html from the app
 * assets. Before the load begins it sets a splash image, a white background, the text of the
 * loading dialog and a 60-second URL load timeout. The window is made fullscreen during this setup
 * and is switched back afterwards.
 */
package com.lantaria.WxAndroidOA;

import android.graphics.Color;
import android.os.Bundle;
import android.view.WindowManager;

import org.apache.cordova.DroidGap;

public class MainActivity extends DroidGap {

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// 调用父类方法 Activity.onCreate
		super.onCreate(savedInstanceState);	

		// 设置为全屏模式
		setFullScreen();
		
		// 设置应用程序的启动图像
		super.setIntegerProperty("splashscreen", R.drawable.splash);

		// 设置程序的背景色
		super.setIntegerProperty("backgroundColor", Color.WHITE);

		// 程序正在加载中标题
		super.setStringProperty("loadingPageDialog", "正在加载，请稍等...");

		// 设置加载url的超时时间为60秒，ms
		super.setIntegerProperty("loadUrlTimeoutValue", 60000);

		// 加载输入参数中的file:android_asset中
		super.loadUrl("file:///android_asset/www/index.html", 5000);

		// 取消全屏模式
		cancelFullScreen();
	}

	// 设置为全屏模式
	private void setFullScreen() {
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	// 取消全屏模式
	private void cancelFullScreen() {
		// The mask is FLAG_FULLSCREEN and the flag value has no bits inside that mask, so the call
		// only clears FLAG_FULLSCREEN.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
}
