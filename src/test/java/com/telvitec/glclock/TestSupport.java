/*
 * Helpers shared by the tests: a wait that pumps the main looper for background work, and a fake
 * GL10 that logs each call as text so tests can assert on order and arguments.
 */
package com.telvitec.glclock;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.microedition.khronos.opengles.GL10;

public final class TestSupport {
    private TestSupport() {
    }

    // Runs the main looper until the condition holds, for AsyncTasks whose work is on another thread.
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // Up to 500 rounds of 20 ms, about 10 seconds, idling the main looper each round so posted
        // results such as onPostExecute can run.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }

    // Stands in for the device's GL: records each call as "name arg arg ...".
    public static GL10 recordingGl(List<String> calls) {
        // One handler implements every GL10 method through a dynamic proxy. It writes nothing into
        // arrays, so glGenTextures leaves every texture name at 0.
        return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class},
                (proxy, method, args) -> {
                    String call = method.getName();
                    for (Object arg : args == null ? new Object[0] : args) {
                        // Floats print as "240.0" and int arrays as "[0]", the forms the tests
                        // match, such as "glTranslatef 250.0 380.0 0.0".
                        call += " " + (arg instanceof int[] ? Arrays.toString((int[]) arg) : arg);
                    }
                    calls.add(call);
                    // Returning null suits void methods; a method that returns a primitive would
                    // fail to unbox it.
                    return null;
                });
    }
}
