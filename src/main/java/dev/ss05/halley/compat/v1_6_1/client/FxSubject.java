package dev.ss05.halley.compat.v1_6_1.client;

import cyou.rimuru.rimulib.mc1211.client.cinematic.Subject;
import cyou.rimuru.shootingstardemo.mc1211.lli1ll11l;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * The film subject for a Shooting Star beat.
 *
 * <p>The beat effect keeps its subject without a readable getter, so this finds the no-argument instance method
 * returning a {@link Subject} reflectively, once, and calls it for each effect.
 */
final class FxSubject {

    /**
     * Resolved on the first call and reused for every later effect; stays null until a matching
     * method is found.
     */
    private static Method method;

    private FxSubject() {
    }

    static Subject of(lli1ll11l fx) {
        try {
            if (method == null) {
                for (Method m : lli1ll11l.class.getDeclaredMethods()) {
                    if (m.getParameterCount() == 0
                            && m.getReturnType() == Subject.class
                            && !Modifier.isStatic(m.getModifiers())) {
                        // The getter is not readable from here, so access has to be opened before
                        // invoke can call it.
                        m.setAccessible(true);
                        method = m;
                        break;
                    }
                }
                if (method == null) {
                    // The field stays null, so every later call searches again and throws again.
                    throw new IllegalStateException("The Shooting Star's SpellFx has no film subject method");
                }
            }
            return (Subject) method.invoke(fx);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Could not read a spell effect's film subject", e);
        }
    }
}
