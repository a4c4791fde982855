/*
 * Callback shapes by number of arguments.
 */
package com.dravitia.androidlibs;

/**
 * Unlike the other shapes, the method of One is named run rather than execute, so callers of One
 * must call run.
 */
public class Callback {
    public interface Zero {
        void execute();
    }

    public interface One<T> {
        void run(T t);
    }

    public interface Two<A, B> {
        void execute(A a, B b);
    }

    public interface Three<A, B, C> {
        void execute(A a, B b, C c);
    }
}
