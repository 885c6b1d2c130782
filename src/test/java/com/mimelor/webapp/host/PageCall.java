/*
 * Parses a bridge call written the way a page writes it, such as f('a', 2), into a name and a list
 * of Java values, then renders that call as the CallJava: prompt message. The constructor does all
 * the parsing with one cursor, pos, over the trimmed text. value() reads one argument and hands
 * off to string(), object(), an inline array loop, or skipBlock() for function literals; bare
 * words become booleans, null or numbers. promptMessage() then runs each argument through
 * jsObjectToString() and wraps the results with the bridge object and the function name in one
 * JSON object.
 */
package com.mimelor.webapp.host;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One call on the bridge as a page writes it, {@code name(arg, ...)} with JS literals, turned into the
 * {@code CallJava:} prompt message that the injected script builds (each argument through jsObjectToString:
 * strings JSON-quoted, functions as their source, objects as JSON, numbers and booleans as they are).
 */
public class PageCall {
    /**
     * HTML escaping is off so characters such as < and = stay literal in the message;
     * serializeNulls keeps map entries whose value is null instead of dropping them.
     */
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();

    /** A function literal: its source text. */
    static class JsFunction {
        /**
         * Runs from the word "function" through the matching closing brace; the parameter list is
         * not parsed.
         */
        final String source;

        JsFunction(String source) {
            this.source = source;
        }
    }

    /**
     * The text before the first '(', trimmed.
     */
    final String name;
    /**
     * Each item is a String, Map, List, JsFunction, Boolean, Integer, Double or null, in page
     * order.
     */
    final List<Object> args = new ArrayList<>();
    private final String text;
    /**
     * Index of the next unread character; every reader leaves it just past what it consumed.
     */
    private int pos;

    /**
     * Example: "f( 'a' , 2 )" gives name "f" and args ["a", 2]. Reading past the end of the text
     * through peek() throws StringIndexOutOfBoundsException, so the text must end with the closing
     * parenthesis at argument level.
     */
    private PageCall(String text) {
        this.text = text;
        int open = text.indexOf('(');
        if (open < 0 || !text.trim().endsWith(")")) {
            throw new IllegalArgumentException("not a call: " + text);
        }
        name = text.substring(0, open).trim();
        pos = open + 1;
        skipSpace();
        // The loop stops at the first ')' found where a value would start; a missing comma just
        // makes the next value follow directly.
        while (peek() != ')') {
            args.add(value());
            skipSpace();
            if (peek() == ',') {
                pos++;
                skipSpace();
            }
        }
    }

    public static PageCall parse(String line) {
        // Trimming first lets the constructor's endsWith check and its index arithmetic work on
        // the same text.
        return new PageCall(line.trim());
    }

    /** The prompt message for the bridge object {@code obj}. */
    public String promptMessage(String obj) {
        // Numbers and booleans stay JSON numbers and booleans; every other argument becomes a
        // string holding its JSON or its source. Example: obj "x", name "f", args ['hi', 2, {a:
        // 1}] gives CallJava:{"obj":"x","func":"f","args":["\"hi\"",2,"{\"a\":1}"]}.
        List<Object> converted = new ArrayList<>();
        for (Object arg : args) {
            converted.add(jsObjectToString(arg));
        }
        // A LinkedHashMap keeps the keys in the order obj, func, args.
        Map<String, Object> call = new LinkedHashMap<>();
        call.put("obj", obj);
        call.put("func", name);
        call.put("args", converted);
        return "CallJava:" + GSON.toJson(call);
    }

    private static Object jsObjectToString(Object v) {
        if (v instanceof Number || v instanceof Boolean) {
            return v;
        }
        if (v instanceof JsFunction) {
            return ((JsFunction) v).source;
        }
        // Strings come out quoted, maps and lists as JSON text, and null as the four-character
        // string null.
        return GSON.toJson(v);
    }

    /**
     * The cursor must sit on the first character of the value, with leading spaces already
     * skipped.
     */
    private Object value() {
        char c = peek();
        if (c == '\'' || c == '"') {
            return string();
        }
        if (c == '{') {
            return object();
        }
        if (c == '[') {
            List<Object> list = new ArrayList<>();
            pos++;
            skipSpace();
            while (peek() != ']') {
                list.add(value());
                skipSpace();
                if (peek() == ',') {
                    pos++;
                    skipSpace();
                }
            }
            pos++;
            return list;
        }
        // The block starts at the first '{' after "function"; with no brace, indexOf returns -1
        // and the charAt in skipBlock throws.
        if (text.startsWith("function", pos)) {
            int start = pos;
            pos = text.indexOf('{', pos);
            skipBlock();
            return new JsFunction(text.substring(start, pos));
        }
        int start = pos;
        // A bare word ends at a comma, a closing bracket, brace or parenthesis, a space, or the
        // end of the text.
        while (pos < text.length() && ",)}] ".indexOf(text.charAt(pos)) < 0) {
            pos++;
        }
        String word = text.substring(start, pos);
        if (word.equals("true") || word.equals("false")) {
            return Boolean.valueOf(word);
        }
        if (word.equals("null")) {
            return null;
        }
        // Any other word, for example undefined, throws NumberFormatException here.
        double d = Double.parseDouble(word);
        // Whole values within int range become Integer so Gson writes 3, not 3.0. "3" gives 3,
        // "2.5" gives 2.5, and "1e10" stays a Double because it exceeds Integer.MAX_VALUE.
        return d == Math.rint(d) && Math.abs(d) <= Integer.MAX_VALUE ? (Object) (int) d : (Object) d;
    }

    /**
     * Keys are quoted strings or runs of identifier characters. With a duplicate key, the later
     * value wins but keeps the first key's position.
     */
    private Map<String, Object> object() {
        Map<String, Object> map = new LinkedHashMap<>();
        pos++;
        skipSpace();
        while (peek() != '}') {
            String key;
            if (peek() == '\'' || peek() == '"') {
                key = string();
            } else {
                int start = pos;
                while (Character.isJavaIdentifierPart(peek())) {
                    pos++;
                }
                key = text.substring(start, pos);
            }
            skipSpace();
            pos++; // ':'
            skipSpace();
            map.put(key, value());
            skipSpace();
            if (peek() == ',') {
                pos++;
                skipSpace();
            }
        }
        pos++;
        return map;
    }

    private String string() {
        // Only the quote that opened the string can close it, so 'say "hi"' keeps its inner double
        // quotes.
        char quote = text.charAt(pos++);
        StringBuilder sb = new StringBuilder();
        while (text.charAt(pos) != quote) {
            char c = text.charAt(pos++);
            if (c == '\\') {
                c = text.charAt(pos++);
                if (c == 'n') {
                    c = '\n';
                } else if (c == 't') {
                    c = '\t';
                } else if (c == 'u') {
                    c = (char) Integer.parseInt(text.substring(pos, pos + 4), 16);
                    pos += 4;
                }
            }
            sb.append(c);
        }
        pos++;
        return sb.toString();
    }

    /** From an opening brace to just after its closing one, skipping strings. */
    private void skipBlock() {
        // The cursor must start on '{' so that the first step raises depth to 1; the loop ends
        // with pos just after the matching '}'.
        int depth = 0;
        do {
            char c = text.charAt(pos);
            // Quoted text is consumed whole so that braces inside strings are not counted.
            if (c == '\'' || c == '"') {
                string();
                continue;
            }
            if (c == '{') {
                depth++;
            } else if (c == '}') {
                depth--;
            }
            pos++;
        } while (depth > 0);
    }

    private char peek() {
        return text.charAt(pos);
    }

    private void skipSpace() {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
            pos++;
        }
    }
}
