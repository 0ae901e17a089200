// Stands in for the memory SDK's event report sink.
package com.bytedance.memory.model;

import java.util.HashMap;

public interface ITeaReport {
    void report(String event, HashMap<String, Object> data);
}
