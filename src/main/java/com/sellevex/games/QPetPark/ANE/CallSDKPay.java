/*
 * Connects an AIR native-extension call to the Qihoo in-SDK login and payment screens: a fee of
 * zero or less starts login, and a positive fee starts payment. Login runs as a chain of
 * callbacks, from the authorization code to a token request to a user-info request, with each step
 * starting the next. The token and user info are stored in the static LoginInfo fields, and a
 * later payment sends whatever is there, or nulls. Outcomes reach the caller through "payResult"
 * status events on the static context, and one progress dialog spans both server requests.
 */
package com.sellevex.games.QPetPark.ANE;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREInvalidObjectException;
import com.adobe.fre.FREObject;
import com.adobe.fre.FRETypeMismatchException;
import com.adobe.fre.FREWrongThreadException;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoopay.insdk.activity.ContainerActivity;
import com.qihoopay.insdk.matrix.Matrix;
import com.test.sdk.appserver.QihooUserInfo;
import com.test.sdk.appserver.QihooUserInfoListener;
import com.test.sdk.appserver.QihooUserInfoTask;
import com.test.sdk.appserver.TokenInfo;
import com.test.sdk.appserver.TokenInfoListener;
import com.test.sdk.appserver.TokenInfoTask;
import com.test.sdk.common.QihooPayInfo;
import com.test.sdk.utils.LoginInfo;
import com.test.sdk.utils.ProgressUtil;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("rawtypes")
public class CallSDKPay implements FREFunction ,TokenInfoListener, QihooUserInfoListener
{

	/**
	 * Static, so every instance and every callback uses the context of the most recently
	 * constructed instance; call() ignores its own ctx argument and dispatches through this one.
	 */
	private static FREContext context = null;
	/**
	 * Asks the login screen to answer with an authorization code, which parseAuthorizationCode
	 * then reads from data.code.
	 */
	protected static final String RESPONSE_TYPE_CODE = "code";

	public CallSDKPay(FREContext context)
	{
		CallSDKPay.context = context;
	}
	
	 /**
	  * Expects at least six arguments in this order: fee, trade number, subject, memo, server id
	  * and user name. Only the fee's sign picks the branch: 0 starts login and ignores the rest,
	  * while 0.01 starts a payment of "1".
	  */
	 @Override
	    public FREObject call(FREContext ctx, FREObject[] args) 
	    {
	        // These defaults never reach an order: either the arguments overwrite them or the
	        // method returns first.
	        String TradeNo = "000";
	        double fee = 0.01;
	        String OrderSubject = "testOrder";
	        String OrderMemo = "testOrderMemo";
	        String SvrID = "s0001";
	        String UserName = "test";
	        FREObject ret = null;
	        try
	        {
	            postLog("init vars");
	            // If an argument cannot be read, the call returns null and starts neither login
	            // nor payment.
	            fee = args[0].getAsDouble();
	            TradeNo = args[1].getAsString();
	            OrderSubject = args[2].getAsString();
	            OrderMemo = args[3].getAsString();
	            SvrID = args[4].getAsString();
	            UserName = args[5].getAsString();
	            

	            

	            // The user name is appended to the product name, so subject "gem" with user "bob"
	            // becomes "gem Server: null,Usr：bob".
	            OrderSubject = OrderSubject + " Server: null,Usr：" + UserName;
	            postLog("init vars ok");

	        }
	        catch (IllegalStateException e)
	        {
	            postLog(e.toString());
	            postLog(getStackMsg(e));
	            e.printStackTrace();
	            return null;
	        }
	        catch (FRETypeMismatchException e)
	        {
	            postLog(e.toString());
	            postLog(getStackMsg(e));
	            e.printStackTrace();
	            return null;
	        }
	        catch (FREInvalidObjectException e)
	        {
	            postLog(e.toString());
	            postLog(getStackMsg(e));
	            e.printStackTrace();
	            return null;
	        }
	        catch (FREWrongThreadException e)
	        {
	            postLog(e.toString());
	            postLog(getStackMsg(e));
	            e.printStackTrace();
	            return null;
	        }
	        
	        try
	        {
	            // Once the arguments are read, the return value is 1, or null if it cannot be
	            // created. Login and payment outcomes reach the caller only as "payResult" status
	            // events.
	            ret = FREObject.newObject(1);
	        }
	        catch (FREWrongThreadException e)
	        {
	            // Unlike an argument failure, this does not stop the method: login or payment
	            // still starts and null is returned.
	            e.printStackTrace();
	            postLog(e.toString());
	            postLog(getStackMsg(e));
	        }
	        if(fee <= 0)
	        {
	            postLog("doSdkLogin go");
	            Intent intent = getLoginIntent(false, true); 

	            Matrix.invokeActivity(context.getActivity(), intent, mLoginCallback);

	            postLog("doSdkLogin over");
	        }
	        else
	        {
	        	// These come from the last login; if none completed, or one cleared them and then
	        	// failed, one or both stay null and are sent as null.
	        	String mAccessToken = null;
	    		String mQihooUserId = null;
	    		if (LoginInfo.mTokenInfo != null) {
	    			mAccessToken = LoginInfo.mTokenInfo.getAccessToken();
	    		}
	    		if (LoginInfo.mQihooUserInfo != null) {
	    			mQihooUserId = LoginInfo.mQihooUserInfo.getId();
	    		}
	    		QihooPayInfo mQihooPayInfo = new QihooPayInfo();
	    		
	    		mQihooPayInfo.setAccessToken(mAccessToken);
	            mQihooPayInfo.setQihooUserId(mQihooUserId);
	            // The fee is converted to the nearest hundredth. For example, 12.5 becomes
	            // "1250" and 2.3 becomes "230".
	            mQihooPayInfo.setMoneyAmount(String.valueOf(Math.round(fee * 100)));
	            mQihooPayInfo.setExchangeRate("1");
	            mQihooPayInfo.setProductName(OrderSubject);
	            mQihooPayInfo.setProductId("100");
	            mQihooPayInfo.setNotifyUri(SvrID);
	            mQihooPayInfo.setAppName("qpetPark360");
	            mQihooPayInfo.setAppUserName(UserName);
	            mQihooPayInfo.setAppUserId("1888");
	            mQihooPayInfo.setAppExt1(UserName);
	            // The trade number and memo travel together in the second extra field, joined by a
	            // comma, e.g. "T1,memo".
	            mQihooPayInfo.setAppExt2(TradeNo +","+OrderMemo);
	            mQihooPayInfo.setAppOrderId("");
	            
	            Intent intent = getPayIntent(false, mQihooPayInfo);
	            
	            Matrix.invokeActivity(context.getActivity(), intent, mPayCallback);
	            
	        }
	        return ret;
	    }
	 
		/**
		 * Copies each QihooPayInfo field one-to-one into the extras of an intent for
		 * ContainerActivity, alongside the orientation flag.
		 */
		protected Intent getPayIntent(boolean isLandScape,
				QihooPayInfo qihooPayInfo) {
			Bundle bundle = new Bundle();
			bundle.putBoolean("screen_orientation", isLandScape);

			bundle.putString("access_token",
					qihooPayInfo.getAccessToken());
			bundle.putString("qihoo_user_id",
					qihooPayInfo.getQihooUserId());
			postLog("getPayIntent getQihooUserId: " + qihooPayInfo.getQihooUserId());
			bundle.putString("amount", qihooPayInfo.getMoneyAmount());
			bundle.putString("rate", qihooPayInfo.getExchangeRate());
			bundle.putString("product_name",
					qihooPayInfo.getProductName());
			bundle.putString("product_id",
					qihooPayInfo.getProductId());
			bundle.putString("notify_uri",
					qihooPayInfo.getNotifyUri());
			bundle.putString("app_name", qihooPayInfo.getAppName());
			bundle.putString("app_user_name",
					qihooPayInfo.getAppUserName());
			bundle.putString("app_user_id",
					qihooPayInfo.getAppUserId());
			bundle.putString("app_ext_1", qihooPayInfo.getAppExt1());
			bundle.putString("app_ext_2", qihooPayInfo.getAppExt2());
			 bundle.putString("app_order_id",
			 qihooPayInfo.getAppOrderId());
			// function code 2: pay
			bundle.putInt("function_code", 2);

			Intent intent = new Intent(context.getActivity(),
					ContainerActivity.class);

			intent.putExtras(bundle);

			return intent;
		}




	    /**
	     * Maps the pay result's error_code to a status: 0 sends "9000", and 1 or -1 sends "4000".
	     * Any other code, or data without an integer error_code, sends no event, so the caller
	     * hears nothing.
	     */
	    protected IDispatcherCallback mPayCallback = new IDispatcherCallback() {
			public void onFinished(String data) {
				String strTradeStatus = null;
				try {
					int error_code = new JSONObject(data).getInt("error_code");
					switch (error_code) {
					case 0: {
						strTradeStatus = "9000";
						postLog("支付成功。交易状态码：" + error_code);
						context.dispatchStatusEventAsync("payResult", strTradeStatus);
						break;
					}

					case -1:
					case 1: {
						strTradeStatus = "4000";
						postLog("支付失败。交易状态码：" + error_code);
						context.dispatchStatusEventAsync("payResult", strTradeStatus);
						break;
					}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	    
	    
	    /**
	     * Shared by the login steps: shown when the token request starts, retitled for the
	     * user-info request, and dismissed when either request fails or the user info arrives.
	     */
	    private ProgressDialog mProgress;
	    /**
	     * Entry to the login chain: an empty or failed result yields a null code, which
	     * onGotAuthorizationCode reports as status "0".
	     */
	    private IDispatcherCallback mLoginCallback = new IDispatcherCallback() {
			public void onFinished(String data) {
				String code = parseAuthorizationCode(data);
				onGotAuthorizationCode(code);

			}
		};
		  				

	    /**
	     * Returns data.code only when data is non-empty JSON with errno 0; an empty string, a
	     * non-zero errno or a missing key gives null.
	     */
	    private String parseAuthorizationCode(String data) {
	    	String mCode = null;
	    	 if (!TextUtils.isEmpty(data))
		        try
		        {
		          JSONObject json = new JSONObject(data);
		          int errCode = json.getInt("errno");
		          if (errCode == 0)
		          {
		            JSONObject content = json.getJSONObject("data");
		            if (null != content) 
		            {
		            	
		            	mCode = content.getString("code");
		            }
		          }
		         
		        }
		        catch (JSONException e)
		        {
		          e.printStackTrace();
		        }      
		      return mCode;
		
	    	

	    }
		
		/**
		 * Runs before each new token request, so a payment after a failed login never reuses an
		 * earlier login's token or user.
		 */
		private void clearLoginResult() {
			LoginInfo.mTokenInfo = null;
			LoginInfo.mQihooUserInfo = null;
		}
		/**
		 * A usable code clears the earlier result, shows the progress dialog and requests a token
		 * with this object as listener, so onGotTokenInfo follows; cancelling the dialog cancels
		 * that request.
		 */
		public void onGotAuthorizationCode(String authorizationCode) {
			String strTradeStatus = "0";
			if (TextUtils.isEmpty(authorizationCode)) {
				strTradeStatus = "0";
				postLog("登录失败。状态码：" + strTradeStatus + "，?");		
				context.dispatchStatusEventAsync("payResult", strTradeStatus);	
			} else {
				clearLoginResult();
				LoginInfo.mTokenTask = TokenInfoTask.newInstance();
				mProgress = ProgressUtil.show(context.getActivity(), "获取数据中",
						"获取数据中...", new DialogInterface.OnCancelListener() {
							public void onCancel(DialogInterface dialog) {
								if (LoginInfo.mTokenTask != null) {
									LoginInfo.mTokenTask.doCancel();
								}
							}
						});
				LoginInfo.mTokenTask.doRequest(
						context.getActivity(),
						authorizationCode,
						Matrix.getAppKey(context.getActivity()), this);
			}
		}	
		
		

		/**
		 * A missing or empty access token ends the chain with status "0" and closes the dialog;
		 * otherwise the token is stored and the user-info request starts, reusing the dialog with
		 * a new cancel target.
		 */
		@Override
		public void onGotTokenInfo(TokenInfo tokenInfo) {
			String strTradeStatus = "0";
			if (tokenInfo == null
					|| TextUtils.isEmpty(tokenInfo.getAccessToken())) {
				ProgressUtil.dismiss(mProgress);
				strTradeStatus = "0";
				postLog("onGotTokenInfo 登录失败。状态码：" + strTradeStatus + "，failed");	
				postLog("tokenInfo:  "+(tokenInfo != null ? tokenInfo.getAccessToken() : null));
				context.dispatchStatusEventAsync("payResult", strTradeStatus);	
			} else {

				LoginInfo.mTokenInfo = tokenInfo;
				LoginInfo.mUserInfoTask = QihooUserInfoTask.newInstance();
				ProgressUtil.setText(mProgress, "获取数据中", "获取数据中...",
						new DialogInterface.OnCancelListener() {
							public void onCancel(DialogInterface dialog) {
								if (LoginInfo.mUserInfoTask != null) {
									LoginInfo.mUserInfoTask.doCancel();
								}
							}
						});
				LoginInfo.mUserInfoTask.doRequest(context.getActivity(),
						tokenInfo.getAccessToken(),
						Matrix.getAppKey(context.getActivity()), this);
			}
		}

		/**
		 * The dialog closes in both outcomes. On success, both login results are also written as
		 * JSON into the activity's own intent.
		 */
		@Override
		public void onGotUserInfo(QihooUserInfo userInfo) {
			ProgressUtil.dismiss(mProgress);
			String strTradeStatus = "0";
			if (userInfo == null || !userInfo.isValid()) {
				strTradeStatus = "0";
				postLog("登录失败。状态码：" + strTradeStatus + "，failed");	
				context.dispatchStatusEventAsync("payResult", strTradeStatus);	
			} else {
				LoginInfo.mQihooUserInfo = userInfo;
				Intent i = context.getActivity().getIntent();
				i.putExtra("token_info", LoginInfo.mTokenInfo.toJsonString());
				i.putExtra("qihoo_user_info",
						LoginInfo.mQihooUserInfo.toJsonString());
				                 
				// The fields are joined with "$" and the string ends with one, e.g. id 42, name
				// "a" and nick "b" give "1$42$a$b$"; a failure at any login step sends plain "0".
				strTradeStatus = "1$"+LoginInfo.mQihooUserInfo.getId()+"$"+LoginInfo.mQihooUserInfo.getName()+"$"+LoginInfo.mQihooUserInfo.getNick()+"$";
				postLog("登录成功。状态码：" + strTradeStatus);
				
				context.dispatchStatusEventAsync("payResult", strTradeStatus);				
			}
		}

	    /**
	     * Builds the login intent with the code response type; call() passes false for orientation
	     * and true for a transparent background.
	     */
	    private Intent getLoginIntent(boolean isLandScape, boolean isBgTransparent) {
			Bundle bundle = new Bundle();
			bundle.putBoolean("screen_orientation", isLandScape);
			bundle.putBoolean("login_bg_transparent",
					isBgTransparent);
			bundle.putString("response_type", RESPONSE_TYPE_CODE);
			// function code 1: login
			bundle.putInt("function_code", 1);


			Intent intent = new Intent(context.getActivity(),
					ContainerActivity.class);

			intent.putExtras(bundle);

			return intent;
		}

	    /**
	     * Writes only to standard output.
	     */
	    private void postLog(String msg)
	    {
	        System.out.println(msg);
	    }
	    /**
	     * Gives one line per stack frame, each ending in a newline; an exception without frames
	     * gives an empty string.
	     */
	    private static String getStackMsg(Exception e)
	    {

	        StringBuffer sb = new StringBuffer();
	        StackTraceElement[] stackArray = e.getStackTrace();
	        for (int i = 0; i < stackArray.length; i++)
	        {
	            StackTraceElement element = stackArray[i];

	            sb.append(element.toString() + "\n");

	        }
	        return sb.toString();
	    }
}
