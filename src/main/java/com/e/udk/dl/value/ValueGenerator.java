/*
 * Turns raw attribute values into IValue objects: plain values become a StaticValue, while text
 * holding "${key}" lookups or ";{cond?a:b}" ternaries becomes a dynamic value. generate is the
 * main entry. splitDynamicValueStr cuts text into literal, get and ternary pieces.
 * tryParseDynamicValue parses each piece with a stack-based scan, and more than one piece is
 * joined into a ConcatDynamicValue. Results are memoized in static concurrent maps shared by all
 * callers: CACHE is keyed by the input object, and GET_CACHE holds GetDynamicValue instances keyed
 * by the bare key.
 */
package com.e.udk.dl.value;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * IValue生成器
 */
public class ValueGenerator {
    /**
     * 表达式最短长度
     */
    private static final int EXPRESSION_MIN_LEN = 4;//${a};

    /**
     * 三元表达式标志符，目前有：";","$"
     */
    private static final char EXPRESSION_FLAG_TERNARY = ';';
    private static final char EXPRESSION_FLAG_GET = '$';

    /**
     * 三元表达式变量标志符
     * ;{a}?$;{b}:$;{c},$;{d}, 对应上述符号，有顺序规定
     */
    private static final String EXPRESSION_TERNARY_FIRST_HALF = ";{";
    /**
     * containsDynamicFlag looks only for these two-character openers, so a lone '$' or ';' leaves
     * text static.
     */
    private static final String EXPRESSION_GET_FIRST_HALF = "${";
    private static final char EXPRESSION_START = '{';
    private static final char EXPRESSION_END = '}';
    private static final char EXPRESSION_OPERATOR_QUESTION_MARK = '?';
    private static final char EXPRESSION_OPERATOR_COLON = ':';
    private static final char EXPRESSION_OPERATOR_SLASH = '/';

    /**
     * 缓存
     */
    private static final Map<Object, IValue> CACHE = new ConcurrentHashMap<>(20);
    private static final Map<String, GetDynamicValue> GET_CACHE = new ConcurrentHashMap<>(20);

    /**
     * 生成IValue的入口
     *
     * @param valueObj
     * @return 当value为null时，不返回IValue，风格上尽量不依赖对象非空判断
     */
    public static IValue generate(Object valueObj) {
        // JSONObject.NULL.equals also returns true for a Java null, so both a JSON null and a
        // plain null give null rather than an IValue.
        if (JSONObject.NULL.equals(valueObj )) {
            return null;
        }

        // Cache hits are keyed by the original object and are handed out through reuse() rather
        // than as stored.
        IValue value = CACHE.get(valueObj);
        if (value != null) {
            return value.reuse();
        }

        if (valueObj instanceof String) {
            value = tryParseConcatDynamicValue((String) valueObj);
        }
        // A JSONArray is parsed from its JSON text, so expressions inside its elements are found
        // too; e.g. ["${w}",4] splits into the literal ["", the get ${w} and the literal ",4].
        if (valueObj instanceof JSONArray) {
            value = tryParseConcatDynamicValue(valueObj.toString());
        }

        // Text without a valid expression, and every other type such as numbers, falls back to a
        // StaticValue of the original object.
        if (value == null) {
            value = new StaticValue(valueObj);
        }

        // Static fallbacks are cached too, so a later call with an equal key skips parsing.
        CACHE.put(valueObj, value);

        return value;
    }

    /**
     * 生成StaticValue
     *
     * @param valueObj
     * @return
     */
    public static StaticValue generateStaticValue(Object valueObj) {
        // Unlike generate, null input yields a NullStaticValue object, so callers can chain
        // conversions without a null check.
        if (JSONObject.NULL.equals(valueObj)) {
            return new NullStaticValue();
        }

        // Only strings and numbers go through CACHE; other objects get a fresh StaticValue on each
        // call, and a cached entry that is not static is overwritten here.
        if (valueObj instanceof String
                || valueObj instanceof Number) {

            IValue value = CACHE.get(valueObj);
            if (value instanceof StaticValue) {
                return (StaticValue)value;
            }

            StaticValue newValue = new StaticValue(valueObj);
            CACHE.put(valueObj, newValue);
            return newValue;
        }

        return new StaticValue(valueObj);
    }

    /**
     * 生成DynaimicValue(Get 或者 Ternary)
     *
     * @param valueObj
     * @return
     */
    public static DynamicValue generateDynamicValue(Object valueObj) {
        IValue value = CACHE.get(valueObj);
        if (value instanceof DynamicValue) {
            return (DynamicValue)value;
        }

        // A cached non-dynamic entry means the key was already found to be static, so null is
        // returned without parsing again.
        if (value != null) {
            return null;
        }

        // Only text and JSON arrays can hold expressions; any other uncached object gives null and
        // nothing is cached.
        if (valueObj instanceof String) {
            value = tryParseConcatDynamicValue((String)valueObj);
        } else if (valueObj instanceof JSONArray) {
            value = tryParseConcatDynamicValue(valueObj.toString());
        }

        // Static parse results are cached as well, so the next call with this key takes the early
        // null return.
        if (value != null) {
            CACHE.put(valueObj, value);
        }

        // Text such as "${}" parses as static, which is no dynamic value either.
        return value instanceof DynamicValue ? (DynamicValue)value : null;
    }

    private static GetDynamicValue generateGetDynamicValue(String valueStr) {
        if (valueStr == null) {
            return null;
        }

        // Cached under the bare key, e.g. "a" from "${a}", in a map of its own, so a literal "a"
        // stays static.
        GetDynamicValue value = GET_CACHE.get(valueStr);
        if (value != null) {
            return value;
        }

        GetDynamicValue newValue = new GetDynamicValue(valueStr);

        GET_CACHE.put(valueStr, newValue);

        return newValue;
    }

    /**
     * 拼接的动态值
     *
     * @param valueStr
     * @return
     */
    private static IValue tryParseConcatDynamicValue(String valueStr) {
        // The cheap substring test runs first, so ordinary text never goes through splitting.
        if (!containsDynamicFlag(valueStr)) {
            return null;
        }

        List<String> splitList = splitDynamicValueStr(valueStr);
        if (splitList.isEmpty()) {
            return null;
        }

        // A single piece means the whole text is one expression or one literal, so it is parsed as
        // is; e.g. "${a}" gives a GetDynamicValue directly.
        if (splitList.size() == 1) {
            return tryParseDynamicValue(valueStr);
        }

        List<IValue> valueList = new ArrayList<>();
        for (String split : splitList) {
            IValue v = tryParseDynamicValue(split);
            if (v == null) {
                return null;
            }

            valueList.add(v);
        }

        return new ConcatDynamicValue(valueList, valueStr);
    }

    /**
     * 将字符串转化为DynamicValue(Get 或者 Ternary)
     *
     * @param valueStr
     * @return 无法解析转换的情况
     *      1、字符串存在语法错误时，不支持
     *      2、IValue 占个，运算符 ？比 运算符 : 多的时候，不支持
     */
    private static IValue tryParseDynamicValue(String valueStr) {

        if (TextUtils.isEmpty(valueStr)) {
            return null;
        }

        if (!containsDynamicFlag(valueStr)) {
            return new StaticValue(valueStr);
        }

        int length = valueStr.length();
        // Four characters is the shortest complete expression, so shorter flagged text is returned
        // as literal text instead of failing.
        if (length < EXPRESSION_MIN_LEN) {
            return new StaticValue(valueStr);
        }

        // operands holds the parsed values, newest first, and deque holds the flag of each enclosing
        // expression while a nested one is open. flagIndex is the start of the current literal and
        // is null right after a closing '}'. pFlagChar is set only while the previous character
        // was '$' or ';'.
        Deque<IValue> operands = new LinkedList<>();

        Integer flagIndex = null;
        Character flagChar = null;
        Character pFlagChar = null;
        Deque<Character> deque = new LinkedList<>();

        // Trace of ";{${c}?yes:no}": the outer '{' sets flagChar ';'; the inner "${" pushes ';'
        // and sets '$'; its '}' pushes Get "c" and pops ';' back; '?' starts the true text; ':'
        // pushes "yes"; the final '}' pushes "no" and folds the three operands into one
        // TernaryDynamicValue.
        for (int i = 0; i < length; i++) {
            char c = valueStr.charAt(i);
            switch (c) {
                case EXPRESSION_FLAG_GET:
                    //辅助符，用于解决 ${ 中存在 ";{"的情况
                case EXPRESSION_FLAG_TERNARY:
                    pFlagChar = c;
                    break;
                case EXPRESSION_START:
                    if (pFlagChar == null) {
                        return null;//{ 前缺少 $ 或 ;
                    }

                    // flagIndex marks where the key or literal inside the new brace starts, and
                    // the enclosing flag is saved on deque until the matching '}'.
                    flagIndex = i + 1;
                    if (flagChar != null) {
                        deque.offerFirst(flagChar);//入栈
                    }
                    flagChar = pFlagChar;//由于${的特殊性，采用辅助字符，来进行错误检测
                    pFlagChar = null;

                    break;
                case EXPRESSION_OPERATOR_QUESTION_MARK:
                    if (flagChar == null) {
                        return null;//没有${ 或;{开头的情况
                    }

                    // flagIndex is null only right after a '}', so the condition must be a braced
                    // expression closed just before '?', as in ";{${c}?...}"; a bare ";{x?...}"
                    // fails.
                    if (flagIndex != null || flagChar != EXPRESSION_FLAG_TERNARY) {
                        return null;//? 只能紧跟在三元表达式的条件 ${} 之后
                    }

                    flagIndex = i + 1;
                    break;
                case EXPRESSION_OPERATOR_COLON:
                    if (i + 2 < length
                            && valueStr.charAt(i + 1) == EXPRESSION_OPERATOR_SLASH
                            && valueStr.charAt(i + 2) == EXPRESSION_OPERATOR_SLASH) {//"://" 按普通字符处理，如url
                        pFlagChar = null;//清除辅助标志符
                        break;
                    }

                    if (flagChar == null || flagChar != EXPRESSION_FLAG_TERNARY) {
                        return null;//: 只允许出现在三元表达式中
                    }

                    //以下参数用于三元表达式
                    if (flagIndex != null) {
                        //两个运算符之间为空时，压入空值
                        StaticValue value1 = null;
                        if (flagIndex != i) {
                            String k = valueStr.substring(flagIndex, i);
                            value1 = generateStaticValue(k);
                        }

                        // An empty true branch, e.g. ";{${c}?:no}", pushes null so the pop order
                        // below still lines up; when ':' follows a '}' the true value is already
                        // on operands and nothing is pushed.
                        operands.offerFirst(value1);
                    }

                    flagIndex = i + 1;
                    break;
                case EXPRESSION_END:
                    if (flagChar == null) {
                        return null;//没有${ 或;{ 开头的情况
                    }

                    //以下参数用于静态值
                    switch (flagChar) {
                        default: {
                            break;
                        }
                        case EXPRESSION_FLAG_GET: {
                            if (flagIndex == null || flagIndex == i ) {
                                return null;//${} 中间为空的情况
                            }

                            String k = valueStr.substring(flagIndex, i);
                            operands.offerFirst(generateGetDynamicValue(k));

                            break;
                        }
                        case EXPRESSION_FLAG_TERNARY: {
                            //生成结果值
                            if (flagIndex != null) {
                                if (flagIndex == i) {
                                    return null;//value2为空的情况
                                }

                                String key = valueStr.substring(flagIndex, i);
                                StaticValue value2 = generateStaticValue(key);
                                operands.offerFirst(value2);
                            }

                            //注意顺序,
                            IValue falseValue = operands.pollFirst();//结果值
                            // Operands come off newest first: the false value, then the true
                            // value, then the condition pushed before '?'.
                            IValue trueValue = operands.pollFirst();//结果值
                            IValue condition = operands.pollFirst();//条件表达式
                            // Only the true value may be null; e.g. ";{${c}:b}" without '?' pops b
                            // as false and Get "c" as true, leaving no condition, so it fails.
                            if (condition == null
                                    || falseValue == null) {
                                return null;
                            }

                            operands.offerFirst(new TernaryDynamicValue(condition, trueValue, falseValue, valueStr));
                            break;
                        }
                    }

                    // Popping an empty deque gives null and ends the outermost expression; any
                    // later '?', ':' or '}' then fails.
                    flagIndex = null;
                    flagChar = deque.pollFirst();

                    break;
                default:
                    pFlagChar = null;
                    break;
            }
        }


        // Unclosed nested braces leave flags on deque, and two top-level expressions leave two
        // operands; both cases give null.
        return (deque.isEmpty() && operands.size() == 1) ? operands.pollFirst() : null;
    }

    /**
     * 将valueStr根据：${} 或者 ;{}的情况，拆分为集合
     *
     * @param valueStr
     * @return
     */
    private static List<String> splitDynamicValueStr(String valueStr) {
        // Literal text between expressions becomes its own piece; e.g. "a${b};{${c}?x:y}" gives
        // "a", "${b}" and ";{${c}?x:y}".
        List<String> list = new ArrayList<>();
        StringBuilder sb = new StringBuilder();
        int length = valueStr.length();

        boolean isInTernaryExpression = false; // 标志位，指示是否在三元表达式中
        int curlyBraceCount = 0; // 大括号计数器
        int startIndex = 0; // 起始索引

        for (int i = 0; i < length; i++) {
            char ch = valueStr.charAt(i);

            // 检查是否是${的起始
            if (ch == EXPRESSION_FLAG_GET && i + 1 < length && valueStr.charAt(i + 1) == EXPRESSION_START && !isInTernaryExpression) {
                // 查找匹配的}
                int endIndex = valueStr.indexOf(EXPRESSION_END, i + 2);
                if (endIndex != -1) {
                    if (sb.length() > 0) {
                        list.add(sb.toString()); // 添加之前的内容
                        sb.setLength(0); // 清空StringBuilder
                    }
                    list.add(valueStr.substring(i, endIndex + 1)); // 添加完整的${...}
                    i = endIndex; // 跳过已经处理的部分
                } else {
                    sb.append(ch); // 如果没有找到}，继续构建
                }
            } else if (ch == EXPRESSION_FLAG_TERNARY && i + 1 < length && valueStr.charAt(i + 1) == EXPRESSION_START && !isInTernaryExpression) {
                // 检测到; {，表示开始一个三元表达式
                // A ";{" inside one stays part of the outer piece, so nested ternaries parse whole.
                if (sb.length() > 0) {
                    list.add(sb.toString()); // 添加之前的内容
                    sb.setLength(0); // 清空StringBuilder
                }
                isInTernaryExpression = true; // 进入三元表达式
                startIndex = i; // 记录当前的起始索引
                sb.append(ch); // 添加;
            } else if (ch == EXPRESSION_START && isInTernaryExpression) {
                curlyBraceCount++; // 进入三元表达式时，增加大括号计数
                sb.append(ch); // 添加{
            } else if (ch == EXPRESSION_END && isInTernaryExpression && curlyBraceCount > 1) {
                curlyBraceCount--; // 减少大括号计数
                sb.append(ch); // 添加}
            } else if (ch == EXPRESSION_END && isInTernaryExpression && curlyBraceCount == 1) {
                curlyBraceCount--; // 退出三元表达式
                sb.append(ch); // 添加}
                if (sb.length() > 0) {
                    list.add(valueStr.substring(startIndex, i + 1)); // 添加完整的; {...}
                    sb.setLength(0); // 清空StringBuilder
                }
                isInTernaryExpression = false; // 重置三元表达式标志
            } else {
                sb.append(ch); // 继续构建
            }
        }

        // 添加剩余的内容
        if (sb.length() > 0) {
            list.add(sb.toString()); // 添加最后的内容
        }

        return list; // 返回拆分后的列表
    }

    /**
     * A quick public test used before any parsing; it does not check that braces close.
     */
    public static boolean containsDynamicFlag(String valueStr) {
        if (TextUtils.isEmpty(valueStr)) {
            return false;
        }

        return valueStr.contains(EXPRESSION_GET_FIRST_HALF)
                || valueStr.contains(EXPRESSION_TERNARY_FIRST_HALF);
    }
}
