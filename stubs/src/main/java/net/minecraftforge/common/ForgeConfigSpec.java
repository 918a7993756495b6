/* Stand-in for Forge's ForgeConfigSpec (plain stand-in written from the mod's callers). */
package net.minecraftforge.common;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.file.FileConfig;

/**
 * The values a mod declares, with their defaults and checks. Until a file is loaded the values live
 * in memory (defaults, plus whatever set() stored); loading hands them the file's data.
 */
public class ForgeConfigSpec {
    private final List<ConfigValue<?>> values;
    private final Map<List<String>, String> sectionComments;
    private CommentedConfig data = CommentedConfig.inMemory();
    private boolean loaded;

    private ForgeConfigSpec(List<ConfigValue<?>> values, Map<List<String>, String> sectionComments) {
        this.values = values;
        this.sectionComments = sectionComments;
        for (ConfigValue<?> value : values) value.spec = this;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** Takes the file's data, after putting each missing or unfit entry back to its default (saved if so). */
    public synchronized void setConfig(CommentedConfig config) {
        if (correct(config) && config instanceof FileConfig file) file.save();
        data = config;
        loaded = true;
    }

    /** Puts defaults in for missing or unfit entries and writes the comments; true if any entry changed. */
    public boolean correct(CommentedConfig config) {
        // Entries in the config that no value declares are left in place here; Forge's correct
        // also removes them.
        boolean changed = false;
        for (ConfigValue<?> value : values) {
            Object held = config.get(value.path);
            // A number outside its range is reset to the default here; Forge's range check clamps
            // it to the nearer bound instead, so 150 in a range of 0 to 100 becomes 100.
            if (held == null || !value.fits.test(held)) {
                config.set(value.path, value.defaultValue);
                changed = true;
            }
            if (value.comment != null) config.setComment(value.path, value.comment);
        }
        // After the values, so that sections stand in the file in the order they were declared.
        for (Map.Entry<List<String>, String> section : sectionComments.entrySet()) {
            config.setComment(section.getKey(), section.getValue());
        }
        return changed;
    }

    public synchronized void save() {
        if (data instanceof FileConfig file) file.save();
    }

    private synchronized Object raw(List<String> path) {
        return data.get(path);
    }

    private synchronized void store(List<String> path, Object value) {
        data.set(path, value);
    }

    private static List<String> split(String path) {
        return Arrays.asList(path.split("\\."));
    }

    public static class Builder {
        private final List<String> currentPath = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final Map<List<String>, String> sectionComments = new LinkedHashMap<>();
        private String comment;

        public Builder() {
        }

        /** Attaches to the next push or define. */
        public Builder comment(String... lines) {
            comment = String.join("\n", lines);
            return this;
        }

        public Builder push(String path) {
            currentPath.addAll(split(path));
            if (comment != null) sectionComments.put(List.copyOf(currentPath), comment);
            comment = null;
            return this;
        }

        public Builder pop() {
            if (currentPath.isEmpty()) throw new IllegalArgumentException("Attempted to pop past the root");
            currentPath.remove(currentPath.size() - 1);
            return this;
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            comment = null;
            return value;
        }

        private List<String> pathOf(String path) {
            List<String> full = new ArrayList<>(currentPath);
            full.addAll(split(path));
            return List.copyOf(full);
        }

        public BooleanValue define(String path, boolean defaultValue) {
            return add(new BooleanValue(pathOf(path), defaultValue, comment));
        }

        public <T> ConfigValue<T> define(String path, T defaultValue) {
            Class<?> kind = defaultValue.getClass();
            return add(new ConfigValue<>(pathOf(path), defaultValue, kind::isInstance, comment));
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            return add(new IntValue(pathOf(path), defaultValue, inRange(Number::longValue, (long) min, (long) max), comment));
        }

        public LongValue defineInRange(String path, long defaultValue, long min, long max) {
            return add(new LongValue(pathOf(path), defaultValue, inRange(Number::longValue, (long) min, (long) max), comment));
        }

        public DoubleValue defineInRange(String path, double defaultValue, double min, double max) {
            return add(new DoubleValue(pathOf(path), defaultValue, inRange(Number::doubleValue, min, max), comment));
        }

        private static <N extends Comparable<N>> Predicate<Object> inRange(Function<Number, N> as, N min, N max) {
            return held -> held instanceof Number number
                    && as.apply(number).compareTo(min) >= 0 && as.apply(number).compareTo(max) <= 0;
        }

        public <T> ConfigValue<T> defineInList(String path, T defaultValue, Collection<? extends T> acceptable) {
            List<? extends T> allowed = List.copyOf(acceptable);
            return add(new ConfigValue<>(pathOf(path), defaultValue, allowed::contains, comment));
        }

        public <T> ConfigValue<List<? extends T>> defineList(String path, List<? extends T> defaultValue, Predicate<Object> elementValidator) {
            Predicate<Object> fits = held -> held instanceof List<?> list && list.stream().allMatch(elementValidator);
            return add(new ConfigValue<>(pathOf(path), defaultValue, fits, comment));
        }

        public ForgeConfigSpec build() {
            return new ForgeConfigSpec(List.copyOf(values), new LinkedHashMap<>(sectionComments));
        }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        private final List<String> path;
        private final T defaultValue;
        private final Predicate<Object> fits;
        private final String comment;
        private ForgeConfigSpec spec;

        ConfigValue(List<String> path, T defaultValue, Predicate<Object> fits, String comment) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.fits = fits;
            this.comment = comment;
        }

        public List<String> getPath() {
            return path;
        }

        @Override
        public T get() {
            // With no spec this returns the default, and it reads the data again on each call;
            // Forge's get throws a NullPointerException before the spec is built and caches the
            // value it reads.
            Object held = spec == null ? null : spec.raw(path);
            return held == null ? defaultValue : convert(held);
        }

        @SuppressWarnings("unchecked")
        T convert(Object held) {
            return (T) held;
        }

        public void set(T value) {
            // Before a file is loaded this stores into the in-memory data; Forge's set throws a
            // NullPointerException, both when the spec is not built and when no config is loaded.
            if (spec == null) throw new IllegalStateException("Cannot set config value before spec is built");
            spec.store(path, value);
        }

        public void save() {
            if (spec == null) throw new IllegalStateException("Cannot save config value before spec is built");
            spec.save();
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, boolean defaultValue, String comment) {
            super(path, defaultValue, held -> held instanceof Boolean, comment);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(List<String> path, int defaultValue, Predicate<Object> fits, String comment) {
            super(path, defaultValue, fits, comment);
        }

        @Override
        Integer convert(Object held) {
            return ((Number) held).intValue();
        }
    }

    public static class LongValue extends ConfigValue<Long> {
        LongValue(List<String> path, long defaultValue, Predicate<Object> fits, String comment) {
            super(path, defaultValue, fits, comment);
        }

        @Override
        Long convert(Object held) {
            return ((Number) held).longValue();
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(List<String> path, double defaultValue, Predicate<Object> fits, String comment) {
            super(path, defaultValue, fits, comment);
        }

        @Override
        Double convert(Object held) {
            return ((Number) held).doubleValue();
        }
    }
}
