// The host's loader: finds the class annotated @Mod("npcplus") by scanning the mod's own classes, constructs it
// with the mod bus, registers the @EventBusSubscriber classes on the mod or game bus, then fires the
// registration events, as NeoForge does.
package host;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.net.URI;
import java.net.URL;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;
import noppes.npcs.CustomEntities;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;

public final class Loader {
    private static final String MOD = "Lnet/neoforged/fml/common/Mod;";
    private static final String SUBSCRIBER = "Lnet/neoforged/fml/common/EventBusSubscriber;";
    private static IEventBus modBus;

    private Loader() {
    }

    /** Loads the mod once per process. */
    public static synchronized void load() throws Exception {
        if (modBus != null) return;
        modBus = BusBuilder.builder().build();
        List<String> mods = new ArrayList<>();
        List<String[]> subscribers = new ArrayList<>();
        scan(mods, subscribers);
        if (mods.isEmpty()) throw new IllegalStateException("No @Mod class found");
        NeoForge.EVENT_BUS.register(noppes.npcs.CustomNpcs.class);
        NeoForge.EVENT_BUS.register(noppes.npcs.client.ClientEventHandler.class);
        KeyMapping.register(noppes.npcs.client.ClientEventHandler.QUEST_LOG);
        for (String name : mods) construct(Class.forName(name));
        for (String[] subscriber : subscribers) {
            Class<?> type = Class.forName(subscriber[0]);
            (subscriber[1].equals("MOD") ? modBus : NeoForge.EVENT_BUS).register(type);
        }
        // CustomNPCs registers its NPC entity type, as the installed mod does.
        Registry.register(BuiltInRegistries.ENTITY_TYPE, ResourceLocation.fromNamespaceAndPath("customnpcs", "customnpc"),
                CustomEntities.entityCustomNpc);
        Registry.register(BuiltInRegistries.ENTITY_TYPE, ResourceLocation.fromNamespaceAndPath("customnpcs", "customnpcgolem"),
                CustomEntities.entityNPCGolem);
        net.minecraft.world.entity.ai.attributes.DefaultAttributes.put(CustomEntities.entityCustomNpc);
        net.minecraft.world.entity.ai.attributes.DefaultAttributes.put(CustomEntities.entityNPCGolem);
        Registry.register(BuiltInRegistries.ITEM, ResourceLocation.fromNamespaceAndPath("customnpcs", "npcwand"),
                new noppes.npcs.items.ItemNpcWand(new net.minecraft.world.item.Item.Properties()));
        // A RegisterEvent is posted only for these four registries, whereas NeoForge posts one for
        // every registry.
        for (var key : List.of(Registries.BLOCK, Registries.ITEM, Registries.ENTITY_TYPE, Registries.STRUCTURE_PROCESSOR))
            modBus.post(new RegisterEvent(key));
        modBus.post(new RegisterPayloadHandlersEvent());
        modBus.post(new RegisterKeyMappingsEvent());
        // CustomNPCs' golem NPC is drawn with its golem model.
        net.minecraft.client.Minecraft.getInstance().getEntityRenderDispatcher().register(CustomEntities.entityNPCGolem,
                new net.minecraft.client.renderer.entity.LivingEntityRenderer<>(new EntityRendererProvider.Context(),
                        new noppes.npcs.client.model.ModelNPCGolem<>()));
        modBus.post(new EntityRenderersEvent.AddLayers(new EntityRendererProvider.Context()));
    }

    private static void construct(Class<?> type) throws Exception {
        Constructor<?> constructor = type.getConstructors()[0];
        Class<?>[] params = constructor.getParameterTypes();
        Object[] args = new Object[params.length];
        for (int i = 0; i < params.length; i++) {
            // Only IEventBus and Dist parameters are filled, and Dist is always CLIENT; NeoForge
            // also accepts a ModContainer parameter and passes the side actually running.
            if (params[i] == IEventBus.class) args[i] = modBus;
            else if (params[i] == Dist.class) args[i] = Dist.CLIENT;
            else throw new IllegalStateException("Unsupported mod constructor parameter " + params[i]);
        }
        constructor.newInstance(args);
    }

    /** Reads the annotations of every class next to META-INF/neoforge.mods.toml, without loading them. */
    private static void scan(List<String> mods, List<String[]> subscribers) throws IOException {
        URL toml = ClassLoader.getSystemResource("META-INF/neoforge.mods.toml");
        if (toml == null) throw new IllegalStateException("META-INF/neoforge.mods.toml is not on the class path");
        String url = toml.toString();
        URI root = URI.create(url.substring(0, url.length() - "META-INF/neoforge.mods.toml".length()));
        FileSystem jar = null;
        Path base;
        if (root.getScheme().equals("jar")) {
            jar = FileSystems.newFileSystem(root, Map.of());
            base = jar.getPath("/");
        } else {
            base = Path.of(root);
        }
        try (Stream<Path> files = Files.walk(base)) {
            for (Path file : files.filter(p -> p.toString().endsWith(".class")).sorted().toList()) {
                try (InputStream in = Files.newInputStream(file)) {
                    read(new ClassReader(in), mods, subscribers);
                }
            }
        } finally {
            if (jar != null) jar.close();
        }
    }

    private static void read(ClassReader reader, List<String> mods, List<String[]> subscribers) {
        reader.accept(new ClassVisitor(Opcodes.ASM9) {
            @Override
            public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                String name = reader.getClassName().replace('/', '.');
                if (descriptor.equals(MOD)) mods.add(name);
                if (!descriptor.equals(SUBSCRIBER)) return null;
                String[] entry = {name, "GAME"};
                subscribers.add(entry);
                return new AnnotationVisitor(Opcodes.ASM9) {
                    @Override
                    public void visitEnum(String key, String enumDescriptor, String value) {
                        // Only the bus element is read; the annotation's value (sides) and modid
                        // are ignored, so each subscriber is registered whatever the side, unlike
                        // NeoForge, which skips subscribers meant for the other side.
                        if (key.equals("bus")) entry[1] = value;
                    }
                };
            }
        }, ClassReader.SKIP_CODE);
    }
}
