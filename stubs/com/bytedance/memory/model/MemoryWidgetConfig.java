// Stands in for the memory SDK's configuration: the event report sink.
package com.bytedance.memory.model;

public class MemoryWidgetConfig {
    private final ITeaReport teaReport;

    public MemoryWidgetConfig(ITeaReport teaReport) {
        this.teaReport = teaReport;
    }

    public ITeaReport getTeaReport() {
        return teaReport;
    }
}
