// Stand-in for org.eval.expr.ExpressionEvaluator, which no registry serves: evaluates comparisons
// (> < >= <= == !=) of numbers and strings joined by && and || with parentheses, and returns a Boolean.
// Numbers compare by value (5 == 5.00); quoted or bare words are strings. A word that starts like a number but
// is not one, or a string ordered against a number, throws NumberFormatException; other malformed input
// throws IllegalArgumentException.
package org.eval.expr;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public final class ExpressionEvaluator {

    private final List<String> tokens;
    private int pos;

    private ExpressionEvaluator(List<String> tokens) {
        this.tokens = tokens;
    }

    /** A Boolean for a comparison or a logical expression; a lone value comes back as itself. */
    public static Object evaluate(String expression) {
        if (expression == null) {
            throw new IllegalArgumentException("no expression");
        }
        ExpressionEvaluator e = new ExpressionEvaluator(tokenize(expression));
        Object result = e.or();
        if (e.pos < e.tokens.size()) {
            throw new IllegalArgumentException("unexpected '" + e.tokens.get(e.pos) + "' in " + expression);
        }
        return result;
    }

    private Object or() {
        Object left = and();
        while (accept("||")) {
            boolean l = truth(left);
            boolean r = truth(and());
            left = l || r;
        }
        return left;
    }

    private Object and() {
        Object left = comparison();
        while (accept("&&")) {
            boolean l = truth(left);
            boolean r = truth(comparison());
            left = l && r;
        }
        return left;
    }

    private Object comparison() {
        Object left = primary();
        if (pos < tokens.size()) {
            String op = tokens.get(pos);
            if (op.equals(">") || op.equals("<") || op.equals(">=") || op.equals("<=") || op.equals("==") || op.equals("!=")) {
                pos++;
                return compare(left, op, primary());
            }
        }
        return left;
    }

    private Object primary() {
        if (pos >= tokens.size()) {
            throw new IllegalArgumentException("expression ends early");
        }
        String t = tokens.get(pos++);
        if (t.equals("(")) {
            Object v = or();
            if (!accept(")")) {
                throw new IllegalArgumentException("missing )");
            }
            return v;
        }
        if (t.length() >= 2 && (t.charAt(0) == '"' || t.charAt(0) == '\'') && t.charAt(t.length() - 1) == t.charAt(0)) {
            return t.substring(1, t.length() - 1);
        }
        if (isOperator(t) || t.equals(")")) {
            throw new IllegalArgumentException("unexpected '" + t + "'");
        }
        char c = t.charAt(0);
        boolean numeric = Character.isDigit(c)
                || ((c == '-' || c == '+' || c == '.') && t.length() > 1 && (Character.isDigit(t.charAt(1)) || t.charAt(1) == '.'));
        // BigDecimal throws NumberFormatException for a malformed number such as 1.2.3 or 12ab.
        return numeric ? new BigDecimal(t) : t;
    }

    private static Boolean compare(Object left, String op, Object right) {
        int cmp;
        if (left instanceof BigDecimal && right instanceof BigDecimal) {
            cmp = ((BigDecimal) left).compareTo((BigDecimal) right);
        } else if (left instanceof String && right instanceof String) {
            cmp = ((String) left).compareTo((String) right);
        } else if (op.equals("==") || op.equals("!=")) {
            cmp = left.equals(right) ? 0 : 1;
        } else {
            Object bad = left instanceof BigDecimal ? right : left;
            throw new NumberFormatException("not a number: " + bad);
        }
        switch (op) {
            case ">":
                return cmp > 0;
            case "<":
                return cmp < 0;
            case ">=":
                return cmp >= 0;
            case "<=":
                return cmp <= 0;
            case "==":
                return cmp == 0;
            default:
                return cmp != 0;
        }
    }

    /** A Boolean as is, a number as true unless zero, "true"/"false" as written. */
    private static boolean truth(Object v) {
        if (v instanceof Boolean) {
            return (Boolean) v;
        }
        if (v instanceof BigDecimal) {
            return ((BigDecimal) v).signum() != 0;
        }
        if ("true".equalsIgnoreCase((String) v) || "false".equalsIgnoreCase((String) v)) {
            return Boolean.parseBoolean((String) v);
        }
        throw new IllegalArgumentException("not a boolean: " + v);
    }

    private boolean accept(String token) {
        if (pos < tokens.size() && tokens.get(pos).equals(token)) {
            pos++;
            return true;
        }
        return false;
    }

    private static boolean isOperator(String t) {
        return t.equals("&&") || t.equals("||") || t.equals(">") || t.equals("<") || t.equals(">=")
                || t.equals("<=") || t.equals("==") || t.equals("!=");
    }

    private static List<String> tokenize(String s) {
        List<String> out = new ArrayList<>();
        int i = 0;
        while (i < s.length()) {
            char c = s.charAt(i);
            if (Character.isWhitespace(c)) {
                i++;
            } else if (c == '(' || c == ')') {
                out.add(String.valueOf(c));
                i++;
            } else if (s.startsWith("&&", i) || s.startsWith("||", i) || s.startsWith(">=", i) || s.startsWith("<=", i)
                    || s.startsWith("==", i) || s.startsWith("!=", i)) {
                out.add(s.substring(i, i + 2));
                i += 2;
            } else if (c == '>' || c == '<') {
                out.add(String.valueOf(c));
                i++;
            } else if (c == '"' || c == '\'') {
                int end = s.indexOf(c, i + 1);
                if (end < 0) {
                    throw new IllegalArgumentException("unclosed string in " + s);
                }
                out.add(s.substring(i, end + 1));
                i = end + 1;
            } else {
                int start = i;
                while (i < s.length() && !Character.isWhitespace(s.charAt(i)) && "()<>=!&|\"'".indexOf(s.charAt(i)) < 0) {
                    i++;
                }
                if (i == start) {
                    throw new IllegalArgumentException("unexpected '" + c + "' in " + s);
                }
                out.add(s.substring(start, i));
            }
        }
        if (out.isEmpty()) {
            throw new IllegalArgumentException("empty expression");
        }
        return out;
    }
}
