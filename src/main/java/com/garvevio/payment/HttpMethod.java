/*
 * The four HTTP verbs, with name lookups that throw IllegalArgumentException for unknown or
 * wrongly cased names, and a toString that returns each constant's name.
 */
package com.garvevio.payment;

public enum HttpMethod {
    GET,
    POST,
    PUT,
    DELETE;

    /**
     * Enum.valueOf is case-sensitive: "get" throws IllegalArgumentException.
     */
    private static HttpMethod fromName(String name) {
        return HttpMethod.valueOf(HttpMethod.class, name);
    }

    /**
     * Returns a fresh array, so callers cannot change a shared one.
     */
    public static HttpMethod[] copyValues() {
        return values().clone();
    }

    // Maps an HTTP method name to its constant, rejecting unknown names
    private static HttpMethod parse(String method) {
        // 65535 stands for "no match" and falls through to the default branch below.
        char c = 65535;
        // Narrows by String.hashCode first, then confirms with equals, so a different string with
        // the same hash still fails. A null method throws NullPointerException here.
        switch (method.hashCode()) {
            case 70454:
                if (method.equals("GET")) {
                    c = 0;
                    break;
                }
                break;
            case 79599:
                if (method.equals("PUT")) {
                    c = 2;
                    break;
                }
                break;
            case 2461856:
                if (method.equals("POST")) {
                    c = 1;
                    break;
                }
                break;
            case 2012838315:
                if (method.equals("DELETE")) {
                    c = 3;
                    break;
                }
                break;
        }
        switch (c) {
            case 0:
                return GET;
            case 1:
                return POST;
            case 2:
                return PUT;
            case 3:
                return DELETE;
            default:
                throw new IllegalArgumentException("Invalid http method: <" + method + ">");
        }
    }

    @Override
    public final String toString() {
        switch (this) {
            case POST:
                return "POST";
            case GET:
                return "GET";
            case PUT:
                return "PUT";
            case DELETE:
                return "DELETE";
            default:
                // Every constant has a case, so this branch applies only if a constant is added
                // without one.
                throw new IllegalArgumentException("Invalid http method: <" + this + ">");
        }
    }
}
