/*
 * Turns a module and error code into a user-facing message loaded from the bundled raw JSON
 * resource error_code. The singleton is built lazily by its holder class, and its constructor
 * reads the resource and registers each codelist entry into an ErrorCodeRegistry. format and
 * getMessage then query the registry, falling back to the unknown-player-error string or a
 * caller-given default. init only forces construction so the file is parsed before first use.
 */
package com.tencent.moka.error;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.tencent.moka.R;
import com.tencent.moka.base.MokaApplication;
import com.tencent.moka.config2.FeatureFlags;
import com.tencent.moka.error.matcher.CodeSetMatcher;
import com.tencent.moka.error.matcher.ExactCodeMatcher;
import com.tencent.moka.error.matcher.RangeCodeMatcher;
import com.tencent.moka.player.TimeFormatter;
import com.tencent.moka.utils.AppUtils;
import com.tencent.moka.utils.MokaLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ErrorManager implements TimeFormatter {

    /**
     * The holder class is loaded on the first getInstance() call, so construction is lazy and made
     * thread-safe by class initialization.
     */
    private static class SingletonHolder {
        private static final ErrorManager INSTANCE = new ErrorManager();
    }

    public static ErrorManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public static void init() {
        ErrorManager.getInstance();
    }

    /**
     * 获取未知错误的提示文案
     */
    private final String unknownErrorMessage = AppUtils.getStringSafe(R.string.unknown_player_error);

    /**
     * 从一个全局映射表中根据错误模块和错误码获取错误消息, 如果没有获取到，则返回未知播放错误的描述信息
     *
     * @param module 错误码所属的模块
     * @param errorCode 错误码
     */
    @Override
    public String format(int module, int errorCode) {
        return getMessage(module, errorCode, unknownErrorMessage);
    }

    /**
     * Returns defaultMsg, which may be null, when no registered entry matches.
     */
    public String getMessage(int module, int errorCode, String defaultMsg) {
        ErrorMessage msg = registry.lookup(module, errorCode);
        return msg != null ? msg.message : defaultMsg;
    }

    /**
     * 错误码表
     */
    private ErrorCodeTable registry = new ErrorCodeRegistry();

    /**
     * Field initializers, including registry, run before this body whatever their position in the
     * class, so parseConfig can register into it.
     */
    private ErrorManager() {
        String config = readErrorCodeConfig(MokaApplication.getInstance());
        parseConfig(config);
    }

    private String readErrorCodeConfig(Context context) {
        Resources resources = context.getResources();
        StringBuilder sb = new StringBuilder();
        InputStream input = null;
        BufferedReader reader = null;
        try {
            input = resources.openRawResource(R.raw.error_code);
            reader = new BufferedReader(new InputStreamReader(input, "UTF-8"));
            String line = "";
            while ((line = reader.readLine()) != null) {
                sb.append(line).append("\n");
            }
        } catch (Exception e) {
            MokaLog.info("ErrorManager", e.toString());
        } finally {
            try {
                if (input != null) input.close();
                if (reader != null) reader.close();
            } catch (IOException e) {
                MokaLog.info("ErrorManager", e.toString());
            }
        }

        return sb.toString();
    }

    private void parseConfig(String str) {
        try {
            JSONObject top = new JSONObject(str);
            // A missing ret key registers nothing and logs nothing; a nonzero ret is only logged.
            if (top.has("ret")) {
                int ret = top.getInt("ret");
                if (ret == 0) {
                    parseCodeList(top);
                } else {
                    MokaLog.logFormat("ErrorManager", "parseString: ret = %s", new Object[]{ret});
                }
            }
        } catch (JSONException e) {
            MokaLog.logError("ErrorManager", "parseString", e);
            // When FeatureFlags.isDebug() is true, malformed JSON, including a missing codelist
            // array, is rethrown instead of only logged.
            if (FeatureFlags.isDebug()) {
                throw new IllegalArgumentException(e);
            }
        }
    }

    private void parseCodeList(JSONObject top) throws JSONException {
        JSONArray array = top.getJSONArray("codelist");
        for (int i = 0; i < array.length(); i += 1) {
            JSONObject code = array.getJSONObject(i);
            parseCode(code);
        }
    }

    /**
     * Each entry is registered as exactly one form, tried in order: exact c_code, then c_min_code
     * with c_max_code, then the c_codes array, else a module-wide fallback. Example: c_module 10
     * with c_min_code 100 and c_max_code 199 gives a range matcher for module 10.
     */
    private void parseCode(JSONObject code) {
        try {
            String strModule = code.optString("c_module");
            if (AppUtils.isBlank(strModule)) {
                return;
            }

            // A non-numeric module throws, and the catch below skips only this entry.
            int module = Integer.parseInt(strModule.trim());

            String desc = code.optString("c_detail").trim();
            // Entries without message text are dropped.
            if (isEmpty(desc)) {
                return;
            }

            // A parse error in any form throws rather than falling through, so the whole entry is
            // skipped instead of being registered as a later form.
            if (parseExactCode(code, desc, module)) {
                return;
            }

            if (parseRangeCode(code, desc, module)) {
                return;
            }

            if (parseCodeSet(code, desc, module)) {
                return;
            }

            addFallback(desc, module);

        } catch (Exception e) {
            MokaLog.logError("ErrorManager", "parseSingleCode: " + code.toString(), e);
        }
    }

    private boolean parseExactCode(JSONObject code, String desc, int module) {
        boolean accept = false;

        // A present but non-numeric c_code throws NumberFormatException, which skips the entry in
        // parseCode.
        String strErrorCode = code.optString("c_code").trim();
        if (!isEmpty(strErrorCode)) {
            int errorCode = Integer.parseInt(strErrorCode);
            registry.register(desc, module, new ExactCodeMatcher(errorCode));
            accept = true;
        }

        return accept;
    }

    private boolean parseRangeCode(JSONObject code, String desc, int module) {
        boolean accept = false;

        String strMinCode = code.optString("c_min_code").trim();
        String strMaxCode = code.optString("c_max_code").trim();
        // Both bounds are required; with only one, the entry falls through to the next form.
        if (!isEmpty(strMinCode)
                && !isEmpty(strMaxCode)) {
            int minErrorCode = Integer.parseInt(strMinCode);
            int maxErrorCode = Integer.parseInt(strMaxCode);
            // Reversed bounds fall through to the next form.
            if (minErrorCode <= maxErrorCode) {
                registry.register(desc, module, new RangeCodeMatcher(minErrorCode, maxErrorCode));
                accept = true;
            }
        }

        return accept;
    }

    private boolean parseCodeSet(JSONObject code, String desc, int module) throws JSONException {
        boolean accept = false;

        List<Integer> codeSet = null;
        JSONArray codes = code.optJSONArray("c_codes");
        if (codes != null) {
            codeSet = new ArrayList<Integer>(codes.length());
            for (int j = 0; j < codes.length(); j += 1) {
                int intCode = Integer.parseInt(codes.getString(j).trim());
                codeSet.add(intCode);
            }
        }

        // An empty array yields an empty set, which is not accepted, so the entry ends in the
        // fallback.
        if (!AppUtils.isEmpty(codeSet)) {
            registry.register(desc, module, new CodeSetMatcher(codeSet));
            accept = true;
        }

        return accept;
    }

    private void addFallback(String desc, int module) {
        registry.register(desc, module);
    }

    /**
     * Whitespace-only values count as empty because callers trim first.
     */
    private boolean isEmpty(CharSequence str) {
        return TextUtils.isEmpty(str);
    }

}
