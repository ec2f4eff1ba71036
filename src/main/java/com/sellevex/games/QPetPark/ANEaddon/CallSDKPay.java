/*
 * Bridges an AIR native-extension call to an Android update check: call reads six arguments,
 * passes the fourth, fifth and sixth to ChkUpdateActivity as the extras updateurl, vercodenow and
 * lang, and starts that activity. Before starting it, call stores the calling context in the
 * ModelLocator singleton and in the static context field, and installs a static UpdateCallback
 * that only logs the code it gets. Progress and failures go to the verbose log through postLog,
 * with stack traces flattened by getStackMsg.
 */
package com.sellevex.games.QPetPark.ANEaddon;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.StrictMode;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREInvalidObjectException;
import com.adobe.fre.FREObject;
import com.adobe.fre.FRETypeMismatchException;
import com.adobe.fre.FREWrongThreadException;

public class CallSDKPay implements FREFunction {
	
	
	protected static final String RESPONSE_TYPE_CODE = "code";
	/**
	 * Shared by all instances; the constructor and every call overwrite it, and call later uses it
	 * to reach the activity.
	 */
	public static FREContext context=new ExtensionContext();
	
	public CallSDKPay(FREContext _context)
	{
		context=_context;
	}
	
	private SharedPreferences prefs;
	private String user="";
	private String username="";

	@Override
	public FREObject call(FREContext _context, FREObject[] args) {
		
		ModelLocator model=ModelLocator.getInstance();
		
		model.context=_context;
		context=_context;
		// StrictMode exists from API level 9, so the check avoids touching it on older devices; on
		// newer ones the calling thread's policy is relaxed to permit everything.
		if(Build.VERSION.SDK_INT>Build.VERSION_CODES.FROYO){
			StrictMode.ThreadPolicy policy=new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		// If an argument cannot be read, the call returns null and starts no update check.
		String OrderMemo = "testOrderMemo";
		String SvrID = "s0001";
		 String UserName = "test";
		
		
		FREObject js = null;
		
		try{
			postLog("init vars");
			double OrderAmt = args[0].getAsDouble();
			String pOrderNoZF = args[1].getAsString();
			String OrderSubject = args[2].getAsString();
			OrderMemo = args[3].getAsString();
			SvrID = args[4].getAsString();
			UserName = args[5].getAsString();
			String str = OrderSubject + " Server:" + SvrID + ",Usr：" + UserName; 
			
			postLog("init vars ok");
		}catch(IllegalStateException e1)
		{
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
		
		try 
		{
			// If this fails, js stays null, which is returned, but the activity is still started.
			js = FREObject.newObject(1);
		} 
		catch (FREWrongThreadException e) 
		{
			e.printStackTrace();
			postLog(e.toString());
			postLog(getStackMsg(e));
		}
		
		// Replaced on each call, so only the most recent callback stays stored in ModelLocator.
		ModelLocator.updateCallback = new UpdateCallback() {
			@Override
			public void onSuccess(int code) {
				postLog("更新 状态码：" + code);
			}
		};
		
		
		postLog("go. " + OrderMemo + ", " + SvrID);
		// The activity is launched from the context stored at the start of this call.
		Intent intent = new Intent(context.getActivity(),ChkUpdateActivity.class);
		intent.putExtra("updateurl", OrderMemo);
		intent.putExtra("vercodenow", SvrID);
		intent.putExtra("lang", UserName);
		context.getActivity().startActivity(intent); 
		
		postLog("fin.");
		return js;
	}
	
	/**
	 * Builds one line per stack frame, each ending in a newline; an empty trace gives an empty
	 * string.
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
	private void postLog(String str)
	{
		Log.v("QpetPark", str);
	}
}
