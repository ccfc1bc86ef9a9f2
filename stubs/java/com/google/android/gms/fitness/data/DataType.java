// Stand-in for Google Fit's DataType: step count deltas and their aggregate.
package com.google.android.gms.fitness.data;

import java.util.Collections;
import java.util.List;

public final class DataType {
    public static final DataType TYPE_STEP_COUNT_DELTA = new DataType("com.google.step_count.delta", Field.FIELD_STEPS);
    /**
     * This stub makes a second object with the same name and field, and DataType has no equals
     * here, so the two constants compare unequal; the public DataType compares by name and fields.
     */
    public static final DataType AGGREGATE_STEP_COUNT_DELTA = new DataType("com.google.step_count.delta", Field.FIELD_STEPS);

    private final String name;
    private final List<Field> fields;

    private DataType(String name, Field field) {
        this.name = name;
        this.fields = Collections.singletonList(field);
    }

    public List<Field> getFields() {
        return fields;
    }

    @Override
    public String toString() {
        return name;
    }
}
