// Replacement for the cn.pedant SafeWebViewBridge library (not served by any registry): a WebChromeClient that lets page script call a class's public static methods through prompt().
package cn.pedant.SafeWebViewBridge;

import android.util.Log;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Every public static method of the given class whose first parameter is a WebView becomes a
 * function of window.&lt;injectedName&gt; in the page. A call sends
 * {"method":name,"types":[typeof each argument],"args":[...]} through prompt(); the Java method is
 * picked by name and argument kinds (string = String, number = int/long/float/double, boolean,
 * object = JSONObject), called with the WebView first, and its return value goes back as
 * {"code":200,"result":value}. Failures answer {"code":500,"result":message} and the page function
 * throws.
 */
public class InjectedChromeClient extends WebChromeClient {

    private static final String TAG = "InjectedChromeClient";

    private final String injectedName;
    private final Map<String, Method> methods = new HashMap<String, Method>();
    private final String preloadJs;
    private boolean isInjected;

    public InjectedChromeClient(String injectedName, Class<?> injectedCls) {
        this.injectedName = injectedName;
        Set<String> names = new LinkedHashSet<String>();
        for (Method method : injectedCls.getDeclaredMethods()) {
            int mod = method.getModifiers();
            Class<?>[] params = method.getParameterTypes();
            if (!Modifier.isPublic(mod) || !Modifier.isStatic(mod)
                    || params.length == 0 || params[0] != WebView.class) {
                continue;
            }
            String key = signatureOf(method);
            if (key != null && !methods.containsKey(key)) {
                methods.put(key, method);
                names.add(method.getName());
            }
        }
        preloadJs = buildPreloadJs(names);
    }

    /**
     * The page is re-injected on every load: once the progress passes 25%, after the new
     * document exists.
     */
    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if (newProgress <= 25) {
            isInjected = false;
        } else if (!isInjected) {
            view.loadUrl(preloadJs);
            isInjected = true;
        }
        super.onProgressChanged(view, newProgress);
    }

    /**
     * alert() is taken as seen, so no system dialog opens; subclasses show it their own way.
     */
    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        result.confirm();
        return true;
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        JSONObject call = parseCall(message);
        if (call == null) {
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }
        result.confirm(call(view, call));
        return true;
    }

    private static JSONObject parseCall(String message) {
        if (message == null || !message.trim().startsWith("{")) {
            return null;
        }
        try {
            JSONObject call = new JSONObject(message);
            return call.has("method") ? call : null;
        } catch (Exception e) {
            return null;
        }
    }

    private String call(WebView view, JSONObject call) {
        String name = call.optString("method");
        try {
            JSONArray types = call.optJSONArray("types");
            JSONArray args = call.optJSONArray("args");
            int count = types == null ? 0 : types.length();
            StringBuilder key = new StringBuilder(name);
            for (int i = 0; i < count; i++) {
                key.append('_').append(kindOfJsType(types.getString(i)));
            }
            Method method = methods.get(key.toString());
            if (method == null) {
                return answer(500, "no method " + key + " in " + injectedName);
            }
            Class<?>[] params = method.getParameterTypes();
            Object[] values = new Object[params.length];
            values[0] = view;
            for (int i = 1; i < params.length; i++) {
                values[i] = convert(args, i - 1, params[i]);
            }
            Object ret = method.invoke(null, values);
            return answer(200, ret);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause() != null ? e.getCause() : e;
            Log.e(TAG, "call " + name + " failed", cause);
            return answer(500, String.valueOf(cause.getMessage()));
        } catch (Exception e) {
            Log.e(TAG, "call " + name + " failed", e);
            return answer(500, String.valueOf(e.getMessage()));
        }
    }

    private static Object convert(JSONArray args, int index, Class<?> type) throws Exception {
        if (args == null || args.isNull(index)) {
            if (type.isPrimitive()) {
                throw new IllegalArgumentException("argument " + index + " is null");
            }
            return null;
        }
        if (type == String.class) {
            return args.getString(index);
        } else if (type == int.class || type == Integer.class) {
            return args.getInt(index);
        } else if (type == long.class || type == Long.class) {
            return args.getLong(index);
        } else if (type == double.class || type == Double.class) {
            return args.getDouble(index);
        } else if (type == float.class || type == Float.class) {
            return (float) args.getDouble(index);
        } else if (type == boolean.class || type == Boolean.class) {
            return args.getBoolean(index);
        } else if (type == JSONObject.class) {
            return args.getJSONObject(index);
        }
        throw new IllegalArgumentException("unsupported parameter type " + type.getName());
    }

    private static String answer(int code, Object result) {
        try {
            JSONObject answer = new JSONObject();
            answer.put("code", code);
            answer.put("result", result == null ? JSONObject.NULL : JSONObject.wrap(result));
            return answer.toString();
        } catch (Exception e) {
            return "{\"code\":500,\"result\":null}";
        }
    }

    /**
     * name_K_K...: one letter per parameter after the WebView (S string, N number, B boolean,
     * O object); null if a parameter type cannot come from page script.
     */
    private static String signatureOf(Method method) {
        StringBuilder sb = new StringBuilder(method.getName());
        Class<?>[] params = method.getParameterTypes();
        for (int i = 1; i < params.length; i++) {
            Class<?> p = params[i];
            String kind;
            if (p == String.class) {
                kind = "S";
            } else if (p == int.class || p == Integer.class || p == long.class || p == Long.class
                    || p == float.class || p == Float.class || p == double.class || p == Double.class) {
                kind = "N";
            } else if (p == boolean.class || p == Boolean.class) {
                kind = "B";
            } else if (p == JSONObject.class) {
                kind = "O";
            } else {
                return null;
            }
            sb.append('_').append(kind);
        }
        return sb.toString();
    }

    private static String kindOfJsType(String jsType) {
        if ("number".equals(jsType)) {
            return "N";
        } else if ("boolean".equals(jsType)) {
            return "B";
        } else if ("object".equals(jsType)) {
            return "O";
        }
        return "S";
    }

    /**
     * Script that defines window[injectedName] with one function per method name. null and
     * undefined arguments are sent as strings (null).
     */
    private String buildPreloadJs(Set<String> names) {
        JSONArray list = new JSONArray();
        for (String n : names) {
            list.put(n);
        }
        return "javascript:(function(b,m){var o={};"
                + "for(var i=0;i<m.length;i++){(function(n){o[n]=function(){var t=[],a=[];"
                + "for(var j=0;j<arguments.length;j++){var v=arguments[j],k=typeof v;"
                + "if(v===null||v===undefined){k='string';v=null;}t.push(k);a.push(v);}"
                + "var r=JSON.parse(prompt(JSON.stringify({method:n,types:t,args:a})));"
                + "if(r.code!=200){throw new Error(b+'.'+n+': '+r.result);}return r.result;};})(m[i]);}"
                + "window[b]=o;})(" + JSONObject.quote(injectedName) + "," + list.toString() + ");";
    }
}
