/*
 * Mutable int tally, seeded by the constructor and raised by each addCount call.
 */
package com.bytedance.apm6.frequency;

class Counter {
    private int count;

    Counter(int count) {
        this.count = count;
    }

    void addCount(int count) {
        this.count += count;
    }

    int getCount() {
        return count;
    }
}
