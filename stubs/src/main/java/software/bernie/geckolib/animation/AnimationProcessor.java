// Stand-in for GeckoLib's AnimationProcessor: the bones of the geometry being rendered, read from its geo JSON.
package software.bernie.geckolib.animation;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.cache.object.GeoBone;

public class AnimationProcessor {
    /**
     * Bones are kept per geometry, so they keep the state the last render left them in.
     */
    private final Map<ResourceLocation, Map<String, GeoBone>> bonesByModel = new HashMap<>();
    private Map<String, GeoBone> bones = Map.of();

    /**
     * Null for a bone absent from the current geometry.
     */
    public GeoBone getBone(String name) {
        return bones.get(name);
    }

    /**
     * Host side: makes the bones of this geometry current, reading its geo JSON on first use.
     */
    public void setActiveModel(ResourceLocation model) {
        bones = bonesByModel.computeIfAbsent(model, AnimationProcessor::readBones);
    }

    private static Map<String, GeoBone> readBones(ResourceLocation model) {
        Map<String, GeoBone> result = new LinkedHashMap<>();
        for (JsonElement geometry : readResource(model).getAsJsonArray("minecraft:geometry")) {
            for (JsonElement bone : geometry.getAsJsonObject().getAsJsonArray("bones")) {
                String name = bone.getAsJsonObject().get("name").getAsString();
                result.put(name, new GeoBone(name));
            }
        }
        return result;
    }

    /**
     * Host side: reads the JSON resource at classpath assets/namespace/path.
     */
    public static JsonObject readResource(ResourceLocation location) {
        String path = "assets/" + location.getNamespace() + "/" + location.getPath();
        try (InputStream in = AnimationProcessor.class.getClassLoader().getResourceAsStream(path)) {
            if (in == null) {
                throw new IllegalStateException("GeckoLib resource " + location + " not found at " + path);
            }
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot read GeckoLib resource " + location, e);
        }
    }
}
