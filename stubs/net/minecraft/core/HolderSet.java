// Stand-in for Minecraft's interface of this name: declares only what the mod calls (see README, stubs/).
package net.minecraft.core;

import java.util.ArrayList;
import java.util.List;

public interface HolderSet<T> {
    boolean contains(Holder<T> holder);

    @SafeVarargs
    static <T> HolderSet.Direct<T> direct(Holder<T>... contents) {
        List<Holder<T>> list = new ArrayList<>(contents.length);
        for (Holder<T> holder : contents) {
            list.add(holder);
        }
        return new Direct<>(List.copyOf(list));
    }

    /** A set listed by its holders. */
    final class Direct<T> implements HolderSet<T> {
        private final List<Holder<T>> contents;

        Direct(List<Holder<T>> contents) {
            this.contents = contents;
        }

        @Override
        public boolean contains(Holder<T> holder) {
            return contents.contains(holder);
        }
    }

    /** The set of a tag. */
    final class Named<T> implements HolderSet<T> {
        private final List<Holder<T>> contents;

        public Named(List<Holder<T>> contents) {
            this.contents = contents;
        }

        @Override
        public boolean contains(Holder<T> holder) {
            return contents.contains(holder);
        }
    }
}
