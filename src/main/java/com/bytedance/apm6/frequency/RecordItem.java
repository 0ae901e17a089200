/*
 * Holds one recorded entry, either a category and key or a command with its duration, plus an
 * in-use flag that RecordItemCache checks to pick a free pooled instance.
 */
package com.bytedance.apm6.frequency;

class RecordItem {
    private String category;
    private String key;
    private long duration;
    private String command;
    /**
     * Volatile, so a write on one thread is seen by later reads on others; false marks the item
     * free.
     */
    private volatile boolean isUsing = false;

    /**
     * Blank pooled item whose category and key are filled in later through the setters.
     */
    public RecordItem() {
       // default item
    }

    public RecordItem(String command, long duration) {
        this.command = command;
        this.duration = duration;
    }

    public RecordItem(String category, String key) {
        this.category = category;
        this.key = key;
    }

    public String getCommand() {
        return command;
    }

    public long getDuration() {
        return duration;
    }

    public String getCategory() {
        return category;
    }

    public String getKey() {
        return key;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public boolean isUsing() {
        return isUsing;
    }

    public void setUsing(boolean using) {
        isUsing = using;
    }
}
