package net.cyratro.android.videoapputilites.util;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.Undefined;

/**
 * Runs a site's decoding script with Rhino.
 */
public final class Decryptor {

    private Decryptor() {
    }

    /** Runs the script and returns the string value of its global variable "a", null if unset. */
    public static String decrypt(String script) throws Exception {
        Context context = Context.enter();
        try {
            // interpreted mode: no bytecode generation, which Android can't load
            context.setOptimizationLevel(-1);
            Scriptable scope = context.initStandardObjects();
            context.evaluateString(scope, script, "decrypt", 1, null);
            Object a = scope.get("a", scope);
            if (a == Scriptable.NOT_FOUND || a == null || Undefined.isUndefined(a)) {
                return null;
            }
            return Context.toString(a);
        } finally {
            Context.exit();
        }
    }
}
