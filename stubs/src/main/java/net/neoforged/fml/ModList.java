// Stand-in for FML's ModList: the mods the host declared loaded, and the classes its scan found.
package net.neoforged.fml;

import java.lang.annotation.Annotation;
import java.util.List;
import java.util.Set;

public final class ModList {
    private static final ModList INSTANCE = new ModList();
    private Set<String> loaded = Set.of();
    private List<Class<?>> scannedClasses = List.of();

    private ModList() {}

    public static ModList get() {
        return INSTANCE;
    }

    public boolean isLoaded(String modId) {
        return loaded.contains(modId);
    }

    public Set<String> loadedIds() {
        return loaded;
    }

    /** The mod classes the loader's scan found carrying the annotation. */
    public List<Class<?>> annotatedClasses(Class<? extends Annotation> annotation) {
        return scannedClasses.stream().filter(type -> type.isAnnotationPresent(annotation)).toList();
    }

    void setLoaded(Set<String> loaded, List<Class<?>> scannedClasses) {
        this.loaded = Set.copyOf(loaded);
        this.scannedClasses = List.copyOf(scannedClasses);
    }
}
