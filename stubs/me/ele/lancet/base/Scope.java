// Stand-in for Lancet's Scope (me.ele.lancet.base): which classes a @TargetClass hook applies to.
package me.ele.lancet.base;

public enum Scope {
    LEAF,
    ALL_SELF
}
