/*
 * Starts one payment through the service that answers the IAlixPay action. pay binds to it, then a
 * worker thread waits on a latch until onServiceConnected stores the interface. The worker calls
 * Pay with the order string, unbinds, and posts the service's answer to the handler under the
 * given what code.
 */
package com.lanveria.entity.pay.alixpay;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ServiceInfo;
import android.os.Handler;
import android.os.IBinder;

import com.alipay.android.app.IAlixPay;

import java.util.concurrent.CountDownLatch;

public class MobileSecurePayer {
	private IAlixPay mAlixPay = null;
	/**
	 * Counted down on the first connection and never reset, so after that await returns at once on
	 * this instance.
	 */
	private final CountDownLatch mBound = new CountDownLatch(1);

	private ServiceConnection mAlixPayConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			mAlixPay = IAlixPay.Stub.asInterface(service);
			mBound.countDown();
		}

		public void onServiceDisconnected(ComponentName className) {
			mAlixPay = null;
		}
	};

	/**
	 * 绑定安全支付服务，在工作线程里把签好的订单交给它，服务的返回作为消息what发给handler
	 */
	public boolean pay(final String info, final Handler handler, final int what, Activity activity) {
		final Context context = activity.getApplicationContext();
		Intent intent = new Intent(IAlixPay.class.getName());
		// Turns the resolved service into an explicit component so bindService targets that exact
		// class.
		ServiceInfo si = context.getPackageManager().resolveService(intent, 0).serviceInfo;
		intent.setClassName(si.packageName, si.name);
		context.bindService(intent, mAlixPayConnection, Context.BIND_AUTO_CREATE);

		new Thread(new Runnable() {
			public void run() {
				String strRet;
				try {
					// Blocks the worker, not the caller, until onServiceConnected has set
					// mAlixPay.
					mBound.await();
					strRet = mAlixPay.Pay(info);
				} catch (Exception e) {
					// Any failure's text becomes the result, so the handler receives a message on
					// every path.
					strRet = e.toString();
				}
				context.unbindService(mAlixPayConnection);
				handler.sendMessage(handler.obtainMessage(what, strRet));
			}
		}).start();
		// Returns true whenever bindService is reached; the payment outcome arrives later through
		// the handler.
		return true;
	}
}
