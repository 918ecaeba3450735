/*
 * Sends four kinds of signed JSON POST requests through HttpTool (SDK init, floating-window
 * status, the device's account list and the current game role) and receives every reply on this
 * object as the HttpCallBackListener. Each request carries a REQUEST_* code, and onHttpSuccess or
 * onHttpError uses that code to pick the matching handler. Request bodies are filled from the
 * shared preferences, with computed device values as fallbacks. The handlers write results back to
 * the same preferences and report to BrabeTia, so a request that needs a token or role data only
 * has useful input after another flow has stored it.
 */
package com.brabetia.sdk.tools;

import android.content.Context;
import android.content.SharedPreferences;

import com.brabetia.sdk.BrabeTia;
import com.brabetia.sdk.bean.BaseBean;
import com.brabetia.sdk.bean.DevAccountsBean;
import com.brabetia.sdk.bean.FloatBean;
import com.brabetia.sdk.bean.InitBean;
import com.brabetia.sdk.bean.RoleInfo;
import com.brabetia.sdk.inter.HttpCallBackListener;
import com.brabetia.sdk.params.ComParams;
import com.brabetia.sdk.params.DevAccountsParams;
import com.brabetia.sdk.params.InitParams;
import com.brabetia.sdk.params.RoleInfoParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Http工具
 */

public class InterTool implements HttpCallBackListener{
	
	/**
	 * Preferences file named by StatusCode.DATA_KEY, opened in the constructor; the requests below
	 * read their inputs from here, and the init, float and account results are written back.
	 */
	public SharedPreferences sharedPreferences;
	/**
	 * Replaced by doInit and getFloatParams, and read later by the reply handlers (showFloatView,
	 * Helper calls), so a reply uses the context from the most recent of those calls.
	 */
	public Context context;
	public String cUrl;
	public String eUrl;
	public String pUrl;
	
	/**
	 * Created on the first getInstance call; later calls return this same object.
	 */
	public static InterTool instance = null;
	
	/**
	 * Each request passes one of these codes to postJson and gets it back in onHttpSuccess or
	 * onHttpError, so the four values must stay distinct.
	 */
	private static final int REQUEST_INIT = 0;
	private static final int REQUEST_FLOAT = 1;
	private static final int REQUEST_ACCOUNT  = 2;
	private static final int REQUEST_PASS = 3;
	/**
	 * Raw "userlist" value from the preferences; doGetAccountList uses null here to mean that no
	 * account list is stored yet.
	 */
	public static String stringlist;
	/**
	 * Static, so it outlives any instance; getAccount only appends to it and then serializes the
	 * whole list.
	 */
	public static List<HashMap<String, String >> list = new ArrayList<HashMap<String, String>>();
	public static List<HashMap<String, String >> slist = new ArrayList<HashMap<String, String>>();
	
	InterTool(Context context){
		this.context = context;
		sharedPreferences = context.getSharedPreferences(StatusCode.DATA_KEY, Context.MODE_PRIVATE);
	}
	
	/**
	 * cx is only used when the instance is first built; later contexts are ignored here.
	 */
	public static InterTool getInstance(Context cx){
		
		if(instance == null){
			instance = new InterTool(cx);
		}
		
		return instance;
		
	}
	
	/**
	 * 初始化的方法
	 */
	public void doInit(Context cx){
		// Stored before the request so the init reply and any update dialog use this caller's
		// context.
		context = cx;
		doInitTask();
	}
	
	
	private void doInitTask(){
		
			// Each field prefers a stored preference and falls back to a computed value. Java
			// evaluates the default argument before the call, so Tool.getConfigId,
			// ApkInfo.getRandomId, getImei and getMac run even when the preference already exists.
			InitParams initP = new InitParams();
			initP.setChannel_ad_id(sharedPreferences.getInt("channel_ad_id", Tool.getConfigId(context, StatusCode.CONFIG_NAME_CHANNELID)));
	     	initP.setRandom_id(sharedPreferences.getString("random_id", ApkInfo.getRandomId(context, sharedPreferences)));
	     	initP.setImei(sharedPreferences.getString("imei", ApkInfo.getImei(context)));
	     	initP.setMac(sharedPreferences.getString("mac", ApkInfo.getMac(context)));
	     	// Brand, model, net_type and os_version default to null, so they are only sent when
	     	// some earlier code has stored them.
	     	initP.setBrand(sharedPreferences.getString("brand", null));
	     	initP.setModel(sharedPreferences.getString("model", null));
	     	initP.setNet_type(sharedPreferences.getString("net_type", null));
	     	initP.setGame_version(sharedPreferences.getString("game_version", ApkInfo.getGameVersion(context)));
	     	initP.setSdk_version(StatusCode.SDK_VERSION);
	     	initP.setOs_version(sharedPreferences.getString("os_version", null));
	     	
	     	// The signature is computed over the same JSON string that is posted, and it is
	     	// appended to INIT_SDK, which ends in "?sign=".
	     	String sign = DesTool.getSign(context, GsonUtils.GsonString(initP), sharedPreferences);
	     	
	     	HttpTool.getInstance().postJson(REQUEST_INIT, StaticVariable.INIT_SDK + sign, GsonUtils.GsonString(initP), this);

	}


	
	
	/**
	 * 初始化成功的数据解析
	 * @param msg
	 */
	protected void getInitDataSuccess(String msg){
		
		// Changes are only committed in the success branch; on failure this editor is dropped
		// unused.
		SharedPreferences.Editor editor = sharedPreferences.edit();

		// errno is compared as the string "1" here, while the account and role handlers read it as
		// an int field of a bean.
		if(GsonUtils.getNoteGsonString(msg, "errno").equals("1")){
			InitBean iBean = GsonUtils.GsonToBean(msg, InitBean.class);
			editor.putString("tjUrl", iBean.data.recommend_game_url);
			editor.putString("tel", iBean.data.tel);
			editor.putString("qq", iBean.data.qq);
			editor.putString("platform_qq", iBean.data.platform_service_qq);
			editor.putString("giftUrl", iBean.data.gift_url);
			editor.putString("activityUrl",iBean.data.activity_url);
			editor.putString("bbsUrl", iBean.data.bbs_url);
			
			editor.putString("service_center_url", iBean.data.service_center_url);
			editor.putString("agreement_url", iBean.data.agreement_url);
			editor.putString("message_center_url", iBean.data.message_center_url);
			editor.putString("last_message_url", iBean.data.last_message_url);
			// Committed before the update check, so the URLs and contacts are stored even when the
			// update path is taken.
			editor.commit();

			//是否隐藏LOGO的一个标志
			BrabeTia.isHideLogo = iBean.data.hide_ltd == 1;

			//检查更新
			if(Helper.checkUpdate(context, iBean.data.update, iBean.data.update_version)){
			    
				Helper.update(context, iBean.data.update, iBean.data.update_notice, iBean.data.update_url);

			}else{

				// hasInit is set before the callback, so the listener already sees the SDK as
				// initialised.
				BrabeTia.hasInit=true;
				BrabeTia.inListener.callback(StatusCode.INIT_SUCCESS, "初始化成功");
			}


		}else{
			// A server-side failure passes the server's own "msg" text to the listener, while a
			// transport failure in onHttpError sends a fixed message.
			BrabeTia.hasInit=false;
			BrabeTia.inListener.callback(StatusCode.INIT_FAIL, GsonUtils.getNoteGsonString(msg, "msg"));
		}

	}
	
	
//----------------------------------------------------------------------------------------------------------------------------------------------------------------------------------	
	/**
	 * 获取所有浮窗信息，包含红点
	 */
	public void getFloatParams(Context cx){
		LogUtils.i(StatusCode.LOG_LEVEL_TOP, "获取悬浮窗信息>>>>>>>");
		context = cx;
		getFloatParamsTask();
	}

	/**
	 * Only the login token is sent; before any token is stored it is the empty string.
	 */
	private void getFloatParamsTask(){
     	ComParams fparam = new ComParams();
     	fparam.setToken(sharedPreferences.getString("token", ""));
     	
     	String sign = DesTool.getSign(context, GsonUtils.GsonString(fparam), sharedPreferences);
     	
    	HttpTool.getInstance().postJson(REQUEST_FLOAT, StaticVariable.FLOAT_PARAMS + sign, GsonUtils.GsonString(fparam), this);
     	
	}

	
	/**
	 * 浮窗参数获取成功的数据解析。
	 * @param msg
	 */
	protected void getFloatDataSuccess(String msg){
		
		LogUtils.i(StatusCode.LOG_LEVEL_COMMON, "FloatParamsTask back>>>>>" + msg);
		
				SharedPreferences.Editor editor = sharedPreferences.edit();
		
				if(GsonUtils.getNoteGsonString(msg, "errno").equals("1")){
					FloatBean fBean = GsonUtils.GsonToBean(msg, FloatBean.class);
					//记录推荐游戏更新时间,判断红点
					String recommend_update_time = sharedPreferences.getString("recommend_update_time", "0");
					if(Integer.parseInt(recommend_update_time) < fBean.data.recommand_time){
						//有未查看的更新
						editor.putInt("isred", 1);
					}
					
					//记录活动信息
					String ac_update_time = sharedPreferences.getString("ac_update_time", "0");
					if(Integer.parseInt(ac_update_time) < fBean.data.last_news){
						//有未查看的更新
						editor.putInt("isred_ac", 1);
					}
					
					//记录礼包信息
					String peck_update_time = sharedPreferences.getString("peck_update_time", "0");
					if(Integer.parseInt(peck_update_time) < fBean.data.last_gift){
						//有未查看的更新
						editor.putInt("isred_peck", 1);
					}
					
					//记录用户消息信息
					int last_message = sharedPreferences.getInt("message_update_time", 0);
					// Messages use != rather than <, so any change, including a smaller value,
					// raises isred_mes.
					if(last_message != fBean.data.last_message){
						//有未查看的更新
						editor.putInt("isred_mes", 1);
					}
					
					//服务中心信息
					int last_service = sharedPreferences.getInt("service_update_time", 0);
					if(last_service < fBean.data.last_service_message){
						//有未查看的更新
						editor.putInt("isred_kf", 1);
					}
					
					// The new times are always written after the comparisons, so each flag is
					// raised once per change. This file only sets the flags to 1 and never clears
					// them.
					editor.putInt("message_update_time", fBean.data.last_message);
					editor.putInt("service_update_time", fBean.data.last_service_message);
					editor.putString("recommend_update_time", String.valueOf(fBean.data.recommand_time));
					editor.putString("ac_update_time", String.valueOf(fBean.data.last_news));
					editor.putString("peck_update_time", String.valueOf(fBean.data.last_gift));

					editor.commit();
					
					//show the float layout
					BrabeTia.getInstance(context).showFloatView();
					
				}else{
					LogUtils.i(StatusCode.LOG_LEVEL_TOP, "FloatParamsTask:" + GsonUtils.getNoteGsonString(msg, "msg"));
					BrabeTia.getInstance(context).showFloatView();
					
				}
		
	}
	
	
//------------------------------------------------------------------------------------------------------------------------------------------	
	
	/**
	 * 获取本设备上账号列表
	 * @param cx
	 */
	public void doGetAccountList(Context cx){

		// The server is asked only when no list is cached; once getAccount stores "userlist",
		// later calls do nothing.
		stringlist = sharedPreferences.getString("userlist", null);
		if(stringlist == null){		
			getAccountTask();
		}
	}


	private void getAccountTask(){
		DevAccountsParams sParam = new DevAccountsParams();
		sParam.setChannel_ad_id(sharedPreferences.getInt("channel_ad_id", Tool.getConfigId(context, StatusCode.CONFIG_NAME_CHANNELID)));
		sParam.setRandom_id(sharedPreferences.getString("random_id", ApkInfo.getRandomId(context, sharedPreferences)));
		sParam.setImei(sharedPreferences.getString("imei", ApkInfo.getImei(context)));
		sParam.setMac(sharedPreferences.getString("mac", ApkInfo.getMac(context)));
     
     	String sign = DesTool.getSign(context, GsonUtils.GsonString(sParam), sharedPreferences);
		
		HttpTool.getInstance().postJson(REQUEST_ACCOUNT, StaticVariable.GET_ACCOUNTS + sign, GsonUtils.GsonString(sParam), this);
		
	}


	/**
	 *获取成功，解析
	 * 
	 * @param msg
	 */
	protected void getAccountDataSuccess(String msg){
		
		LogUtils.i(StatusCode.LOG_LEVEL_COMMON, "GetAccountTask back>>>>>>>" + msg);
		
		// Parsed straight into DevAccountsBean, so errno is read as an int here.
		DevAccountsBean bean = GsonUtils.GsonToBean(msg, DevAccountsBean.class);
		
		if(bean.errno == 1){
			getAccount(bean.data.accounts_list);
		}else{
			
			LogUtils.w(StatusCode.LOG_LEVEL_COMMON, "get accounts erro:" + bean.msg);
			
		}
	}

	
	/**
	 * 获取成功返回的数据列表
	 * @param accounts
	 */
	private void getAccount(List<String> accounts){

		 SharedPreferences.Editor editor = sharedPreferences.edit();

         // Each username gets a fresh map with an empty password; a shared map would make every
         // entry the same object.
         for(int i=0; i<accounts.size(); i++){
         		// temp每次new一个类对象保存数据，避免list元素对象引用相同    
	        	 HashMap<String, String> temp = new HashMap<String, String>(); 
         		temp.put("username", accounts.get(i));
         		temp.put("userpass", "");

         		list.add(temp);
         }

         // The whole static list is serialized, including entries added by earlier calls.
         editor.putString("userlist", Tool.AccountList2String(list));

         // The first account becomes the default name, and its password is stored as the empty
         // string.
         if(list.size() > 0){
        	 	editor.putString("name", list.get(0).get("username"));
        	 	editor.putString("password", list.get(0).get("userpass"));
         }
         
         editor.commit();
	}

	
//---------------------------------------------------------------------------------------------------------------------------------------------------	
	
	public void setRoleInfo(RoleInfo rinfo){
	
        // The values are committed before doPassInfo, which reads them back from the preferences
        // rather than from rinfo.
        SharedPreferences.Editor editor = sharedPreferences.edit();

		editor.putString("roleId", rinfo.getRoleId());
        editor.putInt("serverId", rinfo.getServerId());
        editor.putString("serverName", rinfo.getServerName());
        editor.putString("gameRole",rinfo.getGameRole());
        editor.putInt("roleLevel", rinfo.getRoleLevel());

		editor.commit();

		
		doPassInfo();
	}
	
	
	private void doPassInfo(){
		RoleInfoParams rParams = new RoleInfoParams();
		rParams.setToken(sharedPreferences.getString("token", ""));
		rParams.setRole_id(sharedPreferences.getString("roleId", ""));
		// Level and server id default to 1 and the strings to empty when nothing is stored.
		rParams.setRole_leve(sharedPreferences.getInt("roleLevel", 1));
		rParams.setRole_name(sharedPreferences.getString("gameRole", ""));
		rParams.setServer_id(sharedPreferences.getInt("serverId", 1));
		rParams.setServer_name(sharedPreferences.getString("serverName", ""));
		
     	String sign = DesTool.getSign(context, GsonUtils.GsonString(rParams), sharedPreferences);
     	
     	HttpTool.getInstance().postJson(REQUEST_PASS, StaticVariable.PASS_SER + sign, GsonUtils.GsonString(rParams), this);
	}
	
	
	/**
	 * errno 1 is logged as success, errno 2 shows the token-error dialog, and any other value is
	 * logged as a failure.
	 */
	protected void getPassDataSuccess(String msg){
		
		LogUtils.i(StatusCode.LOG_LEVEL_COMMON, "上传游戏信息back>>>>>>>>>>" + msg);
		
		BaseBean bBean = GsonUtils.GsonToBean(msg, BaseBean.class);
		if(bBean.errno == 1){
			LogUtils.i(StatusCode.LOG_LEVEL_TOP, "上传游戏角色信息成功>>>>>>>>>>>>>>");
		}else if(bBean.errno == 2){
			
			Helper.showTokenErro2(context);
		}else{
			LogUtils.i(StatusCode.LOG_LEVEL_TOP, "上传游戏角色信息失败>>>>>>>>>>>>>>");
		}
		
	}
	
	
//--------------------------------------------------------------------------------------------------------------------------------------------------------
	


	/**
	 * 显示退出对话框
	 */
	public void doExit(Context cx) {
		
		Helper.showExitDialog(cx);
		
	}

//------------------------------------------------------------------------------------------------------------------------------------------------------------	
	
	@Override
	public void onHttpStart(int requestCode) {

	

	}

	/**
	 * Routes each reply by its request code to the parser for that request.
	 */
	@Override
	public void onHttpSuccess(int requestCode, String msg) {

		if(requestCode == REQUEST_INIT){
			getInitDataSuccess(msg);
		}else if(requestCode == REQUEST_FLOAT){
			getFloatDataSuccess(msg);
		}else if(requestCode == REQUEST_ACCOUNT){
			getAccountDataSuccess(msg);
		}else if(requestCode == REQUEST_PASS){
			getPassDataSuccess(msg);
		}
		
	}

	
	@Override
	public void onHttpError(int requestCode, String msg) {
		// Init errors mark the SDK uninitialised and notify the listener, float errors still show
		// the float view, and role errors are only logged; account-list errors have no branch and
		// are ignored.
		if(requestCode == REQUEST_INIT){
			BrabeTia.hasInit=false;
			BrabeTia.inListener.callback(StatusCode.INIT_FAIL, "未知错误3");
		}else if(requestCode == REQUEST_FLOAT){
			BrabeTia.getInstance(context).showFloatView();
		}else if(requestCode == REQUEST_PASS){
			LogUtils.i(StatusCode.LOG_LEVEL_TOP, "上传游戏角色信息失败>>>>>>>>>>>>>>");
		}
	}

}
