// Stand-in for the device's GL renderer (GL10), not a renderer: it hands out texture names from
// glGenTextures, forgets them on glDeleteTextures, keeps the one bound last, and does nothing
// else. Nothing is drawn.
package com.calreza.IceCreamJump.android;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashSet;
import java.util.Set;

import javax.microedition.khronos.opengles.GL10;

public class GL10StandIn implements InvocationHandler {
	/** The texture names handed out and not yet deleted. */
	public final Set<Integer> textures = new HashSet<Integer>();
	public int bound;
	/** Names are not handed out twice, even by a new context, so a new name tells from an old. */
	private static int nextName = 1;

	public static GL10 create() {
		return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
				new GL10StandIn());
	}

	public static GL10StandIn of(GL10 gl) {
		return (GL10StandIn) Proxy.getInvocationHandler(gl);
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args) {
		String name = method.getName();
		if (name.equals("glGenTextures") && args[1] instanceof int[]) {
			int[] names = (int[]) args[1];
			for (int i = 0; i < (Integer) args[0]; i++) {
				names[(Integer) args[2] + i] = nextName;
				textures.add(nextName++);
			}
		} else if (name.equals("glDeleteTextures") && args[1] instanceof int[]) {
			int[] names = (int[]) args[1];
			for (int i = 0; i < (Integer) args[0]; i++)
				textures.remove(names[(Integer) args[2] + i]);
		} else if (name.equals("glBindTexture")) {
			bound = (Integer) args[1];
		} else if (name.equals("hashCode")) {
			return System.identityHashCode(proxy);
		} else if (name.equals("equals")) {
			return proxy == args[0];
		} else if (name.equals("toString")) {
			return "GL10 stand-in";
		}
		Class<?> type = method.getReturnType();
		return type == boolean.class ? Boolean.FALSE : type == int.class ? Integer.valueOf(0) : null;
	}
}
