/*
 * Connects the pay center to UnionPay for one payment channel: launch asks the pay-center server
 * for a transaction number and, when the server approves, opens the UnionPay payment screen with
 * it; otherwise it sends a failure event through the callback. startPlatform has to run before
 * launch, since launch uses the context and callback it stores. The other lifecycle hooks do
 * nothing.
 */
package com.calbebex.andriod.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.welteno.IPayPlugin;
import com.welteno.IPayPluginCallback;
import com.welteno.Paycenter;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class UpmpPlugin implements IPayPlugin {

	/**
	 * Passed unchanged as the last argument of startPayByJAR.
	 */
	private String serverMode = "00";
	private String tn = null;
	public Context mContext;
	public IPayPluginCallback mCallback;
	public int mOrient;
    
	@Override
	public void initPayPlugin(String strData) {  //初始化函数
   }	
    
    
    @Override
    public void startPlatform(Context context, IPayPluginCallback callback, int orient) {  //保存上下文对象、支付回调接口 IPayPluginCallback callback 和屏幕方向 orient
    	mContext = context; 
    	mCallback = callback;
    	mOrient = orient; 
        
    }
    
    @Override
    public void onResume() { 
    }  
    @Override
    public void onPayCenterResume() {
    }  
    @Override
    public void onPayCenterPause() {
    }  
    @Override
    public void onPause() {
    	
    }  
    @Override
    public void finishPlatform() {
    }
    
    @Override
    public void launch(String data) { //向服务器请求交易流水号，成功后启动银联支付，失败时通过回调返回结果
    	try
    	{
    		if (data != null) {
            	
                // The query string is appended as given, without encoding; for data "a=1&b=2" the
                // request goes to KEY_URL followed by channels/upmp/pay.php?a=1&b=2.
                String key_url=String.format("%schannels/upmp/pay.php?%s",Paycenter.KEY_URL,data);
                
        		String result = Paycenter.httpGet(key_url);
				JSONObject json = null;
        		String status=null;
        		// All three keys must be present, so a reply missing extra2 also ends in the
        		// failure callback even though its value is discarded.
        		try {
        			json = new JSONObject(result);
        			status = json.getString("result");
        			tn = json.getString("extra1");
        			json.getString("extra2");
        				
        			
        		} catch (JSONException e) {
        			String errorInfo="{event:'pay',result:'fail'}";
        			mCallback.onPaycenterCallback(errorInfo);
        			return;
        			
        		}
        		
        				
        		if(status.equals("1") && tn!=null){
        			// The stored context is cast to Activity; any other context throws, and the
        			// outer catch only logs it.
        			UPPayAssistEx.startPayByJAR((Activity)mContext, PayActivity.class, null, null, tn, serverMode);
        		}
        		else
        		{
        			String errorInfo="{event:'pay',result:'fail'}";
        			mCallback.onPaycenterCallback(errorInfo);
        			
        		}
        		
    	}
    	}catch(Exception e)
    	{
    		e.printStackTrace();
    	}
    	
  
		
    	
    }
       
    @Override
    public int getNativeSupportBitPos() //获取支付方式在支付插件列表中的对应位置
    {
        return 34;
    }
    
    @Override
    public String getChannelId() //返回渠道ID
    {
        return "UPMP_NATIVE";
    }
    
    @Override 
   	public void onActivityResult(int requestCode, int resultCode, Intent data) {
   		
   	}
}
