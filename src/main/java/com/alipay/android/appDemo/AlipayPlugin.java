/*
 * Runs one payment round trip and reports its outcome to the callback as a JSON-like event string.
 * startPlatform must come first, since launch and the handler use the context and callback it
 * stores. launch fetches order info over HTTP GET and passes it to MobileSecurePayer with mHandler
 * and RQF_PAY. PMHandler parses the payer's reply, checks its signature, maps it to a pay event
 * and then calls finishPlatform. mProgress and the static params are shared between these steps.
 */
package com.alipay.android.appDemo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.Toast;

import com.welteno.IPayPlugin;
import com.welteno.IPayPluginCallback;
import com.welteno.Paycenter;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class AlipayPlugin implements  IPayPlugin {
	public static final String LOG_TAG = "AlipayPlugin";

	public Context mContext;
	protected WebView appView;
	public IPayPluginCallback mCallback;
	
	/**
	 * 描述计费的参数串
	 */
	protected static String params = "";

	private ProgressDialog mProgress = null;

	/**
	 * The no-argument constructor binds it to the Looper of the thread that creates this plugin,
	 * so replies are handled on that thread.
	 */
	protected Handler mHandler = new PMHandler();


	protected class PMHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			try
			{
			String strRet = (String) msg.obj;
			switch (msg.what) {				
			case AlixId.RQF_PAY: {
				closeProgress();

				BaseHelper.log(LOG_TAG, strRet);
				try {
				
					// 处理交易请求返回的消息
					String memo = "memo=";
					if(strRet.contains("Exception")) //网络异常
					{
						strRet = getString(R.string.com_alipay_android_appdemo_remote_call_failed);
					}

					// Example: in "a;memo={x};result=..." the start is 2+5=7 and the end is 10,
					// giving memo "{x}"; without ";result=" substring throws and the catch reports
					// fail.
					int imemoStart = strRet.indexOf("memo=");
					imemoStart += memo.length();
					int imemoEnd = strRet.indexOf(";result=");
					memo = strRet.substring(imemoStart, imemoEnd);

					// 验签
					ResultChecker resultChecker = new ResultChecker(strRet);
					int retVal = resultChecker.checkSign();
					// 返回验签错误
					if (retVal == 1) {
						params= getString(R.string.com_alipay_android_appdemo_);
						mCallback.onPaycenterCallback("{'event':'pay','result':'fail'}");
					} else { // 验签成功。验签成功后再判断交易状态码
						if (strRet.contains("&success=\"true\"")) {
							mCallback.onPaycenterCallback("{'event':'pay','result':'sucess'}");
						}
						else if (strRet.contains("&success=\"false\"")) {
							mCallback.onPaycenterCallback("{'event':'pay','result':'fail'}");
						}
						else
						{
							// Neither flag is present: the memo without braces goes into the
							// static params, and the event is fail in both branches.
							params=memo.replace("{", "").replace("}","");
							if(!TextUtils.isEmpty(params))
							{
								mCallback.onPaycenterCallback("{'event':'pay','result':'fail'}");
							}
							else
								mCallback.onPaycenterCallback("{'event':'pay','result':'fail'}");
						}
					}
				} catch (Exception e) {
					
					e.printStackTrace();
					
					params= getString(R.string.com_alipay_android_appdemo_remote_call_failed); //捕获所有异常, 出现异常则显示失败
					
					mCallback.onPaycenterCallback("{'event':'pay','result':'fail'}");
					
				} finally {

					// 不管成功不成功，交易已经完成
					finishPlatform();
				}



				break;
			}

			}

			// Runs for every message code, not only RQF_PAY.
			super.handleMessage(msg);
		}	catch(Exception e){
			e.printStackTrace();
			}
		}
	};

	@Override
	public void startPlatform(Context ctx, IPayPluginCallback callback, int orient) {
		mContext = ctx;
		mCallback= callback;
	};
	
	@Override
	public void onResume(){};
	
	@Override
	public void initPayPlugin(String params){};
	
	@Override
	public void onPause(){};
	
	@Override
	public void finishPlatform(){};
	
	/**
	 * 发起交易
	 */
		@Override
		public void launch(String params){
			MobileSecurePayHelper mspHelper = new MobileSecurePayHelper(mContext);
			boolean isMobile_spExist = mspHelper.detectMobile_sp();						
			// Without the secure-pay component no request is sent: the page is reloaded if one is
			// attached, and fail is reported.
			if (!isMobile_spExist)
			{
				if (appView != null)
					appView.reload();
				mCallback.onPaycenterCallback("{'event':'pay','result':'fail'}");
			}
			else{
				try {
					// Example: KEY_URL "h/", KEY_PAY "pay" and params "id=7" give "h/pay?id=7".
					String url= String.format("%s%s?%s",Paycenter.KEY_URL,Paycenter.KEY_PAY ,params);
					String info = AlipayPlugin.httpGet(url);
					// The one-argument decode uses the platform default charset.
					info = URLDecoder.decode(info);
					MobileSecurePayer msp = new MobileSecurePayer();
					// mContext must be an Activity; any other context throws here, and the catch
					// shows a toast without calling back.
					boolean bRet = msp.pay(info, mHandler, AlixId.RQF_PAY, (Activity)mContext);			

					if (bRet) {

						closeProgress();

						mProgress= BaseHelper.showProgress(mContext, null, "正在支付",
								false, true);

					}

				} catch (Exception e) {
					Toast.makeText(mContext, R.string.com_alipay_android_appdemo_remote_call_failed, Toast.LENGTH_SHORT)
							.show();
				}
			}

		}

	/**
	 * 关闭进度框
	 */
	private void closeProgress() {
		try {
			if (mProgress != null) {
				mProgress.dismiss();
				mProgress = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 获取支持第三方标志
	 */
		public int getNativeSupportBitPos()
		{
			return 3;
		}
		
		public String getChannelId()
		{
			return "ALIPAY_NATIVE";
		}
		
		
	public void onPayCenterResume() {}
	
	public void onPayCenterPause() {}
	
	public String getString(int key){return null;};
	
	/**
	 * Uses a new client per call and shuts its connection manager down in finally. The body is
	 * read as UTF-8 only on status 200; any other status or an I/O error yields an empty string.
	 */
	public static String httpGet(String url) 
	{
		HttpGet http = new HttpGet(url);
		DefaultHttpClient client = new DefaultHttpClient();
		try {
			HttpResponse httpResponse = client.execute(http);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				String strResult = EntityUtils.toString(
						httpResponse.getEntity(), "UTF-8");
				return strResult;
			}
		} catch (UnsupportedEncodingException e) {
		} catch (IOException e) {
		} finally {
			client.getConnectionManager().shutdown();
		}
		return "";
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
	}
	
		

}
