package app.logging;

import java.util.ArrayList;
import java.util.List;

public final class Logger {
    /**
     * Shared empty array, so the forest loops run zero times before any tree is set, rather than
     * hitting null.
     */
    public static final Tree[] EMPTY_TREES = {};
    private static final List<Tree> FOREST = new ArrayList<>();

    /** Trees that receive log calls. May change concurrently with reads. */
    public static volatile Tree[] trees = EMPTY_TREES;

    /** A {@link Tree} that delegates to all trees in {@link #trees}. */
    public static final Tree forest = new Tree() {
        @Override public void verbose(String message, Object... args) {
            // The for-each reads the volatile array once, so a concurrent replacement of trees
            // does not affect a loop already running.
            for (Tree tree : trees) {
                tree.verbose(message, args);
            }
        }
        @Override public void debug(String message, Object... args) {
            for (Tree tree : trees) {
                tree.debug(message, args);
            }
        }
        @Override public void info(String message, Object... args)  {
            for (Tree tree : trees) {
                tree.info(message, args);
            }
        }
        @Override public void warn(String message, Object... args) {
            for (Tree tree : trees) {
                tree.warn(message, args);
            }
        }
        @Override public void error(Throwable t) {
            for (Tree tree : trees) {
                tree.error(t);
            }
        }
    };

    /** Log a verbose message with optional format args. */
    public static void verbose(String message, Object... args) {
        // Every static entry point goes through forest, which fans the call out to each tree in
        // turn.
        forest.verbose(message, args);
    }

    /** Log a debug message with optional format args. */
    public static void debug(String message, Object... args) {
        forest.debug(message, args);
    }

    /** Log an info message with optional format args. */
    public static void info(String message, Object... args) {
        forest.info(message, args);
    }

    /** Log a warning message with optional format args. */
    public static void warn(String message, Object... args) {
        forest.warn(message, args);
    }

    /** Log a throwable. */
    public static void error(Throwable t) {
        forest.error(t);
    }

    /** A facade for handling logging calls. */
    public abstract static class Tree {
        /**
         * Per-thread value: a tag set on one thread is not seen by log calls made on another.
         */
        final ThreadLocal<String> tag = new ThreadLocal<>();

        public abstract void verbose(String message, Object... args);
        public abstract void debug(String message, Object... args);
        public abstract void info(String message, Object... args);
        public abstract void warn(String message, Object... args);
        public abstract void error(Throwable t);
    }
}
