// Stand-in for FML's Mixin start-up: a Java agent that applies the mods' mixins as classes load.
package net.neoforged.fml.loading.mixin;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.ProtectionDomain;
import java.util.Enumeration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;

public class MixinAgent {
    private static final Pattern CONFIG = Pattern.compile("config\\s*=\\s*\"([^\"]+)\"");
    private static final String[] SKIP = {"java.", "javax.", "jdk.", "sun.", "com.sun.", "org.objectweb.asm.", "org.spongepowered."};

    public static void premain(String args, Instrumentation inst) throws Exception {
        MixinBootstrap.init();
        Enumeration<URL> tomls = ClassLoader.getSystemResources("META-INF/neoforge.mods.toml");
        while (tomls.hasMoreElements()) {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(tomls.nextElement().openStream(), StandardCharsets.UTF_8))) {
                boolean inMixins = false;
                for (String line; (line = in.readLine()) != null; ) {
                    line = line.trim();
                    if (line.startsWith("[")) {
                        inMixins = line.equals("[[mixins]]");
                    } else if (inMixins) {
                        // Only a config value in double quotes at the start of a line under a
                        // [[mixins]] header is picked up here, while FML parses the whole file as
                        // TOML, so an entry written any other way is missed.
                        Matcher m = CONFIG.matcher(line);
                        if (m.lookingAt()) Mixins.addConfiguration(m.group(1));
                    }
                }
            }
        }
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        inst.addTransformer(new ClassFileTransformer() {
            @Override
            public byte[] transform(ClassLoader loader, String internalName, Class<?> redefined, ProtectionDomain domain, byte[] bytes) {
                if (loader == null || internalName == null) return null;
                String name = internalName.replace('/', '.');
                for (String prefix : SKIP) {
                    if (name.startsWith(prefix)) return null;
                }
                try {
                    return StubMixinService.transformer.transformClassBytes(name, name, bytes);
                } catch (Throwable t) {
                    t.printStackTrace();
                    return bytes;
                }
            }
        });
    }
}
