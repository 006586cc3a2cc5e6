/*
 * A Xiaomi channel module that maps the base SDK's login, payment, exit and app-store calls onto
 * the Xiaomi game center SDK. Listeners registered in onInitModule route game events to requestPay
 * and startLogin, and payment and exit work is posted to the main looper as PayTask and ExitTask.
 * Static fields are shared with those tasks: currentPayInfo marks a payment in flight,
 * loginPending links a deferred payment to login, and userId/userInfo hold the logged-in account.
 * Orders are cached in shared preferences before payment, so that after a successful login with no
 * payment in flight, queryUnfinishedOrders can settle orders that were left behind.
 */
package cn.norrovia.module.sdk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import cn.norrovia.base.ULConfig;
import cn.norrovia.base.ULModuleBaseSdk;
import cn.norrovia.base.NorroVia;
import cn.norrovia.base.NorroViaManager;
import cn.norrovia.base.AppLogger;
import cn.norrovia.bean.ChannelUserInfo;
import cn.norrovia.events.ULEvent;
import cn.norrovia.events.ULEventDispatcher;
import cn.norrovia.utils.SharedPreferencesUtil;
import cn.norrovia.utils.ULDialog;
import cn.norrovia.utils.ULTool;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.pay.QueryOrderCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ULXiaomi extends ULModuleBaseSdk {
	public static final String TAG = "ULXiaomi";

	/**
	 * Holds the last debug flag passed to doPay; it is reused when a deferred payment fails at
	 * login, because no PayTask is at hand there.
	 */
	public static boolean debugMode;
	/**
	 * Set when a login request carries fromGame=true; notifyLoginSuccess then also sends one
	 * JSON-RPC login result and clears the flag.
	 */
	public static boolean fromGame;
	/**
	 * Pay data of the payment in flight, or null when there is none; PayTask refuses to start
	 * while it is set, and PayCallback or the login callback resets it.
	 */
	public static JsonObject currentPayInfo;
	/**
	 * The last eventOnUserLogin payload; its userData and force fields are read by the login
	 * handler and by notifyLoginSuccess.
	 */
	public static JsonObject userLoginData;
	/**
	 * Read from config in onInitModule; when true, eventSetVersion starts a login if no user is
	 * known.
	 */
	public static boolean autoLogin = true;
	/**
	 * Blocks startLogin from launching a second Xiaomi login until finishLoginProcess runs for the
	 * current one.
	 */
	public static boolean loginInProgress;
	/**
	 * Empty until a login succeeds; PayTask compares it with EMPTY_STRING to decide between
	 * logging in first and paying directly.
	 */
	public static String userId = "";
	/**
	 * True while a payment waits for login; finishLoginProcess either resumes that payment or
	 * reports it as failed, depending on the result.
	 */
	public static boolean loginPending;
	/**
	 * Null means "not logged in" for auto-login, the force check and user-info requests; it is
	 * filled on the first successful login and reused afterwards.
	 */
	public static ChannelUserInfo userInfo;
	public static final String EMPTY_STRING = "";

	@Override
	public String getPayInfoKey() {
		return "o_sdk_pay_xiaomi_pay_info";
	}

	@Override
	public void onExit(exitState state) {

	}

	@Override
	public void exitGame(final JsonValue jsonValue) {
		// The exit dialog is always opened from the main thread, whatever thread calls this; its
		// answer arrives in ExitCallback.
		new Handler(Looper.getMainLooper()).post(new ExitTask(this, jsonValue));
	}

	@Override
	public void onExtraCall(JsonValue jsonValue) {

	}

	@Override
	public sortLoopLevel getSortLoopLevel() {
		return null;
	}

	@Override
	public String getChannelInfo(String s) {
		return null;
	}

	@Override
	public String getChannelExtra(String s) {
		return null;
	}

	@Override
	public void doPay(PayRequest payInfo, boolean isDebugMode) {
		debugMode = isDebugMode;
		// The purchase itself runs later on the main thread; the debug flag is stored first so
		// that the login failure path can use it.
		new Handler(Looper.getMainLooper()).post(new PayTask(this, payInfo, isDebugMode));
	}

	@Override
	public void onPayState(payState state) {

	}

	@Override
	public void onInitModule() {
		AppLogger.info(TAG, "onInitModule");
		ModuleRegistry.setConfig(ULModuleBaseSdk.moduleConfig);
		ModuleRegistry.setState(ULModuleBaseSdk.moduleState);
		registerEvents();
		// Auto-login is on when i_sdk_common_auto_login is 1 or missing (default 1), and off for
		// any other value.
		autoLogin = (ULTool.getConfigInt("i_sdk_common_auto_login", 1) == 1);
		MiCommplatform.getInstance().onUserAgreed(NorroViaManager.getActivity());
		SharedPreferencesUtil.getInstance().putBoolean(NorroVia.getApplication(), "ul_mc_config", "isChannelPMS", true);
	}

	@Override
	public void onDisposeModule() {
		AppLogger.debug(TAG, "onDisposeModule");
	}

	@Override
	public JsonObject appendChannelInfo(JsonObject jo) {
		// The channel pay config is merged into an existing payInfo object, or set only when the
		// config exists. The market and exit flags are then always added. All changes are made in
		// place on jo, and the method returns null.
		JsonObject payInfoOld = ULTool.getJsonObject(jo, "payInfo", null);
		if (payInfoOld != null) {
			jo.set("payInfo", ULTool.mergeJson(payInfoOld, ULModuleBaseSdk.getPayConfig(getPayInfoKey()), false));
		} else {
			if (ULModuleBaseSdk.getPayConfig(getPayInfoKey()) != null) {
				jo.set("payInfo", ULModuleBaseSdk.getPayConfig(getPayInfoKey()));
			}
		}
		jo.set("app_market", "com.xiaomi.market");
		jo.set("game_center", "com.xiaomi.gamecenter");
		jo.set("isSupportOpenAppStore", true);
		jo.set("isThirdExit", true);
		return null;
	}

	/**
	 * Registers listeners at priority -1 for the pay, login, version and user-info events; every
	 * listener except eventSetVersion consumes its event.
	 */
	private void registerEvents() {
		ULEventDispatcher.getInstance().addListener("eventShowChannelPay", -1, new ULEvent.Listener() {
			@Override
			public void onEvent(ULEvent event) {
				event.consume();
                requestPay((JsonValue)event.data);
			}
		});
		ULEventDispatcher.getInstance().addListener("eventOpenXiaomiPay", -1, new ULEvent.Listener() {
            @Override
            public void onEvent(ULEvent event) {
				event.consume();
                requestPay((JsonValue)event.data);
            }
        });
        ULEventDispatcher.getInstance().addListener("eventSetVersion", -1, new ULEvent.Listener() {
			@Override
			public void onEvent(ULEvent event) {
				// 开启自动登录且尚未登录时触发登录
				if(autoLogin) {
					if(userInfo == null) {
						startLogin();
					}
				}
			}
		});
		ULEventDispatcher.getInstance().addListener("eventOnUserLogin", -1, new ULEvent.Listener() {
			@Override
			public void onEvent(ULEvent event) {
				event.consume();
				JsonObject data = (JsonObject)event.data;
				userLoginData = data;
				// Once set, fromGame stays true until notifyLoginSuccess clears it, so a later
				// request without the flag does not drop a pending game reply.
				fromGame = fromGame || ULTool.getBoolean(data, "fromGame", false);
				boolean force = ULTool.getBoolean(userLoginData, "force", false);
				// A known user is answered at once unless force is set. For example, a second
				// request with force=false after a login goes straight to notifyLoginSuccess
				// without calling Xiaomi.
				if(force || userInfo == null) {
					startLogin();
				} else {
					notifyLoginSuccess();
				}
			}
		});
		ULEventDispatcher.getInstance().addListener("eventGetUserInfoMsg", -1, new ULEvent.Listener() {
            @Override
            public void onEvent(ULEvent event) {
                event.consume();
                JsonValue value = (JsonValue)event.data;

                String userData = ULTool.getString(ULTool.toJsonObject(value, null), "userData", "");
                JsonObject ret = new JsonObject();
                ret.set("userData", userData);
                // Gender is sent as a string. After a Xiaomi login, gender is 0 and the avatar URL
                // is empty, because finishLoginProcess stores those values.
                if (userInfo != null) {
                    ret.set("code", 1);
                    ret.set("msg", "小米用户授权成功");
                    JsonObject userInfoJson = new JsonObject();
                    userInfoJson.set("nickName", userInfo.getNickName());
                    userInfoJson.set("gender", String.valueOf(userInfo.getGender()));
                    userInfoJson.set("avatarUrl", userInfo.getAvatarUrl());
                    ret.set("userInfo", userInfoJson);
                } else {
                    ret.set("code", 0);
                    ret.set("msg", "小米用户授权失败");
                }

                NorroViaManager.JsonRpcCall("/c/getUserInfoMsgResult", ret);
            }
        });
	}

	/**
	 * Starts a Xiaomi login unless one is already running. A login triggered by a deferred payment
	 * (loginPending) skips the base class's canLogin/enableLogin gate, so the payment is not
	 * blocked by it.
	 */
	public void startLogin() {
		if(!loginPending) {
			if (!canLogin()) {
				return;
			}
			enableLogin();
		}

		if(loginInProgress) {
			AppLogger.info(TAG, "login:登录中...");
			return;
		}
		loginInProgress = true;
        // The retry button calls startLogin again; loginInProgress has already been reset in the
        // callback by then, so the retry is not refused.
        final ULDialog.ClickListener retryListener = new ULDialog.ClickListener() {
			@Override
			public void onClick(View v) {
				startLogin();
			}
		};
		final ULDialog.ClickListener exitConfirm = new ULDialog.ClickListener() {
			@Override
			public void onClick(View v) {
				// Exit is confirmed with a null value, because no exit request from the game is
				// attached here.
				notifyExitResult(exitState.exitConfirm, null);
			}
		};
		ULTool.showToast(NorroViaManager.getActivity(), "登陆时间可能稍长，请耐心等待，不要做其他操作");
		MiCommplatform.getInstance().miLogin(NorroViaManager.getActivity(), new OnLoginProcessListener() {

			@Override
			public void finishLoginProcess(int code, MiAccountInfo info) {
				AppLogger.info(TAG, "finishLoginProcess:code=" + code);
				NorroViaManager.getActivity().onWindowFocusChanged(true);
				String result;
				// The flag is reset before the switch, so every code, including -18006, allows a
				// new login attempt.
				loginInProgress = false;
				switch (code) {
					case 0:// 登录成功
						result = "登陆成功";
						AppLogger.info(TAG, "nikeName:" + info.getNikename());
						AppLogger.info(TAG, "uid:" + info.getUid());

						if (userInfo == null) {
							userInfo = new ChannelUserInfo(0);
						}
						userInfo.setUid(info.getUid());
						userInfo.setNickName(info.getNikename());
						userInfo.setGender(0);
						userInfo.setAvatarUrl(EMPTY_STRING);
						AppLogger.info(TAG, userInfo.toString());
						// Once userId is set, later PayTasks skip login and go straight to
						// payment.
						userId = info.getUid();
						NorroViaManager.setUserId(userId);
						// 触发登录成功事件
						notifyLoginSuccess();
						// A deferred payment is resumed instead of reconciling the cache; the slot
						// is emptied first, because requestPay eventually runs a new PayTask that
						// would otherwise refuse.
						if (loginPending) {
							loginPending = false;
							// the waiting pay starts again as a new PayTask, which refuses while currentPayInfo is set
							JsonObject waitingPay = currentPayInfo;
							currentPayInfo = null;
							requestPay(waitingPay);
						} else if (currentPayInfo == null) {
							queryUnfinishedOrders();
						}
						break;
					case -18006:// 正在登录
						result = "正在登陆";
						break;
					case -12:// 取消登录
						result = "登陆取消";
						if(ULModuleBaseSdk.isRetryDialogEnabled()) {
							ULModuleBaseSdk.showRetryDialog(NorroViaManager.getActivity(), retryListener, exitConfirm);
						}
						break;
					default:// 登录失败
						if(!ULTool.isNetworkConnected(NorroViaManager.getActivity())) {
							result = "登陆失败:请检查网络";
						} else {
							result = "登陆失败";
						}
						if(ULModuleBaseSdk.isRetryDialogEnabled()) {
							ULModuleBaseSdk.showRetryDialog(NorroViaManager.getActivity(), retryListener, exitConfirm);
						}
						break;
				}

				ULTool.showToast(NorroViaManager.getActivity(), result);
				if(loginPending) {
					// On success loginPending was already cleared above, so this fails the
					// deferred payment only on cancel or failure; on -18006 the payment keeps
					// waiting for the running login.
					if(!result.equals("登陆成功") && !result.equals("正在登陆")) {
						loginPending = false;
						// The order id is empty because no Xiaomi order was created before the
						// login failed.
						ULXiaomi.this.onPayResult(payState.payFailed, currentPayInfo, "", "", debugMode);
						ULEventDispatcher.getInstance().dispatchEvent("eventOpenXiaomiPayCallBack", "登陆失败");
						currentPayInfo = null;
					}
				}
			}
		});
	}

	/**
	 * The preferences group holds one entry per cpOrderId, with the request's pay-data JSON as the
	 * value.
	 */
	public static final String PAY_CACHE_KEY = "payCacheInfo";

	/**
	 * Returns every cached order as a cpOrderId mapped to its pay-data JSON.
	 */
	public final Map<String, String> loadPayCache(Activity context){
		return (Map<String, String>)SharedPreferencesUtil.getInstance().getAll(context, PAY_CACHE_KEY);
	}

	public final String getPayCacheValue(Activity context, String key){
		return SharedPreferencesUtil.getInstance().getString(context, PAY_CACHE_KEY, key, "");
	}

	public final void clearPayCache(Activity context, String key){
		SharedPreferencesUtil.getInstance().remove(context, PAY_CACHE_KEY, key);
	}

	public final void savePayCache(Activity context, String key, String value){
		SharedPreferencesUtil.getInstance().putString(context, PAY_CACHE_KEY, key, value);
	}

	/**
	 * Builds the login callback with code 1, the request's userData, and gameId/channel/openId. It
	 * always dispatches the callback as eventOnUserLoginCallback, and sends it over JSON-RPC only
	 * when the login came from the game.
	 */
	public final void notifyLoginSuccess() {
		String userData = ULTool.getString(userLoginData, "userData", "");
		JsonObject dataCallBack = new JsonObject();
		dataCallBack.set("userData", userData);
		dataCallBack.set("code", 1);
		dataCallBack.set("msg", "登录成功");
		JsonObject loginData = new JsonObject();
		loginData.set("gameId", ULConfig.getGameId());
		loginData.set("channel", "xiaomi");
		loginData.set("openId", NorroViaManager.getOpenId());
		dataCallBack.set("loginData", loginData);
		ULEventDispatcher.getInstance().dispatchEvent("eventOnUserLoginCallback", dataCallBack);
		if(fromGame) {
			fromGame = false;
			NorroViaManager.JsonRpcCall("/c/userLoginResult", dataCallBack);
		}
	}

	/**
	 * 查询缓存中未处理的订单并补发
	 */
	public final void queryUnfinishedOrders() {
		AppLogger.info(TAG, "查询订单");
		Map<String, String> payCacheData = loadPayCache(NorroViaManager.getActivity());
		List<Map<String, String>> payCacheList = new ArrayList<Map<String, String>>();
		// Entries with empty pay data are removed at once; the rest are collected and listed
		// together in one confirmation dialog.
		for (Map.Entry<String, String> entry:payCacheData.entrySet()) {
			String cpOrderNumber = entry.getKey();
			String payParamStr = entry.getValue();
			AppLogger.info(TAG, "cpOrderNumber:" + cpOrderNumber);
			AppLogger.info(TAG, "payParamStr:" + payParamStr);
			if(payParamStr != null && !payParamStr.equals("")) {
				JsonObject payParam = JsonObject.readFrom(payParamStr);
				String payId = ULTool.getString(payParam, "payId", "");
				String userData = ULTool.getString(payParam, "userData", "");
				// The product name is looked up in the pay config by payId; if the payId is
				// missing, the name is empty.
				String proName = ULTool.getString(ULTool.getJsonObject(ULModuleBaseSdk.getPayConfig(getPayInfoKey()),payId, null), "proName", "");
				Map<String, String> payCache = new HashMap<String, String>();
				payCache.put("cpOrderNumber", cpOrderNumber);
				payCache.put("payParamStr", payParamStr);
				payCache.put("userData", userData);
				payCache.put("proName", proName);
				payCacheList.add(payCache);
			} else {
				AppLogger.info(TAG, cpOrderNumber + "订单已消失，清除");
				clearPayCache(NorroViaManager.getActivity(), cpOrderNumber);
			}
		}

		if(payCacheList.size() > 0) {
			StringBuilder payCacheStr = new StringBuilder("检测到您有如下订单未处理，点击“确定”将为您处理。\n");
			for(Map<String, String> order:payCacheList) {
				payCacheStr.append(String.format("订单号【%s】\n商品名【%s】\n", order.get("cpOrderNumber"), order.get("proName")));
			}

			final List<Map<String, String>> orders = payCacheList;
			// Xiaomi is queried for these orders only after the user taps the confirm button.
			ULDialog.getInstance().showConfirmDialog(NorroViaManager.getActivity(), payCacheStr.toString(), "确定", new ULDialog.ClickListener() {
				@Override
				public void onClick(View v) {
					for (Map<String, String> order : orders) {
						final String cpOrderNumber = order.get("cpOrderNumber");
						final String payParamStr = order.get("payParamStr");

						try {
							// A parse failure here is caught and printed, and the loop goes on to
							// the next order.
							final JsonObject payParam = JsonObject.readFrom(payParamStr);
							MiCommplatform.getInstance().queryOrderStatus(cpOrderNumber, new QueryOrderCallback() {
								@Override
								public void onError(int code) {
									// On a query error the cache entry is kept, so the order is
									// offered again after a later qualifying login.
									AppLogger.debug(TAG, "onError:code=" + code);
								}

								@Override
								public void queryResult(String status) {
									AppLogger.info(TAG, "queryResult:" + status);
									switch (status) {
										case "TRADE_SUCCESS": {
											String payId = ULTool.getString(payParam, "payId", "");
											String userData = ULTool.getString(payParam, "userData", "");
											String priceStr = ULTool.getString(ULTool.getJsonObject(ULModuleBaseSdk.getPayConfig(getPayInfoKey()), payId, null), "price", "0");
											// The configured price is divided by 100; for example,
											// "600" becomes 6.0, and a payId missing from the
											// config gives "0", so 0.0.
											float price = Float.parseFloat(priceStr) / 100f;
											//支付成功，通知游戏
											JsonObject payResultObj = new JsonObject();
											payResultObj.add("userData", userData);
											payResultObj.add("payId", payId);
											payResultObj.add("code", 1);
											payResultObj.add("msg", "补发成功");
											AppLogger.info(TAG, "补发成功");
											NorroViaManager.JsonRpcCall("/c/prePayResult", payResultObj);
											ULEventDispatcher.getInstance().dispatchEvent("eventULAccountTask",
													ULTool.buildEventArgs(new String[]{String.valueOf(2), TAG, "", String.valueOf(price), "success", payId, "", cpOrderNumber}));
											clearPayCache(NorroViaManager.getActivity(), cpOrderNumber);
										}
										break;
										case "WAIT_BUYER_PAY": // 等待买家付款
										case "TRADE_CLOSED": // 交易已关闭
										case "TRADE_TIMEOUT": // 买家逾期
										case "REPEAT_PURCHASE": // 重复购买
										case "TRADE_FAIL": // 交易失败
										// Every status other than TRADE_SUCCESS, including unknown
										// ones, drops the cache entry without notifying the game.
										default:
											clearPayCache(NorroViaManager.getActivity(), cpOrderNumber);
											break;
									}
								}
							});
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			});
		}
	}

    @Override
    public void openAppStore(JsonValue jsonValue) {
		// Tries the game center details page first, then the app market details page, using
		// package names from the global config. The outcome is sent by event and by JSON-RPC with
		// code 1 or 0, echoing userData.
		AppLogger.info(this.getClass().getSimpleName(), "openAppStore:"+jsonValue);
		String game_center = ULTool.getString(ULConfig.configJson, "game_center", null);
		String app_market = ULTool.getString(ULConfig.configJson, "app_market", null);
		JsonObject jo = ULTool.toJsonObject(jsonValue, null);
		String userData = ULTool.getString(jo, "userData", null);
		// The request's id picks the target package; if it is empty or absent, this app's own
		// package is used.
		String packageName = ULTool.getString(jo, "id", "");
		if(TextUtils.isEmpty(packageName)) {
			packageName = ULTool.getPackageName(NorroVia.getApplication());
		}
		Intent itemIntent = new Intent();
		itemIntent.setAction(Intent.ACTION_VIEW);
		// FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the Application
		// context rather than an Activity.
		itemIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		JsonObject ret = new JsonObject();
		ret.set("userData", userData);
		String marketUri = "migamecenter://" + "details?pkgname=" + packageName;
		itemIntent.setData(Uri.parse(marketUri));
		itemIntent.setPackage(game_center);
		// resolveActivity confirms that an installed activity in that package handles the URI
		// before starting it; an empty game_center goes straight to the market fallback.
		if(!TextUtils.isEmpty(game_center) && itemIntent.resolveActivity(NorroVia.getApplication().getPackageManager()) != null) {
			NorroVia.getApplication().startActivity(itemIntent);
			ret.set("code", 1);
			ret.set("msg", "打开游戏中心应用详情页");

			ULEventDispatcher.getInstance().dispatchEvent("eventOpenAppStoreCallback", ret);
			NorroViaManager.JsonRpcCall("/c/openAppStoreResult", ret);
		} else {
			marketUri = "market://details?id=" + packageName;
			itemIntent.setData(Uri.parse(marketUri));
			itemIntent.setPackage(app_market);
			if(!TextUtils.isEmpty(app_market) && itemIntent.resolveActivity(NorroVia.getApplication().getPackageManager()) != null) {
				NorroVia.getApplication().startActivity(itemIntent);

				ret.set("code", 1);
				ret.set("msg", "打开应用市场应用详情页");
				ULEventDispatcher.getInstance().dispatchEvent("eventOpenAppStoreCallback", ret);
				NorroViaManager.JsonRpcCall("/c/openAppStoreResult", ret);
			} else {
				ret.set("code", 0);
				ret.set("msg", "打开渠道应用市场应用详情页失败");
				ULEventDispatcher.getInstance().dispatchEvent("eventOpenAppStoreCallback", ret);
				NorroViaManager.JsonRpcCall("/c/openAppStoreResult", ret);
			}
		}
	}

}
