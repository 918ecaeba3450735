/*
 * Hosts a WebView whose title and base URL come from the fragment arguments. Before loading, it
 * appends a sign, the channel id and the token as query parameters, and the server id too when the
 * title matches the gift-center text. Messages posted to the public handler drive the progress bar
 * and the visibility of the back button. The static webFragment holds the most recently
 * constructed instance. The close button finishes the activity, and the back button steps back
 * through the WebView history.
 */
package com.brabetia.sdk.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brabetia.sdk.inter.MyDownLoadListener;
import com.brabetia.sdk.tools.DesTool;
import com.brabetia.sdk.tools.Helper;
import com.brabetia.sdk.tools.MyChromeClient;
import com.brabetia.sdk.tools.MyJSONObject;
import com.brabetia.sdk.tools.MyWebClient;
import com.brabetia.sdk.tools.StatusCode;
import com.brabetia.sdk.tools.Tool;

import org.json.JSONException;

@SuppressLint({"ValidFragment", "SetJavaScriptEnabled", "HandlerLeak", "WorldReadableFiles", "WorldWriteableFiles" })
public class WebFragment extends Fragment implements View.OnClickListener {
	
	String mTitle;
	// Starts as the argument URL. onCreateView then extends it with the signed query before
	// loading.
	String mURL;
	private ProgressBar bar;
	private TextView title_name;
	private Button back;
	private ImageView close;
	private WebView webview;
	public SharedPreferences sharedPreferences;
	public static final int FROM_GIFT = 0;
	public static final int FROM_OTHER = 1;
	 // Each constructor sets this to the newest instance, and onDestroy clears it.
	 public static WebFragment webFragment;
	public Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case StatusCode.WEBVIEW_BAR_SHOW:
				// The progress value is read from the "pro" key, with 1 used if the key is absent.
				int pro = msg.getData().getInt("pro",1);
				setBar(pro);
				break;
			case StatusCode.WEBVIEW_GOBACK_YES:
				back.setVisibility(View.VISIBLE);
				back.setText("上一页");
				break;
			case StatusCode.WEBVIEW_GOBACK_NO:
				back.setVisibility(View.INVISIBLE);
				break;
			default:
				break;
			}
		}
	}; 
	
	 @Override
	public void onDestroy() {
		super.onDestroy();
		handler.removeCallbacksAndMessages(null);
		// The reference is cleared only if it still points here, so a newer instance's reference
		// is kept.
		if (webFragment == this) {
			webFragment = null;
		}
	}
	// title和url保存在arguments中，系统用空构造方法重建页面时可取回
	public WebFragment() {
		webFragment = this;
	}
	@SuppressLint("ValidFragment")
	public WebFragment(String title, String url) {
		webFragment = this;
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putString("url", url);
		setArguments(args);
	}
	
	 // Values above 99 hide the bar. For example, 100 hides it and 99 keeps it visible. The
	 // progress value is set either way.
	 protected void setBar(int pro) {
		if (pro>99) {
			bar.setVisibility(View.GONE);
		}else {
			bar.setVisibility(View.VISIBLE);
		}
		bar.setProgress(pro);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(
				Helper.getLayoutId(getActivity(), "itg_fragment_web"), null,
				false);
		sharedPreferences = getActivity().getSharedPreferences("brabetia_sdk_info",
				Context.MODE_PRIVATE);
		mTitle = getArguments().getString("title");
		mURL = getArguments().getString("url");
		// The title must match exactly to get the gift URL, which adds server_id.
		if(mTitle.equals("礼包中心")){
			setGiftUrl();
		}else{
			setOtherUrl();
		}
		LinearLayout title_layout = v.findViewById(Helper
				.getResId(getActivity(), "itg_layout_title_web"));
		back = title_layout.findViewById(Helper.getResId(getActivity(),
				"itg_common_back_btn2"));
		title_name = title_layout.findViewById(Helper.getResId(
				getActivity(), "itg_common_title_name2"));
		close = title_layout.findViewById(Helper.getResId(
				getActivity(), "itg_common_title_close"));
		webview = v.findViewById(Helper.getResId(getActivity(),
				"itg_web_webview"));
		bar=v.findViewById(Helper.getResId(getActivity(), "itg_web_bar"));
		title_name.setText(mTitle);
		webview.getSettings().setDefaultTextEncodingName("UTF-8"); 
		webview.getSettings().setJavaScriptEnabled(true);
		// The web client and the chrome client are both given WEBVIEW_FROM_WEB.
		webview.setWebViewClient(new MyWebClient(StatusCode.WEBVIEW_FROM_WEB));
		webview.setWebChromeClient(new MyChromeClient(getActivity(), StatusCode.WEBVIEW_FROM_WEB));
		webview.setDownloadListener(new MyDownLoadListener(getActivity()));
		// Loaded only after setGiftUrl or setOtherUrl has extended mURL.
		webview.loadUrl(mURL);

		close.setOnClickListener(this);
		back.setOnClickListener(this);
		return v;
	}

	// The signed JSON holds channel_ad_id as a string and the token. channel_ad_id is the stored
	// int, or the config value channelAdId when none is stored. The same values are URL-encoded
	// into the query. For example, sign S, id 12 and token T give mURL +
	// "?sign=S&channel_ad_id=12&token=T". Because it starts with '?', the base URL is expected to
	// carry no query of its own.
	private void setOtherUrl() {
		//url拼接
		MyJSONObject js = new MyJSONObject();
		try {
			js.put("channel_ad_id", String.valueOf(sharedPreferences.getInt("channel_ad_id", 
					Tool.getConfigId(getActivity(), "channelAdId"))));
			js.put("token", sharedPreferences.getString("token", ""));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String sign=DesTool.getSign(getActivity(), js.toString(), sharedPreferences);
		mURL+="?sign="+Tool.doEncode(sign)+"&channel_ad_id="+Tool.doEncode(String.valueOf(sharedPreferences.getInt("channel_ad_id", 
				Tool.getConfigId(getActivity(), "channelAdId"))))+"&token="+Tool.doEncode(sharedPreferences.getString("token", ""));
	}

	// Same scheme as setOtherUrl, with server_id added to both the signed JSON and the query. It
	// comes from the stored serverId and defaults to 0.
	private void setGiftUrl() {
		//url拼接
		MyJSONObject js = new MyJSONObject();
		try {
			js.put("channel_ad_id", String.valueOf(sharedPreferences.getInt("channel_ad_id", 
					Tool.getConfigId(getActivity(), "channelAdId"))));
			js.put("server_id", String.valueOf(sharedPreferences.getInt("serverId", 0)));
			js.put("token", sharedPreferences.getString("token", ""));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String sign=DesTool.getSign(getActivity(), js.toString(), sharedPreferences);
		mURL+="?sign="+Tool.doEncode(sign)+"&channel_ad_id="+Tool.doEncode(String.valueOf(sharedPreferences.getInt("channel_ad_id", 
				Tool.getConfigId(getActivity(), "channelAdId"))))+"&server_id="+Tool.doEncode(String.valueOf(sharedPreferences.getInt("serverId", 0)))+"&token="+Tool.doEncode(sharedPreferences.getString("token", ""));
	}

	private void onBackToGameClick() {
		getActivity().finish();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == Helper.getResId(getActivity(), "itg_common_title_close")) {
			onBackToGameClick();
		}else if(v.getId()==Helper.getResId(getActivity(), "itg_common_back_btn2")){
			// With no history left, the back press does nothing.
			if ( webview.canGoBack()){
				webview.goBack();

			}
		}
	}
}
