/*
 * Supplies one silent mixer built as a dynamic proxy. It reports support only for Clip lines and
 * returns a new clip proxy on each getLine. Each clip keeps the frame length of the stream it was
 * opened with and appends that length to started when it starts, so count can tell how often each
 * WAV played, because the game's WAVs differ in length.
 */
package ball;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.Line;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.spi.MixerProvider;

/**
 * Stand-in for the audio device, which this machine lacks: a Java Sound mixer whose clips play
 * nothing and record the frame count of every clip started, so tests can tell which WAV played.
 */
public final class TestMixer extends MixerProvider {

    /** Frame counts of the clips started, in order. */
    static final List<Long> started = new ArrayList<Long>();

    /**
     * Mixer.Info's constructor is protected, hence the empty subclass.
     */
    private static final Mixer.Info INFO = new Mixer.Info("test", "tests", "silent", "1") { };

    private static final Mixer MIXER = (Mixer) proxy(Mixer.class, new InvocationHandler() {
        public Object invoke(Object mixer, Method method, Object[] args) {
            String name = method.getName();
            if (name.equals("getMixerInfo")) return INFO;
            if (name.equals("isLineSupported")) return ((Line.Info) args[0]).getLineClass() == Clip.class;
            if (name.equals("getMaxLines")) return AudioSystem.NOT_SPECIFIED;
            // A fresh clip on every call keeps each clip's frame length separate.
            if (name.equals("getLine")) return clip();
            return none(method);
        }
    });

    public Mixer.Info[] getMixerInfo() {
        return new Mixer.Info[] { INFO };
    }

    public Mixer getMixer(Mixer.Info info) {
        return MIXER;
    }

    /**
     * Uses the same lock as a clip's start. Each Long in the list is unboxed for ==, so values are
     * compared, not references.
     */
    static synchronized int count(long frames) {
        int count = 0;
        for (int i = 0; i < started.size(); i++) {
            if (started.get(i) == frames) count++;
        }
        return count;
    }

    private static Clip clip() {
        final long[] frames = new long[1];
        return (Clip) proxy(Clip.class, new InvocationHandler() {
            public Object invoke(Object clip, Method method, Object[] args) {
                // The one-argument open is open(AudioInputStream), the only form whose length is
                // recorded.
                if (method.getName().equals("open") && args.length == 1) {
                    frames[0] = ((AudioInputStream) args[0]).getFrameLength();
                } else if (method.getName().equals("start")) {
                    synchronized (TestMixer.class) {
                        started.add(frames[0]);
                    }
                }
                return none(method);
            }
        });
    }

    private static Object proxy(Class type, InvocationHandler handler) {
        return Proxy.newProxyInstance(type.getClassLoader(), new Class[] { type }, handler);
    }

    /** The empty answer for a method's return type. */
    private static Object none(Method method) {
        Class type = method.getReturnType();
        if (type == boolean.class) return Boolean.FALSE;
        if (type == int.class) return 0;
        if (type == long.class) return 0L;
        if (type == float.class) return 0f;
        // Array results come back empty rather than null, for example from a request for controls.
        if (type.isArray()) return java.lang.reflect.Array.newInstance(type.getComponentType(), 0);
        return null;
    }
}
