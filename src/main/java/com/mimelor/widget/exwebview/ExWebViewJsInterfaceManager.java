/*
 * Exposes Java objects to a WebView page through prompt(): it generates a JavaScript snippet that
 * defines one window object per registered interface, injects it, and later decodes the prompt
 * messages those stubs send back. addJavascriptInterface and removeJavascriptInterface rebuild the
 * cached script, and loadJavascriptInterfaces injects it; only public methods and public fields
 * that carry ExJSInterface are mirrored. Each stub calls prompt with MSG_PROMPT_HEADER plus a JSON
 * object naming the dotted object path, the method and the argument list. handleJsInterface parses
 * that JSON, walks the same path by reflection, invokes the method and confirms the JsPromptResult
 * with its return value.
 */
package com.mimelor.widget.exwebview;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JsPromptResult;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.mimelor.widget.R;
import com.mimelor.widget.exwebview.util.FileContentUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExWebViewJsInterfaceManager {

	/**
	 * Prefix that marks a prompt message as a call for this manager; handleJsInterface passes over
	 * any message without it.
	 */
	public static final String MSG_PROMPT_HEADER = "CallJava:";

	/**
	 * JSON keys written by the generated stubs and read back in handleJsInterface, so both sides
	 * must use the same names.
	 */
	public static final String KEY_INTERFACE_NAME = "obj";
	public static final String KEY_FUNCTION_NAME = "func";
	public static final String KEY_ARG_ARRAY = "args";
	/**
	 * Generated JavaScript parameters are named arg0, arg1, and so on.
	 */
	public static final String VAR_ARG_PREFIX = "arg";

	/**
	 * Script text read from a raw resource in the constructor and placed before every set of
	 * object definitions.
	 */
	private String mJsFunctionObjToString = "";

	/**
	 * Maps interface name to Java object; HashMap order, so the order of definitions in the script
	 * is not fixed.
	 */
	private HashMap<String, Object> mJsInterfaceMap = new HashMap<String, Object>();
	/**
	 * Built script, rebuilt on every add or remove and null while no interface is registered.
	 */
	private String mJsStringCache = null;

	/**
	 * Appended as is after all object definitions.
	 */
	private String mDeviceInfoStr;

	public ExWebViewJsInterfaceManager(Context context, String deviceInfoStr) {
		mJsFunctionObjToString = FileContentUtils.getRawFileContentString(context, R.raw.exwv_js_function_obj_to_string);
		mDeviceInfoStr = deviceInfoStr;
	}

	public void addJavascriptInterface(Object exJSObject, String objName) {
		mJsInterfaceMap.put(objName, exJSObject);
		// Rebuilding here keeps the cache in step with the map; registering the same name again
		// replaces the earlier object.
		mJsStringCache = buildJavascriptInterfacesString();
		Log.d("ExWebView", "addJavascriptInterface" + mJsStringCache);
	}

	public void removeJavascriptInterface(String objName) {
		mJsInterfaceMap.remove(objName);
		mJsStringCache = buildJavascriptInterfacesString();
	}

	private String buildJavascriptInterfacesString() {
		// With no interfaces there is nothing to inject, so both the cache and the result become
		// null.
		if (mJsInterfaceMap.isEmpty()) {
			mJsStringCache = null;
			return null;
		}

		Iterator<Map.Entry<String, Object>> entries = mJsInterfaceMap.entrySet().iterator();
		StringBuilder result = new StringBuilder();
		// The javascript: prefix is what loadUrl needs to run the text as script on the older
		// path.
		result.append("javascript:");
		result.append(mJsFunctionObjToString);
		// An exception from reflection leaves the loop, so entries not yet written are left out
		// while the device-info text is still appended.
		try {
			while (entries.hasNext()) {
				Map.Entry<String, Object> entry = entries.next();
				createJsMethod(entry.getKey(), entry.getValue(), result);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		result.append(mDeviceInfoStr);
		return result.toString();
	}

	private void createJsMethod(String jsObjectName, Object exJsObject, StringBuilder result) {
		// Entries with an empty name or a null object get no definition at all.
		if (TextUtils.isEmpty(jsObjectName) || null == exJsObject || result == null) {
			return;
		}
		result.append("window");
		result.append(".");
		result.append(jsObjectName);
		result.append("={");
		result.append("\n");
		// Root level: the parent path is empty, so the stubs report just jsObjectName as their
		// object path.
		setJSObj("", jsObjectName, exJsObject, result);
		result.append("    ");
		result.append("};");
		result.append("\n");
	}

	/**
	 * Writes the members of one object literal: first stubs for the annotated methods of the
	 * object's class, then, for each annotated public field, a nested literal built recursively
	 * from that field's value. The path grows by one segment per level; for root app with field
	 * sub, the nested call gets parentName "app." and fieldName "sub", so its stubs report obj
	 * 'app.sub'.
	 */
	private void setJSObj(String parentName, String fieldName, Object parentObject, StringBuilder result) {
		Class<? extends Object> parentClass = parentObject.getClass(); 
		setJSMethod(parentName, fieldName, parentClass, result);
		// getFields returns public fields only, inherited ones included, so only those can become
		// nested objects.
		for (Field field : parentClass.getFields()) {
			String subFieldName = field.getName();
			ExJSInterface jsAnnotation = field.getAnnotation (ExJSInterface.class);
			if (jsAnnotation != null) {
				Object subFieldObject = null;
				try {
					subFieldObject = field.get (parentObject);
				} catch (Exception e) {
					continue;
				}
				result.append("        ");
				result.append(subFieldName);
				result.append(":{");
				result.append("\n");
				setJSObj(parentName + fieldName + ".",subFieldName, subFieldObject, result);
				result.append("        ");
				result.append("},");
				result.append("\n");
			}
		}
	}

	/**
	 * Emits one JavaScript function per public method with ExJSInterface. Example: void
	 * show(String, int) on root app becomes show:function(arg0,arg1) calling
	 * prompt('CallJava:'+JSON.stringify({obj:'app', func:'show',
	 * args:[jsObjectToString(arg0),jsObjectToString(arg1)]})). A non-void method returns the
	 * prompt result, which is the string later passed to JsPromptResult.confirm.
	 */
	private void setJSMethod(String parentName, String fieldName, Class<? extends Object> parentClass, StringBuilder result) {
		// getMethods includes public inherited methods; overloads share one property name in the
		// literal, and in JavaScript the last one written takes effect.
		for (Method classMethod : parentClass.getMethods()) {
			String methodName = classMethod.getName();
			ExJSInterface jsAnnotation = classMethod.getAnnotation (ExJSInterface.class);
			if (jsAnnotation != null) {
				String args = "";
				int paramsCount = classMethod.getParameterTypes().length;
				if (paramsCount > 0) {
					int i = 0;
					for (i = 0; i < paramsCount; ++i) {
						if (i != 0) {
							args += ",";
						}
						args += VAR_ARG_PREFIX + i;
					}
				}
				result.append("        ");
				result.append(methodName);
				result.append(":function(");
				result.append(args);
				result.append(") {");
				// Only the return keyword differs between the branches: void stubs discard the
				// prompt result.
				if (classMethod.getReturnType() == Void.TYPE) {
					result.append("\n");
					result.append("            ");
					result.append("prompt('");
					result.append(MSG_PROMPT_HEADER);
					result.append("'+");
				} else {
					result.append("\n");
					result.append("            ");
					result.append("return ");
					result.append("prompt('");
					result.append(MSG_PROMPT_HEADER);
					result.append("'+");
				}
				result.append("JSON.stringify({");
				result.append("\n");
				result.append("                ");
				result.append(KEY_INTERFACE_NAME);
				result.append(":'");
				result.append(parentName+fieldName);
				result.append("',");
				result.append("\n");
				result.append("                ");
				result.append(KEY_FUNCTION_NAME);
				result.append(":'");
				result.append(methodName);
				result.append("',");
				result.append("\n");
				result.append("                ");
				result.append(KEY_ARG_ARRAY);
				result.append(":");
				result.append("[");
				if (paramsCount > 0) {
					for (int i = 0; i <paramsCount; ++i) {
						if (i != 0) {
							result.append(",");
						}
						result.append("jsObjectToString(");
						result.append(VAR_ARG_PREFIX + i);
						result.append(")");
					}
				}
				result.append("]");
				result.append("\n");
				result.append("            ");
				result.append("})");
				result.append(");");
				result.append("\n");
				result.append("        ");
				result.append("},");
				result.append("\n");
			}
		}
	}

	/**
	 * The definitions live in the current page's window, so a newly loaded page has none until
	 * this runs again.
	 */
	public void loadJavascriptInterfaces(WebView webView) {
		if (mJsStringCache == null) {
			mJsStringCache = buildJavascriptInterfacesString();
		}
		if (mJsStringCache == null) { // no interface added: nothing to inject
			return;
		}
		Log.d("ExWebView", mJsStringCache);
		// evaluateJavascript exists from KitKat on; earlier versions run the same javascript:
		// string through loadUrl. The callback ignores the script's result.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			ValueCallback<String> callback = new ValueCallback<String>() {
				@Override
				public void onReceiveValue(String result) {

				}
			};
			webView.evaluateJavascript (mJsStringCache, callback);
		} else {
			webView.loadUrl(mJsStringCache);
		}
	}


	/**
	 * Calls window.exoaOnLoad in the page only if the page defines it, using the same version
	 * switch as loadJavascriptInterfaces.
	 */
	public void loadJavascriptInterfaces_onlad(WebView webView) {
		StringBuilder result = new StringBuilder();
		result.append("javascript:");
		result.append("\n");
		result.append("if (window.exoaOnLoad) {");
		result.append("\n");
		result.append("    exoaOnLoad();");
		result.append("\n");
		result.append("}");
		result.append("\n");
		Log.d("ExWebView", result.toString());
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			ValueCallback<String> callback = new ValueCallback<String>() {
				@Override
				public void onReceiveValue(String value) {

				}
			};
			webView.evaluateJavascript (result.toString(), callback);
		} else {
			webView.loadUrl(result.toString());
		}
	}

	/**
	 * Returns false for messages without MSG_PROMPT_HEADER and leaves result untouched, so the
	 * caller can treat them as ordinary prompts. For prefixed messages it returns true only when
	 * the call succeeded and result was confirmed; every failure, malformed JSON included, cancels
	 * result and returns false.
	 */
	public boolean handleJsInterface(String message, JsPromptResult result) {
		if (!message.startsWith(MSG_PROMPT_HEADER)) {
			return false;
		}
		final String data = message.substring(MSG_PROMPT_HEADER.length());
		try {
			JSONObject obj = new JSONObject(data);
			String interfaceName = obj.getString(KEY_INTERFACE_NAME);
			String methodName = obj.getString(KEY_FUNCTION_NAME);
			JSONArray argsArray = obj.getJSONArray(KEY_ARG_ARRAY);
			Object[] args = null;
			// getJSONArray throws when the key is missing instead of returning null, so an absent
			// args list ends in the catch below; an empty array leaves args null, which matches a
			// method with no parameters.
			if (argsArray != null) {
				int size = argsArray.length();
				if (size > 0) {
					args = new Object[size];
					for (int i = 0; i < size; ++i) {
						// Values keep their parsed JSON types, such as Integer, Long, Double,
						// Boolean, String or nested JSON, and the method lookup is driven by these
						// types.
						args[i] = argsArray.get(i);
					}
				}
			}

			boolean invokeSuccessFlag = invokeJSInterfaceMethod(result, interfaceName, methodName, args);
			if (invokeSuccessFlag) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		result.cancel();
		return false;
	}

	/**
	 * Resolves the object named by callInterfaceName, finds an annotated public method whose
	 * parameter types match the arguments, invokes it and confirms result with its return value.
	 * Any failure along the way cancels result and returns false.
	 */
	private boolean invokeJSInterfaceMethod(JsPromptResult result, String callInterfaceName, String callMethodName,
			Object[] args) {
		Object rightJsInterface = null;
		if (!callInterfaceName.contains(".")) {
			rightJsInterface = mJsInterfaceMap.get(callInterfaceName);
		} else {
			// Dotted names walk down public fields from the registered root object
			StringBuilder sbFieldPath = new StringBuilder(callInterfaceName);
			int firstDotPos = callInterfaceName.indexOf(".");
			String subCallInterfaceName = callInterfaceName.substring(0, firstDotPos);
			rightJsInterface = mJsInterfaceMap.get(subCallInterfaceName);
			// Trace for app.sub.leaf: start at the registered app, read field sub, then field
			// leaf; the loop ends once a segment is consumed with no dot left after it.
			while (firstDotPos != -1) {
				if (rightJsInterface == null) {
					result.cancel();
					return false;
				}
				sbFieldPath.delete(0, firstDotPos + 1);
				firstDotPos = sbFieldPath.indexOf(".");
				if (firstDotPos == -1) {
					subCallInterfaceName = sbFieldPath.toString();
				} else {
					subCallInterfaceName = sbFieldPath.substring(0, firstDotPos);
				}
				Field field = null;
				try {
					field = rightJsInterface.getClass().getField(subCallInterfaceName);
				} catch (NoSuchFieldException e) {
					result.cancel();
					return false;
				}
				// Only fields marked ExJSInterface may be walked, matching what setJSObj exposes.
				if (field.getAnnotation(ExJSInterface.class) == null) {
					result.cancel();
					return false;
				}
				try {
					rightJsInterface = field.get(rightJsInterface);
				} catch (IllegalArgumentException e) {
					result.cancel();
					return false;
				} catch (IllegalAccessException e) {
					result.cancel();
					return false;
				}
			}
		}

		if (rightJsInterface == null) {
			result.cancel();
			return false;
		}

		// Parameter types come from the argument values alone; with no arguments the array stays
		// null and getMethod looks up a method with no parameters.
		int inputArguments = args != null ? args.length : 0;
		Class<?> ajustParameter[] = null;
		if (inputArguments > 0) {
			ajustParameter = new Class<?>[inputArguments];
			for (int i = 0; i < inputArguments; ++i) {
				ajustParameter[i] = getClassFromJsonObject(args[i]);
			}
		}

		boolean returnValueFlag = true;
		try {
			Method targetMethod = rightJsInterface.getClass().getMethod(callMethodName, ajustParameter);
			// Public but unannotated methods are refused the same way as missing ones.
			if (targetMethod.getAnnotation(ExJSInterface.class) == null) {
				throw new NoSuchMethodException(callMethodName);
			}
			Object returnValue = targetMethod.invoke(rightJsInterface, args);
			boolean emptyReturn;
			if (returnValue != null
					&& returnValue.getClass() != Void.TYPE) {
				emptyReturn = false;
			} else {
				emptyReturn = true;
			}
			// A null return, which includes every void method, confirms an empty string; anything
			// else is sent as its toString, so a return of 5 reaches JavaScript as "5".
			String retString = emptyReturn ? "" : returnValue.toString();
			result.confirm (retString);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
			returnValueFlag = false;
		} catch (Exception e) {
			e.printStackTrace();
			returnValueFlag = false;
		}
		if (!returnValueFlag) {
			result.cancel();
		}

		return returnValueFlag;
	}

	/**
	 * Maps a parsed JSON value to the type used in the method lookup: Integer to int, Boolean to
	 * boolean, and every other value type, Long, Double and nested JSON included, to String. A
	 * target method is found only when its parameters follow exactly this mapping.
	 */
	private Class<?> getClassFromJsonObject(Object object) {
		Class<?> clz = object.getClass();
		if (clz == Integer.class) {
			clz = int.class;
		} else if (clz == Boolean.class) {
			clz = boolean.class;
		} else {
			clz = String.class;
		}
		return clz;

	}

}
