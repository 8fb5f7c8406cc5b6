// Stands in for Fabric API's ParticleProviderRegistry: a provider for each particle type, made with the sprites its particle JSON lists.
package net.fabricmc.fabric.api.client.particle.v1;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public final class ParticleProviderRegistry {
    private static final ParticleProviderRegistry INSTANCE = new ParticleProviderRegistry();
    private final Map<ParticleType<?>, ParticleProvider<?>> providers = new HashMap<>();

    public static ParticleProviderRegistry getInstance() {
        return INSTANCE;
    }

    public <T extends ParticleOptions> void register(ParticleType<T> type, PendingParticleFactory<T> constructor) {
        // This stub builds the provider at once, from sprites read off the classpath, and throws
        // IllegalStateException if the particle JSON or a texture is missing, unlike Fabric API,
        // which builds it when resources load.
        providers.put(type, constructor.create(loadSprites(BuiltInRegistries.PARTICLE_TYPE.getKey(type))));
    }

    @SuppressWarnings("unchecked")
    public <T extends ParticleOptions> ParticleProvider<T> get(ParticleType<T> type) {
        return (ParticleProvider<T>) providers.get(type);
    }

    private static SpriteSet loadSprites(Identifier id) {
        String path = "assets/" + id.getNamespace() + "/particles/" + id.getPath() + ".json";
        List<TextureAtlasSprite> sprites = new ArrayList<>();
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        try (InputStream in = loader.getResourceAsStream(path)) {
            if (in == null) {
                throw new IllegalStateException("Missing particle definition " + path);
            }
            for (JsonElement texture : JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonArray("textures")) {
                Identifier sprite = Identifier.parse(texture.getAsString());
                if (loader.getResource("assets/" + sprite.getNamespace() + "/textures/particle/" + sprite.getPath() + ".png") == null) {
                    throw new IllegalStateException("Missing particle texture " + sprite);
                }
                sprites.add(new TextureAtlasSprite(sprite));
            }
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
        return random -> sprites.get(random.nextInt(sprites.size()));
    }

    @FunctionalInterface
    public interface PendingParticleFactory<T extends ParticleOptions> {
        ParticleProvider<T> create(SpriteSet sprites);
    }
}
