// Stand-in for Unity Ads' SCAR adapter type of this name (not served): the base error, keeping its code, message and arguments.
package com.unity3d.scar.adapter.common;

public abstract class m_2 {
    private final c_2 code;
    private final String message;
    private final Object[] args;

    public m_2(c_2 code, String message, Object... args) {
        this.code = code;
        this.message = message;
        this.args = args;
    }

    public c_2 getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public Object[] getArgs() {
        return args;
    }

    public abstract String getDomain();
}
