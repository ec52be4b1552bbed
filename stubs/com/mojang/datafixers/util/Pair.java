// Stand-in for datafixerupper's class of this name: declares only what the mod calls (see README, stubs/).
package com.mojang.datafixers.util;

public class Pair<F, S> {
    private final F first;
    private final S second;

    public Pair(F first, S second) {
        this.first = first;
        this.second = second;
    }

    public F getFirst() {
        return first;
    }
}
