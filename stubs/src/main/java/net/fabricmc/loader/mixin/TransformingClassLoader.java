// Stand-in for the host (Minecraft, Fabric, Brigadier, DataFixerUpper): only what the mod uses.
package net.fabricmc.loader.mixin;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.CodeSource;
import java.security.ProtectionDomain;
import java.security.cert.Certificate;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

/**
 * The class loader Fabric Loader's Knot plays: installed as the system class loader
 * ({@code -Djava.system.class.loader=net.fabricmc.loader.mixin.TransformingClassLoader}), it defines
 * the class path's classes itself and passes each through Mixin's transformer, so the host's and
 * the mod's classes exist once, already changed by the mod's mixins. Mixin is set up on the first
 * class this loader defines. The JDK, the libraries Mixin runs on, the logging, the test
 * framework and this package stay with the parent.
 */
public final class TransformingClassLoader extends ClassLoader {
    static {
        registerAsParallelCapable();
    }

    private static final String[] PARENT_FIRST = {
            "java.", "javax.", "jdk.", "sun.", "com.sun.", "org.spongepowered.", "org.objectweb.asm.",
            "com.google.", "org.slf4j.", "net.fabricmc.loader.mixin.", "org.junit.", "org.opentest4j.",
            "org.apiguardian.", "org.apache.maven."
    };

    private static volatile TransformingClassLoader instance;

    private final Map<String, ProtectionDomain> domains = new ConcurrentHashMap<>();
    private volatile IMixinTransformer transformer;
    private Thread bootstrapping;

    public TransformingClassLoader(ClassLoader parent) {
        super("reelbound-transforming", parent);
        instance = this;
    }

    static TransformingClassLoader instance() {
        return instance;
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        if (parentFirst(name)) {
            return super.loadClass(name, resolve);
        }
        synchronized (getClassLoadingLock(name)) {
            Class<?> loaded = findLoadedClass(name);
            if (loaded == null) {
                String path = name.replace('.', '/') + ".class";
                URL url = getParent().getResource(path);
                if (url == null || "jrt".equals(url.getProtocol())) {
                    return super.loadClass(name, resolve);
                }
                byte[] bytes;
                try (InputStream in = url.openStream()) {
                    bytes = in.readAllBytes();
                } catch (IOException e) {
                    throw new ClassNotFoundException(name, e);
                }
                bytes = transformer().transformClassBytes(name, name, bytes);
                loaded = defineClass(name, bytes, 0, bytes.length, domain(url, path));
            }
            if (resolve) {
                resolveClass(loaded);
            }
            return loaded;
        }
    }

    boolean isClassLoaded(String name) {
        synchronized (getClassLoadingLock(name)) {
            return findLoadedClass(name) != null;
        }
    }

    private static boolean parentFirst(String name) {
        for (String prefix : PARENT_FIRST) {
            if (name.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    private IMixinTransformer transformer() {
        IMixinTransformer current = transformer;
        if (current != null) {
            return current;
        }
        synchronized (this) {
            if (transformer == null) {
                if (bootstrapping == Thread.currentThread()) {
                    throw new IllegalStateException("A class was requested while Mixin was being set up");
                }
                bootstrapping = Thread.currentThread();
                try {
                    transformer = MixinSetup.start();
                } finally {
                    bootstrapping = null;
                }
            }
            return transformer;
        }
    }

    /** Classes from one directory or jar share a protection domain whose code source is that place. */
    private ProtectionDomain domain(URL url, String path) {
        String spec = url.toString();
        String base;
        if ("jar".equals(url.getProtocol()) && spec.contains("!/")) {
            base = spec.substring(4, spec.indexOf("!/"));
        } else if (spec.endsWith(path)) {
            base = spec.substring(0, spec.length() - path.length());
        } else {
            base = spec;
        }
        return domains.computeIfAbsent(base, key -> {
            try {
                return new ProtectionDomain(new CodeSource(new URL(key), (Certificate[]) null), null, this, null);
            } catch (MalformedURLException e) {
                throw new IllegalStateException(e);
            }
        });
    }
}
