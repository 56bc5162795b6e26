// Stand-in for Forge's IEventBus (a class here): each event goes to the registered @SubscribeEvent
// methods whose parameter type it is.
package net.minecraftforge.eventbus.api;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class IEventBus {
    private record Listener(Object target, Method method) {
    }

    private final List<Listener> listeners = new ArrayList<>();

    public void register(Object target) {
        for (Method m : target.getClass().getMethods()) {
            if (m.isAnnotationPresent(SubscribeEvent.class) && m.getParameterCount() == 1) {
                listeners.add(new Listener(target, m));
            }
        }
    }

    /**
     * Calls matching listeners in registration order, with no priorities or cancelling, unlike
     * Forge's bus, which orders them by EventPriority.
     */
    public void post(Object event) {
        for (Listener l : listeners) {
            if (l.method.getParameterTypes()[0].isInstance(event)) {
                try {
                    l.method.invoke(l.target, event);
                } catch (InvocationTargetException ex) {
                    throw new IllegalStateException("Listener " + l.method + " failed", ex.getCause());
                } catch (IllegalAccessException ex) { throw new IllegalStateException(ex); }
            }
        }
    }
}
