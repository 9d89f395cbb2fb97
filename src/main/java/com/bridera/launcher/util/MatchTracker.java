package com.bridera.launcher.util;

import java.util.HashSet;
import java.util.Set;

/**
 * The positions in a text already matched (e.g. highlighted for a search).
 */
public class MatchTracker {

    private final Set<Integer> matched = new HashSet<>();

    public void markMatched(int index) {
        matched.add(index);
    }

    public boolean isMatched(int index) {
        return matched.contains(index);
    }
}
