/*
 * Bridges an ActionScript call to the Downjoy SDK, opening either its login dialog or its payment
 * dialog depending on the fee argument. The call reads six arguments, prepares a return value of
 * 1, creates the Downjoy instance on first use, and then branches on the fee. Outcomes arrive
 * later through SDK callbacks, which report back as "payResult" status events on the shared static
 * context. The synchronous return value only says whether the arguments were read.
 */
package com.sellevex.games.QPetPark.ANE;

import android.os.Bundle;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREInvalidObjectException;
import com.adobe.fre.FREObject;
import com.adobe.fre.FRETypeMismatchException;
import com.adobe.fre.FREWrongThreadException;
import com.downjoy.CallbackListener;
import com.downjoy.Downjoy;
import com.downjoy.DownjoyError;
import com.downjoy.util.Util;

public class CallDanglePay implements FREFunction {
	private Downjoy downjoy;
	/**
	 * Static and overwritten by each constructor, so every instance and callback dispatches on the
	 * most recently constructed context rather than on the ctx passed to call.
	 */
	private static FREContext context;

	public CallDanglePay(FREContext context) {
		CallDanglePay.context = context;
	}

	@Override
	public FREObject call(FREContext ctx, FREObject[] args) {
		 
		// If an argument cannot be read, the call returns null and starts neither login nor
		// payment.
		double fee = 0.01;
		String TradeNo = "000";
		String OrderSubject = "testOrder";
		String OrderMemo = "testOrderMemo";
		String UserName = "test";

		FREObject result = null;
		try {
			
			postLog("init vars");
			// The arguments are expected in this order: fee, trade number, subject, memo, server
			// id and user name.
			fee = args[0].getAsDouble();
			TradeNo = args[1].getAsString();
			OrderSubject = args[2].getAsString();
			OrderMemo = args[3].getAsString();
			String SvrID = args[4].getAsString();
			UserName = args[5].getAsString();
			
			 
			// For example, subject "Gem", server "3" and user "bob" become "Gem Server:3,Usr：bob",
			// with a full-width colon before the user name.
			OrderSubject =  OrderSubject + " Server:" + SvrID + ",Usr：" + UserName;
			
			postLog("init vars ok");

		} catch (IllegalStateException e1) {
			postLog(e1.toString());
			postLog(getStackMsg(e1));
			e1.printStackTrace();
			return null;
			
		} catch (FRETypeMismatchException e1) {
			postLog(e1.toString());
			postLog(getStackMsg(e1));
			e1.printStackTrace();
			return null;
			
		} catch (FREInvalidObjectException e1) {
			postLog(e1.toString());
			postLog(getStackMsg(e1));
			e1.printStackTrace();
			return null;
			
		} catch (FREWrongThreadException e1) {
			postLog(e1.toString());
			postLog(getStackMsg(e1));
			e1.printStackTrace();
			return null;
		}
		
		try {
			// Once the arguments are read, the call returns 1, or null if creation fails, whether
			// or not login or payment succeeds.
			result = FREObject.newObject(1);
			
		} catch (FREWrongThreadException e) {
			e.printStackTrace();
			postLog(e.toString());
			postLog(getStackMsg(e));
		}

		// Created on the first call and reused on later calls through the same object.
		if (downjoy == null) {
			downjoy = Downjoy.getInstance(context.getActivity(), "YOUR_MERCHANT_ID", "YOUR_APP_ID",
					"1", "YOUR_APP_KEY");
		}
		
		// A non-positive fee means login only; otherwise open the payment dialog
		if(fee <= 0){
			
			downjoy.openLoginDialog(context.getActivity(), new CallbackListener() {
				@Override
				public void onLoginSuccess(Bundle bundle) {
					String mid = bundle.getString("dj_mid");
					String username = bundle.getString("dj_username");
					String nickname = bundle.getString("dj_nickname");
					String token = bundle.getString("dj_token");
					// Joins "1" and the four bundle values with '$', so the listener receives
					// something like "1$42$bob$Bob$tok".
					String statusCode = "1$"+mid+"$"+username+"$"+nickname+"$"+token;
					postLog("登录成功。状态码：" + "mid:" + mid + "\nusername:"
							+ username + "\n" + "nickname:" + nickname);
					context.dispatchStatusEventAsync("payResult", statusCode);
				}

				@Override
				public void onLoginError(DownjoyError error) {
					// 获取error
					int code = error.getMErrorCode();
					String message = error.getMErrorMessage();
					// Login failures send "0$error" here but plain "0" from onError, so the
					// listener must accept both forms.
					String str = "0$error";
					postLog("登录失败。状态码：" + str + "，" + code + "，" + message);
					context.dispatchStatusEventAsync("payResult", str);
				}

				@Override
				public void onError(Error error) {
					// 获取error
					String message = error.getMessage();
					String str = "0";
					postLog("登录失败。状态码：" + str + "，" + message);
					context.dispatchStatusEventAsync("payResult", str);
				}
			});

		} else {
			// Payment needs an earlier login. Without one, the user sees a toast, "4000" is
			// dispatched, and the dialog is never opened.
			if(!Util.isLogined(context.getActivity())) {
				
				Util.showToast(context.getActivity(), "您还没有登录...");
				
				String tradeStatus = "4000";
				postLog("支付失败。交易状态码：" + tradeStatus);
				context.dispatchStatusEventAsync("payResult", tradeStatus);
				return result;
			}
			
			// Narrowing to float can shift the amount slightly, for example 0.01 becomes the
			// nearest float value.
			float money = (float)fee;  // 设置支付金额
			String productName = OrderSubject + "," + OrderMemo;
			// With user "bob" and trade number "T123", the description is "bob,T123".
			String productDesc =UserName + "," + TradeNo;
			downjoy.openPaymentDialog(context.getActivity(),
					money, productName, productDesc, new CallbackListener() {

						@Override
						public void onPaymentSuccess(String tradeStatus) {
							// 支付成功
							tradeStatus="9000";
							postLog("支付成功。交易状态码：" + tradeStatus);
							context.dispatchStatusEventAsync("payResult",
									tradeStatus);
						}

						@Override
						public void onPaymentError(DownjoyError error,
								String tradeStatus) {
							// 支付失败的回调
							tradeStatus="4000";
							postLog("支付失败。交易状态码：" + tradeStatus);
							context.dispatchStatusEventAsync("payResult",
									tradeStatus);

						}

						@Override
						public void onError(Error error) {
							// 支付失败
							String tradeStatus="4000";
							postLog("支付失败。交易状态码：" + tradeStatus);
							context.dispatchStatusEventAsync("payResult", tradeStatus);
						}
					});

		}
		return result;
	}

	
	/**
	 * Writes one newline-terminated line per stack frame, and returns an empty string when the
	 * trace has no frames.
	 */
	private static String getStackMsg(Exception e) {

        StringBuffer sb = new StringBuffer();
        StackTraceElement[] stackArray = e.getStackTrace();
        for (int i = 0; i < stackArray.length; i++) {
            StackTraceElement element = stackArray[i];
            sb.append(element.toString() + "\n");
        }
        return sb.toString();
    }

	/**
	 * Goes only to standard output; nothing here reaches the ActionScript side.
	 */
	private void postLog(String text) {
		 System.out.println(text);
	}

}
