// Stand-in for the obfuscated Umeng push class k: only its nested exception e, which PushAgent.addAlias declares.
package com.umeng.message.proguard;

public class k {

    public static class e extends Exception {
        private static final long serialVersionUID = 1L;

        public e(String message) {
            super(message);
        }
    }
}
