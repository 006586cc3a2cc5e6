/*
 * Builds a scrolling debug page where a tester can configure a COP debug mode (operator, city and
 * template id), request or cancel a server COP override, and set a debug payment price. createView
 * assembles the sections once and caches the result in rootView, and buildCopDebugSection caches
 * its own block in debugView. The fields providerId, cityId and templateId are shared between the
 * spinners, the template text watcher and the debug switch, so turning the switch on stores
 * whatever those widgets last set. Settings are saved to the ul_mc_config shared preferences, and
 * the cover override is saved through ParamConfig. The cover buttons and the payment row depend on
 * MCULDefaultLayout.whiteListPassed.
 */
package app.debug;

import android.app.Activity;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import cn.norrovia.base.ULConfig;
import cn.norrovia.base.NorroVia;
import cn.norrovia.base.NorroViaManager;
import cn.norrovia.base.ParamConfig;
import cn.norrovia.base.AppLogger;
import cn.norrovia.module.modulecheck.MCULDefaultLayout;
import cn.norrovia.module.modulecheck.MCULManager;
import cn.norrovia.utils.ULHttpUtil;
import cn.norrovia.utils.ULTool;
import cn.norrovia.utils.ResUtils;
import cn.norrovia.utils.ULDialog;
import cn.norrovia.utils.SharedPreferencesUtil;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import java.util.HashMap;

import models.MapBuilder;
import modulecheck.base.UiFactory;

public class CopDebugView extends BaseDebugPage {
    /**
     * Scroll view built by the first createView call; later calls return it, and the close button
     * passes it to closePage.
     */
    public View rootView;

    //中心COP模拟测试
    public int providerId;//运营商
    /**
     * City id last reported by the city spinner. It starts at 0, and while it is 0 the debug
     * switch refuses to turn on.
     */
    public int cityId;//城市id
    public String[] cityNames;
    /**
     * Template id shown in the input: the stored copDebugTemplateId, or defaultTemplateId when
     * that is empty, then whatever the user types, trimmed.
     */
    public String templateId;//模板id
    public String defaultTemplateId;//默认模板id

    /**
     * Block built by buildCopDebugSection; once it is set, that method returns it without
     * rebuilding.
     */
    public View debugView;

    public CopDebugView() {
        super(0);
    }

    @Override
    public View createView(Activity activity) {
        // The view is reused, but the payment row's visibility is checked again against
        // MCULDefaultLayout.whiteListPassed on every call, not only at first build.
        if (rootView != null) {
            if (MCULDefaultLayout.whiteListPassed) {
                switchLayout.setVisibility(View.VISIBLE);
            } else {
                switchLayout.setVisibility(View.GONE);
            }
            return rootView;
        }
        // Sections stack in a fixed order under the close button: COP debug controls, panel
        // buttons, cover buttons, then the payment row, and the whole column scrolls.
        ScrollView root = UiFactory.createScrollView(activity);
        ViewGroup mainLayout = UiFactory.createVerticalLayout(activity);
        View backButton = UiFactory.createButton(activity, "关闭", LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closePage(rootView);
            }
        });
        mainLayout.addView(backButton);
        mainLayout.addView(buildCopDebugSection(activity));
        mainLayout.addView(buildTestButtons(activity));
        mainLayout.addView(buildCoverSection(activity));
        mainLayout.addView(buildPaymentDebug(activity));

        root.addView(mainLayout);
        rootView = root;
        return rootView;
    }

    public final View buildTestButtons(final Activity activity) {
        LinearLayout buttons = UiFactory.createHorizontalLayout(activity);
        View testCop = UiFactory.createButton(activity, "测试cop");
        testCop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each panel is created on first use and reused afterwards. Each click adds the
                // result of its createView to MCULManager.containerView.
                if (copTestPanel == null) {
                    copTestPanel = new CopDebugPage();
                }
                View view = copTestPanel.createView(NorroViaManager.getActivity());
                MCULManager.containerView.addView(view);
            }
        });
        View copParamConfig = UiFactory.createButton(activity, "cop参数配置");
        copParamConfig.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (copParamPanel == null) {
                    copParamPanel = new ConfigPage();
                }
                View view = copParamPanel.createView(NorroViaManager.getActivity());
                MCULManager.containerView.addView(view);
            }
        });
        buttons.addView(testCop);
        buttons.addView(copParamConfig);
        buttons.addView(UiFactory.createSpacer(activity, 1.0f));
        return buttons;
    }

    public final View buildCoverSection(final Activity activity) {
        LinearLayout buttons = UiFactory.createHorizontalLayout(activity);
        View coverCop = UiFactory.createButton(activity, "cop覆盖");
        coverCop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both cover actions are refused while MCULDefaultLayout.whiteListPassed is false.
                if (!MCULDefaultLayout.whiteListPassed) {
                    ULTool.showToast(activity, "请先验证并通过白名单校验");
                    return;
                }
                ULTool.showToast(activity, "开始请求服务器覆盖COP，请稍后");
                // The request address comes from the cop_cover_url config string, with a built-in
                // default, and the game id is sent as a GET parameter.
                String path = ULTool.getConfigString("cop_cover_url", "https://server.example/sdkserver/getCoverCop");
                HashMap param = MapBuilder.of("gameId", ULConfig.getGameId());
                ULHttpUtil.executeRequest(new ULHttpUtil.HttpRequest(path, null, param, ULHttpUtil.ULHttpMethod.GET), new ULHttpUtil.ResponseCallback.JsonResponseCallback() {
                    @Override
                    public void onJsonSuccess(JsonValue value) {
                        JsonObject result = value.asObject();
                        // Only a code of 0 counts as success; a missing code reads as -1, so the
                        // failure dialog shows the whole response.
                        if (ULTool.getInt(result, "code", -1) == 0) {
                            JsonObject object = ULTool.getJsonObject(result, "data", null);
                            // A missing or empty data object is reported to the user and is not
                            // passed to the override.
                            if (object != null && object.size() != 0) {
                                // The override receives a copy of the data object, not the instance from
                                // the response.
                                ParamConfig.setOverrideConfig(new JsonObject(object));
                                ULTool.showToast(activity, "覆盖COP设置成功，将在下次启动游戏时生效");
                            } else {
                                ULTool.showToast(activity, "覆盖内容为空，功能不启用");
                            }
                        } else {
                            ULDialog.getInstance().showConfirmDialog(activity, "服务器覆盖COP请求失败:" + value.toString(), "OK", null);
                        }
                    }

                    @Override
                    public void onError(String e) {
                        // Transport errors show the same failure dialog with the error text in
                        // place of the response.
                        ULDialog.getInstance().showConfirmDialog(activity, "服务器覆盖COP请求失败:" + e, "OK", null);
                    }
                });
            }
        });
        View cancelCover = UiFactory.createButton(activity, "取消cop覆盖");
        cancelCover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!MCULDefaultLayout.whiteListPassed) {
                    ULTool.showToast(activity, "请先验证并通过白名单校验");
                    return;
                }
                // Cancelling only calls ParamConfig.setOverrideConfig(null) when ParamConfig.getOverrideConfig() returns non-null; otherwise the
                // user is told there is nothing to cancel.
                if (ParamConfig.getOverrideConfig() == null) {
                    ULTool.showToast(activity, "覆盖内容为空，功能不启用");
                } else {
                    ParamConfig.setOverrideConfig(null);
                    ULTool.showToast(activity, "覆盖COP已关闭，将在下次启动游戏时生效");
                }
            }
        });
        buttons.addView(coverCop);
        buttons.addView(cancelCover);
        buttons.addView(UiFactory.createSpacer(activity, 1.0f));
        return buttons;
    }

    /**
     * Payment row kept as a field so createView can toggle its visibility when the cached page is
     * shown again.
     */
    public LinearLayout switchLayout;

    public final View buildPaymentDebug(final Activity activity) {
        switchLayout = UiFactory.createHorizontalLayout(activity);
        if (MCULDefaultLayout.whiteListPassed) {
            switchLayout.setVisibility(View.VISIBLE);
        } else {
            switchLayout.setVisibility(View.GONE);
        }
        TextView textView = UiFactory.createLabel(activity, "支付调试", 1f);
        // The support flag defaults to true; when it is stored as false the row still appears, but
        // it is relabelled and its save button is disabled further down.
        boolean isSupportDebugPrice = SharedPreferencesUtil.getInstance().getBoolean(NorroVia.getApplication(), "ul_mc_config", "isSupportDebugPrice", true);
        int price = SharedPreferencesUtil.getInstance().getInt(NorroVia.getApplication(), "ul_mc_config", "debugPayPrice", 0);
        final EditText priceInput = UiFactory.createEditText(activity, "价格（分）");
        // A stored price of 0 leaves the field empty, so the hint shows.
        if (price > 0) priceInput.setText(String.valueOf(price));
        EditText codeInput = null;
        // The channel product id field only exists when isChannelPMS is true; a blank stored code
        // is prefilled as ul_test.
        if (SharedPreferencesUtil.getInstance().getBoolean(NorroVia.getApplication(), "ul_mc_config", "isChannelPMS", false)) {
            String payCode = SharedPreferencesUtil.getInstance().getString(NorroVia.getApplication(), "ul_mc_config", "debugPayCode", "");
            codeInput = UiFactory.createEditText(activity, "渠道商品id");
            if (!TextUtils.isEmpty(payCode)) codeInput.setText(payCode);
            else codeInput.setText("ul_test");
        }
        View saveButton = UiFactory.createButton(activity, "保存");
        // Copied to a final local so the click listener can read it; it stays null when the
        // product id field was not built.
        final EditText finalCodeInput = codeInput;
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String priceStr = priceInput.getText().toString().trim();
                int price = 0;
                StringBuilder builder = new StringBuilder();
                // Input that is not an integer, including an empty field, leaves price at 0 and is
                // treated as a request to clear the setting.
                try {
                    price = Integer.parseInt(priceStr);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A one-element array lets the dialog listener below read the code. It stays empty
                // unless a positive price is entered while the product id field exists, and that
                // empty string is what gets stored.
                String[] payCode = {""};
                // Example: entering 600 with the product id field showing ul_test builds a message
                // naming both values; entering -5 or abc builds the clear message instead.
                if (price > 0) {
                    if (finalCodeInput != null) {
                        payCode[0] = finalCodeInput.getText().toString();
                        if (TextUtils.isEmpty(payCode[0])) {
                            builder.append(String.format("渠道商品id未配置，将不会修改计费点payCode\n"));
                        } else {
                            builder.append(String.format("将设置所有计费点payCode为【%s】,如果不生效请检查是否在渠道后台配置相关计费点\n", payCode[0]));
                        }
                    }
                    builder.append(String.format("将设置支付调试价格为【%d】分\n", price));
                } else {
                    builder.append("将清空支付调试价格配置并关闭支付调试模式\n");
                }
                builder.append("\n重启生效");
                // a non-positive price is stored as 0, which turns payment debugging off
                final int savedPrice = price > 0 ? price : 0;
                // Preferences are written only inside the confirm callback, after the user has
                // seen the summary.
                ULDialog.getInstance().showConfirmDialog(activity, builder.toString(), "确定", new ULDialog.ClickListener() {
                    @Override
                    public void onClick(View view) {
                        SharedPreferencesUtil.getInstance().putInt(NorroVia.getApplication(), "ul_mc_config", "debugPayPrice", savedPrice);
                        SharedPreferencesUtil.getInstance().putString(NorroVia.getApplication(), "ul_mc_config", "debugPayCode", payCode[0]);
                    }
                });
            }
        });
        // The flag only changes the label and the button; the save listener above is attached
        // either way.
        if (!isSupportDebugPrice) {
            textView.setText("支付调试(不支持)");
            saveButton.setEnabled(false);
        }
        switchLayout.addView(textView);
        // When the product id field exists, it sits between the label and the price field.
        if (codeInput != null)switchLayout.addView(codeInput);
        switchLayout.addView(priceInput);
        switchLayout.addView(saveButton);
        return switchLayout;
    }

    /**
     * Builds the COP debug block: a title, operator and city spinners, a template id input and the
     * debug switch, all initialised from the ul_mc_config preferences.
     */
    public final View buildCopDebugSection(final Activity activity) {
        if (debugView != null) {
            return debugView;
        }
        LinearLayout.LayoutParams params;
        LinearLayout layout = new LinearLayout(activity);
        params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(params);

        TextView textView = new TextView(activity);
        params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(UiFactory.dpToPx(activity, 15), UiFactory.dpToPx(activity, 20), UiFactory.dpToPx(activity, 15), 0);
        textView.setText("开启cop调试模式(慎用!)");
        textView.setTextColor(Color.RED);
        textView.setTextSize(20);
        textView.setGravity(Gravity.CENTER);
        textView.setLayoutParams(params);

        layout.addView(textView);

        LinearLayout selectLayout = UiFactory.createHorizontalLayout(activity);
        TextView selectCopTextView = UiFactory.createLabel(activity, "选择运营商和城市id", 1f);
        selectCopTextView.setTextColor(Color.RED);
        // entries are "id_name"; each id maps to the index of its first entry
        HashMap<Integer, Integer> hashMap_city = new HashMap<>();
        // The city list comes from the ul_city_id string array resource; every entry must start
        // with an integer id followed by an underscore, or Integer.valueOf throws.
        cityNames = activity.getResources().getStringArray(ResUtils.getArrayId(activity, "ul_city_id"));
        for (int i = 0; i < cityNames.length; i++) {
            Integer cityId = Integer.valueOf(cityNames[i].split("_")[0]);
            if (!hashMap_city.containsKey(cityId)) {
                hashMap_city.put(cityId, i);
            }
        }
        final HashMap<Integer, Integer> hashMap_provider = new HashMap<>();
        // Provider ids 0 to 3 sit at indices 0 to 3, and a stored id outside that range has no
        // entry, so the selection falls back to index 0 below.
        String[] providerNames = {"0_未知", "1_移动", "2_联通", "3_电信"};
        for (int i = 0; i < providerNames.length; i++) {
            Integer providerId = Integer.valueOf(providerNames[i].split("_")[0]);
            if (!hashMap_provider.containsKey(providerId)) {
                hashMap_provider.put(providerId, i);
            }
        }

        templateId = SharedPreferencesUtil.getInstance().getString(activity, "ul_mc_config", "copDebugTemplateId", "");
        defaultTemplateId = ULTool.getCopString("s_sdk_default_cop_debug_template_id", "");
        // An empty stored template id is replaced with the COP string
        // s_sdk_default_cop_debug_template_id, which may itself be empty.
        if ("".equals(templateId)) {
            templateId = defaultTemplateId;
        }

        // Saved ids default to 0; an id not found in the lists selects the first entry instead.
        int savedCityId = SharedPreferencesUtil.getInstance().getInt(activity, "ul_mc_config", "copDebugCityId", 0);
        int savedProviderId = SharedPreferencesUtil.getInstance().getInt(activity, "ul_mc_config", "copDebugProviderId", 0);
        AdapterView<?> spinnerProvider = UiFactory.createSpinner(activity, providerNames, 1f);
        spinnerProvider.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The cast assumes the spinner's item view is a TextView.
                TextView item = (TextView) view;
                // A selection made before the spinner is laid out comes with no view.
                if (item != null) {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                int sp = 10;
                item.setTextSize(sp);
                item.setGravity(Gravity.CENTER);
                item.setLayoutParams(layoutParams);
                }
                // The id is read back from the chosen label, so an entry starting with 3_ gives
                // providerId 3.
                String text = providerNames[position];
                String[] items = text.split("_");
                providerId = Integer.valueOf(items[0]);
                // The new id is persisted only while debug mode is already on; otherwise it only
                // updates providerId, which the switch stores when it is turned on.
                if (SharedPreferencesUtil.getInstance().getBoolean(activity, "ul_mc_config", "isCopDebugOpen", false)) {
                    SharedPreferencesUtil.getInstance().putBoolean(activity, "ul_mc_config", "isCopDebugOpen", true);
                    SharedPreferencesUtil.getInstance().putInt(activity, "ul_mc_config", "copDebugProviderId", providerId);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                AppLogger.printLog("onNothingSelected");
            }
        });
        // providerId is filled in by the listener when the spinner reports this selection, not by
        // this call directly.
        Integer providerIndex = hashMap_provider.get(savedProviderId);
        if (providerIndex == null) {
            spinnerProvider.setSelection(0);
        } else {
            spinnerProvider.setSelection(providerIndex);
        }

        AdapterView<?> spinnerCity = UiFactory.createSpinner(activity, cityNames, 1f);
        spinnerCity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                TextView item = (TextView) view;
                // A selection made before the spinner is laid out comes with no view.
                if (item != null) {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                int sp = 10;
                item.setTextSize(sp);
                item.setGravity(Gravity.CENTER);
                item.setLayoutParams(layoutParams);
                }
                String text = cityNames[position];
                String[] items = text.split("_");
                // cityId is the only field the switch checks, so the city spinner must report an
                // entry with a nonzero id before debugging can be turned on.
                cityId = Integer.valueOf(items[0]);
                if (SharedPreferencesUtil.getInstance().getBoolean(activity, "ul_mc_config", "isCopDebugOpen", false)) {
                    SharedPreferencesUtil.getInstance().putBoolean(activity, "ul_mc_config", "isCopDebugOpen", true);
                    SharedPreferencesUtil.getInstance().putInt(activity, "ul_mc_config", "copDebugCityId", cityId);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                AppLogger.printLog("onNothingSelected");
            }
        });
        Integer cityIndex = hashMap_city.get(savedCityId);
        if (cityIndex == null) {
            spinnerCity.setSelection(0);
        } else {
            spinnerCity.setSelection(cityIndex);
        }

        LinearLayout setCopTemplateId = UiFactory.createHorizontalLayout(activity);
        TextView templateLabel = UiFactory.createLabel(activity, "输入cop模板id", 1f);
        templateLabel.setTextColor(Color.RED);
        EditText templateInput = UiFactory.createEditText(activity, "输入cop模板id");
        templateInput.setText(templateId);
        templateInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // templateId tracks every edit, trimmed; it is saved at once only while debug mode
                // is on, and otherwise when the switch is turned on.
                templateId = s.toString().trim();
                if (SharedPreferencesUtil.getInstance().getBoolean(activity, "ul_mc_config", "isCopDebugOpen", false)) {
                    SharedPreferencesUtil.getInstance().putBoolean(activity, "ul_mc_config", "isCopDebugOpen", true);
                    SharedPreferencesUtil.getInstance().putString(activity, "ul_mc_config", "copDebugTemplateId", templateId);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // pair.first is the row view added to the template line below; pair.second is its switch.
        final Pair pair = UiFactory.createSwitchRow(activity, "cop调试开关", 1);
        final Switch debugSwitch = (Switch) pair.second;
        // The initial state is set before the listener is attached, so restoring it does not run
        // the on or off branch.
        debugSwitch.setChecked(SharedPreferencesUtil.getInstance().getBoolean(activity, "ul_mc_config", "isCopDebugOpen", false));
        debugSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Turning the switch back off here calls this listener again with false, so
                    // the off branch also runs, shows its alert and resets the stored values.
                    if (cityId == 0) {
                        ULTool.showAlert(activity, "测试界面", "请选择要测试的城市id");
                        debugSwitch.setChecked(false);
                    } else {
                        ULDialog.getInstance().showConfirmDialog(activity, "你已开启cop调试模式,请谨慎使用该功能,策略将在下次启动应用时生效", "知道了", null);
                        // All four values are written together from the current fields, so
                        // whatever the spinners and the input last held becomes the debug
                        // configuration.
                        SharedPreferencesUtil.getInstance().putBoolean(activity, "ul_mc_config", "isCopDebugOpen", true);
                        SharedPreferencesUtil.getInstance().putInt(activity, "ul_mc_config", "copDebugCityId", cityId);
                        SharedPreferencesUtil.getInstance().putInt(activity, "ul_mc_config", "copDebugProviderId", providerId);
                        SharedPreferencesUtil.getInstance().putString(activity, "ul_mc_config", "copDebugTemplateId", templateId);
                    }
                } else {
                    ULTool.showAlert(activity, "测试界面", "cop测试模式已关闭");
                    // Turning debugging off resets every value: the ids become 0 and the template
                    // id becomes empty, which the next build replaces with the default template.
                    SharedPreferencesUtil.getInstance().putBoolean(activity, "ul_mc_config", "isCopDebugOpen", false);
                    SharedPreferencesUtil.getInstance().putInt(activity, "ul_mc_config", "copDebugCityId", 0);
                    SharedPreferencesUtil.getInstance().putInt(activity, "ul_mc_config", "copDebugProviderId", 0);
                    SharedPreferencesUtil.getInstance().putString(activity, "ul_mc_config", "copDebugTemplateId", "");
                }
            }
        });
        selectLayout.addView(selectCopTextView);
        selectLayout.addView(spinnerProvider);
        selectLayout.addView(spinnerCity);

        setCopTemplateId.addView(templateLabel);
        setCopTemplateId.addView(templateInput);
        setCopTemplateId.addView((View) pair.first);

        layout.addView(selectLayout);
        layout.addView(setCopTemplateId);

        debugView = layout;
        return debugView;
    }

    /**
     * Set by the click listeners in buildTestButtons.
     */
    public CopDebugPage copTestPanel;
    public ConfigPage copParamPanel;

    /**
     * Both constructors pass 0 to BaseDebugPage.
     */
    public CopDebugView(int i) {
        super(0);
    }
}
